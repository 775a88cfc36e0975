/*
 * Lets the user search stocks by typed name and hands the chosen one back to the calling screen. A
 * text change of two or more characters, with spaces removed, restarts a 500 ms timer. When the
 * timer fires, getPapeis starts an AsyncTask that queries the stock service; processPapeisResult
 * parses the JSON into papeisResult on the background thread, and onPostExecute copies it into
 * autocompleteList and fills the list adapter. Tapping a row stores that stock in
 * ValeMobiApplication.papelBuscado and finishes with RESULT_OK, while the ValemobiScreen methods
 * show managed dialogs for session renewal, disconnection, order errors and reconnection.
 */
package br.com.calveria.activities.tablet;

import android.app.Activity;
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
import android.view.WindowManager.LayoutParams;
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

public class BuscarPapelPorIndice extends FragmentActivity implements ValemobiScreen {

	private EditText autoComp;
	private ListView listView;
	private AutoCompleteAdapter<String> adapter;
	private ArrayList<PapeisVO> autocompleteList;
	/**
	 * Written by processPapeisResult on the AsyncTask's background thread and read in
	 * onPostExecute on the UI thread, hence volatile; each parse replaces the list instead of
	 * changing it.
	 */
	private volatile ArrayList<PapeisVO> papeisResult = new ArrayList<PapeisVO>();
	private AdapterView.OnItemClickListener itemClikedListener;
	/**
	 * Replaced on every keystroke that triggers a search, because getPapeisTimer cancels the old
	 * Timer and a cancelled Timer cannot schedule again.
	 */
	private Timer papeisTimer = new Timer();
	private TimerTask timerTask;
	private String nextSearch;
	private String papeisURL;
	private ConnectionAdapter papeisRequest;
	/**
	 * The space-free text last sent to getPapeisTask; onTextChanged compares against it so that
	 * the same search is not repeated.
	 */
	private String lastSearch;
	private String lastNameRequested;

	private NotificationVO urgentNotify;
	private Dialog urgentNotificationDialog;
	TextWatcher textWatcher = null;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Mantem a luz da tela sempre acesa
		this.getWindow().addFlags(LayoutParams.FLAG_KEEP_SCREEN_ON);
		// seta a orientacao na horizontal
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

		// Kept apart from onCreate because resumeFromBackground calls start again to rebuild the
		// screen.
		start();
	}

	private void start() {
		setContentView(R.layout.buscar_papel);
		// The extra must be present, or getExtras() returns null and this throws.
		papelAtual = getIntent().getExtras().getString("papelAtual");

		autoComp = (EditText) findViewById(R.id.autoComp);
		listView = (ListView) findViewById(R.id.listView);

		autocompleteList = new ArrayList<PapeisVO>();
		lastSearch = null;

		itemClikedListener = new AdapterView.OnItemClickListener() {
			public void onItemClick(final AdapterView<?> parent, View view,
					final int position, long id) {

				showDialog(DIALOG_CARREGANDO);
				// The position indexes autocompleteList directly, which works because
				// setAutoCompleteAdapter adds rows to the adapter in the same order as that list.
				setPapel(autocompleteList.get(position));
			}
		};

		adapter = new AutoCompleteAdapter<String>(this, R.layout.list_item_2);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(itemClikedListener);
		textWatcher = getTextWatcher();
		autoComp.addTextChangedListener(textWatcher);
		// Setting the text fires onTextChanged, so a current stock of two or more characters
		// starts a search as soon as the screen opens.
		autoComp.setText(papelAtual);
		autoComp.setSelection(autoComp.getText().toString().length());
		autoComp.requestFocus();

	}

	/***********************************************************************************************/
	public void resume() {
	}

	private String papelAtual;
	private String errorMessage;

	ArrayList<PapeisVO> mContent = new ArrayList<PapeisVO>();

	private TextWatcher getTextWatcher() {

		return new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Fewer than two characters clears the list without a request. lastSearch is reset,
				// so retyping the same text searches again.
				if (s.length() < 2) {
					lastSearch = null;
					adapter.clear();
					return;
				}
				// Spaces are dropped before comparing, so typing "AB C" after "ABC" sends no new
				// request.
				String nome = s.toString().replace(" ", "");
				if (nome.equals(lastSearch)) {
					return;
				}
				nextSearch = nome;
				adapter.clear();
				// Debounce: for example, typing four characters within 500 ms each cancels the
				// pending timer, so only the final text is sent.
				getPapeisTimer();
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};
	}

	private class getPapeisTask extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

			// execute is called from the Timer thread, so onPreExecute runs there too; the
			// progress bar must be shown through runOnUiThread.
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					ProgressBar bar = (ProgressBar) findViewById(R.id.progressPesquisandoPapel);
					bar.getIndeterminateDrawable().setColorFilter(
							getResources().getColor(
									R.color.progressBar_pesquisa),
							PorterDuff.Mode.SRC_IN);

					findViewById(R.id.progressPesquisandoPapel)
							.setVisibility(View.VISIBLE);

				}
			});
		}

		@Override
		protected String doInBackground(String... params) {
			// papeisRequest is a field, so a task started later replaces it. Its nome is then
			// compared with this task's name before the result is parsed.
			papeisRequest = new ConnectionAdapter();
			papeisRequest.nome = params[1];
			lastNameRequested = params[1];
			ValeLog.i("autocompleteChange", nextSearch);

			// params[0] = URL
			String result = papeisRequest
					.sendGetWithCookies(params[0]);
			ValeLog.i("autocompleteResult", result);

			// == compares references; each task's name is the nextSearch string it was given. A
			// match means no newer task has replaced papeisRequest yet.
			if (papeisRequest.nome == params[1])
				processPapeisResult(result);
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					findViewById(R.id.progressPesquisandoPapel)
							.setVisibility(View.INVISIBLE);

				}
			});
			// The list may still hold an earlier search's results when this response was skipped.
			if (papeisRequest.nome == lastNameRequested)
				autocompleteList = papeisResult;
			// The toast checks autocompleteList, so a skipped response can still show it if the
			// list already shown is empty.
			if (autocompleteList.size() == 0) {
				Toast.makeText(BuscarPapelPorIndice.this,
						"Sua busca não retornou nenhum papel", Toast.LENGTH_SHORT)
						.show();
			}

			if (papeisRequest.nome == lastNameRequested)
				setAutoCompleteAdapter();
		}
	}

	private void getPapeisTimer() {
		papeisTimer.cancel();
		papeisTimer = null;
		papeisTimer = new Timer();
		timerTask = new TimerTask() {

			@Override
			public void run() {
				getPapeis();
			}
		};
		// A single delay of 500 ms with no repeat; getPapeis then runs on the Timer's thread.
		papeisTimer.schedule(timerTask, 500);

	}

	/**
	 * Synchronized because each keystroke creates a new Timer thread, so two timers could call
	 * getPapeis at the same time.
	 */
	private synchronized void getPapeis() {

		papeisURL = "Products/stock/StockService.cfc?method=getStocksWithJson&idExchange=1&name="
				+ Uri.encode(nextSearch) + "&page=0&pageSize=50";

		try {
			// Set before execute, so a rejected task still marks this text as searched, and
			// retyping the same text sends nothing until it changes.
			lastSearch = nextSearch;
			new getPapeisTask().execute(papeisURL, nextSearch);
		} catch (RejectedExecutionException e) {
		}
	}

	/**
	 * A null or unreadable result gives an empty list. Missing fields become 0 or "" through
	 * optInt and optString.
	 */
	private void processPapeisResult(String resultStr) {
		ArrayList<PapeisVO> novaLista = new ArrayList<PapeisVO>();
		if (resultStr != null) {
			try {

				JSONObject result = new JSONObject(resultStr);

				// A response without a "RESULT" array throws here and goes to the catch, leaving
				// an empty list.
				JSONArray jaPapeis = result.getJSONArray("RESULT");


				for (int x = 0; x < jaPapeis.length(); x++) {
					PapeisVO papel = new PapeisVO();
					JSONObject papelJson = jaPapeis.getJSONObject(x);

					papel.segmentoPapel = papelJson.optInt("CDSEGMENT");
					// This joined string is the visible row text. setPapel later cuts it at the
					// first space, so for "ABCD3 Empresa ON" only "ABCD3" remains.
					papel.codigoPapel = papelJson.optString("CDSTOCK") + " "
							+ papelJson.optString("NMCOMPANY") + " "
							+ papelJson.optString("TPSPECIFICATION");
					papel.subSetorPapel = papelJson
							.optString("IDMARKETSECTOR");
					papel.tipoSubSetorPapel = papelJson
							.optString("IDMARKETSECTORTYPE");
					papel.codigoPapelServidor = papelJson.optString("IDSTOCK");
					papel.nomeEmpresa = papelJson.optString("NMCOMPANY");
					papel.nomePapel = papelJson.optString("TPSPECIFICATION");
					papel.lotePadrao = papelJson.optInt("STANDARDLOT");
					papel.tick_size_denominator = papelJson.optInt("TICKSIZEDENOMINATOR");
					novaLista.add(papel);
				}
			} catch (JSONException j) {
				ValeLog.e("processPapeisResult", j.getMessage());
				// Rows parsed before the bad element are discarded, so a partly read response
				// never reaches the screen.
				novaLista.clear();
			}
		}
		papeisResult = novaLista;
	}

	private void setAutoCompleteAdapter() {
		// Clears the adapter first so its rows match autocompleteList position for position.
		adapter.clear();
		if (autocompleteList != null && autocompleteList.size() > 0) {
			for (int x = 0; x < autocompleteList.size(); x++) {
				PapeisVO papel = (PapeisVO) autocompleteList.get(x);
				adapter.add(papel.codigoPapel);
			}
		}
	}

	

	public void setPapel(PapeisVO papelBuscado) {
		// If codigoPapel has no space, it is kept whole.
		int espaco = papelBuscado.codigoPapel.indexOf(" ");
		if (espaco >= 0)
			papelBuscado.codigoPapel = papelBuscado.codigoPapel.substring(0,
					espaco);
		// Closes the progress dialog opened by the click listener; DIALOG_CARREGANDO and
		// WAIT_SERV_DIALOG_ID are both 1, so onCreateDialog built it.
		dismissDialog(DIALOG_CARREGANDO);
		ValeMobiApplication.papelBuscado = papelBuscado;
		// The caller reads the chosen stock from ValeMobiApplication.papelBuscado; the returned
		// Intent carries no data.
		setResult(Activity.RESULT_OK, new Intent());
		finish();
	}

	// Quadro de progresso enquanto está carregando papéis
	static final int WAIT_SERV_DIALOG_ID = 1;
	/**
	 * Shares the value 1 with WAIT_SERV_DIALOG_ID, so showDialog with this id gets the loading
	 * ProgressDialog.
	 */
	private static final int DIALOG_CARREGANDO = 1;

	@Override
	protected Dialog onCreateDialog(int id) {

		Dialog dialog = null;
		ProgressDialog pDialog;
		switch (id) {
		case WAIT_SERV_DIALOG_ID:
			pDialog = new ProgressDialog(this);
			pDialog.setMessage(getResources().getText(R.string.carregando));
			pDialog.setIndeterminate(true);
			pDialog.setCancelable(true);
			return pDialog;
		case NOTIFICATION_URGENT:
			dialog = dialogNotificationUrget();
			break;
		case 120: // sessionExpireDialog
		{
			dialog = sessionRenewDialog();
			break;
		}
		case 20: // cancelError
		{
			dialog = cancelErrorDialog();
			break;
		}
		case 420: // disconnectDialog
		{

			dialog = disconnectDialog();
			break;
		}
		case SERVER_OFFLINE: // dialogReconectando
		{
			dialog = dialogReconectando();

			break;
		}
		}

		// An unlisted id returns null.
		return dialog;
	}

	protected ProgressDialog dialogReconectando() {
		ProgressDialog pDialog;
		pDialog = new ProgressDialog(this);
		pDialog.setMessage(getResources().getText(R.string.reconectando));
		pDialog.setIndeterminate(true);
		pDialog.setCancelable(true);
		return pDialog;
	}

	@Override
	protected void onPause() {
		ValeMobiApplication.removeActivity(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drops any search still waiting on its timer once the activity is destroyed.
		papeisTimer.cancel();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		try {
			// Its value is unused; if it throws IllegalStateException, the catch sends the user to
			// login and closes this screen.
			ValeMobiApplication.getStockList();
			if (!ValeMobiApplication.isInForeground) {
				showDialog(SERVER_OFFLINE);
			}
			ValeMobiApplication.addActivity(this);
			super.onResume();
		} catch (IllegalStateException e) {
			((ValeMobiApplication) getApplication()).goToLogin(getClass()
					.getSimpleName());
			// super.onResume must still be called before finish, or Android throws for a missing
			// super call.
			super.onResume();
			finish();
		}
	}

	@Override
	public void resumeFromBackground() {

		ValeLog.d(this.getClass().getSimpleName(), "Voltou do BackGround");
		BuscarPapelPorIndice.this.runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Clears the reconnecting dialog shown by onResume, then rebuilds the layout,
				// which also reruns the search for the current stock.
				removeDialog(SERVER_OFFLINE);

				start();
			}
		});

	}

	@Override
	public ValeMobiApplication getApp() {
		return ((ValeMobiApplication) this.getApplication());
	}

	@Override
	public void showOrderFeed(String msg) {
		// Stored before the dialog is rebuilt, because cancelErrorDialog reads errorMessage.
		this.errorMessage = msg;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Managed dialogs are created once and then reused, so removing id 20 first makes
				// onCreateDialog build it again with the new message.
				removeDialog(20);
				showDialog(20);
			}
		});

	}

	// Ids dos dialogos
	protected static final int SERVER_OFFLINE = 100000;
	protected static final int NOTIFICATION_URGENT = 5000;
	protected static final int DISCONNECT = 420;
	protected static final int RENEW = 120;

	protected AlertDialog cancelErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Atenção").setIcon(R.drawable.icon).setCancelable(false)
				.setMessage(errorMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogVal, int id) {
						dismissDialog(20);
					}
				});

		AlertDialog alert = builder.create();
		return alert;
	}

	protected AlertDialog dialogNotificationUrget() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// urgentNotify must be set before this runs; bubbleUpNotifications sets it first.
		builder.setTitle(urgentNotify.showTitle())
				.setCancelable(false)
				.setMessage(urgentNotify.ds_body)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogVal, int id) {
					}
				});

		AlertDialog alert = builder.create();
		return alert;
	}

	protected AlertDialog disconnectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Atenção").setIcon(R.drawable.icon).setCancelable(false)
				.setMessage("Você foi desconectado.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialogVal, int id) {
						dismissDialog(DISCONNECT);
						finish();
						// Logout runs through the first activity registered in runingActivity,
						// then the user goes to the login screen.
						ValeMobiApplication.runingActivity.get(0).getApp()
								.logoutGeral();
						ValeMobiApplication
								.logoutAndGoToLogin(BuscarPapelPorIndice.this);
					}
				});
		AlertDialog alert = builder.create();
		return alert;
	}

	protected AlertDialog sessionRenewDialog() {
		return ValeMobiApplication.getRenewSessionAlert(this);
	}

	@Override
	public void bubbleUpNotifications(NotificationVO note) {
		// Shown directly rather than through showDialog, so this dialog is not managed by the
		// activity.
		urgentNotify = note;
		urgentNotificationDialog = dialogNotificationUrget();
		urgentNotificationDialog.show();
	}

	@Override
	public void showDisconnectDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(DISCONNECT);
			}
		});
	}

	@Override
	public void dismissRenewSessionDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				dismissDialog(RENEW);
			}
		});
	}

	@Override
	public void showRenewSessionDialog() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				showDialog(RENEW);
			}
		});
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Any touch or key press restarts the session timer, which delays the session-renewal
		// prompt.
		ValeMobiApplication.resetSessionTimer("onUserInteraction resetSessionTimer");
	}

}
