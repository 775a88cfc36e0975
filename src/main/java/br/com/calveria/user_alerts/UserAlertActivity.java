/*
 * Screen that lists the user's alerts. onCreate builds the toolbar, drawer toggle and a ListView,
 * shows a progress dialog, and binds a fresh UserAlertAdapter through resumeBg. It then starts
 * UserAlertTask, which fetches alerts from UserAlertService on a worker thread, hands them to the
 * adapter on the UI thread, and closes the dialog when done. The toolbar's menu container is kept
 * in the static layoutMenu and gets a button that opens Notification.
 */
package br.com.calveria.user_alerts;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.calveria.R;
import br.com.calveria.notification.Notification;
import br.com.calveria.user_alerts.vo.UserAlertVO;
import br.com.calveria.util.MenuActionBarGenerate;
import br.com.calveria.util.SlidingMenu;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;

import java.util.List;

public class UserAlertActivity extends ValemobiActivity {

    public Toolbar toolbar;
    public TextView toolbarTitle;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    public UserAlertAdapter adapter;
    /**
     * Static, so it outlives this activity instance; onDestroy checks it against this toolbar's
     * view before clearing it.
     */
    public static LinearLayout layoutMenu;
    static final int CARREGANDO_PROGRESS_ID = 0;
    LinearLayout layoutList;
    private ListView list;
    /**
     * Written by UserAlertTask on its worker thread and read by the runnable that the task posts
     * to the UI thread.
     */
    List<UserAlertVO> listUserAlert;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_user_alert);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // Shown before any view setup; onCreateDialog builds the dialog for this id and
        // UserAlertTask.onPostExecute dismisses it.
        showDialog(CARREGANDO_PROGRESS_ID);

        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        toolbarTitle = (TextView) toolbar.findViewById(R.id.title);
        layoutMenu = (LinearLayout) toolbar.findViewById(R.id.layoutMenu);

        layoutList = (LinearLayout) findViewById(R.id.activityUserAlertLayout);
        // The ListView is created in code rather than taken from the layout, so resumeBg can only
        // run after list has been assigned here.
        list = new ListView(getApplicationContext());
        registerForContextMenu(list);
        layoutList.setBackgroundColor(getResources().getColor(R.color.background_listview));
        layoutList.addView(list);
        toolbarTitle.setText(("Alertas"));

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        SlidingMenu slidingMenu = (SlidingMenu) findViewById(R.id.drawerPane);
        slidingMenu.setDrawerLayout(drawerLayout);

        // The options menu is invalidated on every open and close so that it is rebuilt for the
        // drawer's new state.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.minimo, R.string.maximo){
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();
            }

            @Override
            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
                invalidateOptionsMenu();
            }
        };

        mDrawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(mDrawerToggle);
        layoutMenu.addView(avisos(this));

        // Order matters: resumeBg must create adapter before the task starts, because the task's
        // UI-thread runnable calls adapter.setUserAlertList.
        resumeBg();
        UserAlertTask users = new UserAlertTask();
        users.execute();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState aligns the toggle's indicator with the drawer's open or closed state once
        // restoration has finished.
        if (mDrawerToggle != null) {mDrawerToggle.syncState();}
    }

    @Override
    protected void onDestroy() {
        // Clears the static reference only while it still points at this activity's own container.
        // If a newer instance has already stored its own view there, that view is left in place.
        if (layoutMenu != null && toolbar != null && layoutMenu == toolbar.findViewById(R.id.layoutMenu)) {
            layoutMenu = null;
        }
        super.onDestroy();
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        if (mDrawerToggle != null) {mDrawerToggle.syncState();}
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {mDrawerToggle.onConfigurationChanged(newConfig);}
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the home button press first; other items fall through to the
        // default handling.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;

        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case CARREGANDO_PROGRESS_ID:
                ProgressDialog progressCarregando = new ProgressDialog(this);
                progressCarregando.setMessage("Carregando Alertas");
                return progressCarregando;
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void resumeBg() {
        // Each call replaces the adapter with an empty one, so alerts shown earlier disappear
        // until setUserAlertList runs again.
        adapter = new UserAlertAdapter(getApplicationContext());
        list.setAdapter(adapter);
    }

    private ImageButton avisos(Context context) {
        ImageButton btn = MenuActionBarGenerate.getButton(context, R.drawable.btn_notificacao, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ValeLog.d("UserAlert", "Chamando a activity de Avisos.");

                v.performHapticFeedback(1);
                // An empty Bundle is attached. FLAG_ACTIVITY_CLEAR_TOP closes the activities above
                // an existing Notification instance in the task rather than adding another copy on
                // top.
                Intent intent = new Intent(v.getContext(), Notification.class);
                Bundle conteudo = new Bundle();
                intent.putExtras(conteudo);

                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                UserAlertActivity.this.startActivity(intent);
            }
        });
        return btn;
    }

    public class UserAlertTask extends AsyncTask<Void, Void, String> {

        public UserAlertTask() {
        }

        @Override
        protected String doInBackground(Void... params) {

            // Runs on the AsyncTask worker thread, so the service call does not block the UI.
            UserAlertService userAlertService = new UserAlertService(getApplicationContext());
            listUserAlert = userAlertService.getUserAlerts();

            // setUserAlertList calls notifyDataSetChanged, which has to run on the UI thread, so
            // the update is posted there instead of being done here.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.setUserAlertList(listUserAlert);
                }
            });
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {
            // Runs on the UI thread after doInBackground returns "OK"; the returned string is not
            // otherwise used.
            dismissDialog(CARREGANDO_PROGRESS_ID);
        }


    }
}
