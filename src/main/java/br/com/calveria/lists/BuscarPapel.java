/*
 * Lets the user search stocks by name and pick one, which is returned through
 * ValeMobiApplication.papelBuscado with RESULT_OK. A text change of two or more characters
 * restarts a 500 ms Timer. When it fires, getPapeis starts getPapeisTask: its background step
 * fetches and parses the JSON into pendingList, and onPostExecute copies pendingList into
 * autocompleteList and the string adapter. The remaining methods implement ValemobiScreen by
 * showing the session, disconnect, error and notification dialogs.
 */
package br.com.calveria.lists;

import android.app.Activity;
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

public class BuscarPapel extends FragmentActivity implements ValemobiScreen {

	private final static int DIALOG_CARREGANDO = 1;

	private TextView autoComp;
	/**
	 * Stocks behind the visible rows, in the same order as the strings in adapter; replaced whole
	 * by setAutoCompleteAdapter.
	 */
	private ArrayList<PapeisVO> autocompleteList;
	/**
	 * Written on the background thread and read on the UI thread, hence volatile; each search
	 * swaps in a new list.
	 */
	private volatile ArrayList<PapeisVO> pendingList = new ArrayList<PapeisVO>();

	private ConnectionAdapter papeisRequest;
	private String papeisURL;

	private Timer papeisTimer = new Timer();
	private TimerTask timerTask;

	/**
	 * nextSearch is the latest typed query with spaces removed; lastSearch is the query last sent,
	 * used to skip repeats and cleared when the text drops below two characters.
	 */
	private String nextSearch;
	private String lastSearch;
	private String lastNameRequested;

	private AutoCompleteAdapter<String> adapter;

	private AdapterView.OnItemClickListener itemClikedListener;
	TextWatcher textWatcher = null;
	ArrayList<PapeisVO> mContent = new ArrayList<PapeisVO>();
	private ListView listView;
	private Dialog urgentNotificationDialog;
	private NotificationVO urgentNotify;
	private String errorMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		start();

	}

	private void start() {
		setContentView(R.layout.add_paper_list);
		autoComp = (TextView) findViewById(R.id.autoComp);
		listView = (ListView) findViewById(R.id.listView);
		
		if (ValeMobiApplication.ID_CONTRATO == 8) {
			((RelativeLayout) findViewById(R.id.mainLayout))
					.setBackgroundColor(getResources().getColor(
							R.color.colored_light_color));
			listView.setBackgroundColor(getResources().getColor(
					R.color.colored_light_color));
		}

		autocompleteList = new ArrayList<>();
		
		itemClikedListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView parent, View v, int position,
									long id) {
				showDialog(1);
				// Row position indexes autocompleteList directly, which holds because
				// setAutoCompleteAdapter adds one string per stock in list order.
				setPapel(autocompleteList.get(position));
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
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Below two characters no search runs: the pending timer is cancelled, results
				// cleared and lastSearch reset so retyping the same query searches again.
				if (s.length() < 2) {
					papeisTimer.cancel();
					lastSearch = null;
					adapter.clear();
					return;
				}
				// Spaces are stripped, so "AB C3" and "ABC3" count as the same query.
				String search = s.toString().replace(" ", "");
				
				// An unchanged query, such as an edit that only adds a space, keeps the current
				// results and starts no request.
				if (search.equals(lastSearch)) {
					return;
				}

				nextSearch = search;
				adapter.clear();
				getPapeisTimer();

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};
	}

	/**
	 * Debounce: cancels the previous Timer and schedules getPapeis on a new one 500 ms later, so
	 * only a pause in typing sends a request; a cancelled Timer cannot be scheduled again, hence
	 * the new instance.
	 */
	private void getPapeisTimer() {
		papeisTimer.cancel();
		papeisTimer = null;
		papeisTimer = new Timer();
		timerTask = new TimerTask() {
			public void run() {
				getPapeis();
			}
		};
		papeisTimer.schedule(timerTask, 500);
	}

	/**
	 * Runs on the Timer thread; synchronized so two firing timers cannot interleave building the
	 * URL and recording lastSearch.
	 */
	private synchronized void getPapeis() {

		papeisURL = "Products/stock/StockService.cfc?method=getStocksWithJson&idExchange=1&name="
				+ Uri.encode(nextSearch) + "&page=0&pageSize=50";

		try {
			lastSearch = nextSearch;

			new getPapeisTask().execute(papeisURL, nextSearch);

		} catch (RejectedExecutionException e) {
			return;

		}
	}

	/**
	 * Runs from doInBackground. Results go into a new list stored in pendingList, so null data or
	 * bad JSON leaves it empty. Missing fields come back from optString as "" and
	 * from optInt as 0.
	 */
	private void processPapeisResult(String data) {

		ArrayList<PapeisVO> lista = new ArrayList<PapeisVO>();
		if (data != null) {
			try {

				JSONObject json = new JSONObject(data);

				JSONArray array = json.getJSONArray("RESULT");

				PapeisVO papel;
				JSONObject papelJson;

				for (int i = 0; i < array.length(); i++) {
					papel = new PapeisVO();
					papelJson = array.getJSONObject(i);
					papel.segmentoPapel = papelJson.optInt("CDSEGMENT");
					// Display text joins code, company and specification with single spaces, e.g.
					// "ABCD3 ACME ON"; setPapel later cuts it back to the part before the first
					// space.
					papel.codigoPapel = papelJson.optString("CDSTOCK") + " "
							+ papelJson.optString("NMCOMPANY") + " "
							+ papelJson.optString("TPSPECIFICATION");
					papel.subSetorPapel = papelJson.optString("IDMARKETSECTOR");
					papel.tipoSubSetorPapel = papelJson
							.optString("IDMARKETSECTORTYPE");
					papel.codigoPapelServidor = papelJson.optString("IDSTOCK");
					papel.nomeEmpresa = papelJson.optString("NMCOMPANY");
					papel.nomePapel = papelJson.optString("TPSPECIFICATION");
					papel.lotePadrao = papelJson.optInt("STANDARDLOT");
					papel.tick_size_denominator = papelJson
							.optInt("TICKSIZEDENOMINATOR");

					lista.add(papel);
				}
			} catch (JSONException e) {
				
				// An exception partway through the array keeps the entries parsed before it.
				ValeLog.e("processPapeisResult", e.getMessage());
				
			}
		}
		pendingList = lista;
	}

	private void setAutoCompleteAdapter() {
		adapter.clear();
		// Takes pendingList by reference, so later searches swap pendingList without touching the
		// rows shown until this runs again.
		autocompleteList = pendingList;

		if (autocompleteList != null && autocompleteList.size() > 0) {
			for (int i = 0; i < autocompleteList.size(); i++) {
				PapeisVO papel = autocompleteList.get(i);
			    adapter.add(papel.codigoPapel);
			}
		}
	}

	private class getPapeisTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {
			// onPreExecute runs on the thread that called execute, here the Timer thread from
			// getPapeis, so view changes are posted to the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					ProgressBar p = (ProgressBar) findViewById(R.id.progressPesquisandoPapel);
					p.getIndeterminateDrawable().setColorFilter(
							getResources().getColor(R.color.progressBar_pesquisa),
							PorterDuff.Mode.SRC_IN);
					findViewById(R.id.progressPesquisandoPapel).setVisibility(
							View.VISIBLE);
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			// papeisRequest is shared by all tasks; each new task replaces it with a request
			// carrying its own search String in nome.
			papeisRequest = new ConnectionAdapter();
			papeisRequest.nome = params[1];

			lastNameRequested = params[1];

			ValeLog.i("autocompleteChange", nextSearch);

			String result = papeisRequest.sendGetWithCookies(params[0]);

			ValeLog.i("autocompleteResult", result);

			// Reference comparison: results are parsed only while no later task has replaced
			// papeisRequest with its own search String.
			if (papeisRequest.nome == params[1]) {

				processPapeisResult(result);

			}
			// The result reaches the UI through pendingList, not through this return value.
			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.progressPesquisandoPapel).setVisibility(
							View.INVISIBLE);
				}
			});

			if (pendingList.size() == 0) {
				Toast.makeText(BuscarPapel.this, "Sua busca não retornou nenhum papel",
								Toast.LENGTH_SHORT).show();
			}

			// Both sides are set by the latest doInBackground, so rows are refreshed from
			// pendingList when they hold the same String object.
			if (papeisRequest.nome == lastNameRequested) {
				setAutoCompleteAdapter();
			}
		}
	}

	public void setPapel(PapeisVO papelBuscado) {
		// Cuts the display text back to the code, e.g. "ABCD3 ACME ON" becomes "ABCD3";
		// processPapeisResult always puts a space after the code, so indexOf finds one. The object
		// itself is changed.
		papelBuscado.codigoPapel = papelBuscado.codigoPapel
				.substring(0, papelBuscado.codigoPapel.indexOf(" "));
		ValeMobiApplication.papelBuscado = papelBuscado;

		setResult(Activity.RESULT_OK, getIntent());
		finish();
	}

	// ----------------------------DIALOGs
	// --------------------------------//
	@Override
	protected Dialog onCreateDialog(int id) {

		// Managed-dialog factory: each id maps to one builder, and showDialog caches the result
		// until removeDialog is called; unlisted ids give null.
		switch (id) {
		case DIALOG_CARREGANDO:
			ProgressDialog loadingDialog = new ProgressDialog(this);
			loadingDialog.setMessage(getResources().getText(
					R.string.carregando));
			loadingDialog.setIndeterminate(true);
			loadingDialog.setCancelable(true);
			return loadingDialog;
		case 100000:

			return dialogReconectando();

		case 5000:

			return dialogNotificationUrget();
		case 420:

			return disconnectDialog();

		case 120:

			return sessionRenewDialog();

		case 20:

			return cancelErrorDialog();

		}
		return null;
	}

	static final int WAIT_SERV_DIALOG_ID = 1;

	@Override
	protected void onDestroy() {
		papeisTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		ValeMobiApplication.removeActivity(BuscarPapel.this);

		super.onPause();
	}

	@Override
	protected void onResume() {
		// If getStockList throws IllegalStateException, the catch sends the user to login and
		// finishes, still calling super.onResume as Android requires.
		try {
			ValeMobiApplication.getStockList();
			// While the application is not in the foreground the reconnecting dialog, id 100000,
			// is shown; resumeFromBackground removes it.
			if (!ValeMobiApplication.isInForeground)
				showDialog(100000);
			ValeMobiApplication.addActivity(this);
			super.onResume();
		} catch (IllegalStateException e) {
			((ValeMobiApplication) getApplication())
					.goToLogin(getClass().getSimpleName());
			super.onResume();
			finish();
		}
	}

	@Override
	public void resumeFromBackground() {
		ValeLog.d(getClass().getSimpleName(), "Voltou do BackGround");
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				// start() sets a new layout, empty lists, a fresh adapter and a new text listener.
				removeDialog(100000);
				start();
			}
		});
	}

	@Override
	public ValeMobiApplication getApp() {

		return (ValeMobiApplication) getApplication();

	}

	@Override
	public void showOrderFeed(final String error) {

		errorMessage = error;

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// removeDialog first makes onCreateDialog build the dialog again, so it shows the
				// new errorMessage instead of a cached one.
				removeDialog(20);
				showDialog(20);
			}
		});

	}

	protected AlertDialog cancelErrorDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Atenção").setIcon(R.drawable.icon).setCancelable(false)
				.setMessage(errorMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dismissDialog(20);
					}
				});
		return builder.create();
	}

	protected ProgressDialog dialogReconectando() {
		ProgressDialog dialogReconectando = new ProgressDialog(this);
		dialogReconectando.setMessage(getResources().getText(
				R.string.reconectando));

		dialogReconectando.setIndeterminate(true);
		dialogReconectando.setCancelable(true);

		return dialogReconectando;
	}

	/**
	 * Needs urgentNotify to be non-null; bubbleUpNotifications sets it. The empty OK handler still
	 * closes the dialog, as AlertDialog buttons dismiss it themselves.
	 */
	protected AlertDialog dialogNotificationUrget() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(urgentNotify.showTitle())
				.setCancelable(false)
				.setMessage(urgentNotify.ds_body)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
		return builder.create();

	}

	protected AlertDialog disconnectDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Atenção").setIcon(R.drawable.icon).setCancelable(false)
				.setMessage("Você foi desconectado.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Dismisses and finishes this screen, logs out through the application of
						// the first registered screen, which needs runingActivity to be non-empty,
						// then goes to login.
						BuscarPapel.this
								.dismissDialog(420);
						BuscarPapel.this.finish();
						ValeMobiApplication.runingActivity.get(0).getApp()
								.logoutGeral();
						ValeMobiApplication.logoutAndGoToLogin(BuscarPapel.this);

					}
				});
		return builder.create();

	}

	protected AlertDialog sessionRenewDialog() {

		return ValeMobiApplication.getRenewSessionAlert(BuscarPapel.this);
	}

	@Override
	public void bubbleUpNotifications(NotificationVO notify) {

		urgentNotify = notify;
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

	public void resume() {

	}

	@Override
	public void dismissRenewSessionDialog() {

		// dismissDialog throws if id 120 was never shown through showDialog.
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
		ValeMobiApplication
				.resetSessionTimer("onUserInteraction resetSessionTimer");
	}
}
