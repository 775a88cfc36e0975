/*
 * Lists news headlines in a ListView inside a drawer layout and opens the detail screen for a
 * tapped item. onCreate wires the toolbar and drawer toggle, builds the list in code, attaches a
 * fresh adapter through resumeBg and then starts ReutersGetListNews. That task shows a progress
 * dialog and fetches the list through ReutersServices in the background. It then hands the result
 * to the adapter on the UI thread and dismisses the dialog. The news field holds the same items in
 * the same order as the adapter, so a tap position indexes it directly.
 */
package br.com.calveria.reuters;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.reuters.vo.News;
import br.com.calveria.util.SlidingMenu;
import br.com.calveria.util.ValemobiActivity;

import java.util.List;

public class ReutersListNews extends ValemobiActivity {

    private ListView list;
    private ReutersListNewsAdapter adapter;
    Context contextoSuperior;
    private ProgressDialog pd;
    List<News> news;
    LinearLayout layoutList;
    static final int CARREGANDO_PROGRESS_ID = 0;
    /**
     * Static, so it can outlive this activity; onDestroy clears it only while it still belongs to
     * this instance.
     */
    public static LinearLayout layoutMenu;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;

    public TextView toolbarTitle;
    public Toolbar toolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.reuterslistnews);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        setSupportActionBar(toolbar = (Toolbar) findViewById(R.id.app_bar));
        toolbarTitle = (TextView) toolbar.findViewById(R.id.title);
        layoutMenu = (LinearLayout) toolbar.findViewById(R.id.layoutMenu);

        toolbarTitle.setText("Notícias");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);

        //Setting the actionbarToggle to drawer layout
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        SlidingMenu menuUtil = (SlidingMenu) findViewById(R.id.drawerPane);
        menuUtil.setDrawerLayout(drawerLayout);

        // Ties the home button to the drawer; opening or closing the drawer invalidates the
        // options menu so the menu is rebuilt for the new state.
        mDrawerToggle = new ActionBarDrawerToggle(ReutersListNews.this, drawerLayout, R.string.minimo, R.string.maximo) {
            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu();

            }

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu();
            }
        };
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        drawerLayout.setDrawerListener(mDrawerToggle);

        // Kept so the progress dialog in ReutersGetListNews is shown against this activity rather
        // than the application context.
        contextoSuperior = this;

        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        layoutList = (LinearLayout) this.findViewById(R.id.reuterslistnews);
        list = new ListView(this.getApplicationContext());
        registerForContextMenu(list);

        layoutList.setBackgroundColor(Color.rgb(43, 38, 40));

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // The tapped item becomes the shared current news that ReutersDetailNews reads in
                // onCreate. FLAG_ACTIVITY_CLEAR_TOP clears any activities above an existing detail
                // screen in this task.
                ValeMobiApplication.currentNews = news.get(position);
                Intent i = new Intent(v.getContext(), ReutersDetailNews.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);

            }
        });
        layoutList.addView(list);
        // The adapter must exist before the task runs, because the task's UI-thread step calls
        // adapter.setNewsList.
        resumeBg();
        new ReutersGetListNews().execute();
    }

    /**
     * Both onPostCreate overloads sync the toggle so the drawer indicator matches the drawer state
     * after a restore.
     */
    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            mDrawerToggle.syncState();
        }
    }

    @Override
    protected void onDestroy() {
        // Another instance may have replaced the static reference, and comparing contexts keeps
        // this activity from clearing a newer one.
        if (layoutMenu != null && layoutMenu.getContext() == this) {
            layoutMenu = null;
        }
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged( Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private class ReutersGetListNews extends AsyncTask<Void, Void, String> {
        @Override
        protected void onPreExecute() {
            pd = ProgressDialog.show(contextoSuperior, "", "Carregando Notícias", true);
        }

        @Override
        protected String doInBackground(Void... params) {
            ReutersServices serviceCall = new ReutersServices(getApplicationContext());
            // Requests agency "1" with a return count of 1000 and no other filters, so only the
            // id_agency and returncount parameters are added. On a failed request the service
            // returns an empty list, and the screen stays empty.
            news = serviceCall.getNews(null, "1", null, null, null, 1000, null);
            (new Thread(new Runnable() {
                @Override
                public void run() {
                    // The adapter must be changed on the UI thread, so setNewsList is posted
                    // there.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            adapter.setNewsList(news);
                        }
                    });
                }
            })).start();
            return "OK";
        }

        @Override
        protected void onPostExecute(final String result) {
            // pd is null here if onPause ran while the task was working.
            if (pd != null && pd.isShowing()) {
                pd.dismiss();
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dismissing and nulling pd keeps the dialog from outliving a paused activity and makes
        // onPostExecute skip it.
        if (pd != null && pd.isShowing()) {
            pd.dismiss();
        }
        pd = null;
    }

    @Override
    public void resumeBg() {
        adapter = new ReutersListNewsAdapter(getApplicationContext());
        list.setAdapter(adapter);
    }
}
