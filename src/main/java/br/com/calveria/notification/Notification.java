/*
 * Shows the notification list held by the application-wide NotificationControl, whose adapter
 * backs the ListView. If that control is absent the activity only forwards any payload extra to
 * the Login screen and builds no views, which leaves mDrawerToggle null for the later callbacks.
 * Otherwise it registers itself as a receiver, sets up the toolbar, drawer and two action buttons,
 * and wires the list for tapping, long-press deletion and loading more from a footer. Each server
 * action shows the DIALOG_PROCESSANDO progress dialog with a message set just before it, and the
 * control's updateNotifications callback removes it.
 */
package br.com.calveria.notification;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.Login;
import br.com.calveria.interfaces.NotificationDDS;
import br.com.calveria.user_alerts.UserAlertActivity;
import br.com.calveria.util.MenuActionBarGenerate;
import br.com.calveria.util.SlidingMenu;
import br.com.calveria.util.ValemobiActivity;
import br.com.calveria.vo.NotificationVO;

import com.lightstreamer.client.ItemUpdate;

public class Notification extends ValemobiActivity implements NotificationDDS {
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout drawerLayout;
    private NotificationControl notificationControl;
    private ListView list;
    private LayoutInflater mInflater;
    private View mFooterView;
    private String dialogProcessandoString = "";
    private static final int DIALOG_PROCESSANDO = 1;
    private TextView toolbarTitle;
    private Toolbar toolbar;
    private LinearLayout layoutMenu;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This value decides below between the login redirect and the list screen.
        notificationControl = ValeMobiApplication.notificationControl;
        super.onCreate(savedInstanceState);
        setRequestedOrientation(android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // No views are inflated in this branch, so toolbar, list and mDrawerToggle stay null; the
        // null checks in onPostCreate, onConfigurationChanged and onOptionsItemSelected depend on
        // that.
        if (notificationControl == null) {
            Intent intent = new Intent(this, Login.class);
            Bundle extras = getIntent().getExtras();

            if (extras != null) {
                Bundle bundle = new Bundle();

                // Only the payload extra is carried to Login; if it is missing, null is put under
                // the same key.
                String payload = extras.getString("payload");
                bundle.putString("payload", payload);
                intent.putExtras(bundle);
            }

            // CLEAR_TOP with NEW_TASK starts Login in a task and removes activities stacked above
            // an existing Login instance there.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            // Registering lets the control call updateNotifications on this activity.
            notificationControl.addReciver(this);
            setContentView(R.layout.notifications);

            toolbar = (Toolbar) findViewById(R.id.app_bar);
            toolbarTitle = (TextView)toolbar.findViewById(R.id.title);
            layoutMenu = (LinearLayout) toolbar.findViewById(R.id.layoutMenu);

            setSupportActionBar(toolbar);

            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);

            drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
            SlidingMenu drawerPane = (SlidingMenu) findViewById(R.id.drawerPane);
            drawerPane.setDrawerLayout(drawerLayout);

            // Each time the drawer fully opens or closes, the options menu is invalidated so it is
            // rebuilt for the new drawer state.
            mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.minimo, R.string.maximo) {

                /**
                 * Called when a drawer has settled in a completely open state.
                 */
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    invalidateOptionsMenu();
                }

                /**
                 * Called when a drawer has settled in a completely closed state.
                 */
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    invalidateOptionsMenu();
                }

            };
            mDrawerToggle.setDrawerIndicatorEnabled(true);
            drawerLayout.setDrawerListener(mDrawerToggle);

            toolbarTitle.setText("Avisos");
            // The alerts button is added before the delete-all button, which fixes their order in
            // the toolbar.
            layoutMenu.addView(showUserAlerts(Notification.this));
            layoutMenu.addView(deleteAll(Notification.this));

            list = (ListView) findViewById(R.id.listView);
            mInflater = (LayoutInflater) this.getSystemService(LAYOUT_INFLATER_SERVICE);
            mFooterView = mInflater.inflate(R.layout.footer_notification_list, null, false);
            // Tapping the footer asks the server for more notifications behind the progress dialog
            // with the Carregando... message.
            mFooterView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogProcessandoString = "Carregando...";
                    showDialog(DIALOG_PROCESSANDO);
                    notificationControl.getNotificationsFromServer();
                }
            });

            // The footer is added before setAdapter because older ListView versions reject
            // addFooterView once an adapter is set.
            list.addFooterView(mFooterView);
            list.setAdapter(ValeMobiApplication.notificationControl.adapter);
            list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> adapter, View itemView, int position, long id) {
                    // With a footer and no header, the position of a notification row equals its
                    // adapter index; the item is marked read before its detail screen opens.
                    NotificationVO notificationVO = (NotificationVO) notificationControl.adapter.getItem(position);
                    notificationControl.readNotifications(notificationVO);
                    // The detail screen receives the position and the id, and finds the
                    // notification by its id if a push has moved it.
                    stratNotificationDetail(position);
                }
            });
            // Long-pressing a row opens the context menu built in onCreateContextMenu.
            registerForContextMenu(list);
        }
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds the toolbar button that deletes every notification through the control behind the
     * progress dialog.
     */
    private ImageButton deleteAll(Context context) {
        return MenuActionBarGenerate.getButton(context, R.drawable.btn_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialogProcessandoString = "Apagando...";
                showDialog(DIALOG_PROCESSANDO);
                notificationControl.deleteAllNotifications();
            }
        });
    }

    /**
     * Builds the toolbar button that gives haptic feedback and opens the user alerts screen with
     * empty extras.
     */
    private ImageButton showUserAlerts(Context context) {
        return MenuActionBarGenerate.getButton(context, R.drawable.btn_alert, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogProcessandoString = "Aguarde...";
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                Intent intent = new Intent(view.getContext(), UserAlertActivity.class);
                Bundle bundle = new Bundle();
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            }
        });
    }

    /**
     * Passes both the list position and the row's id_notification to NotificationDetail.
     */
    private void stratNotificationDetail(int position) {
        Intent intent = new Intent(getApplicationContext(), NotificationDetail.class);
        Bundle bundle = new Bundle();
        bundle.putInt("position", position);
        bundle.putSerializable("id_notification", ((NotificationVO) notificationControl.adapter.getItem(position)).id_notification);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
    }

    /**
     * Static helper that builds a CLEAR_TOP intent to Main with isInit set to false.
     */
    public static Intent createIntent(Context ctx) {
        Intent it = new Intent(ctx, Main.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isInit", false);
        it.putExtras(bundle);
        it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return it;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DIALOG_PROCESSANDO:
                ProgressDialog progessDialog;

                progessDialog = new ProgressDialog(this);
                progessDialog.setMessage(dialogProcessandoString);
                progessDialog.setIndeterminate(true);
                // Cancelable, so the user can close it with back while the request is still
                // running.
                progessDialog.setCancelable(true);

                return progessDialog;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void updateLightstreamerItem(int itemPos, String itemName, ItemUpdate update) {
    }


    @Override
    public void updateNotifications() {
        removeDialog(DIALOG_PROCESSANDO);
    }

    /*
     * This method creates the menus
     */
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // The single item uses Menu.NONE as its id, which is the case onContextItemSelected
        // matches.
        menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "Apagar esta notificação");
    }


    /*
     * This method runs the selected option.
     * In this case, it deletes the notification.
     */
    public boolean onContextItemSelected(MenuItem item) {
        // info.position is the long-pressed row, read as an adapter index as in the tap handler.
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        NotificationVO notificationVO = (NotificationVO) notificationControl.adapter.getItem(info.position);

        switch (item.getItemId()) {
            case Menu.NONE:

                runOnUiThread(new Runnable() {
                    public void run() {
                    }
                });

                dialogProcessandoString = "Apagando...";
                showDialog(DIALOG_PROCESSANDO);
                // Deletes only the long-pressed notification, behind the progress dialog with the
                // Apagando... message.
                notificationControl.deleteOnedNotifications(notificationVO);
                return true;
        }
        return false;
    }

}
