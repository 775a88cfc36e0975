/*
 * Shows a reports web page inside a WebView with the session cookies attached, and turns any link
 * whose URL contains download into a background fetch whose saved file opens in an outside PDF
 * viewer. onCreate builds the toolbar and drawer, sets the cookies, shows the progress dialog and
 * loads the page. The WebView client starts a ResearchTask for download links; the task stores the
 * file in researchResult, and its onPostExecute hands that file to openPdfFile. The loading flag
 * and the single managed progress dialog are shared by the WebView client and the task.
 */
package br.com.calveria.reportsItau;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.SlidingMenu;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;

import java.io.File;

/**
 * <h1>Research Itau</h1>
 * <b>Tela para exibir os relatórios do Itau em PDF.</b><br />
 */

public class ResearchItau extends ValemobiActivity {

	/**
	 * Id of the one managed dialog; showDialog, dismissDialog and onCreateDialog must all use this
	 * same value.
	 */
	private final static int DIALOG_LOAD_RESEARCH = 1;
	/**
	 * True from the moment a download link starts a ResearchTask until its onPostExecute; while it
	 * is true, further clicked links are not intercepted and get no dialog, so the WebView loads
	 * them itself.
	 */
	private boolean loading = false;
	private WebView webViewResearch;
	private String fullpath = ValeMobiApplication.BASE_URL_FOR_SERVICES + "Products/itau/research.cfm";
	private ConnectionAdapter request = new ConnectionAdapter();
	/**
	 * Written by ResearchTask on its worker thread and read by openPdfFile after onPostExecute, so
	 * it holds only the most recent download.
	 */
	private File researchResult;
	private CookieSyncManager syncManager;
	private CookieManager cookieManager;

	private ActionBarDrawerToggle mDrawerToggle;

	private DrawerLayout drawerLayout;
	/**
	 * Static, so it can outlive this activity; onDestroy clears it only while it still belongs to
	 * this instance.
	 */
	public static LinearLayout layoutMenu;
	public Toolbar toolbar;


	public TextView toolbarTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.researchitau);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(this.toolbar);
		this.toolbarTitle = (TextView) this.toolbar.findViewById(R.id.title);
		layoutMenu = (LinearLayout) this.toolbar.findViewById(R.id.layoutMenu);

		this.toolbarTitle.setText("Relatórios");


		// The home button shows the menu icon, and its taps reach onOptionsItemSelected, where
		// mDrawerToggle opens or closes the drawer.
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);
		
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		SlidingMenu slidingMenu = (SlidingMenu) findViewById(R.id.drawerPane);
		slidingMenu.setDrawerLayout(this.drawerLayout);

		// Each time the drawer finishes opening or closing, the options menu is rebuilt.
		mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.minimo, R.string.maximo) {
			
			@Override
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened
				(drawerView);
			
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
		
		webViewResearch = (WebView) findViewById(R.id.webViewResearch);
		webViewResearch.setPadding(0, 0, 0, 0);
		webViewResearch.getSettings().setJavaScriptEnabled(true);
		webViewResearch.getSettings().setAllowFileAccess(true);

		// createInstance must run before the sync call below, which pushes the cookies set here to
		// storage before the page loads.
		syncManager = CookieSyncManager.createInstance(webViewResearch
				.getContext());
		cookieManager = CookieManager.getInstance();

		webViewResearch.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The dialog is shown for any link clicked while idle, not only downloads. For
				// other links, returning false lets the WebView load the page and onPageFinished
				// dismisses it; for a download, the page does not load and the task dismisses the
				// dialog in onPostExecute.
				if (!loading) {
					showDialog(DIALOG_LOAD_RESEARCH);
	
					if (url.contains("download")) {
						loading = true;
						ResearchTask task = new ResearchTask();
						task.execute(url);
						return true;
					}
				}
				return false;
			}
	
			@Override
			public void onPageFinished(WebView view, String url) {
				dismissDialog(DIALOG_LOAD_RESEARCH);
			}
		});

		// The session cookies are set before loadUrl so that the first request carries them. If
		// either line throws, the error is logged, and the page loads without the cookie that was
		// not set.
		try {
			cookieManager.setCookie(fullpath, "CFID="
					+ ((ValeMobiApplication) ValeMobiApplication.appContext).CFID
							.getValue());
			cookieManager.setCookie(fullpath, "CFTOKEN="
					+ ((ValeMobiApplication) ValeMobiApplication.appContext).CFToken
							.getValue());
			ValeLog.i("Research Itau", "cookie ------> set");

		} catch (Exception e) {
			e.printStackTrace();
		}
	
		syncManager.sync();

		showDialog(DIALOG_LOAD_RESEARCH);
		webViewResearch.loadUrl(fullpath);
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	protected void onDestroy() {
		// The view's context is this activity only if this instance set the field, so a newer
		// instance's menu is not cleared.
		if (layoutMenu != null && layoutMenu.getContext() == this)
			layoutMenu = null;
		super.onDestroy();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onPostCreate(savedInstanceState, persistentState);

		if (mDrawerToggle != null)
			mDrawerToggle.syncState();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mDrawerToggle != null)
			mDrawerToggle.onConfigurationChanged(newConfig);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returning true when the toggle handled the home button stops the default up navigation
		// from also running.
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * The String result is an unused empty string; the downloaded file travels through the
	 * researchResult field instead.
	 */
	private class ResearchTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... url) {
			// Only the first argument is used, the link intercepted by shouldOverrideUrlLoading.
			researchResult = request.sendFullPathGetWithCookiesAndHeader(url[0]);
			return "";
		}

		@Override
		protected void onPostExecute(String result) {
			// Runs on the UI thread, so clearing the flag here lets the next download link be
			// intercepted again.
			loading = false;
			dismissDialog(DIALOG_LOAD_RESEARCH);
			openPdfFile();
		}
	}

	private void openPdfFile() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The authority is the package name plus .fileprovider, so it must match a FileProvider
		// declared with that authority, and the file must sit under one of its configured paths,
		// or getUriForFile throws IllegalArgumentException.
		intent.setDataAndType(FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", researchResult),
				"application/pdf");
		// The viewer is not kept in the back stack once the user leaves it, and may read the file.
		intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_GRANT_READ_URI_PERMISSION);

		// A chooser is shown every time, even when one app is the default PDF viewer.
		Intent intent2 = Intent.createChooser(intent, "Open File");

		// If no app can open the file, the error is only logged and the user sees nothing.
		try {
			startActivity(intent2);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * showDialog calls this once per id and reuses the dialog afterwards; the dialog cannot be
	 * cancelled, so only the dismissDialog calls in the WebView client and the task close it.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog dialog = null;
		switch (id) {
		case DIALOG_LOAD_RESEARCH:
			dialog = new ProgressDialog(this);
			dialog.setMessage(getResources().getText(R.string.carregando));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			break;
		default:
			return super.onCreateDialog(id);
		}

		return dialog;
	}

}
