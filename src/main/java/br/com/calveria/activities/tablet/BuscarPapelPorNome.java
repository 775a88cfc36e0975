/*
 * Lets the user search stocks by name and pick one, handing the choice back through a static
 * field. A text change of at least two characters has its spaces stripped and restarts a 500 ms
 * timer. The timer builds a query URL and runs getPapeisTask, which fetches JSON off the UI
 * thread, parses it into autocompleteList and copies each codigoPapel string into the list
 * adapter. lastSearch lets an unchanged query reuse the cached list, and lastNameRequested lets
 * only the newest request's result be shown. Tapping a row trims the code, stores the chosen
 * PapeisVO in ValeMobiApplication and finishes with RESULT_OK. The other methods implement
 * ValemobiScreen: session, disconnect, reconnect and notification dialogs, plus registering with
 * the application while resumed.
 */
package br.com.calveria.activities.tablet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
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
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.boletagem.AutoCompleteAdapter;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.ValemobiScreen;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.NotificationVO;
import br.com.calveria.vo.PapeisVO;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarPapelPorNome extends FragmentActivity implements ValemobiScreen {

	private EditText autoComp;
	private ListView listView;

	/**
	 * Parsed results, index-aligned with the adapter rows, so a clicked row position indexes
	 * straight into this list.
	 */
	private ArrayList<PapeisVO> autocompleteList;
	private AutoCompleteAdapter<String> adapter;

	private AdapterView.OnItemClickListener itemClikedListener;

	private ConnectionAdapter papeisRequest;
	/**
	 * Written by the background step of each task, so it holds the search text of the task that
	 * started its request last; onPostExecute compares it with == against its own copy.
	 */
	private String lastNameRequested;
	/**
	 * nextSearch is the text waiting for the timer to fire; lastSearch is the text most recently
	 * sent to the server.
	 */
	private String nextSearch;
	private String lastSearch;

	/**
	 * Replaced by a new instance on every scheduled search, because a java.util.Timer that has
	 * been cancelled throws IllegalStateException on schedule.
	 */
	private Timer papeisTimer = new Timer();
	private TimerTask timerTask;

	private String papelAtual;

	TextWatcher textWatcher = null;
	private String papeisURL;
	ArrayList<PapeisVO> mContent = new ArrayList<PapeisVO>();

	private NotificationVO urgentNotify;
	private static final int DIALOG_CARREGANDO = 1;
	private Dialog urgentNotificationDialog;

	private String errorMessage;

	static final int WAIT_SERV_DIALOG_ID = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		start();
	}

	private void start()
	{
		setContentView(R.layout.buscar_papel);

		// The caller must pass extras containing "papelAtual"; with no extras Bundle, getExtras()
		// returns null and this line throws.
		papelAtual = getIntent().getExtras().getString("papelAtual");

		autoComp = (EditText) findViewById(R.id.autoComp);
		listView = (ListView) findViewById(R.id.listView);

		autocompleteList = new ArrayList<PapeisVO>();

		// The loading dialog shown here stays up until setPapel dismisses it just before
		// finishing.
		itemClikedListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				showDialog(DIALOG_CARREGANDO);

				setPapel(autocompleteList.get(position));
			}
		};

		adapter = new AutoCompleteAdapter<String>(this, R.layout.list_item_2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClikedListener);

		textWatcher = getTextWatcher();
		autoComp.addTextChangedListener(textWatcher);

		// The watcher is attached first, so pre-filling papelAtual with two or more characters
		// starts a search as soon as the screen opens.
		autoComp.setText(papelAtual);
		autoComp.setSelection(autoComp.getText().toString().length());
		autoComp.requestFocus();
	}


	private TextWatcher getTextWatcher() {

		return new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence charSequence, int start, int before, int count) {
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int start, int before, int count) {

				// The length is checked on the raw text, spaces included, so " a" passes here and
				// is then searched as "a".
				if(charSequence.length() < 2) {
					papeisTimer.cancel();
					adapter.clear();
					return;
				}
				// For example "pe tr" becomes "petr", which is also the value compared with
				// lastSearch and sent as name=.
				String txt = charSequence.toString().replace(" ", "");
				// The same query as the last request just rebuilds the adapter from the cached
				// autocompleteList, with no new network call.
				if(txt.equals(lastSearch)){
					papeisTimer.cancel();
					setAutoCompleteAdapter();
					return;
				}

				nextSearch = txt;
				adapter.clear();

				getPapeisTimer();

			}
			@Override
			public void afterTextChanged(Editable editable) {
			}
		};
	}

	// Debounce: only searches after 500 ms without new typing
	private void getPapeisTimer()
	{
		papeisTimer.cancel();
		papeisTimer = null;
		papeisTimer = new Timer();
		timerTask = new TimerTask() {
			@Override
			public void run() {
				getPapeis();
			}
		};

		papeisTimer.schedule(timerTask, 500);
	}

	// GET PAPEIS
	private synchronized void getPapeis()
	{
		// Uri.encode escapes the search text for the query string; the request is for the first
		// page of up to 50 results.
		papeisURL = "Products/stock/StockService.cfc?method=getStocksWithJson&idExchange=1&name="+Uri.encode(nextSearch)+"&page=0&pageSize=50";

		String[] array = new String[2];
		array[0] = papeisURL;
		array[1] = nextSearch;

		try {
			// Set before the task runs, so retyping the same text while this request is still in
			// flight takes the cached path in onTextChanged.
			lastSearch = nextSearch;
			new getPapeisTask().execute(array);
		} catch (RejectedExecutionException e) {
		}
	}

	// PROCESSA PAPEIS
	private void processPapeisResult(String json)
	{
		// A null response leaves autocompleteList as it was.
		if (json != null) {
			try {
				JSONObject root = new JSONObject(json);
				// A missing "RESULT" array throws before clear(), so the old list survives; an
				// error inside the loop leaves only the items parsed up to that point.
				JSONArray array0 = root.getJSONArray("RESULT");

				autocompleteList.clear();

				for(int i = 0; i < array0.length(); i++){

					PapeisVO stock = new PapeisVO();

					JSONObject AllValues = array0.getJSONObject(i);

					stock.segmentoPapel = AllValues.optInt("CDSEGMENT");
					// Display string, for example CDSTOCK "XYZ3", NMCOMPANY "ACME",
					// TPSPECIFICATION "ON" gives "XYZ3 ACME ON"; setPapel later cuts it at the
					// first space.
					stock.codigoPapel = AllValues.optString("CDSTOCK")+" "+AllValues.optString("NMCOMPANY")+" "+AllValues.optString("TPSPECIFICATION");
					stock.subSetorPapel =  AllValues.optString("IDMARKETSECTOR");
					stock.tipoSubSetorPapel =  AllValues.optString("IDMARKETSECTORTYPE");
					stock.codigoPapelServidor = AllValues.optString("IDSTOCK");
					stock.nomeEmpresa = AllValues.optString("NMCOMPANY");
					stock.nomePapel = AllValues.optString("TPSPECIFICATION");
					stock.lotePadrao = AllValues.optInt("STANDARDLOT");
					stock.tick_size_denominator = AllValues.optInt("TICKSIZEDENOMINATOR");

					autocompleteList.add(stock);

				}
			} catch (JSONException e) {
				ValeLog.e("processPapeisResult", e.getMessage());
			}
		}
	}

	// SETA ADAPTER DE PAPEIS
	private void setAutoCompleteAdapter()
	{
		// Cleared first so rows never duplicate; the add order preserves index alignment with
		// autocompleteList.
		adapter.clear();

		if(autocompleteList != null && autocompleteList.size() > 0) {
			for (int i=0; i<autocompleteList.size();i++) {
				PapeisVO s = autocompleteList.get(i);
				adapter.add(s.codigoPapel);
			}
		}
	}

	private class getPapeisTask extends AsyncTask<String, Void, String> {

		private String nomeRequisicao;

		@Override
		protected void onPreExecute() {
			// Shows the indeterminate search spinner, tinted with the progressBar_pesquisa color.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					((ProgressBar) findViewById(R.id.progressPesquisandoPapel)).getIndeterminateDrawable()
							.setColorFilter(getResources().getColor(R.color.progressBar_pesquisa), PorterDuff.Mode.SRC_IN);
					findViewById(R.id.progressPesquisandoPapel).setVisibility(View.VISIBLE);
				}
			});
		}

		@Override
		protected String doInBackground(String... arg0) {

			papeisRequest = new ConnectionAdapter();
			papeisRequest.nome = arg0[1];
			// Recording the name here lets a task that started later overwrite it, which marks
			// this task's result as stale in onPostExecute.
			lastNameRequested = arg0[1];
			nomeRequisicao = arg0[1];

			ValeLog.i("autocompleteChange", nextSearch);
			final String papeis = papeisRequest.sendGetWithCookies(arg0[0]);
			ValeLog.i("autocompleteResult", papeis);


			// Returns the body only while nome is the same String object that was passed in;
			// otherwise the result is null.
			if(papeisRequest.nome == arg0[1])
				return papeis;

			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					findViewById(R.id.progressPesquisandoPapel).setVisibility(View.INVISIBLE);
				}
			});
			// A stale task skips parsing and adapter updates, so only the latest search fills the
			// list.
			if(nomeRequisicao == lastNameRequested)
				processPapeisResult(result);
			// Checked even for a stale task, so the toast reflects whatever the list currently
			// holds.
			if(autocompleteList.size() == 0) {
				Toast.makeText(BuscarPapelPorNome.this, "Sua busca não retornou nenhum papel", Toast.LENGTH_SHORT).show();
			}


			if(nomeRequisicao == lastNameRequested)
				setAutoCompleteAdapter();
		}
	}

	public void setPapel(PapeisVO papelBuscado)
	{
		String show;
		show = papelBuscado.codigoPapel;
		// Keeps the text before the first space, so "XYZ3 ACME ON" becomes "XYZ3"; a code with no
		// space is kept whole.
		if (show.indexOf(" ") >= 0)
			show = show.substring(0, show.indexOf(" "));
		papelBuscado.codigoPapel = show;

		dismissDialog(DIALOG_CARREGANDO);

		// The caller reads the pick from this static field, since the result Intent carries no
		// extras.
		ValeMobiApplication.papelBuscado = papelBuscado;

		Intent data = new Intent();
		setResult(RESULT_OK, data);

		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		// Managed dialog ids: 100000 reconnecting, 420 disconnected, DIALOG_CARREGANDO loading, 20
		// error message, 5000 urgent notice, 120 session renewal; any other id returns null.
		switch(id) {
			case 100000:
				dialog = dialogReconectando();
				break;
			case 420:
				dialog = disconnectDialog();
				break;
			case DIALOG_CARREGANDO:
				ProgressDialog dialog2;
				dialog2 = new ProgressDialog(this);
				dialog2.setMessage(getResources().getText(R.string.carregando));
				dialog2.setIndeterminate(true);
				dialog2.setCancelable(true);
				dialog = dialog2;
				break;
			case 20:
				dialog = cancelErrorDialog();
				break;
			case 5000:
				dialog = dialogNotificationUrget();
				break;
			case 120:
				dialog = sessionRenewDialog();
				break;
		}
		return dialog;
	}

	@Override
	protected void onPause() {
		// The activity stays in the application's list of running screens only while resumed.
		ValeMobiApplication.removeActivity(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		papeisTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		try{
			// Any IllegalStateException thrown in this block sends the user to login and closes
			// this screen; super.onResume still runs on both paths, as Android requires.
			ValeMobiApplication.getStockList();
			if(!ValeMobiApplication.isInForeground){
				showDialog(100000);
			}
			ValeMobiApplication.addActivity(this);
			super.onResume();
		}catch(IllegalStateException e){
			((ValeMobiApplication) getApplication()).goToLogin(getClass().getSimpleName());
			super.onResume();
			finish();
		}
	}

	public void resume() {
	}

	@Override
	public void resumeFromBackground() {
		ValeLog.d(this.getClass().getSimpleName(), "Voltou do BackGround");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeDialog(100000);
				// Rebuilds the whole layout and search state after returning from background, on
				// the UI thread because this callback may arrive from another thread.
				start();
			}
		});
	}

	@Override
	public ValeMobiApplication getApp() {
		return ((ValeMobiApplication) getApplication());
	}

	@Override
	public void showOrderFeed(String errorMessage) {
		this.errorMessage = errorMessage;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Removing the cached dialog forces onCreateDialog to rebuild it with the new
				// errorMessage instead of reusing the old text.
				removeDialog(20);
				showDialog(20);
			}
		});
	}

	protected AlertDialog cancelErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Aten\u00e7\u00e3o")
				.setIcon(R.drawable.icon)
				.setCancelable(false)
				.setMessage(errorMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dismissDialog(20);
					}
				});
		return builder.create();
	}

	protected ProgressDialog dialogReconectando() {
		ProgressDialog dialog;
		dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getText(R.string.reconectando));
		dialog.setIndeterminate(true);
		dialog.setCancelable(true);
		return dialog;
	}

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
		builder.setTitle("Aten\u00e7\u00e3o")
				.setIcon(R.drawable.icon)
				.setCancelable(false)
				.setMessage("Voc\u00ea foi desconectado.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dismissDialog(420);

						finish();
						// Logout runs through the first entry of runingActivity, then this screen
						// starts the return to login.
						ValeMobiApplication.runingActivity.get(0).getApp().logoutGeral();
						ValeMobiApplication.logoutAndGoToLogin(BuscarPapelPorNome.this);
					}
				});
		AlertDialog dis = builder.create();
		return dis;
	}

	protected AlertDialog sessionRenewDialog() {
		return ValeMobiApplication.getRenewSessionAlert(this);
	}

	@Override
	public void bubbleUpNotifications(NotificationVO urgent) {
		this.urgentNotify = urgent;
		// Built and shown directly rather than through showDialog(5000), on whichever thread calls
		// this method.
		urgentNotificationDialog = dialogNotificationUrget();
		urgentNotificationDialog.show();
	}

	@Override
	public void showDisconnectDialog() {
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
		ValeMobiApplication.resetSessionTimer("onUserInteraction resetSessionTimer");
	}
}
