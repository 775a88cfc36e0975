/*
 * Base activity for the list screens. onCreate picks one of two layouts by the application's
 * contract id, keeps the screen on and reads the starting page from the intent into the static
 * currentPosition. When the layout has a drawer, it also wires the toolbar, sliding menu and
 * drawer toggle. The lifecycle methods work with the shared static adapter and the market status
 * handler: resume registers the activity with the application, refreshes the adapter and opens its
 * connection, and pause and stop shut the status handler down and release the adapter. Dialogs are
 * built on demand by numeric id in onCreateDialog, and the interface callbacks post showDialog and
 * dismissDialog calls onto the UI thread.
 */
package br.com.calveria.util;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.StocksInterface;
import br.com.calveria.interfaces.ValemobiScreen;
import br.com.calveria.lists.BasicAdapter;
import br.com.calveria.vo.NotificationVO;

import com.viewpagerindicator.CirclePageIndicator;

public class ValemobiList extends AppCompatActivity implements ValemobiScreen, StocksInterface {

    /**
     * Static, so a single adapter is shared by every instance; onStop clears both its
     * back-reference to the activity and this field, and onPause, onResume, resumeFromBackground
     * and the delayed page switch check it for null.
     */
    public static BasicAdapter adapter;
    public ViewPager pager;
    /**
     * Index of the selected page, kept static so it outlives an instance; set from the intent
     * extra in onCreate and by MyPageChangeListener.
     */
    public static int currentPosition;
    public CirclePageIndicator indicator;
    /**
     * Created for every layout because onStart, onPause and onStop call it unconditionally, even
     * when its views are never initialized.
     */
    public StatusBolsaHandler statusBolsa;

    /**
     * Read without a null check by dialogNotificationUrget, so it must be set first, as
     * bubbleUpNotifications does.
     */
    private NotificationVO urgentNotify;
    @SuppressWarnings("unused")
    private Dialog urgentNotificationDialog;
    /**
     * Message for dialog id 20; showOrderFeed sets it just before that dialog is rebuilt.
     */
    private String errorMessage;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    public LinearLayout layoutMenu;
    public TextView toolbarTitle;
    public Toolbar toolbar;

    /**
     * Configura o layout, o menu lateral (quando existe) e os componentes do
     * status da bolsa.
     *
     * @param savedInstanceState data de quando a tela está em segundo plano
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Contracts 8 and 15 get the colored layout and later skip both the portrait lock and the
        // status views; every other contract gets the plain title layout.
        if (ValeMobiApplication.ID_CONTRATO==8 || ValeMobiApplication.ID_CONTRATO==15) {
            this.setContentView(R.layout.colored_title_layout);
        } else {
            this.setContentView(R.layout.title_layout);
        }

        pager = (ViewPager)findViewById(R.id.pager);
        indicator = (CirclePageIndicator)findViewById(R.id.viewflowindic);

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Pega o indice da lista
        Bundle extras = getIntent().getExtras();
        // Without extras the previous static value is kept, so the page chosen by an earlier
        // instance carries over.
        if (extras != null){
            ValemobiList.currentPosition = extras.getInt("currentPosition", 0);
        }

        //Verifica se o layout é drawerLayout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        // Only layouts that contain the drawer get a toolbar and toggle; otherwise mDrawerToggle
        // stays null, which is why each later use of it is null-checked.
        if (drawerLayout != null) {
            // find our toolbar
            this.toolbar = (Toolbar) findViewById(R.id.app_bar);
            setSupportActionBar(this.toolbar);

            this.toolbarTitle = (TextView)this.toolbar.findViewById(R.id.title);
            this.layoutMenu = (LinearLayout)this.toolbar.findViewById(R.id.layoutMenu);

            ActionBar actionBar = getSupportActionBar();

            // Shows the menu icon in the home position; a tap on it reaches onOptionsItemSelected,
            // where the toggle opens or closes the drawer.
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setHomeButtonEnabled(true);
            actionBar.setHomeAsUpIndicator(R.drawable.btn_menu);

            // Cria o sliniding menu do drawerLayout
            final SlidingMenu sm = (SlidingMenu) findViewById(R.id.drawerPane);
            sm.setDrawerLayout(drawerLayout);

            // The two string resources are the toggle's open and close content descriptions; each
            // open or close invalidates the options menu so it is rebuilt for the new drawer
            // state.
            mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.minimo, R.string.maximo) {
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    ValemobiList.this.invalidateOptionsMenu();
                }

                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    ValemobiList.this.invalidateOptionsMenu();
                }
            };

            mDrawerToggle.setDrawerIndicatorEnabled(true);

            // Registering the toggle as listener makes its icon follow the drawer as it slides.
            drawerLayout.setDrawerListener(mDrawerToggle);

        }

        statusBolsa = new StatusBolsaHandler();

        // Insere no StatusBolsaAdapter os objetos do layout.
        if (ValeMobiApplication.ID_CONTRATO!=8 && ValeMobiApplication.ID_CONTRATO!=15) {
            // Portrait is locked and the status views are bound only outside contracts 8 and 15;
            // for those two, initializeComponents is never called.
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            statusBolsa.initializeComponents((TextView) findViewById(R.id.status_bolsa_indicator),
                    (TextView) findViewById(R.id.status_bolsa_text),
                    (TextView) findViewById(R.id.hora_servidor));
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Syncing after the state is restored makes the indicator match whether the drawer was
        // left open.
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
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
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Empty here; the page listener calls it after every page change, so a subclass reacts to page
     * changes by overriding it.
     */
    public void updateActionBar(){

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the home tap first; any item it does not consume goes to the
        // superclass.
        if(mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)){
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Started each time the screen becomes visible; onPause and onStop both stop it.
        this.statusBolsa.onStart();
    }


    @Override
    public void start() {
        // Calls Activity.onStart directly, not this class's onStart, so the status handler is not
        // started a second time when onResume calls this.
        super.onStart();
    }

    public void resume() {
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Ids used with showDialog: 100000 reconnecting progress, 20 error message, 5000 urgent
        // notification, 420 disconnect, 120 session renewal; any other id yields null. The
        // platform caches a dialog per id after the first build, so a dialog whose text changes
        // must be removed before it is shown again.
        switch (id) {
            case 100000:
                return this.dialogReconectando();
            case 20:
                return this.cancelErrorDialog();
            case 5000:
                return this.dialogNotificationUrget();
            case 420:
                return this.disconnectDialog();
            case 120:
                return this.sessionRenewDialog();
            default:
                return null;
        }
    }
    /**
     * Builds an intent back to Main with isInit false; FLAG_ACTIVITY_CLEAR_TOP finishes the
     * activities above an existing Main in the task instead of stacking a new one.
     */
    public static Intent createIntent(Context parent) {
        Intent i = new Intent(parent, Main.class);
        Bundle bundle = new Bundle();
        bundle.putBoolean("isInit", false);
        i.putExtras(bundle);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }

    @Override
    protected void onStop() {
        // Drops the static adapter and its link back to this activity so a stopped screen is not
        // held by the static field; later readers see null until an adapter is assigned again.
        if(ValemobiList.adapter != null){
            ValemobiList.adapter.listActivity = null;
            ValemobiList.adapter = null;
        }

        this.statusBolsa.onStop();

        super.onStop();
    }

    @Override
    protected void onPause() {
        if (ValemobiList.adapter != null) {
            ValemobiList.adapter.onPause();
        }

        // Stopped on pause as well, so the handler also stops when the screen is only partly
        // hidden; onStop stops it again.
        this.statusBolsa.onStop();

        // Removed from the application's activity list here and added back in onResume.
        ValeMobiApplication.removeActivity(this);

        super.onPause();
    }

    @Override
    protected void onResume() {
        ValeLog.d(getClass().getSimpleName(), "Voltou Normal");
        // If anything in this block throws IllegalStateException, the catch sends the user to
        // login, still calls super.onResume, which the framework requires, and finishes this
        // screen.
        try {
            ValeMobiApplication.getStockList();

            // While the application is not flagged as in the foreground, the reconnecting dialog
            // stays up until resumeFromBackground removes it.
            if (!ValeMobiApplication.isInForeground) {
                this.showDialog(100000);
            }
            ValeMobiApplication.addActivity(this);
            super.onResume();
            this.start();

            // Refreshes the shared adapter paused in onPause and reopens its connection.
            if (ValemobiList.adapter != null) {
                ValemobiList.adapter.notifyDataSetChanged();
                ValemobiList.adapter.createConnection();
            }
        } catch (IllegalStateException e) {
            ((ValeMobiApplication)getApplication()).goToLogin(getClass().getSimpleName());
            super.onResume();
            this.finish();
        }
    }

    /* ----------------------------------------------------------------
     * Métodos das interfaces
     * ----------------------------------------------------------------*/
    @Override
    public void resumeFromBackground() {
        ValeLog.d(this.getClass().getSimpleName(), "Voltou do BackGround");
        // Posted to the UI thread because dialogs and the adapter must be touched there;
        // removeDialog also discards the cached reconnecting dialog.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ValemobiList.this.removeDialog(100000);
                if (ValemobiList.adapter != null) {
                    ValemobiList.adapter.createConnection();
                }
            }
        });
    }

    @Override
    public ValeMobiApplication getApp() {
        return (ValeMobiApplication) this.getApplication();
    }

    @Override
    public void showOrderFeed(String mensagem) {
        // Stored before posting so the dialog built later on the UI thread reads the new text.
        this.errorMessage = mensagem;
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Removing first forces onCreateDialog to rebuild dialog 20 with the current
                // errorMessage instead of reusing the cached one.
                ValemobiList.this.removeDialog(20);
                ValemobiList.this.showDialog(20);
            }
        });
    }

    protected AlertDialog cancelErrorDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Atenção").setIcon(R.drawable.icon)
                .setCancelable(false).setMessage(errorMessage).setPositiveButton(
                "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // dismissDialog keeps the dialog cached; showOrderFeed removes it before
                        // the next show.
                        ValemobiList.this.dismissDialog(20);
                    }
                });
        AlertDialog alert = builder.create();
        return alert;
    }

    protected ProgressDialog dialogReconectando() {
        ProgressDialog dialogDisconected = new ProgressDialog(this);
        dialogDisconected.setMessage(this.getResources().getText(R.string.reconectando));
        dialogDisconected.setIndeterminate(true);
        // The only dialog here the user can cancel with back.
        dialogDisconected.setCancelable(true);
        return dialogDisconected;
    }

    /**
     * Title and body come from urgentNotify; the OK button only closes the dialog.
     */
    protected AlertDialog dialogNotificationUrget() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(this.urgentNotify.showTitle())
                .setCancelable(false).setMessage(
                        this.urgentNotify.ds_body).setPositiveButton(
                "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        AlertDialog alert = builder.create();
        return alert;
    }

    protected AlertDialog disconnectDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Atenção").setIcon(R.drawable.icon)
                .setCancelable(false).setMessage("Você foi desconectado.")
                .setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                // Dismisses and finishes this screen, logs out through the first
                                // activity in the application's running list, then goes to login.
                                ValemobiList.this.dismissDialog(420);
                                ValemobiList.this.finish();
                                ValeMobiApplication.runingActivity.get(0).getApp().logoutGeral();
                                ValeMobiApplication.logoutAndGoToLogin(ValemobiList.this);
                            }
                        });
        AlertDialog alert = builder.create();
        return alert;
    }

    /**
     * Gera dialog para renovar sessão ativa.
     *
     * @return dialog
     */
    protected android.app.AlertDialog sessionRenewDialog() {
        // Built by the application and returned as the platform AlertDialog, not the appcompat one
        // used by the other dialogs.
        return ValeMobiApplication.getRenewSessionAlert(this);
    }

    @Override
    public void bubbleUpNotifications(NotificationVO v) {
        // Built and shown directly, bypassing onCreateDialog and its cache, so each call creates a
        // new dialog.
        this.urgentNotify = v;
        this.urgentNotificationDialog = this.dialogNotificationUrget();
        this.urgentNotificationDialog.show();
    }

    @Override
    public void showDisconnectDialog() {
        // Posted to the UI thread because this callback can arrive from another thread.
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ValemobiList.this.showDialog(420);
            }
        });
    }

    @Override
    public void dismissRenewSessionDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // dismissDialog needs dialog 120 to have been shown through showDialog first;
                // otherwise the platform throws IllegalArgumentException.
                ValemobiList.this.dismissDialog(120);
            }
        });
    }

    @Override
    public void showRenewSessionDialog() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ValemobiList.this.showDialog(120);
            }
        });
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Any touch or key on this screen restarts the session timeout.
        ValeMobiApplication.resetSessionTimer("onUserInteraction resetSessionTimer");
    }

    /**
     * Sets the font scale and recomputes scaledDensity as fontScale times density, e.g. density
     * 2.0 and val 1.15 give 2.3, then applies both to the base context's resources.
     */
    public void fontScale(Configuration configuration, float val) {
        configuration.fontScale = val;

        DisplayMetrics metrics = this.getResources().getDisplayMetrics();
        WindowManager wm = (WindowManager)this.getSystemService(Context.WINDOW_SERVICE);
        // Fills metrics from the default display before overriding scaledDensity, so the other
        // values stay current.
        wm.getDefaultDisplay().getMetrics(metrics);
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        this.getBaseContext().getResources().updateConfiguration(configuration, metrics);
    }


    /**
     * On each page selection it stores the page, updates the toolbar title, calls updateActionBar
     * and later tells the adapter about the switch.
     */
    public class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener{

        @Override
        public void onPageSelected(int position) {

            ValemobiList.currentPosition = position;
            // The toolbar exists only in drawer layouts, hence the check.
            if (ValemobiList.this.toolbarTitle != null) {
                ValemobiList.this.toolbarTitle.setText(adapter.getTitle(ValemobiList.currentPosition));
            }

            ValemobiList.this.updateActionBar();

            // Sent 500 ms later and reading currentPosition when it runs, so quick swipes report
            // the latest page, possibly more than once; the adapter may have been released by
            // onStop in the meantime, hence the null check.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null) {
                        adapter.onSwitched(ValemobiList.currentPosition);
                    }
                }
            },500);
        }
    }
}
