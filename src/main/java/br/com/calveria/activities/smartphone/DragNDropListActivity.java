/*
 * Lets the user reorder or remove the papers of one stock or radar list by dragging, then saves
 * that order to the server. start reads listPosition and isRadar from the intent and copies that
 * list's items into a DragNDropAdapter. It also wires drop, remove and drag listeners, which edit
 * the adapter and redraw the rows. The add and save toolbar buttons write the adapter's order back
 * into the shared BasicListVO, build servURL and run SendServTask. A JSON reply then opens
 * StockList after a save, or AddPapel after an add; returning from AddPapel rebuilds the screen
 * through start. Numbered dialogs from onCreateDialog cover saving, reconnecting, disconnection,
 * session renewal and error messages.
 */
package br.com.calveria.activities.smartphone;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.preference.PreferenceManager;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dragndrop.DragListener;
import br.com.calveria.dragndrop.DragNDropAdapter;
import br.com.calveria.dragndrop.DragNDropListView;
import br.com.calveria.dragndrop.DropListener;
import br.com.calveria.dragndrop.RemoveListener;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.interfaces.LoginResultListener;
import br.com.calveria.interfaces.ValemobiScreen;
import br.com.calveria.lists.AddPapel;
import br.com.calveria.util.MenuActionBarGenerate;
import br.com.calveria.util.ObscuredSharedPreferences;
import br.com.calveria.util.SlidingMenu;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.LoginItauResult;
import br.com.calveria.vo.NotificationVO;
import br.com.calveria.vo.PapeisVO;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DragNDropListActivity extends AppCompatActivity implements LoginResultListener, ValemobiScreen {
	
	private DragNDropListView listView;
	/**
	 * Set by bubbleUpNotifications and read by dialogNotificationUrget for the title and body, so
	 * it must be set before dialog 5000 is built.
	 */
	private NotificationVO urgentNotify;
	private Dialog urgentNotificationDialog;
	private ConnectionAdapter servRequest;
	/**
	 * Index of the edited list inside the BasicListVO. It selects the title, id, visibility and
	 * reorder target, and it is passed on to AddPapel and StockList.
	 */
	private int listPosition;
	private ArrayList<PapeisVO> mListContent;
	private String servURL;
	/**
	 * Chooses getRadarList over getStockList in getStockList, and makes setServUrl send
	 * idStockListReportStatic 1 instead of 2.
	 */
	private boolean isRadar = false;
	/**
	 * Written by SendServTask.doInBackground on the worker thread and read afterwards by
	 * onPostExecute on the UI thread.
	 */
	private String servResult;
	private SharedPreferences settings = null;
	private SharedPreferences.Editor prefEditor = null;

	/**
	 * Id of the "saving" progress dialog. Both toolbar buttons show it; onLoginResult dismisses
	 * it, and the error path and onActivityResult remove it.
	 */
	private static final int DIALOG_CARREGANDO      = 1;

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Static, so each call to start, in any instance, replaces it with the container of the newest
	 * toolbar; the add and save buttons are appended there.
	 */
	public static LinearLayout layoutMenu;
	public Toolbar toolbar;
	public TextView toolbarTitle;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		ValeLog.i("onCreate", "Criando a activity");
		// start runs again from onActivityResult and resumeFromBackground, so it must be able to
		// rebuild the whole screen from the current list data.
		start();
	}

	private void start() {
		ValeLog.i("START", "Iniciando a activity");
		Bundle bundle = getIntent().getExtras();

		// The starting intent must carry extras. Missing keys give listPosition 0 and isRadar
		// false.
		listPosition = bundle.getInt("listPosition", 0);
		isRadar = bundle.getBoolean("isRadar", false);

		BasicListVO stockList = getStockList();
		// getStockList returns null only after it has already sent the user to login and finished
		// this activity, so nothing is laid out.
		if (stockList == null) {
			return;
		}
		mListContent = stockList.getPapeisFromItem(listPosition);
		
		ValeLog.i("Papeis from item: ", mListContent.toString());

		// Layout and toolbar
		setContentView(R.layout.dragndroplistview);

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);

		toolbarTitle = (TextView) toolbar.findViewById(R.id.title);
		layoutMenu = (LinearLayout) toolbar.findViewById(R.id.layoutMenu);
		toolbarTitle.setText(stockList.getTitle(listPosition));

		//-----------------------------"MENU E CONFIGURAÇÕES"-----------------------------//
		// enable ActionBar app icon to behave as action to toggle nav drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		//Coloca o icone de menu no lugar do icone da aplicação
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);

		//Configura o ActionBarDrawerToggle
		drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
		//Coloca o drawerPane no DrawerLayout e configura ambos
		SlidingMenu drawerPane = (SlidingMenu) findViewById(R.id.drawerPane);
		drawerPane.setDrawerLayout(drawerLayout);
		// Opening or closing the drawer invalidates the options menu so it is rebuilt for the new
		// drawer state.
		mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.minimo, R.string.maximo) {

			/** Called when a drawer has settled in a completely open state. */
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}

			/** Called when a drawer has settled in a completely closed state. */
			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu(); // creates call to onPrepareOptionsMenu()
			}
		};
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		drawerLayout.setDrawerListener(mDrawerToggle);
		//--------------------------------------------------------------//

		layoutMenu.addView(addPaper(this));
		// The add button is appended before the save button, so it appears first in layoutMenu.
		layoutMenu.addView(salvar(this));

		// The adapter gets its own list holding the same PapeisVO objects. Drops and removals
		// change only this list until a toolbar button copies it back with reorderList.
		ArrayList<PapeisVO> content = new ArrayList<PapeisVO>(mListContent.size());

		for (int i = 0; i < mListContent.size(); ++i) {
			content.add(mListContent.get(i));
		}

		listView = (DragNDropListView) findViewById(R.id.listView);
		setListAdapter(new DragNDropAdapter(this, new int[] { R.layout.dragitem }, new int[] { R.id.txtMaxLbl }, content));
		
		if(listView instanceof DragNDropListView) {
			((DragNDropListView)listView).setDropListener(mDropListener);
			((DragNDropListView)listView).setRemoveListener(mRemoveListener);
			((DragNDropListView)listView).setDragListener(mDragListener);
		}

	}

	private DragNDropListView getListView() {
		return listView;
	}

	private void setListAdapter(DragNDropAdapter adapter) {
		getListView().setAdapter(adapter);
	}

	private DragNDropAdapter getListAdapter() {
		return ((DragNDropAdapter) getListView().getAdapter());
	}

	/**
	 * Passes the start and end positions of a drag to the adapter, then calls invalidateViews so
	 * every visible row is redrawn in the new order.
	 */
	private DropListener mDropListener = 
			new DropListener() {
		public void onDrop(int from, int to) {
			ListAdapter adapter = getListAdapter();
			if(adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter)adapter).onDrop(from, to);
				getListView().invalidateViews();
			}
		}
	};

	/**
	 * Removes the item at position which from the adapter's list and redraws the rows; the shared
	 * list changes only when a toolbar button is pressed.
	 */
	private RemoveListener mRemoveListener =
			new RemoveListener() {
		public void onRemove(int which) {
			ListAdapter adapter = getListAdapter();
			if(adapter instanceof DragNDropAdapter) {
				((DragNDropAdapter)adapter).onRemove(which);
				getListView().invalidateViews();
			}
		}
	};
	/**
	 * During a drag the source row is hidden, its ImageView01 is hidden and it is given the drag
	 * background colour. drawableTemp keeps the row's original background so onStopDrag can
	 * restore it; the single field holds one background at a time.
	 */
	private DragListener mDragListener = new DragListener() {

		Drawable drawableTemp = null;
		public void onDrag(int x, int y, ListView listView) {

		}

		public void onStartDrag(View itemView) {
			drawableTemp = itemView.getBackground();
			itemView.setVisibility(View.INVISIBLE);

			View balance = ((View) itemView.findViewById(R.id.ImageView01)); 
			balance.setVisibility(View.INVISIBLE);
			itemView.setBackgroundColor(getResources().getColor(R.color.drag_item_background));
		}

		public void onStopDrag(View itemView) {
			itemView.setBackgroundDrawable(drawableTemp);
			itemView.setVisibility(View.VISIBLE);

			((View) itemView.findViewById(R.id.ImageView01)).setVisibility(View.VISIBLE);
		}


	};



	/**
	 * Maps dialog ids to builders: 1 saving progress, 5000 urgent notification, 20 error message,
	 * 100000 reconnecting, 420 disconnected and 120 session renewal. Any other id gives null. The
	 * activity keeps each built dialog, so callers use removeDialog when a dialog must be rebuilt.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case DIALOG_CARREGANDO:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getText(R.string.salvando));
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			return progressDialog;

		case 5000: 
			return dialogNotificationUrget();

		case 20: 
			return cancelErrorDialog();

		case 100000: 
			return dialogReconectando();

		case 420: 
			return disconnectDialog();

		case 120:
			return sessionRenewDialog();

		default:
			return null;
		}

	}
	
	//-----------------------------"Alerta fixo do Renew"---------------------------//
	protected AlertDialog sessionRenewDialog() {
		
		return ValeMobiApplication.getRenewSessionAlert(DragNDropListActivity.this);
	}

	//--------------------------------------------------------------//

	//-----------------------------"Função referente ao ActionBarDrawerToggle"---------------------------//
	@Override
	public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onPostCreate(savedInstanceState, persistentState);
		// mDrawerToggle stays null when start returned before building the layout, which is why
		// this method and the two below check for null.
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

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		//Pass the event to ActionBarDrawerToggler if it returns
		//true, than it has handled the app icon touch event
		if(mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}

		return super.onOptionsItemSelected(item);
	}
	//---------------------------------------------------------------------------------------//

	public static Intent createIntent(Context context) {
		Intent i = new Intent(context, Main.class);
		Bundle bundle = new Bundle();
		bundle.putBoolean("isInit", false);
		i.putExtras(bundle);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return i;
	}

	//AddButton
	private ImageButton addPaper(Context mContext) {

		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				BasicListVO stockList = getStockList();
				if (stockList == null) {
					return;
				}
				DragNDropListActivity.this.showDialog(DIALOG_CARREGANDO);
				// The edited order is written into the shared list before the request is sent, so
				// the list can be rebuilt from it when AddPapel returns.
				stockList.reorderList(listPosition, DragNDropListActivity.this.getListAdapter().mContent);

				setServUrl();
				// Passing true and the clicked view makes the reply open AddPapel instead of
				// StockList.
				new SendServTask(true, v).execute(servURL);
			}

		};
		return MenuActionBarGenerate.getButton(mContext, R.drawable.btn_add, listener);
	}

	//Salvar Button
	private ImageButton salvar(Context mContext) {
		OnClickListener listener = new OnClickListener() {
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				BasicListVO stockList = getStockList();
				if (stockList == null) {
					return;
				}
				DragNDropListActivity.this.showDialog(DIALOG_CARREGANDO);
				
				stockList.reorderList(listPosition, DragNDropListActivity.this.getListAdapter().mContent);
				
				setServUrl();
				new SendServTask().execute(servURL);
			}
		};
		
		return MenuActionBarGenerate.getButton(mContext, R.drawable.btn_ok, listener);
	}

	/**
	 * The three getters below read the current BasicListVO at listPosition each time they are
	 * called; setServUrl uses them.
	 */
	public String getListName() {
		BasicListVO stockList = getStockList();
		return stockList.getTitle(listPosition); 
	}

	public boolean getListInvisibility() {
		BasicListVO stockList = getStockList();
		return stockList.getListInvisibility(listPosition);
	}
	
	public int getListId() {
		BasicListVO stockList = getStockList();
		return stockList.getListaIdForItem(listPosition); 
	}

	/**
	 * Builds the GET path for updateStockListWithJson. Only the list name is URL-encoded, and the
	 * ids are joined with a comma between neighbours and none at the end. For example, ids A and B
	 * in a list that is not a radar end in "&stocks=A,B&idStockListReportStatic=2". With no ids,
	 * "&stocks=" is left empty.
	 */
	private void setServUrl() {

		String stocks[] = ((DragNDropAdapter) getListAdapter()).getContentID();
		servURL = "Products/stockList/StockListService.cfc?method=updateStockListWithJson";
		servURL += "&idStockList=" + getListId();
		servURL += "&nmStockList=" + Uri.encode(getListName());
		servURL += "&inVisibility=" + getListInvisibility();
		servURL += "&stocks=";

		for (int i = 0; i < stocks.length; ++i) {
			servURL += stocks[i];
			if (i != stocks.length - 1) {
				servURL += ",";
			}
		}

		if(isRadar) {
			servURL += "&idStockListReportStatic=1";
		}
		else {
			servURL += "&idStockListReportStatic=2";
		}
	}

	/**
	 * Runs after a save reply has been parsed. It dismisses the progress dialog on the UI thread
	 * and opens StockList at the same position. This activity is not finished, so StockList is
	 * stacked on top of it.
	 */
	public void onLoginResult(String result) {
		runOnUiThread(new Runnable()  {  public void run() {   
			DragNDropListActivity.this.dismissDialog(DIALOG_CARREGANDO);  
		} });
		
		listView.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		Intent i = new Intent(getApplicationContext(), StockList.class);
		Bundle bundle = new Bundle();
		
		bundle.putInt("currentPosition", listPosition);
		i.putExtras(bundle);
		startActivity(i);
	}

	/**
	 * If the application throws IllegalStateException, this method sends the user to login,
	 * finishes this activity and returns null, so every caller checks for null.
	 */
	private BasicListVO getStockList() {
		BasicListVO stockList = null;
		try {
			stockList = isRadar ? ValeMobiApplication.getRadarList() : ValeMobiApplication.getStockList();
		}
		catch (IllegalStateException e) {
			((ValeMobiApplication)getApplication()).goToLogin(getClass().getSimpleName());
			finish();
		}
		
		return stockList;
	}

	@Override protected void onPause() {
		// The activity is registered with ValeMobiApplication only between onResume and onPause.
		ValeMobiApplication.removeActivity(this);
		super.onPause();
	}

	@Override
	protected void onResume() {
		try {
			// The value is unused. If the call throws IllegalStateException, the catch block sends
			// the user to login and finishes this activity.
			BasicListVO stockList = ValeMobiApplication.getStockList();
			// The reconnecting dialog shown here stays up until resumeFromBackground removes it.
			if (!ValeMobiApplication.isInForeground) { showDialog(100000); }
			ValeMobiApplication.addActivity(this);
			super.onResume();
		}
		catch (IllegalStateException e) {
			((ValeMobiApplication)getApplication()).goToLogin(getClass().getSimpleName());
			super.onResume();
			finish();
		}
	}

	/**
	 * Runs on the UI thread. It removes the reconnecting dialog, then calls start so the screen is
	 * rebuilt from the list as it is now.
	 */
	public void resumeFromBackground() {
		ValeLog.d(getClass().getSimpleName(), "Voltou do BackGround");
		runOnUiThread(new Runnable()  {  public void run() {   
			DragNDropListActivity.this.removeDialog(100000);
			DragNDropListActivity.this.start();
		} });
	}

	public void resume() {
	}

	/**
	 * Back from AddPapel (request 1): the list holds the added paper, so the screen is rebuilt.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		removeDialog(DIALOG_CARREGANDO);
		start();
	}

	/**
	 * Sends the GET request on a background thread. The reply is kept in servResult rather than
	 * returned, and onPostExecute reads that field.
	 */
	private class SendServTask extends AsyncTask<String, Void, String> {
		private boolean isToShowAddPapel = false;
		private View view = null;

		public SendServTask() { }
		public SendServTask(boolean isToShowAddPapel, View view) { 
			this.isToShowAddPapel = isToShowAddPapel;
			this.view = view;
		}

		@Override
		protected String doInBackground(String... params) {
			servRequest = new ConnectionAdapter();
			servResult  = servRequest.sendGetWithCookies(params[0]);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			//converter string to JSON
			JSONObject json = new JSONObject();
			try {
				// A failed request gives null, which is refused like a reply that is not JSON.
				json = new JSONObject(servResult == null ? "" : servResult);
			} catch (JSONException e) {
				e.printStackTrace();
				DragNDropListActivity.this.removeDialog(DIALOG_CARREGANDO);
				Toast.makeText(DragNDropListActivity.this, "Não foi possível salvar a lista", Toast.LENGTH_SHORT).show();
				return;
			}

			//salvar na preferences
			settings = new ObscuredSharedPreferences(DragNDropListActivity.this, PreferenceManager.getDefaultSharedPreferences(getApplicationContext()));
			prefEditor = settings.edit();
			prefEditor.putString("dhLastUpdate", json.optString("RESULTLASTUPDATE"));
			prefEditor.apply();

			if(isToShowAddPapel) 
				startAddPapel(view);
			else
				DragNDropListActivity.this.onLoginResult((String)null);
		}
		
		/**
		 * Request code 1 makes onActivityResult rebuild the list when AddPapel returns.
		 * listPosition tells AddPapel which list to add to.
		 */
		private void startAddPapel(View v) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			Intent it = new Intent(v.getContext(), AddPapel.class);
			Bundle bundle = new Bundle();
			bundle.putInt("listPosition", listPosition);
			it.putExtras(bundle);
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			startActivityForResult(it, 1);
		}
	}

	public ValeMobiApplication getApp(){
		return (ValeMobiApplication) getApplication();
	}

	// Order feed

	private String errorMessage;
	/**
	 * Removing dialog 20 before showing it makes onCreateDialog build a new one. Otherwise the
	 * cached dialog would keep the previous errorMessage.
	 */
	public void showOrderFeed(String errorMessage) {
		this.errorMessage = errorMessage;
		runOnUiThread(new Runnable() { public void run() { removeDialog(20); showDialog(20); } });
	}

	protected AlertDialog cancelErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Atenção")
		.setIcon(R.drawable.icon)
		.setCancelable(false)
		.setMessage(errorMessage)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				DragNDropListActivity.this.dismissDialog(20);
			} 
		});

		return  builder.create();
	}


	/////////////////////////////////////////////////
	// Dialogs
	/////////////////////////////////////////////////
	protected ProgressDialog dialogReconectando() {
		ProgressDialog progressDialog = new ProgressDialog(this);
		progressDialog.setMessage(getResources().getText(R.string.reconectando));
		progressDialog.setIndeterminate(true);
		progressDialog.setCancelable(true);
		return progressDialog;
	}

	/**
	 * The OK handler is empty; an AlertDialog button closes its dialog on its own.
	 */
	protected AlertDialog dialogNotificationUrget() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(urgentNotify.showTitle())
		.setCancelable(false)
		.setMessage(urgentNotify.ds_body)
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { }
		});
		return  builder.create();
	}

	protected AlertDialog disconnectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Atenção")
		.setIcon(R.drawable.icon)
		.setCancelable(false)
		.setMessage("Você foi desconectado.")
		.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			// Finishes this screen, logs out through the first activity in
			// ValeMobiApplication.runingActivity, then goes to login. That list must hold at least
			// one activity; this one is added to it in onResume.
			public void onClick(DialogInterface dialog, int which) { 
				DragNDropListActivity.this.dismissDialog(420);

				DragNDropListActivity.this.finish();
				ValeMobiApplication.runingActivity.get(0).getApp().logoutGeral();
				ValeMobiApplication.logoutAndGoToLogin(DragNDropListActivity.this);
			}
		});
		return  builder.create();
	}

	/**
	 * Builds and shows a new dialog on each call, without going through showDialog(5000), so a
	 * later notification is not shown with a cached title and body.
	 */
	public void bubbleUpNotifications(NotificationVO urgentNotify) {
		this.urgentNotify = urgentNotify;
		urgentNotificationDialog = dialogNotificationUrget();
		urgentNotificationDialog.show();
	}

	public void showDisconnectDialog() {
		runOnUiThread(new Runnable() { public void run() { DragNDropListActivity.this.showDialog(420); } });
	}

	/**
	 * This method and the two beside it post to the UI thread, so other threads can call them.
	 */
	public void dismissRenewSessionDialog() {
		runOnUiThread(new Runnable() { public void run() { DragNDropListActivity.this.dismissDialog(120); } });
	}

	@Override public void showRenewSessionDialog() {
		runOnUiThread(new Runnable() { public void run() { 
			showDialog(120);
		} });
	}

	
	
	public void onHtmlError(String errorMessage) {

	}

	public void onLoginResult(LoginItauResult result) {

	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		ValeMobiApplication.resetSessionTimer("onUserInteraction resetSessionTimer");
	}
	/////////////////////////////////////////////////

}
