/*
 * Screen that searches papers by typed code and adds the chosen one to a list held by the
 * application, then sends the whole updated list to the server. A TextWatcher normalizes what is
 * typed, a 500 ms Timer debounces it and getPapeisTask sends it. processPapeisResult then fills
 * autocompleteList, and setAutoCompleteAdapter shows it in the same order. A click checks for a
 * duplicate; setPapel then adds the paper locally, drops entries with empty codes, builds the
 * update URL in setServUrl and runs sendSrevTask, which closes the screen on a reply or undoes the
 * add when there is none. basePosition and isRadar, read from the intent extras, pick the list
 * every step works on.
 */
package br.com.calveria.lists;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.boletagem.AutoCompleteAdapter;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.interfaces.ValemobiScreen;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.BasicListItemVO;
import br.com.calveria.vo.NotificationVO;
import br.com.calveria.vo.PapeisVO;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements ValemobiScreen so the application can show reconnect, disconnect, session and
 * notification dialogs here while onResume has it registered.
 */
public class AddPapel extends FragmentActivity implements ValemobiScreen {

	/**
	 * Last paper handed to setPapel; the failure branch of sendSrevTask removes this same object
	 * again.
	 */
	private PapeisVO papel;
	private AutoCompleteAdapter<String> adapter;
	private AdapterView.OnItemClickListener itemClikedListener;
	/**
	 * Kept in a field so onTextChanged can detach this same watcher while it rewrites the text.
	 */
	TextWatcher textWatcher = null;
	ArrayList<PapeisVO> mContent = new ArrayList<PapeisVO>();
	/**
	 * Search results in the same order as the adapter rows, so a clicked row position indexes
	 * straight into this list.
	 */
	private ArrayList<PapeisVO> autocompleteList;
	private TextView autoComp;
	/**
	 * Index of the target list inside the BasicListVO, taken from the "listPosition" extra and
	 * defaulting to 0.
	 */
	private int basePosition;
	private ListView listView;
	private String servURL;
	private ConnectionAdapter servRequest;
	/**
	 * Reply of the list update request; sendSrevTask treats null as failure.
	 */
	private String servResult;
	private String papeisURL;
	/**
	 * Last normalized text sent to search; an equal new text is not searched again.
	 */
	private String lastSearch;
	/**
	 * Text the next timer run will search for.
	 */
	private String nextSearch;
	/**
	 * Search text of the newest request, compared by reference in onPostExecute.
	 */
	private String lastNameRequested;
	/**
	 * Replaced with a new Timer on every search, because a cancelled Timer cannot schedule again.
	 */
	private Timer papeisTimer= new Timer();
	private TimerTask timerTask;
	private ConnectionAdapter papeisRequest;
	/**
	 * Both ids are 1, so dismissDialog(WAIT_SERV_DIALOG_ID) closes the loading dialog opened with
	 * showDialog(DIALOG_CARREGANDO).
	 */
	static final int	WAIT_SERV_DIALOG_ID = 1;
	private final static int 				DIALOG_CARREGANDO = 1;
	/**
	 * Selects the radar list over the stock list and the report id sent in setServUrl.
	 */
	private boolean isRadar = false;
	/**
	 * Message shown by cancelErrorDialog, set by showOrderFeed.
	 */
	private String errorMessage;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// start is also rerun by resumeFromBackground to rebuild the views.
		start();
	}
	
	private void start() {
		setContentView(R.layout.add_paper_list);			

		
		// Requires extras on the intent; getExtras returns null without them and the next line
		// would throw.
		Bundle extras = getIntent().getExtras();
		basePosition = extras.getInt("listPosition", 0);
		isRadar = extras.getBoolean("isRadar", false);
		autoComp = (TextView) findViewById(R.id.autoComp);
		BasicListVO baseList = getBaseList();
		// getBaseList has already redirected to login and finished the screen, so setup stops
		// here.
		if (baseList == null)
			return;
		ValeLog.w("AddPapel", baseList.toString(basePosition));
		
		listView = (ListView) findViewById(R.id.listView);
		if (ValeMobiApplication.ID_CONTRATO == 8) {
			((RelativeLayout)findViewById(R.id.mainLayout)).setBackgroundColor(getResources().getColor(R.color.colored_light_color));
			listView.setBackgroundColor(getResources().getColor(R.color.colored_light_color));
		}
		autocompleteList = new ArrayList<PapeisVO>();
		itemClikedListener = new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> l, View v, int position, long id) {
				// The row position matches autocompleteList because setAutoCompleteAdapter adds
				// rows in list order.
				if (!papelExist(autocompleteList.get(position))) {
		        	// This loading dialog stays up until sendSrevTask dismisses it.
		        	showDialog(DIALOG_CARREGANDO);
					setPapel(autocompleteList.get(position));

			        
				} else
					Toast.makeText(getApplicationContext(), "Papel já existe nesta lista", Toast.LENGTH_SHORT).show();
				
			}
		};
		adapter = new AutoCompleteAdapter<String>(this, R.layout.list_item_2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClikedListener);
		textWatcher = getTextWatcher();
		autoComp.addTextChangedListener(textWatcher);
	    autoComp.requestFocus();
	}
	private TextWatcher getTextWatcher() {
		return new TextWatcher() {                       

			@Override
			public void afterTextChanged(Editable s) {}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
				// Keeps only letters and digits, upper-cased; for example "ab-c 1" becomes "ABC1".
				String upString = s.toString().replaceAll("[^a-zA-Z0-9]+","").toUpperCase();
				// setText would fire onTextChanged again, so the watcher is detached around it to
				// avoid recursion.
				autoComp.removeTextChangedListener(textWatcher);
				autoComp.setText(upString);
				((EditText) findViewById(R.id.autoComp)).setSelection(upString.length());
				autoComp.addTextChangedListener(textWatcher);
				// Under two characters no search runs; lastSearch is reset so retyping the same
				// text later searches again.
				if (upString.length() < 2) {
					adapter.clear();
					lastSearch = null;
					return;
				}
				// Covers edits that normalize to the same text, such as typing a dash.
				if (upString.equals(lastSearch))
					return;
				nextSearch = upString;
				adapter.clear();
				// Each accepted change restarts the delay, so only the last text of a burst is
				// searched.
				getPapeisTimer();
			}};
	}
	/**
	 * On IllegalStateException from the application, goes to login, finishes the screen and
	 * returns null; callers other than start use the result without a null check.
	 */
	private BasicListVO getBaseList() {
		BasicListVO list = null;
		try {
			if (isRadar)
				list = ValeMobiApplication.getRadarList();
			else 
				list = ValeMobiApplication.getStockList();
		} catch (IllegalStateException e) {
			((ValeMobiApplication)getApplication()).goToLogin(getClass().getSimpleName());
			AddPapel.this.finish();
		}
		return list;

	}
	
	/**
	 * Result codes read "CODE NAME SPEC" while stored codes are already cut to "CODE". Matching is
	 * therefore on equality or on the code followed by a space: "ABC3 X ON" matches stored "ABC3",
	 * but "ABC33 X ON" does not.
	 */
	private boolean papelExist(PapeisVO papelVO) {
		for (PapeisVO papel: getBaseList().getPapeisFromItem(basePosition)) {
			if (papelVO.codigoPapel.startsWith(papel.codigoPapel + " ") || papelVO.codigoPapel.equals(papel.codigoPapel))
				return true;
		}
		return false;
	}
	
	public String[] getIdPapelArray() {
		return getBaseList().getstockIdForItem(basePosition);
	}
	
	public String getListName() {
		return getBaseList().getTitle(basePosition);	
	}

	public boolean getListInvisibility() {
		return getBaseList().getListInvisibility(basePosition); 
	}
	
	public int getListId() {	
		return getBaseList().getListaIdForItem(basePosition);
	}
	
	// Restarts the search delay so the request only goes out after typing pauses
	private void getPapeisTimer() {
		// Cancelling drops any pending search that has not started yet.
		papeisTimer.cancel();
		papeisTimer = null;
		papeisTimer = new Timer();
		timerTask = new TimerTask() {			
			public void run() {
				getPapeis();
			}
		};

	    // The search fires 500 ms after the last accepted keystroke.
	    papeisTimer.schedule(timerTask, 500);
	}
	
	/**
	 * Runs on the timer thread; synchronized so two runs cannot interleave their URL and
	 * lastSearch updates.
	 */
	private synchronized void getPapeis() {
		papeisURL = "Products/stock/StockService.cfc?method=getStocksWithJson&idExchange=1&name=" + nextSearch+"&page=0&pageSize=50";
		try {
			// Set before execute, so the duplicate check in onTextChanged compares against the
			// search just sent.
			lastSearch = nextSearch;
			// params[0] is the URL and params[1] the search text, as getPapeisTask reads them. If
			// the executor rejects the task, the search is dropped while lastSearch already holds
			// it.
			new getPapeisTask().execute(papeisURL, nextSearch);
		} catch (RejectedExecutionException e) {
			
		}
	}

	private class getPapeisTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() { 
			// Shows the search spinner tinted with the search color until onPostExecute hides it.
			runOnUiThread(new Runnable() {																			
	               public void run() {
	                    ProgressBar progressBar = ((ProgressBar)findViewById(R.id.progressPesquisandoPapel));
	                    progressBar.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progressBar_pesquisa), PorterDuff.Mode.SRC_IN);
	                    findViewById(R.id.progressPesquisandoPapel).setVisibility(View.VISIBLE);
	               }
	          });
						
			
		}
		
		@Override
		protected String doInBackground(String... params) {
			// Each task replaces this shared field, so a later task makes the reference checks in
			// the earlier one fail.
			papeisRequest = new ConnectionAdapter();
			papeisRequest.nome = params[1];
			lastNameRequested = params[1];
			ValeLog.i("autocompleteChange", nextSearch);
			String result = papeisRequest.sendGetWithCookies(params[0]);
			ValeLog.i("autocompleteResult", result);
			// == compares references. It holds only while no newer task has replaced
			// papeisRequest, so superseded replies are not passed on to be parsed.
			if (papeisRequest.nome == params[1])
				return result;
			return null;
		}
		@Override
		protected void onPostExecute(String result) {							
			
			runOnUiThread(new Runnable() {							
	 			public void run() {
	 				
	 				findViewById(R.id.progressPesquisandoPapel).setVisibility(View.INVISIBLE);
	 			}
	 		});
			
			// Reference comparison between the shared request's name and the newest requested
			// name, both set in doInBackground. A superseded task returned null anyway, which
			// processPapeisResult ignores.
			boolean latest = papeisRequest.nome == lastNameRequested;
			if (latest)
				processPapeisResult(result);
			// Checks the list as it stands, which a null or unparsable reply leaves as it was.
			if (autocompleteList.size()	== 0)
				Toast.makeText(AddPapel.this, "Sua busca não retornou nenhum papel", Toast.LENGTH_SHORT).show();
			if (latest)
				setAutoCompleteAdapter();
		}
	}
	/**
	 * Ignores null. getJSONArray throws before clear, so a reply without "RESULT" keeps the
	 * previous results; a failure partway through the loop leaves a partial list.
	 */
	private void processPapeisResult(String result) {
		if (result != null) {
			try {						
				JSONObject json = new JSONObject(result);	
				JSONArray jsonArray = json.getJSONArray("RESULT");
				autocompleteList.clear();
				for (int index = 0; index < jsonArray.length(); index++) {
					PapeisVO papeisVO = new PapeisVO();
					JSONObject papeisdata = jsonArray.getJSONObject(index);
					papeisVO.segmentoPapel = papeisdata.optInt("CDSEGMENT");
					// Builds display text from three fields; a missing field gives an empty string
					// from optString, and setPapel later keeps only the first token.
					papeisVO.codigoPapel = papeisdata.optString("CDSTOCK") +" "+ papeisdata.optString("NMCOMPANY") +" "+ papeisdata.optString("TPSPECIFICATION");
					papeisVO.subSetorPapel = papeisdata.optString("IDMARKETSECTOR");
					papeisVO.tipoSubSetorPapel = papeisdata.optString("IDMARKETSECTORTYPE");
					papeisVO.codigoPapelServidor = papeisdata.optString("IDSTOCK");
					papeisVO.nomeEmpresa =  papeisdata.optString("NMCOMPANY");
					papeisVO.nomePapel =  papeisdata.optString("TPSPECIFICATION");
					// optInt yields 0 when the field is missing.
					papeisVO.lotePadrao =  papeisdata.optInt("STANDARDLOT");
					papeisVO.tick_size_denominator =  papeisdata.optInt("TICKSIZEDENOMINATOR");
					autocompleteList.add(papeisVO);
					

				}
			}	catch (JSONException e) {
				ValeLog.e("processPapeisResult", e.getMessage());
			}
		}
	}

	/**
	 * Rebuilds the rows from autocompleteList in order; an empty list leaves the adapter empty.
	 */
	private void setAutoCompleteAdapter() {
		adapter.clear();
		if (autocompleteList != null && autocompleteList.size() > 0) {
			for (int i = 0; i < autocompleteList.size(); i++) {
				PapeisVO papelVO = autocompleteList.get(i);
				adapter.add(papelVO.codigoPapel);
			}
		}
	}
	
	public void resume() {}
	
	
	public void setPapelToDragNDropListView(PapeisVO pistolPapel) {}
	
	public void setPapel(PapeisVO papel) {
					
		// Keeps the text before the first space, so "ABCD3 NAME ON" becomes "ABCD3". A code
		// already cut has no space and is kept as is. This also changes the entry held in
		// autocompleteList.
		if (papel.codigoPapel.indexOf(" ") >= 0)
			papel.codigoPapel = papel.codigoPapel.substring(0, papel.codigoPapel.indexOf(" "));
		
		// Added locally before the server call; sendSrevTask removes it again if the call fails.
		this.papel = papel;
		getBaseList().addItem(basePosition,papel);
		ArrayList<PapeisVO> itemsToDelete = new ArrayList<PapeisVO>();
		// The item at basePosition is a StockListItemVO or, for radar, a RadarListItemVO.
		for (PapeisVO papelItem : ((BasicListItemVO) getBaseList().getItems().get(basePosition)).getPapeis()) {
			// Entries are collected first and removed after the loop, so the list being iterated
			// is not changed mid-iteration.
			if (papelItem.codigoPapel == null || papelItem.codigoPapel.equals(""))
				itemsToDelete.add(papelItem);
		}
		
		for (PapeisVO item : itemsToDelete) {
			getBaseList().removeItem(basePosition, item);	
		}

		
		// The URL is built after the add so the new paper's id is in the stocks parameter.
		setServUrl();
		new sendSrevTask().execute(servURL);
		
	}
	

	
	/**
	 * Stores the reply in servResult and returns null, so the result parameter is unused.
	 */
	private class sendSrevTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			servRequest = new ConnectionAdapter();	
			servResult = servRequest.sendGetWithCookies(params[0]);	
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			// A non-null reply closes the loading dialog and the screen; a null one undoes the
			// local add, closes the dialog and reports the failure. onPostExecute's
			// parameter is always null, because the reply is in servResult.
			if (servResult != null) {
				ValeLog.w("AddPapel", getBaseList().toString(basePosition));
				dismissDialog(WAIT_SERV_DIALOG_ID);
				AddPapel.this.finish();
			} else {
				// Removes the same object that setPapel added.
				getBaseList().removeItem(basePosition, papel);
				dismissDialog(WAIT_SERV_DIALOG_ID);
				Toast.makeText(AddPapel.this, "Não foi possível adicionar o papel", Toast.LENGTH_SHORT).show();
			}
		}
	}
	public PapeisVO getPapel() {
		return papel;
	}


	/**
	 * Example: id 7, name "My List", invisibility false and ids [10, 20], non-radar, give
	 * "...&idStockList=7&nmStockList=My%20List&inVisibility=false&stocks=10,20&idStockListReportStatic=2".
	 */
	private void setServUrl() {

		servURL = "Products/stockList/StockListService.cfc?method=updateStockListWithJson";
		servURL = servURL+"&idStockList="+getListId();
		servURL = servURL+"&nmStockList="+Uri.encode(getListName());
		servURL = servURL+"&inVisibility="+getListInvisibility();
		servURL = servURL+"&stocks=";
		// getIdPapelArray is read again on each pass, so it rebuilds the id array from the list
		// every time.
		for (int i = 0; i < getIdPapelArray().length; i++) {			

			servURL = servURL+getIdPapelArray()[i];
			// Commas go only between ids, so there is no trailing comma and an empty list gives
			// "stocks=".
			if (i != getIdPapelArray().length-1) {
				servURL = servURL+",";
			}
		}
		
		if (isRadar)
			servURL = servURL+"&idStockListReportStatic=1";
		else
			servURL = servURL+"&idStockListReportStatic=2";
	}
	
	/**
	 * Builds the dialogs for the ids passed to showDialog in this class; any other id gets null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
			case DIALOG_CARREGANDO:
				ProgressDialog dialog = new ProgressDialog(AddPapel.this);
				dialog.setMessage(getResources().getText(R.string.carregando));
				dialog.setIndeterminate(true);
				dialog.setCancelable(true);
				return dialog;
			// Error dialog for showOrderFeed.
			case 20:
				return cancelErrorDialog();
			case 100000:
				// Reconnecting dialog shown by onResume while the app is not in foreground.
				return dialogReconectando();	
			case 5000:
				return dialogNotificationUrget();	
			case 420:
				return disconnectDialog();	
			case 120:
				return sessionRenewDialog();		
		}
		return null;
	}
	
	
	@Override
	protected void onDestroy() {
		// Stops a pending search from firing after the screen is gone.
		papeisTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Unregisters from the application; onResume registers again.
		ValeMobiApplication.removeActivity(this);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		try {
			// Called only to test the session; it throws IllegalStateException when the session is
			// gone, which leads to the login screen.
			ValeMobiApplication.getStockList();
			
			if (!ValeMobiApplication.isInForeground) {
				// Stays up until resumeFromBackground removes it.
				showDialog(100000);
			}
			ValeMobiApplication.addActivity(this);
			super.onResume();
		} catch (IllegalStateException e) {
			((ValeMobiApplication)getApplication()).goToLogin(getClass().getSimpleName());
			super.onResume();
			AddPapel.this.finish();
		}
	}
	
	@Override
	public void resumeFromBackground() {
		ValeLog.d(this.getClass().getSimpleName(), "Voltou do BackGround");
		runOnUiThread(new Runnable() {
			public void run() {
				removeDialog(100000);
				start();
			}
		});

	}
	@Override
	public ValeMobiApplication getApp() {
		return ((ValeMobiApplication)getApplication()); 
	}
	
	
	@Override
	public void showOrderFeed(String error) {
		this.errorMessage = error;
		runOnUiThread(new Runnable() {
			public void run() {
				// showDialog reuses a dialog already created for the same id, so removing it first
				// makes onCreateDialog build it again with the new errorMessage.
				removeDialog(20);
				showDialog(20);

			}
		});
		
		
	}
	protected AlertDialog cancelErrorDialog() {
	    	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle("Atenção")
	    		   .setIcon(R.drawable.icon)
	    		   .setCancelable(false)
	    		   .setMessage(errorMessage)
	    		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		       public void onClick(DialogInterface dialog, int id) {
	    		    	   dismissDialog(20);
	    		    	  
	    		       }
	    		   });
	    		   
	    		 
	    	 
	    	AlertDialog alert = builder.create();
	    	return alert;
	    }
	
	protected ProgressDialog dialogReconectando() {
				
		ProgressDialog dialog = new ProgressDialog(AddPapel.this);
		dialog.setMessage(getResources().getText(R.string.reconectando));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
		
	}
	
	/**
	 * Reads urgentNotify, which bubbleUpNotifications sets before calling this; OK only closes the
	 * dialog.
	 */
	protected AlertDialog dialogNotificationUrget() {
	    	
	    
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle(urgentNotify.showTitle())
    		   .setCancelable(false)
    		   .setMessage(urgentNotify.ds_body)
    		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
    		       public void onClick(DialogInterface dialog, int id) {
    		    	   
    		       }
    		   
    		    		   
    		   });
    		   
    		 
    	 
    	return builder.create();
    }
	protected AlertDialog disconnectDialog() {
	    	
	    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    	builder.setTitle("Atenção")
	    		   .setIcon(R.drawable.icon)
	    		   .setCancelable(false)
	    		   .setMessage("Você foi desconectado.")
	    		   .setPositiveButton("OK", new DialogInterface.OnClickListener() {
	    		       // Closes the dialog and this screen, logs out through the first registered
	    		       // activity's application and goes to login; it needs at least one
	    		       // registered activity.
	    		       public void onClick(DialogInterface dialog, int id) {
	    		    	   AddPapel.this.dismissDialog(420);
	    		    	   AddPapel.this.finish();
	    		    	   ValeMobiApplication.runingActivity.get(0).getApp().logoutGeral();
 				    	   ValeMobiApplication.logoutAndGoToLogin(AddPapel.this);
	    		       }
	    		   
	    		    		   
	    		   });
	    		   
	    		 
	    	 
	    	AlertDialog alert = builder.create();
	    	return alert;
	    }
	
	protected AlertDialog sessionRenewDialog() {
    	// Uses the application's shared session-renewal dialog for this screen.
    	return ValeMobiApplication.getRenewSessionAlert(AddPapel.this);
    }
	private NotificationVO urgentNotify;
	private Dialog urgentNotificationDialog;
	 @Override
	    public void bubbleUpNotifications(final NotificationVO notification) {
		 urgentNotify = notification;
		 urgentNotificationDialog = dialogNotificationUrget();
		 urgentNotificationDialog.show();
	 }
	 @Override
	    public void showDisconnectDialog() {					  	   
				// Posted to the UI thread so the application can call this from any thread; the
				// renew-session methods below do the same.
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showDialog(420);						
					}
				});
								   	   
	    
	 }
	 
	 @Override
	    public void dismissRenewSessionDialog() {					  	   
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						dismissDialog(120);						
					}
				});
								   	   
	    
	 }
	 @Override
	    public void showRenewSessionDialog() {					  	   
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						showDialog(120);						
					}
				});
								   	   
	    
	 }
	 
	 @Override
	 public void onUserInteraction() {
		 super.onUserInteraction();
		 // Each user touch or key press resets the application's session timer.
		 ValeMobiApplication.resetSessionTimer("onUserInteraction resetSessionTimer");
	 }
}
