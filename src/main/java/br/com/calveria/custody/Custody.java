/*
 * Shows the user's custody position as HTML in a WebView under a toolbar with a sliding drawer
 * menu. onCreate builds the toolbar and drawer, shows a non-cancelable progress dialog and then
 * calls loadCustody, which fetches the page with session cookies on a background CustodyTask. When
 * the task finishes, processCustodyResponse renders the stored custodyResult on the main thread
 * and dismisses the dialog, so the dialog must be shown before the request starts. The drawer
 * toggle is kept in step through onPostCreate, configuration changes and options-item taps.
 */
package br.com.calveria.custody;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.SlidingMenu;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;

public class Custody extends ValemobiActivity {

    /**
     * Id that showDialog, dismissDialog and onCreateDialog all use to refer to the same progress
     * dialog.
     */
    private final static int DIALOG_LOAD_CUSTODY = 1;
    /**
     * Written on the background thread by doInBackground and read on the main thread by
     * processCustodyResponse once the task has ended.
     */
    private String custodyResult;
    private WebView webViewCustody;

    private ConnectionAdapter custodyRequest = new ConnectionAdapter();

    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerLayout drawerLayout;

    public Toolbar toolbar;
    public TextView toolbarTitle;
    /**
     * Static, so it holds the toolbar menu layout of the most recently created Custody screen
     * until that screen is destroyed.
     */
    public static LinearLayout layoutMenu;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custody);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        toolbar = (Toolbar) findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);

        // set up title
        toolbarTitle = (TextView) toolbar.findViewById(R.id.title);
        layoutMenu = (LinearLayout) toolbar.findViewById(R.id.layoutMenu);
        toolbarTitle.setText("Posição");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        SlidingMenu drawerPane = (SlidingMenu) findViewById(R.id.drawerPane);
        drawerPane.setDrawerLayout(drawerLayout);
        // Opening or closing the drawer invalidates the options menu, so the menu is rebuilt for
        // the new drawer state.
        mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.minimo, R.string.maximo) {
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

        webViewCustody = (WebView) findViewById(R.id.webViewCustody);
        webViewCustody.setPadding(0, 0, 0, 0);

        // Must run before loadCustody: processCustodyResponse calls dismissDialog for this id,
        // which throws IllegalArgumentException if the dialog was never shown.
        showDialog(DIALOG_LOAD_CUSTODY);

        loadCustody();
    }


    @Override
    public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
        super.onPostCreate(savedInstanceState, persistentState);
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }


    /**
     * Both onPostCreate variants sync the toggle, so after the activity is restored the drawer
     * indicator matches whether the drawer is open.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null)
            mDrawerToggle.syncState();
    }


    @Override
    protected void onDestroy() {
        // Clears the static layoutMenu only while it still points at this screen's view, so
        // destroying an older Custody does not wipe the reference a newer one set.
        if (toolbar != null && layoutMenu == toolbar.findViewById(R.id.layoutMenu))
            layoutMenu = null;
        super.onDestroy();
    }


    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
    }



    /**
     * The toggle consumes home-button taps to open or close the drawer; other items fall through
     * to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    private void loadCustody() {
        // A contract id of 7 selects a different custody page; the relative path is passed as is
        // to sendGetWithCookies.
        String url = (ValeMobiApplication.ID_CONTRATO == 7) ? "Products/custodia/itau2.cfm" : "Products/custodia.cfm";
        // A fresh adapter for every load, replacing the one built with the field.
        custodyRequest = new ConnectionAdapter();
        new CustodyTask().execute(url);
    }

    private void processCustodyResponse() {
        // Ignores the task's return value and reads the field instead; a null response becomes an
        // empty page.
        this.webViewCustody.loadDataWithBaseURL(null, (custodyResult == null ? "" : custodyResult), "text/html", "utf-8", null);
        dismissDialog(DIALOG_LOAD_CUSTODY);
    }

    private class CustodyTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... url) {
            // Runs off the main thread; the result of the blocking request is stored in the shared
            // field as well as returned.
            custodyResult = custodyRequest.sendGetWithCookies(url[0]);
            // Logs the full response body at error level.
            ValeLog.e("Custody Result: ", custodyResult);
            return custodyResult;
        }

        @Override
        protected void onPostExecute(String result) {
            processCustodyResponse();
        }
    }


    @Override
    protected Dialog onCreateDialog(int dialogId) {
        ProgressDialog dialog;
        // Only DIALOG_LOAD_CUSTODY is built here, as an indeterminate spinner the user cannot
        // dismiss; other ids go to the superclass.
        switch (dialogId) {
            case DIALOG_LOAD_CUSTODY:
                dialog = new ProgressDialog(this);
                dialog.setMessage(getResources().getText(R.string.carregando));
                dialog.setIndeterminate(true);
                dialog.setCancelable(false);
                break;
            default:
                return super.onCreateDialog(dialogId);
        }
        return dialog;
    }

}
