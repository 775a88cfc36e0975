/*
 * Runs the order-entry screen: a tab host whose tabs each launch a Boleta activity for one order
 * type, under an autocomplete field for picking a stock. Typed text is cleaned to uppercase
 * letters and digits and, after a 500 ms Timer delay, sent as a background search whose JSON fills
 * the dropdown. Picking an entry, or opening with a stock already chosen, calls setPapel. setPapel
 * subscribes that stock, plus an "F" fractional companion for segment 1, to streaming quotes
 * through the shared DDSConnector and hands both to the current Boleta, which then receives each
 * update through updateLightstreamerItem. When ID_CONTRATO is 7 the ITokenItau overlay must report
 * success first, and on the sell side a custody list then fills the dropdown. Dialogs are built by
 * numeric id in onCreateDialog and are shown from worker threads through runOnUiThread.
 */
package br.com.calveria.boletagem;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.interfaces.ValemobiScreen;
import br.com.calveria.util.FontFormatting;
import br.com.calveria.util.ITokenItau;
import br.com.calveria.util.ITokenItauInterface;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.NotificationVO;
import br.com.calveria.vo.PapeisVO;

import com.androidadvance.topsnackbar.TSnackbar;
import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Boletagem extends TabActivity
		implements PapelDDS, ValemobiScreen, ITokenItauInterface {

	/**
	 * One connector for the whole application; every subscription made here goes through it and is
	 * dropped again in setPapel and onStop.
	 */
	private DDSConnector ddsConnector = ValeMobiApplication.ddsConnector;
	/**
	 * Handle of the current quote subscription. Its tableKey is what disconnect needs, and it
	 * stays null until the first setPapel.
	 */
	private StockTableListener stockTable;

	private String papeisURL, getStockURL, getStockResult;

	/**
	 * The side values arrive as the "side" extra. The order-type values are passed to each Boleta
	 * tab as the "tipo" extra by createTab.
	 */
	public static final int SIDE_COMPRA = 1, SIDE_VENDA = 2, LIMITADA = 1,
			START_STOP = 2, START_STOP_DUPLO = 3, MERCADO = 4;
	/**
	 * Id given to showDialog and onCreateDialog for the progress dialog shown while stock data or
	 * custody is loading.
	 */
	static final int GET_STOCK_WAIT_DIALOG_ID = 2;

	/**
	 * Search results, filled in the same order as autocompleteArray, so a dropdown position is
	 * used directly as an index here.
	 */
	private ArrayList<PapeisVO> autocompleteList;
	/**
	 * Custody entries. When only this list is loaded, dropdown clicks index into it instead of
	 * autocompleteList.
	 */
	private ArrayList<PapeisVO> autocompleteListCustodyItau;
	private String[] autocompleteArray;
	/**
	 * isDynamic and isRadar choose which list getStockList reads. previusSelectedPapel is the
	 * "papel" extra, set when the stock was chosen before this screen opened.
	 */
	private boolean isDynamic,isRadar, previusSelectedPapel = false;
	/**
	 * nextSearch is the latest cleaned text waiting for the timer. lastSearch is the text of the
	 * last request sent, and the watcher uses it to skip repeats.
	 */
	private String nextSearch, lastSearch;
	/**
	 * Name of the newest search sent. getPapeisTask compares against it so that only the newest
	 * response refreshes the dropdown.
	 */
	private String lastNameRequested;
	private AutoCompleteTextView autoComp;
	private AutoCompleteAdapter<String> adapter;
	private TabHost mTabHost;
	private TextView papelCod;
	private TextView sideTv;
	private TabHost.OnTabChangeListener tabchange;

	private TextWatcher txtWatcherComp;
	private AdapterView.OnItemClickListener itemClikedListener;
	private NotificationVO urgentNotify;
	private Dialog urgentNotificationDialog;

	private PapeisVO papel, papelFracionario;
	private TimerTask timerTask;
	private ConnectionAdapter getStockRequest, papeisRequest, custodiaItauRequest;
	/**
	 * qtdePapeis starts at -1, so the "no assets" toast fires only after a custody result parsed
	 * with zero entries. selectedList and selectedIndex locate the preselected stock inside the
	 * list returned by getStockList.
	 */
	private int side, qtdePapeis = -1, selectedList = 0, selectedIndex = 0;
	private boolean buscarPapel;
	/**
	 * Replaced on every keystroke in getPapeisTimer, because a cancelled Timer cannot schedule new
	 * tasks.
	 */
	private Timer papeisTimer = new Timer();
	/**
	 * Raw JSON strings written by the background tasks and parsed afterwards.
	 */
	private String papeisResult = "", custodiaItauResult = "";
	private String errorMessage;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With ID_CONTRATO 8 the layout has its own order-type buttons and a "duplo" checkbox.
		// Each control switches the tab through selectButtonBoleta.
		if(ValeMobiApplication.ID_CONTRATO == 8) {
			setContentView(R.layout.boletagem_tabs_guide);
			View.OnClickListener buttonListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					selectButtonBoleta((Button)view);
				}
			};
			FontFormatting.setTitleFont((TextView) findViewById(R.id.txtEnviarOrdem));
			((Button)findViewById(R.id.btnLimitada)).setOnClickListener(buttonListener);
			((Button)findViewById(R.id.btnStartStop)).setOnClickListener(buttonListener);
			((Button)findViewById(R.id.btnMercado)).setOnClickListener(buttonListener);
			((CheckBox)findViewById(R.id.ckStartDuplo)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,boolean isChecked) {
					// Toggling the checkbox selects Start/Stop again, so the tab flips between tab
					// 1 and tab 2.
					selectButtonBoleta((Button)findViewById(R.id.btnStartStop));
				}
			});
			((ImageView)findViewById(R.id.btnVoltar)).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					finish();
				}
			});
		} else {
			setContentView(R.layout.boletagem_tabs);
		}

		// Application-wide flag, cleared again in onDestroy.
		ValeMobiApplication.boletaAberta = true;
		
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		isDynamic = getIntent().getBooleanExtra("isDynamic", false);
		isRadar = getIntent().getBooleanExtra("isRadar", false);
		side = getIntent().getIntExtra("side", SIDE_COMPRA);

		// The -1 defaults are only read when previusSelectedPapel is set and buscarPapel is false.
		selectedList = getIntent().getIntExtra("selectedList", -1);
		selectedIndex = getIntent().getIntExtra("selectedIndex", -1);
		previusSelectedPapel = getIntent().getBooleanExtra("papel", false);
		buscarPapel = getIntent().getBooleanExtra("buscarPapel", false);

		mTabHost = (TabHost) findViewById(android.R.id.tabhost);
		sideTv = (TextView) this.findViewById(R.id.sideTv);
		// The tab background and label follow the side. The color is only applied once the
		// application preferences are loaded.
		if(ValeMobiApplication.ID_CONTRATO != 8) {
			if (side == SIDE_COMPRA) {
				if (mTabHost != null && ValeMobiApplication.pref != null)
					mTabHost.setBackgroundColor(ValeMobiApplication.BOOK_BODY_BUY_COLOR);
				sideTv.setText("Compra");
			} else {
				if (mTabHost != null && ValeMobiApplication.pref != null)
					mTabHost.setBackgroundColor(ValeMobiApplication.BOOK_BODY_SELL_COLOR);
				sideTv.setText("Venda");
			}
		}

		papelCod = (TextView) findViewById(R.id.papelCod);
		autoComp = (AutoCompleteTextView) this.findViewById(R.id.autoComp);
		// The dropdown needs at least two typed characters before it filters and opens on its own.
		autoComp.setThreshold(2);
		autoComp.setVisibility(View.VISIBLE);
		papelCod.setVisibility(View.GONE);
		// Non-null placeholder so that setAutoCompleteAdapter can loop over it before any search
		// has returned.
		autocompleteArray = new String[1];
		autocompleteArray[0] = "";

		// The tabs are built before tabchange is attached, so creating them does not run that
		// listener.
		updateFields();

		itemClikedListener = new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int posicao,
									long count) {
				// With ID_CONTRATO 7 on the sell side, when only the custody list is loaded, the
				// position indexes the custody list. The field is enabled again because the touch
				// listener disabled it. In every other case the search list is used.
				if (ValeMobiApplication.ID_CONTRATO == 7
						&& side == SIDE_VENDA && autocompleteListCustodyItau != null && autocompleteListCustodyItau.size() >0 && (autocompleteList == null || autocompleteList.size() == 0)) {
					setPapel(autocompleteListCustodyItau.get(posicao));	
					autoComp.setEnabled(true);
				} else if (autocompleteList != null) {
					setPapel(autocompleteList.get(posicao));
				}

				// Hides the keyboard once a stock has been picked.
				InputMethodManager imm = (InputMethodManager) getSystemService(
						Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(autoComp.getWindowToken(), 0);
			}
		};

		// Each tab is its own Boleta activity. On every switch the newly shown one gets the shared
		// layout and the current stock objects, then a call with idData 1 and no ItemUpdate.
		tabchange = new TabHost.OnTabChangeListener() {
			public void onTabChanged(String tabId) {
				mTabHost.clearFocus();

				Boleta boletaActual = (Boleta) getCurrentActivity();
				boletaActual.setLayoutPrincipal((RelativeLayout)findViewById(R.id.mainLayout));
				boletaActual.setPapel(papel);
				boletaActual.setPapelFracionario(papelFracionario);
				if (papel != null) {
					boletaActual.updateLightstreamerItem(1, "", null);

				}
			}
		};

		mTabHost.setOnTabChangedListener(tabchange);

		// With ID_CONTRATO 17 or 8, each dropdown row gets the background color resource.
		if (ValeMobiApplication.ID_CONTRATO == 17 || ValeMobiApplication.ID_CONTRATO == 8) {
			adapter = new AutoCompleteAdapter<String>(this, R.layout.list_item) {
				@Override
				public View getView(int position, View convertView, ViewGroup parent) {
					View v = super.getView(position, convertView, parent);
					v.setBackgroundColor(getResources().getColor(R.color.background));
					return v;
				}
			};
		} else {
			adapter = new AutoCompleteAdapter<String>(this, R.layout.list_item);
		}

		adapter.setNotifyOnChange(true);
		autoComp.setAdapter(adapter);
		autoComp.setOnItemClickListener(itemClikedListener);
		// Closing the dropdown enables the field again after the touch listener disabled it to
		// show the custody list.
		autoComp.setOnDismissListener(new AutoCompleteTextView.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (autocompleteListCustodyItau != null
						&& autocompleteListCustodyItau.size() > 0) {
					autoComp.setEnabled(true);
				}
			}
		});

		txtWatcherComp = new TextWatcher() {
			public void afterTextChanged(Editable s) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
			}

			public void onTextChanged(CharSequence b, int start, int before, int count) {
				// Changes made by choosing a dropdown item are ignored, so the chosen text does
				// not start a new search.
				if (autoComp.isPerformingCompletion()) {
					return;
				}
				// Strips anything that is not a letter or digit and uppercases the rest, so
				// "ab-c1" becomes "ABC1".
				String text = b.toString().replaceAll("[^a-zA-Z0-9]+", "");
				text = text.toUpperCase();
				// The watcher is detached while the text is rewritten; otherwise setText would
				// call onTextChanged again.
				autoComp.removeTextChangedListener(txtWatcherComp);
				autoComp.setText(text);
				autoComp.setSelection(text.length());
				autoComp.addTextChangedListener(txtWatcherComp);
				if (text.length() == 0) {
					return;
				}

				if (text.equals(lastSearch)) {
					return;
				}

				if (text.length() > 0) {
					nextSearch = text;
					// Empties the dropdown so old results are not shown while the next request is
					// pending.
					adapter.clear();
					autocompleteArray = new String[]{};
					adapter.notifyDataSetChanged();
					// Schedules the search instead of sending it now, so quick typing produces one
					// request.
					getPapeisTimer();
				}
			}
		};

		autoComp.addTextChangedListener(txtWatcherComp);
		autoComp.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				autoComp.requestFocusFromTouch();

				// When custody entries exist, touching the field shows all of them. The text is
				// set to spaces with the watcher detached, so no search starts, and the field is
				// disabled until an item is clicked or the dropdown closes. Returning false lets
				// the normal touch handling go on.
				if (autocompleteListCustodyItau != null
						&& autocompleteListCustodyItau.size() > 0) {
					setAutoCompleteAdapter();
					autoComp.removeTextChangedListener(txtWatcherComp);
					autoComp.setText("        ");
					autoComp.addTextChangedListener(txtWatcherComp);
					autoComp.setEnabled(false);
				}
				return false;
			}
		});


		// For a preselected stock, the field is hidden unless ID_CONTRATO is 8. With 8 it stays
		// visible but disabled and detached from the watcher, so the code that getStockData writes
		// into it later does not start a search.
		if (previusSelectedPapel) {
			if(ValeMobiApplication.ID_CONTRATO != 8) {
				autoComp.setVisibility(View.GONE);
			} else {
				autoComp.setEnabled(false);
				autoComp.removeTextChangedListener(txtWatcherComp);
				autoComp.setTextColor(getResources().getColor(R.color.guide_light_gray));
			}

			PapeisVO teste;
			// The stock comes from the application's papelBuscado, or else from the list at
			// selectedList and selectedIndex.
			if (buscarPapel) {
				teste = ValeMobiApplication.papelBuscado;
			} else {
				BasicListVO stockList = getStockList();
				// getStockList returns null after it has started login and finish(). Creation
				// stops here, so the later button styling and the iToken overlay are skipped.
				if (stockList == null) {
					return;
				}
				teste = stockList.getPapeisFromItem(selectedList).get(selectedIndex);
			}

			// Subscribes with the data already at hand. getStockData then reloads the full record
			// by server id and calls setPapel again.
			setPapel(teste);

			new getStockData(papel).execute();
		} else {
			autoComp.requestFocus();
		}


		// With ID_CONTRATO 8, Limitada starts selected to match tab 0, and the buy/sell button is
		// styled by side == 1. With 7, the ITokenItau overlay covers the layout, and its result
		// arrives in ITokenItauResult.
		if(ValeMobiApplication.ID_CONTRATO == 8) {
			findViewById(R.id.btnLimitada).setSelected(true);
			findViewById(R.id.btnCompraVenda).setBackground(ContextCompat.getDrawable(this, side == 1 ? R.drawable.guide_buy_button : R.drawable.guide_sel_button));
			((Button)findViewById(R.id.btnCompraVenda)).setTextColor(ContextCompat.getColor(this, side == 1 ? R.color.guide_buy_text : R.color.guide_sell_text));
			((Button)findViewById(R.id.btnCompraVenda)).setText(side == 1 ? "COMPRA" : "VENDA");
		} else if(ValeMobiApplication.ID_CONTRATO == 7) {
			((RelativeLayout) findViewById(R.id.mainLayout)).addView(new ITokenItau(this,this));
		}
	}
	/**
	 * Gives a type button its unselected look before selectButtonBoleta marks the pressed one.
	 */
	private void ajustarBotaoPadrao(Button btn) {
		btn.setSelected(false);
		btn.setTextColor(ContextCompat.getColor(this, R.color.boleta_botao_tipo_selected));
	}

	/**
	 * Maps the button text to a tab index: "LIMITADA" goes to 0 and "MERCADO" to 3. Anything else
	 * goes to 2 when the checkbox is checked and to 1 otherwise. This matches the tab order
	 * updateFields builds for ID_CONTRATO 8, so button texts and tab order must change together.
	 */
	private void selectButtonBoleta(Button btn) {
		ajustarBotaoPadrao((Button)findViewById(R.id.btnLimitada));
		ajustarBotaoPadrao((Button)findViewById(R.id.btnStartStop));
		ajustarBotaoPadrao((Button)findViewById(R.id.btnMercado));
		btn.setSelected(true);
		btn.setTextColor(ContextCompat.getColor(this, R.color.boleta_botao_tipo_unselected));
		((findViewById(R.id.layoutCkStartDuplo))).setVisibility(View.GONE);
		if(btn.getText().toString().equals("LIMITADA")) {
			mTabHost.setCurrentTab(0);
		} else if(btn.getText().toString().equals("MERCADO")) {
			mTabHost.setCurrentTab(3);
		} else {
			((findViewById(R.id.layoutCkStartDuplo))).setVisibility(View.VISIBLE);
			if (((CheckBox)findViewById(R.id.ckStartDuplo)).isChecked()) {
				mTabHost.setCurrentTab(2);
			} else {
				mTabHost.setCurrentTab(1);
			}
		}
	}



	/**
	 * If the executor rejects the task, no onPostExecute will run, so the wait dialog that
	 * ITokenItauResult opened is closed here.
	 */
	private void getCustodiaItau() {
		try {

			getCustodiaItauTask custodia = new getCustodiaItauTask();
			custodia.execute("Products/custodia/CustodiaService.cfc?method=getCustodiaItau");
		} catch (RejectedExecutionException ex) {
			dismissDialog(GET_STOCK_WAIT_DIALOG_ID);
		}
	}


	/**
	 * Runs on the background thread of getCustodiaItauTask. It reads "RESULT" with uppercase field
	 * names first and falls back to "result" with camelCase names; isLowerCase records which one
	 * applied. Each entry becomes a segment-1 stock, labelled as code(account) - quantity, for
	 * example code ABC3, account 123 and quantity 100 give "ABC3(123) - 100". If neither key
	 * exists, the exception is logged and qtdePapeis keeps its old value.
	 */
	private void processCustodiaResult() { 
		JSONObject json_data; 
		JSONArray papeisArr = null; 
		int isLowerCase = 0;
		try { 
			json_data = new JSONObject(custodiaItauResult); 

			try {
				papeisArr = json_data.getJSONArray("RESULT");
			} catch (JSONException e) {
				ValeLog.e("processPapeisResult", e.getMessage());
			}

			if (papeisArr == null) {
				isLowerCase = 1;
				ValeLog.d("Result: ", "Tentando fazer o parse minusculo.");
				papeisArr = json_data.getJSONArray("result");
			}

			// A length of 0 makes getCustodiaItauTask show the toast and finish the screen.
			qtdePapeis= papeisArr.length();

			if (papeisArr != null) {
				ValeLog.d("Result: ", "Temos papeis para fazer o parse");
				autocompleteArray = new String[papeisArr.length()];
				autocompleteListCustodyItau = new ArrayList<PapeisVO>();
				for (int i = 0; i < papeisArr.length(); i++) {
					json_data = papeisArr.getJSONObject(i);
					PapeisVO pap = new PapeisVO();
					pap.segmentoPapel = 1;
					pap.codigoPapel = (isLowerCase == 0 ? json_data.optString("CDSTOCK")
							: json_data.optString("cdStock"));
					pap.codigoPapelServidor = (isLowerCase == 0 ? json_data.optString("IDSTOCK")
							: json_data.optString("idStock"));
					pap.nomePapel = (isLowerCase == 0 ? json_data.optString("CDSTOCKNAME")
							: json_data.optString("cdStockName"));
					pap.accountNumber = Long.toString((isLowerCase == 0 ? json_data.optLong("ACCOUNTNUMBER")
							: json_data.optLong("accountNumber")));					
					// The uppercase field is read as an int and widened; the camelCase field is
					// read as a long.
					pap.qtde_ultimo = (isLowerCase == 0 ? (long)json_data.optInt("QTTY")
							: json_data.optLong("qtty"));		

					autocompleteListCustodyItau.add(pap);

					autocompleteArray[i] = pap.codigoPapel +"("+pap.accountNumber +")"+" - " + pap.qtde_ultimo;
				}	

				ValeLog.d(" Lista de Papéis do Parse: ", autocompleteListCustodyItau.toString());
			} 
		} catch (JSONException e) { 
			ValeLog.e("processPapeisResult", e.getMessage());
		} 
	}


	/**
	 * Tries the dynamic list first, then the radar list, and otherwise the default list. An
	 * IllegalStateException from the application sends the user to login and finishes this screen,
	 * and null is returned.
	 */
	private BasicListVO getStockList() {
		if (isDynamic) {
			try {
				return ValeMobiApplication.getDynamicList();
			} catch (IllegalStateException ex) {
				((ValeMobiApplication) getApplication())
						.goToLogin(getClass().getSimpleName());
				finish();
			}
		} else if (isRadar) {
			try {
				return ValeMobiApplication.getRadarList();
			} catch (IllegalStateException ex) {
				((ValeMobiApplication) getApplication())
						.goToLogin(getClass().getSimpleName());
				finish();
			}
		} else {
			try {
				return ValeMobiApplication.getStockList();
			} catch (IllegalStateException ex) {
				((ValeMobiApplication) getApplication())
						.goToLogin(getClass().getSimpleName());
				finish();
			}
		}

		return null;
	}

	/**
	 * Builds the dialogs for the ids passed to showDialog in this class; any other id yields null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		System.out.println("Boletagem.java");
		switch (id) {

		// sessão expirada / desconectado
		case 420: {
			return disconnectDialog();
		}
		case GET_STOCK_WAIT_DIALOG_ID: {
			ProgressDialog getStockWaitDialog = new ProgressDialog(
					Boletagem.this);
			getStockWaitDialog.setMessage("Carregando dados...");
			return getStockWaitDialog;
		}
		// renovação de sessão
		case 120: {
			return sessionRenewDialog();
		}
		// erro de ordem
		case 20: {
			return cancelErrorDialog();
		}
		// notificação urgente
		case 5000: {
			return dialogNotificationUrget();
		}
		// reconectando
		case 100000: {
			return dialogReconectando();
		}
		}
		return null;
	}

	@Override
	protected void onStop() {
		// The quote subscription is dropped whenever the screen stops. setPapel, for example from
		// resumeFromBackground, is what subscribes again.
		if (ddsConnector != null && stockTable != null) {
			ddsConnector.disconnect(stockTable.tableKey, this);
		}
		super.onStop();
	}

	/**
	 * Each keystroke cancels the pending timer and schedules getPapeis 500 ms later on a new Timer
	 * thread, so typing "ABC" quickly sends one search for "ABC".
	 */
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
		papeisTimer.schedule(timerTask, 500);
	}

	/**
	 * Each tab launches Boleta with the side, the order type and the preselection extras. "papel"
	 * is only added when it is true.
	 */
	private void createTab(String title, int tipo) {
		Intent intent = new Intent().setClass(Boletagem.this, Boleta.class);
		Bundle bundle = new Bundle();
		bundle.putInt("side", side);
		bundle.putInt("tipo", tipo);
		bundle.putInt("selectedList", selectedList);
		bundle.putInt("selectedIndex", selectedIndex);
		bundle.putBoolean("buscarPapel", buscarPapel);
		if (previusSelectedPapel) {
			bundle.putBoolean("papel", true);	
		}		
		intent.putExtras(bundle);

		TabHost.TabSpec spec = mTabHost.newTabSpec(title)
				.setIndicator(title).setContent(intent);
		mTabHost.addTab(spec);
	}

	/**
	 * Rebuilds every tab and then restores the previous tab index. ID_CONTRATO 8 gets four tabs,
	 * indexes 0 to 3, used by selectButtonBoleta. 17 gets Limitada, Start/Stop and Mercado
	 * Limitada. 2 gets Limitada, Start and Stop. 7 gets only Limitada. Any other value gets
	 * Limitada, Start/Stop and Start/Stop Duplo.
	 */
	private void updateFields() {
		int currentTab = mTabHost.getCurrentTab();
		mTabHost.setCurrentTab(0);
		mTabHost.clearAllTabs();
		createTab("Limitada", 1);
		if(ValeMobiApplication.ID_CONTRATO == 8) {
			createTab("Start/Stop", START_STOP);
			createTab("Start/Stop Duplo", START_STOP_DUPLO);
			createTab("Mercado Limitada", MERCADO);
		} else {
			if (ValeMobiApplication.ID_CONTRATO == 17) {
				createTab("Start/Stop", 2);
				createTab("Mercado Limitada", 4);
			} else if (ValeMobiApplication.ID_CONTRATO == 7
					|| ValeMobiApplication.ID_CONTRATO == 2) {
				if (ValeMobiApplication.ID_CONTRATO == 2) {
					createTab("Start", START_STOP);
					createTab("Stop", START_STOP_DUPLO);
				}
			} else {
				createTab("Start/Stop", START_STOP);
				createTab("Start/Stop Duplo", START_STOP_DUPLO);
			}
		}
		mTabHost.setCurrentTab(currentTab);
	}

	/**
	 * Runs on the timer thread. It asks for the first page of 50 matches for nextSearch on
	 * exchange 1. lastSearch is set before execution, so the watcher skips the same text
	 * afterwards, and a rejected execution drops this search silently.
	 */
	private synchronized void getPapeis() {
		papeisURL = "Products/stock/StockService.cfc?method=getStocksWithJson&idExchange=1&name="
				+ nextSearch + "&page=0&pageSize=50";
		try {
			lastSearch = nextSearch;
			getPapeisTask stock = new getPapeisTask();
			stock.execute(papeisURL, nextSearch);
		} catch (RejectedExecutionException ex) {
		}
	}

	/**
	 * Maps the uppercase keys of one search result; a missing key gives 0 or an empty string
	 * through optInt and optString.
	 */
	private PapeisVO createPapel(JSONObject json_data) {
		PapeisVO pap = new PapeisVO();
		pap.segmentoPapel = json_data.optInt("CDSEGMENT");
		pap.codigoPapel = json_data.optString("CDSTOCK");
		pap.subSetorPapel = json_data.optString("IDMARKETSECTOR");
		pap.tipoSubSetorPapel = json_data.optString("IDMARKETSECTORTYPE");
		pap.codigoPapelServidor = json_data.optString("IDSTOCK");
		pap.nomeEmpresa = json_data.optString("NMCOMPANY");
		pap.nomePapel = json_data.optString("TPSPECIFICATION");
		pap.lotePadrao = json_data.optInt("STANDARDLOT");
		pap.tick_size_denominator = json_data.optInt("TICKSIZEDENOMINATOR");

		return pap;
	}

	/**
	 * Rebuilds the label array and the stock list side by side, so index i of each describes the
	 * same stock. A JSONException is logged, and whatever was assigned before it stays in place.
	 */
	private void processPapeisResult() {
		JSONObject json_data, obj;
		JSONArray papeisArr;
		try {
			obj = new JSONObject(papeisResult);
			papeisArr = obj.getJSONArray("RESULT");
			autocompleteArray = new String[papeisArr.length()];
			autocompleteList = new ArrayList<PapeisVO>();
			for (int i = 0; i < papeisArr.length(); i++) {
				json_data = papeisArr.getJSONObject(i);

				PapeisVO pap = createPapel(json_data);

				autocompleteList.add(pap);
				autocompleteArray[i] = pap.codigoPapel;
			}
		} catch (JSONException e) {
			ValeLog.e("processPapeisResult", e.getMessage());
		}
	}

	/**
	 * Always runs on the UI thread. It copies autocompleteArray into the adapter and opens the
	 * dropdown, and it is skipped once the activity is finishing.
	 */
	private void setAutoCompleteAdapter() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing() && adapter != null) {
					adapter.clear();
					for (int i = 0; i < autocompleteArray.length; i++) {
						adapter.add(autocompleteArray[i]);
					}

					adapter.notifyDataSetChanged();
					autoComp.showDropDown();
				}
			}
		});
	}

	/**
	 * Steps run in this order: drop the previous receiver and subscription; build the item list;
	 * register; subscribe; hand the stocks to the current tab. A segment-1 stock gets a second,
	 * segment-3 item whose code has "F" appended, so ABC3 subscribes ABC3 and ABC3F. The existing
	 * fractional object is reused rather than replaced. Any other segment subscribes one item and
	 * clears papelFracionario.
	 */
	@Override
	public void setPapel(PapeisVO papel2) {
		if (stockTable != null) {
			ddsConnector.removeReciver(this);
			ddsConnector.disconnect(stockTable.tableKey, this);
		}



		String[] subStock;
		papel = papel2;
		if (papel.segmentoPapel == 1) {

			if (papelFracionario == null) {
				papelFracionario = new PapeisVO();
			}

			papelFracionario.codigoPapel = papel.codigoPapel + "F";
			papelFracionario.segmentoPapel = 3;

			subStock = new String[2];
			subStock[0] = papel.getDDSItemName();
			subStock[1] = papelFracionario.getDDSItemName();
		} else {
			papelFracionario = null;
			subStock = new String[1];
			subStock[0] = papel.getDDSItemName();
		}

		String[] desiredFields;

		// Segment 9999 asks for contract_multiplier where every other segment asks for
		// formaCotacao.
		if (papel.segmentoPapel == 9999) {
			String[] fields = { "preco_ultimo", "compra_valor1", "venda_valor1",
					"lotePadrao", "compra_qtde1", "venda_qtde1",
					"tick_size_denominator", "contract_multiplier" };

			desiredFields = fields;
		} else {
			String[] fields = { "preco_ultimo", "compra_valor1", "venda_valor1",
					"lotePadrao", "compra_qtde1", "venda_qtde1",
					"tick_size_denominator", "formaCotacao" };
			desiredFields = fields;
		}
		ddsConnector.addReciver(this);
		stockTable = ddsConnector.addSubscription(subStock, desiredFields);
		Boleta boletaActual = (Boleta) getCurrentActivity();
		boletaActual.setLayoutPrincipal((RelativeLayout)findViewById(R.id.mainLayout));
		boletaActual.setPapel(papel);
		boletaActual.setPapelFracionario(papelFracionario);
		if (this.papelFracionario != null) {

			// Until this lookup fills codigoPapelServidor, the fractional stock has only its code
			// and segment.
			new getFracionarioIdStock(papelFracionario).execute();
		}
	}

	/**
	 * idData 1 updates papel, and any other id updates papelFracionario. The update is then passed
	 * on to the tab currently shown.
	 */
	@Override
	public void updateLightstreamerItem(int idData, String dataType,
			ItemUpdate data) {
		PapeisVO objetivo;
		if (idData == 1) {
			objetivo = papel;
		} else {
			objetivo = papelFracionario;
		}
		objetivo.updateFromDDS(data);

		Boleta boletaActual = (Boleta) getCurrentActivity();

			boletaActual.updateLightstreamerItem(idData, dataType, data);
	}

	/**
	 * Returns the same item names that setPapel subscribed, so papel must already be set.
	 */
	@Override
	public String[] getSubscribedItems() {
		if (papel.segmentoPapel == 1) {
			String[] subStock = new String[2];
			subStock[0] = papel.getDDSItemName();
			subStock[1] = papelFracionario.getDDSItemName();
			return subStock;
		} else {
			String[] subStock = new String[1];
			subStock[0] = papel.getDDSItemName();
			return subStock;
		}
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	protected void onPause() {
		// Leaves the application's list of running activities while paused; onResume adds it back.
		ValeMobiApplication.removeActivity(this);
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ValeMobiApplication.boletaAberta = false;
	}

	@Override
	protected void onResume() {
		try {
			// Called only as a session check: an IllegalStateException sends the user to login and
			// finishes the screen. super.onResume is called on both paths, as Android requires.
			ValeMobiApplication.getStockList();

			// The reconnecting dialog stays up until resumeFromBackground removes it.
			if (!ValeMobiApplication.isInForeground) {
				showDialog(100000);
			}

			ValeMobiApplication.addActivity(this);
			super.onResume();
		} catch (IllegalStateException ex) {
			((ValeMobiApplication) getApplication())
					.goToLogin(getClass().getSimpleName());
			super.onResume();
			finish();
		}
	}

	public void resume() {
	}

	@Override
	public void resumeFromBackground() {
		ValeLog.d(getClass().getSimpleName(), "Voltou do BackGround");
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				removeDialog(100000);


				if (papel != null) {
					setPapel(papel);
				}
			}
		});
	}

	@Override
	public ValeMobiApplication getApp() {
		return (ValeMobiApplication) getApplication();
	}

	@Override
	public void showOrderFeed(String message) {
		// The message is stored before showDialog(20), because cancelErrorDialog reads it when the
		// dialog is built.
		errorMessage = message;
		runOnUiThread(new Runnable() {
			@Override
			public void run() {

				showDialog(20);
			}
		});


	}

	protected AlertDialog cancelErrorDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Atenção").setIcon(R.drawable.icon)
				.setCancelable(false).setMessage(errorMessage)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// removeDialog drops the cached managed dialog, so the next order error
						// builds it again with the new message.
						removeDialog(20);
					}
				});

		return builder.create();
	}

	protected ProgressDialog dialogReconectando() {
		ProgressDialog waitDialog = new ProgressDialog(getActivity());
		waitDialog.setMessage(getResources().getText(R.string.reconectando));
		waitDialog.setIndeterminate(true);
		waitDialog.setCancelable(true);

		return waitDialog;
	}

	/**
	 * Needs urgentNotify set beforehand. It serves both dialog id 5000 and bubbleUpNotifications.
	 */
	protected AlertDialog dialogNotificationUrget() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		{
			builder.setTitle(urgentNotify.showTitle())
					.setCancelable(false)
					.setMessage(urgentNotify.ds_body)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.dismiss();
								}
							});
		}

		return builder.create();
	}

	protected AlertDialog disconnectDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("Atenção").setIcon(R.drawable.icon)
				.setCancelable(false).setMessage("Você foi desconectado.")
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					// On OK the screen finishes, the first running activity's application logs out
					// everything, and the user is sent to login.
					public void onClick(DialogInterface dialog, int id) {
						dismissDialog(420);
						Boletagem.this.finish();
						ValeMobiApplication.runingActivity.get(0).getApp()
								.logoutGeral();
						ValeMobiApplication.logoutAndGoToLogin(Boletagem.this);
					}
				});
		return builder.create();
	}

	protected AlertDialog sessionRenewDialog() {
		return ValeMobiApplication.getRenewSessionAlert(this);
	}

	@Override
	public void bubbleUpNotifications(final NotificationVO notify) {
		// Shown directly rather than as a managed dialog, so it is not rebuilt through
		// onCreateDialog.
		this.urgentNotify = notify;
		urgentNotificationDialog = dialogNotificationUrget();
		urgentNotificationDialog.show();
	}

	/**
	 * Reloads a preselected stock by server id. The wait dialog opens from the worker thread
	 * through runOnUiThread.
	 */
	private class getStockData extends AsyncTask<String, Void, String> {
		private PapeisVO papel;

		public getStockData(PapeisVO papel) {
			this.papel = papel;
		}

		@Override
		protected String doInBackground(String... params) {
			getStockRequest = new ConnectionAdapter();
			getStockURL = "Products/stock/StockService.cfc?method=getStockById&id="
					+ papel.codigoPapelServidor;

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						showDialog(GET_STOCK_WAIT_DIALOG_ID);
					}
				}
			});

			// getStockRequest and getStockURL are fields shared with getFracionarioIdStock.
			getStockResult = getStockRequest.sendGetWithCookies(getStockURL);
			return null;
		}

		@Override
		protected void onPostExecute(String str) {
			// Overwrites the fields of the same stock object from the "RESULT" object and calls
			// setPapel again with the complete data. Without ID_CONTRATO 8, the code moves from
			// the hidden field to the label. With 8, it is written into the disabled field, whose
			// watcher was detached in onCreate.
			removeDialog(GET_STOCK_WAIT_DIALOG_ID);

			JSONObject json_data, obj;
			try {
				obj = new JSONObject(getStockResult);

				json_data = obj.getJSONObject("RESULT");
				papel.segmentoPapel = json_data.optInt("CDSEGMENT");
				papel.codigoPapel = json_data.optString("CDSTOCK");
				papel.subSetorPapel = json_data.optString("IDMARKETSECTOR");
				papel.tipoSubSetorPapel = json_data
						.optString("IDMARKETSECTORTYPE");
				papel.codigoPapelServidor = json_data.optString("IDSTOCK");
				papel.nomeEmpresa = json_data.optString("NMCOMPANY");
				papel.nomePapel = json_data.optString("TPSPECIFICATION");
				papel.lotePadrao = json_data.optInt("STANDARDLOT");
				papel.tick_size_denominator = json_data.optInt("TICKSIZEDENOMINATOR");
				
				setPapel(papel);

				if (ValeMobiApplication.ID_CONTRATO != 8) {
					autoComp.setVisibility(View.GONE);
					papelCod.setVisibility(View.VISIBLE);
					papelCod.setText(papel.codigoPapel);
				} else {
					autoComp.setText(papel.codigoPapel);
				}

			} catch (JSONException e) {
				ValeLog.e("processPapeisResult", e.getMessage());
			}
		}
	}

	/**
	 * Looks up the fractional code, for example ABC3F, on exchange 1, and copies only its IDSTOCK
	 * into the object captured when the task was created.
	 */
	private class getFracionarioIdStock extends AsyncTask<String, Void, String> {
		private PapeisVO papelFracionario;

		public getFracionarioIdStock(PapeisVO papelFracionario) {
			this.papelFracionario = papelFracionario;
		}

		@Override
		protected String doInBackground(String... params) {

			getStockRequest = new ConnectionAdapter();
			getStockURL = "Products/stock/StockService.cfc?method=getStockByCode&code="
					+ papelFracionario.codigoPapel + "&idExchange=1";

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!isFinishing()) {
						showDialog(GET_STOCK_WAIT_DIALOG_ID);
					}
				}
			});

			return getStockRequest.sendGetWithCookies(getStockURL);
		}

		@Override
		protected void onPostExecute(String str) {
			removeDialog(GET_STOCK_WAIT_DIALOG_ID);

			JSONObject json_data, obj;
			try {
				obj = new JSONObject(str);

				json_data = obj.getJSONObject("RESULT");
				papelFracionario.codigoPapelServidor = json_data
						.optString("IDSTOCK");

			} catch (JSONException e) {
				ValeLog.e("processPapeisResult", e.getMessage());
			}
		}
	}

	/**
	 * params[0] is the URL and params[1] the searched name. The spinner is shown before the
	 * request and hidden after it.
	 */
	private class getPapeisTask extends AsyncTask<String, Void, String> {
		protected void onPreExecute() {
			runOnUiThread(new Runnable() {
				public void run() {
					findViewById(R.id.pgrsPesquisaPapelBoleta).setVisibility(
							View.VISIBLE);
				}
			});
		}

		@Override
		protected String doInBackground(String... params) {

			papeisRequest = new ConnectionAdapter();
			papeisRequest.nome = params[1];
			lastNameRequested = params[1];

			// processPapeisResult is posted to the UI thread before this method returns, so the
			// arrays are rebuilt before onPostExecute copies them into the adapter.
			papeisResult = papeisRequest.sendGetWithCookies(params[0]);

			if (papeisRequest.nome == params[1]) {
				runOnUiThread(new Runnable() {
					public void run() {
						processPapeisResult();
					}
				});
			}

			return null;
		}

		@Override
		protected void onPostExecute(String str) {
			runOnUiThread(new Runnable() {
				public void run() {
					findViewById(R.id.pgrsPesquisaPapelBoleta).setVisibility(
							View.GONE);
				}
			});

			// Compares the name on papeisRequest, a field that every newer task overwrites, with
			// lastNameRequested, so an older search finishing later does not replace the dropdown.
			if (papeisRequest.nome == lastNameRequested) {
				setAutoCompleteAdapter();
			}
		}
	}

	/**
	 * Downloads and parses custody in the background. With zero entries it shows a toast and
	 * closes the screen. Otherwise it fills the dropdown, puts spaces in the field without
	 * starting a search, and closes the wait dialog. If parsing failed, qtdePapeis stays -1 and
	 * the list branch runs.
	 */
	private class getCustodiaItauTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			custodiaItauRequest = new ConnectionAdapter();
			custodiaItauResult = custodiaItauRequest.sendGetWithCookies(params[0]);
			processCustodiaResult();
			return null;
		}

		@Override
		protected void onPostExecute(String str) {
			if (qtdePapeis == 0) {
				Toast.makeText(Boletagem.this,
						"Você não possui ativos disponíveis \npara negociação.",
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				setAutoCompleteAdapter();
				if (autocompleteListCustodyItau != null
						&& autocompleteListCustodyItau.size() > 0) {
					autoComp.removeTextChangedListener(txtWatcherComp);
					autoComp.setText("        ");
					autoComp.addTextChangedListener(txtWatcherComp);
				}
				dismissDialog(GET_STOCK_WAIT_DIALOG_ID);
			}
		}
	}

	@Override
	public PapeisVO getPapel() {
		return null;
	}

	@Override
	public Activity getActivity() {
		return Boletagem.this;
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
	public void connectionClosedDueLogout() {

	}

	@Override
	public void ITokenItauResult(ITokenItau itau, int resultado) {
		// An error shows an alert whose OK closes the screen, and a cancel closes it at once. On
		// success the overlay is removed, and with ID_CONTRATO 7 on the sell side the custody list
		// loads behind the wait dialog.
		if (resultado == ITokenItau.ITOKEN_ERROR) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Atenção").setIcon(R.drawable.icon).setCancelable(false)
					.setMessage("Falha ao validar o iToken, tente novamente em breve.")
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
			AlertDialog alerta = builder.create();
			alerta.show();
		} else if (resultado == ITokenItau.ITOKEN_CANCEL) {
			finish();
		} else if (resultado == ITokenItau.ITOKEN_OK) {
			((ViewGroup) itau.getParent()).removeView(itau);
			if (ValeMobiApplication.ID_CONTRATO == 7 && side == SIDE_VENDA) {
				showDialog(GET_STOCK_WAIT_DIALOG_ID);
				getCustodiaItau();
			}
		}
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// Any touch or key press restarts the application's session timer.
		ValeMobiApplication.resetSessionTimer("onUserInteraction resetSessionTimer");
	}

	/**
	 * Does nothing once the activity is finishing. Newlines are removed, and the message is shown
	 * in a top snackbar with no time limit and unlimited lines until its OK action dismisses it.
	 */
	public void showTopMessage(String message) {
		if (!isFinishing()) {
			message = message.replace("\n","");
			final String msgException = message;
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final TSnackbar snackbar = TSnackbar.make(getActivity().findViewById(android.R.id.content), msgException,TSnackbar.LENGTH_INDEFINITE);
					snackbar.setActionTextColor(ContextCompat.getColor(getActivity(), R.color.top_message_text));
					View snackbarView = snackbar.getView();
					snackbarView.setBackgroundColor(getResources().getColor(R.color.colored_list_selected_button));
					TextView textView = (TextView) snackbarView.findViewById(com.androidadvance.topsnackbar.R.id.snackbar_text);
					textView.setTextColor(ContextCompat.getColor(getActivity(), R.color.top_message_text));
					textView.setMaxLines(Integer.MAX_VALUE);
					snackbar.setAction("OK", new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							snackbar.dismiss();
						}
					});
					snackbar.show();
				}
			});
		}
	}
}
