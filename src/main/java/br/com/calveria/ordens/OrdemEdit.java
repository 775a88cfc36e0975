/*
 * Lets the user edit an existing stock order: it takes the selected order from the shared orders
 * control, loads that stock's data over HTTP in the background, fills a form with the order's
 * prices, quantity and validity, checks the edits and sends a modification request as a GET URL
 * after a yes/no confirmation. The order type sets tipo, which decides the layout, the bound
 * fields and which price parameters are validated, shown and sent. The loaded stock (papel)
 * supplies lot size, tick size, multiplier and quote form, and is kept current through a DDS
 * subscription that is dropped in onStop and onDestroy. The server's JSON reply is shown in a
 * dialog, where some error codes offer a resend with a validation flag turned off or a term
 * signed.
 */
package br.com.calveria.ordens;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.OrdemDDS;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.util.ITokenItau;
import br.com.calveria.util.ITokenItauInterface;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;
import br.com.calveria.vo.OrdemVO;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class OrdemEdit extends ValemobiActivity implements OrdemDDS, PapelDDS,
		ITokenItauInterface {

	/**
	 * Ids passed to showDialog and removeDialog; onCreateDialog builds the matching dialog for
	 * each.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int EDITA_WAIT_DIALOG_ID = 1;
	static final int GET_STOCK_WAIT_DIALOG_ID = 2;
	static final int EDIT_ERROR_DIALOG_ID = 3;

	/**
	 * 1 selects the limit form (single price), 2 the start/stop form (price and trigger); resumeBg
	 * sets it from the order type before init runs.
	 */
	private int tipo = 1;
	private String tipoLabel;
	private OrdemVO selectedOrdem;
	private LinearLayout boletaPreench;
	private EditText qtde;
	private EditText tPrecoGanho;
	private EditText tGatilhoGanho;
	private Button enviar;
	private EditText preco;
	private PapeisVO papel;

	private TextView titulo;

	private String editaURL;
	private ConnectionAdapter editaRequest;
	private ConnectionAdapter getStockRequest;
	private AlertDialog confirmaEdita;
	private AlertDialog.Builder editErrorDialog;
	private View.OnClickListener clickListener;
	private String OrdemEditErrorMessage;
	private String editaResult;
	private String getStockURL;
	private String getStockResult;

	private String totalOrdem = "";

	/**
	 * Sent as-is in every request URL; a "Sim" answer to server error -98 or -99 turns one of them
	 * to "false" and resends.
	 */
	private String flag_valida_variacao = "true";
	private String flag_valida_volume = "true";

	/**
	 * Term-signing flags sent with the request; set by the -88 and -89 answers in showResultDialog
	 * and reset by their Cancelar buttons.
	 */
	protected String assinarTCQ = "false";
	protected String assinarTCD = "false";

	/**
	 * Tick-formatted prices set by validaEnvio; being non-null is what makes setEditaUrl and
	 * getConfirmaMessage include each price.
	 */
	private String precoOrdem;
	private String precoGanhoOrdem;
	private String gatilhoGanhoOrdem;

	private OrdersControl ordensControl;

	/**
	 * The label holds the shown text of the dated option; the value holds the expire date as year,
	 * two-digit month and two-digit day and is sent as ExpireDate.
	 */
	public String validadeLabel;
	public String validadeValue;
	/**
	 * Time-in-force code sent as TimeInForce; the spinner listener maps positions to 0, 6, 1, 3 or
	 * 4, and 6 is the dated option.
	 */
	private int selectedValidade;
	private String selectedQted;
	private View.OnFocusChangeListener priceFocusChange;

	/**
	 * Filled from Calendar with a zero-based month; onDateSet stores the month one-based.
	 */
	private Integer mYear, mMonth, mDay;
	private DatePickerDialog.OnDateSetListener mDateSetListener;

	private StockTableListener stockTable;
	private DDSConnector ddsConnector = ValeMobiApplication.ddsConnector;

	private CustomArrayAdapter<CharSequence> adapterValidade;
	private Spinner wValidade;

	/**
	 * Spinner position picked by setaWValidade from the order's time in force.
	 */
	private int selecteItemAux = -1;

	/**
	 * Lets the contract-7 listener preload the order's expire date into the label only on the
	 * first selection.
	 */
	boolean ignoreSelect = true;

	/**
	 * resumeBg has already called setContentView through init, so mainLayout can be found here;
	 * the token view's outcome comes back through ITokenItauResult.
	 */
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		resumeBg();
		if (ValeMobiApplication.ID_CONTRATO == 7){
			RelativeLayout layout = (RelativeLayout) this.findViewById(R.id.mainLayout);
			ITokenItau itau = new ITokenItau(this, this);
			layout.addView(itau);
		}
	}

	@SuppressWarnings("deprecation")
	public void resumeBg() {

		// Keeps the screen on while this window is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		final Calendar c = Calendar.getInstance();
		ordensControl = ValeMobiApplication.ordensControl;
		ordensControl.addReciver(this);
		selectedOrdem = ordensControl.getSelectedOrdem();

		new getStockData().execute();

		AlertDialog.Builder confirmBuilder = new AlertDialog.Builder(this);

		confirmBuilder.setTitle("Confirmação").setIcon(R.drawable.icon)
				.setCancelable(false)
				.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// editaURL was built by enviaEdita just before this dialog was shown.
						new sendEditaTask().execute(editaURL);
					}
				}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		confirmaEdita = confirmBuilder.create();


		priceFocusChange = new View.OnFocusChangeListener() {

			public void onFocusChange(View v, boolean hasFocus) {
				EditText fieldView = (EditText) v;
			}
		};

		mYear = c.get(Calendar.YEAR);
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);

		mDateSetListener = new DatePickerDialog.OnDateSetListener() {

			public void onDateSet(DatePicker view, int year, int monthOfYear,
					int dayOfMonth) {
				// The month is stored one-based so the label and the expire value read as calendar
				// months.
				mYear = year;
				mMonth = monthOfYear + 1;
				mDay = dayOfMonth;

				CharSequence[] vals = null;
				// Each contract has its own label array; index 1 is the dated option that gets the
				// chosen date appended.
				if (ValeMobiApplication.ID_CONTRATO == 7){
					vals = getResources().getStringArray(R.array.validade_array_itau);
					((TextView)wValidade.getSelectedView()).setText(vals[1]);
				}
				else{
					vals = getResources().getStringArray(R.array.validade_array);
				}

				// Day 5 and month 3 append " 5/3/" and the year to the label, with no zero
				// padding.
				vals[1] = vals[1] + " "
						+ String.valueOf(mDay) + "/"
						+ String.valueOf(mMonth) + "/"
						+ String.valueOf(mYear);

				validadeLabel = (String) vals[1];

				((TextView) wValidade.getSelectedView()).setText(vals[1]);

				String month;

				// Pads month and day to two digits, so month 3 and day 5 give the year followed by
				// "0305".
				if (mMonth < 10) {
					month = "0" + String.valueOf(mMonth);
				} else {
					month = mMonth.toString();
				}

				String day;

				if (mDay < 10) {
					day = "0" + String.valueOf(mDay);
				} else {
					day = mDay.toString();
				}
				// validadeValue is set even when the date fails the check below, which only shows
				// a toast.
				validadeValue = mYear.toString() + month + day;

				// The deprecated Date constructor takes the year minus 1900 and a zero-based
				// month; comparing with today at 23:59:59 lets only dates from tomorrow on pass.
				Date threeDate = new Date(year - 1900, monthOfYear, dayOfMonth);
				Date today = new Date();
				today.setHours(23);
				today.setMinutes(59);
				today.setSeconds(59);
				if (!threeDate.after(today)) {
					Toast.makeText(getApplicationContext(),
							"Validade tem que ser maior que hoje",
							Toast.LENGTH_LONG).show();
				}

			}

		};

		// validaEnvio fills OrdemEditErrorMessage with every problem found; on success enviaEdita
		// builds the URL and asks for confirmation.
		clickListener = new View.OnClickListener() {

			public void onClick(View v) {
				if (validaEnvio())
					enviaEdita();
				else {
					Toast.makeText(getApplicationContext(),
							OrdemEditErrorMessage, Toast.LENGTH_LONG).show();
				}

			}

		};

		// Order type "2", or none, opens the limit layout. Any other type opens start/stop.
		if (selectedOrdem.ord_type != null) {

			if (selectedOrdem.ord_type.equals("2")) {
				tipo = 1;
			} else {
				tipo = 2;
			}
		}

		// init needs tipo already set to pick the layout.
		init();
	}

	/**
	 * Managed dialogs: Android builds each id once and keeps it for later showDialog calls until
	 * removeDialog.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DATE_DIALOG_ID:
			// The picker opens on the day after the stored date.
			dialog = new DatePickerDialog(this, mDateSetListener, mYear,
					mMonth, mDay + 1);

			((DatePickerDialog) dialog).setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {

							if (which == DialogInterface.BUTTON_NEGATIVE) {
								// Cancelling the date picker moves the validity spinner back to
								// its first position.
								wValidade.setSelection(0);
							}
						}
					});

			return dialog;
		case EDITA_WAIT_DIALOG_ID:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("Enviando boleta...");
			return dialog;
		case GET_STOCK_WAIT_DIALOG_ID:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage("Carregando dados...");
			return dialog;
		case EDIT_ERROR_DIALOG_ID:

			// The message is taken from OrdemEditErrorMessage when the dialog is built.
			editErrorDialog = new AlertDialog.Builder(this);
			editErrorDialog.setTitle("Erro").setIcon(R.drawable.icon)
					.setCancelable(false).setMessage(OrdemEditErrorMessage)
					.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// dismissDialog, unlike removeDialog, keeps the managed instance.
							OrdemEdit.this.dismissDialog(EDIT_ERROR_DIALOG_ID);

						}
					});

			return editErrorDialog.create();

		default:
			dialog = super.onCreateDialog(id);

		}
		return dialog;
	}

	/**
	 * Returns false with "Selecione o papel" while papel is null, that is until getStockData has
	 * loaded the stock. Each check gets the previous result as its isOk, so all failing fields add
	 * to the message instead of stopping at the first one.
	 */
	private boolean validaEnvio() {
		OrdemEditErrorMessage = "";
		boolean isOk = false;
		if (papel != null) {
			switch (tipo) {
			case 1:
				// A bad quantity still lets validaPreco run and add its own message; only the
				// final result is false.
				isOk = validaPreco(validaQted(true), preco, "Preço");
				if (isOk) {
					tipoLabel = "Limitada";
					try {
						// Formatting to the tick size can throw; its message is added and the form
						// is rejected.
						precoOrdem = papel.tickSizeFormated(Double
								.parseDouble(preco.getText().toString()));
					} catch (Exception e) {
						OrdemEditErrorMessage = OrdemEditErrorMessage + "\n"
								+ e.getMessage() + "\n";
						isOk = false;
					}
				}
				break;
			case 2:
				// Checks quantity, then price, then trigger, carrying the combined result through
				// each call.
				isOk = validaPreco(
						validaPreco(validaQted(true), tPrecoGanho, "Preço Ganho"),
						tGatilhoGanho, "Gatilho Ganho");
				if (isOk) {
					tipoLabel = "Start/Stop";
					try {
						precoGanhoOrdem = papel.tickSizeFormated(Double
								.parseDouble(tPrecoGanho.getText().toString()));
						gatilhoGanhoOrdem = papel.tickSizeFormated(Double
								.parseDouble(tGatilhoGanho.getText().toString()));
					} catch (Exception e) {
						OrdemEditErrorMessage = OrdemEditErrorMessage + "\n"
								+ e.getMessage() + "\n";
						isOk = false;
					}
				}
				break;
			default:
				isOk = true;
				break;
			}

		} else {
			OrdemEditErrorMessage = "Selecione o papel";
		}
		return isOk;
	}

	/**
	 * Only the fields of the chosen layout are bound: preco stays null in the start/stop form and
	 * tPrecoGanho and tGatilhoGanho stay null in the limit form, which is why other code switches
	 * on tipo or tests the formatted prices first.
	 */
	private void init() {

		switch (tipo) {
		case 1:
			setContentView(R.layout.ordem_edita_limitada);
			preco = ((EditText) findViewById(R.id.preco));
			preco.setOnFocusChangeListener(priceFocusChange);
			break;

		case 2:
			setContentView(R.layout.ordem_edit_start_stop);
			tGatilhoGanho = (EditText) findViewById(R.id.tGatilhoGanho);
			tPrecoGanho = (EditText) findViewById(R.id.tPrecoGanho);
			tGatilhoGanho.setOnFocusChangeListener(priceFocusChange);
			tPrecoGanho.setOnFocusChangeListener(priceFocusChange);
			break;

		}
		boletaPreench = (LinearLayout) findViewById(R.id.boletaPreench);
		titulo = (TextView) findViewById(R.id.titulo);

		// Side "B" gets the buy colour and a "Compra" title; any other side is shown as a sale.
		if (selectedOrdem.side.equals("B")) {
			boletaPreench
					.setBackgroundColor(ValeMobiApplication.pref.corCompra);
			titulo.setText("Compra " + selectedOrdem.cd_stock);
		} else {
			boletaPreench.setBackgroundColor(ValeMobiApplication.pref.corVenda);
			titulo.setText("Venda " + selectedOrdem.cd_stock);
		}

		wValidade = (Spinner) findViewById(R.id.validade);

		qtde = (EditText) findViewById(R.id.qtde);

		enviar = (Button) findViewById(R.id.enviar);
		enviar.setOnClickListener(clickListener);

	}

	/**
	 * A missing or zero lot size is written back into papel as 1, so the modulo never divides by
	 * zero. With lot 100, quantity 250 leaves 50 and fails, while 300 passes and is kept in
	 * selectedQted. Empty or non-integer text throws and gets the same message.
	 */
	private boolean validaQted(boolean isOk) {

		try {
			if (papel.lotePadrao == null || papel.lotePadrao == 0){
				papel.lotePadrao = 1;
			}

			Integer qt = Integer.parseInt(qtde.getText().toString());
            if (qt%papel.lotePadrao != 0) {
				isOk = false;
				if (!OrdemEditErrorMessage.equals(""))
					OrdemEditErrorMessage = OrdemEditErrorMessage + "\n";
				OrdemEditErrorMessage = OrdemEditErrorMessage
						+ "Quantidade tem que ser multiplo de: " + papel.lotePadrao;
			} else {
				selectedQted = qt.toString();
			}

		} catch (Exception e) {

			isOk = false;
			if (!OrdemEditErrorMessage.equals(""))
				OrdemEditErrorMessage = OrdemEditErrorMessage + "\n";
			OrdemEditErrorMessage = OrdemEditErrorMessage
					+ "Quantidade tem que ser multiplo de: " + papel.lotePadrao;

		}

		return isOk;
	}

	/**
	 * Counts the characters after the locale's decimal separator: "12.345" with '.' gives 6 - 2 -
	 * 1 = 3 decimals, which fails when tick_size_denominator is 2. Text without the separator
	 * skips the decimal check. A passing field returns the isOk it was given, so earlier failures
	 * carry through.
	 */
	private boolean validaPreco(boolean isOk, EditText field, String msg) {
		DecimalFormat df = (DecimalFormat) DecimalFormat.getInstance();
		DecimalFormatSymbols dfs = df.getDecimalFormatSymbols();
		char tDecimal = dfs.getDecimalSeparator();
		String pText = field.getText().toString();
		if (pText.length() == 0) {
			isOk = false;
			if (!OrdemEditErrorMessage.equals("")) {
				OrdemEditErrorMessage = OrdemEditErrorMessage + "\n";
			}
			OrdemEditErrorMessage = OrdemEditErrorMessage + msg
					+ " é de preenchimento obrigatório!";
		} else if (pText.length() - pText.indexOf(tDecimal) - 1 > papel.tick_size_denominator && (pText.indexOf(tDecimal) != -1)) {
			isOk = false;
			if (!OrdemEditErrorMessage.equals("")) {
				OrdemEditErrorMessage = OrdemEditErrorMessage + "\n";
			}
			OrdemEditErrorMessage = OrdemEditErrorMessage + msg
					+ " não pode ter mais do que "
					+ papel.tick_size_denominator + " casas decimais";
		}
		return isOk;

	}

	/**
	 * Rebuilt before every send and resend, so flag changes made by the result dialogs reach the
	 * server. The path is relative and is handed to ConnectionAdapter. Prices are parsed from the
	 * raw field text by getValue, so unparseable text is sent as "null".
	 */
	private void setEditaUrl() {

		this.editaURL = "Products/orsGateway/orsGatewayService.cfc?method=OrderModificationRequestWithJson";
		this.editaURL = this.editaURL + "&IdOrdem=" + selectedOrdem.id_order;
		this.editaURL = this.editaURL + "&OrderQty=" + selectedQted;

		if (this.precoOrdem != null) {
			this.editaURL = this.editaURL + "&Price="
					+ this.getValue(preco.getText().toString());
		}

		if (this.precoGanhoOrdem != null) {
			this.editaURL = this.editaURL + "&Price="
					+ this.getValue(tPrecoGanho.getText().toString());
		}

		if (this.gatilhoGanhoOrdem != null) {
			this.editaURL = this.editaURL + "&StopPx="
					+ this.getValue(tGatilhoGanho.getText().toString());
		}

		this.editaURL = this.editaURL + "&TimeInForce=" + selectedValidade;

		// ExpireDate is added only after a date has been picked in this screen.
		if (validadeValue != null) {
			this.editaURL = this.editaURL + "&ExpireDate=" + validadeValue;
		}
		if (selectedOrdem.ord_type != null) {
			this.editaURL = this.editaURL + "&OrdType=" + selectedOrdem.ord_type;
		}
		this.editaURL = this.editaURL + "&flag_valida_variacao="
				+ flag_valida_variacao;
		this.editaURL = this.editaURL + "&flag_valida_volume="
				+ flag_valida_volume;
		this.editaURL = this.editaURL + "&assinarTCQ=" + assinarTCQ;
		this.editaURL = this.editaURL + "&assinarTCD=" + assinarTCD;

	}

	private void enviaEdita() {
		setEditaUrl();
		confirmaEdita.setMessage(getConfirmaMessage());
		confirmaEdita.show();
	}

	/**
	 * totalOrdem is cleared first because getOrdemValue appends to it.
	 */
	private CharSequence getConfirmaMessage() {
		totalOrdem = "";
		String str = "Tipo Ordem: " + tipoLabel;
		str = str + "\n Quantidade: " + this.qtde.getText().toString();
		if (this.precoOrdem != null) {
			str = str + "\n Preço: " + this.precoOrdem;
			totalOrdem = getOrdemValue(this.preco.getText().toString(),
					"Total Ordem: ");
		}
		if (this.precoGanhoOrdem != null) {
			str = str + "\n Preço: " + this.precoGanhoOrdem;
			totalOrdem = getOrdemValue(this.tPrecoGanho.getText().toString(),
					"Total Ordem: ");
		}
		if (this.gatilhoGanhoOrdem != null) {
			str = str + "\n Gatilho: "
					+ this.tGatilhoGanho.getText().toString();
		}

		str = str + "\n\n" + totalOrdem;

		return str;
	}

	/**
	 * Total is price × quantity × contract_multiplier when the stock has one, otherwise price ×
	 * quantity × 10^(1 − formaCotacao). For example, price 10 and quantity 100 give 1000 with
	 * formaCotacao 1 and 10 with formaCotacao 3. The line is appended to totalOrdem, and the whole
	 * string is returned for the caller to assign back.
	 */
	private String getOrdemValue(String val, String type) {

		Double quantidade = Double.parseDouble(qtde.getText().toString());
		Double valor = Double
				.parseDouble(val);

		double total = 0;
		if (papel.contract_multiplier != null) {
			total = valor * quantidade * papel.contract_multiplier;
		} else {
			total = valor * quantidade
					* Math.pow(10, 1 - papel.formaCotacao);

		}

		if (!totalOrdem.equals("")) {
			totalOrdem = totalOrdem + "\n";
		}

		totalOrdem = totalOrdem + type + papel.tickSizeFormated(total);
		return totalOrdem;

	}

	/**
	 * Returns null when the text does not parse, after logging the error.
	 */
	private Double getValue(String stringValue) {
		Double value = null;
		try {
			value = Double.parseDouble(stringValue);
		} catch (Exception e) {
			ValeLog.e("getValue", e.getMessage());
		}
		return value;
	}

	private void getValidadeData() {
		showDialog(DATE_DIALOG_ID);
	}

	/**
	 * The reply is stored in editaResult, not returned; the wait dialog is opened from the
	 * background thread through runOnUiThread, and onPostExecute closes it on the main thread
	 * before showing the result.
	 */
	private class sendEditaTask extends AsyncTask<String, Void, String> {
		protected String doInBackground(String... urls) {
			editaRequest = new ConnectionAdapter();
			OrdemEdit.this.runOnUiThread(new Runnable() {
				public void run() {
					OrdemEdit.this.showDialog(EDITA_WAIT_DIALOG_ID);
				}

			});
			editaResult = editaRequest.sendGetWithCookies(urls[0]);
			return null;
		}

		protected void onPostExecute(String result) {
			removeDialog(EDITA_WAIT_DIALOG_ID);
			showResultDialog();
		}

	}

	/**
	 * Fetches the stock by the order's id_stock; the raw reply is kept in getStockResult.
	 */
	private class getStockData extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... urls) {
			getStockRequest = new ConnectionAdapter();
			getStockURL = "Products/stock/StockService.cfc?method=getStockById&id="
					+ selectedOrdem.id_stock;
			OrdemEdit.this.runOnUiThread(new Runnable() {

				public void run() {
					OrdemEdit.this.showDialog(GET_STOCK_WAIT_DIALOG_ID);
				}

			});
			getStockResult = getStockRequest.sendGetWithCookies(getStockURL);

			return null;
		}

		@SuppressWarnings("unchecked")
		protected void onPostExecute(String result) {

			// A null reply leaves papel null and the form unfilled, so sending is refused with
			// "Selecione o papel".
			removeDialog(GET_STOCK_WAIT_DIALOG_ID);
			if (getStockResult != null) {
				PapeisVO paper = new PapeisVO(getStockResult);
				setPapel(paper);
				// Segment 9999 hides the validity spinner, so selectedValidade stays at its
				// initial 0.
				if(papel.segmentoPapel != 9999){
					if (ValeMobiApplication.ID_CONTRATO == 7){					
						if (papel.segmentoPapel == 4){
							// segment 4 drops the dated-validity option from the list
							String[] vals = getResources().getStringArray(R.array.validade_array_itau);
							// The new array is one shorter, sized for exactly one entry matching
							// the dated label at index 1.
							String[] newValues = new String[vals.length -1];
							int k = 0;
							for(int i = 0; i < vals.length; i++){
								if(!vals[i].equalsIgnoreCase(vals[1])){
									newValues[k] = (String) vals[i];
									k++;
								}
							}
							adapterValidade = 
									new CustomArrayAdapter(OrdemEdit.this.getApplicationContext(), newValues);
						}
						else {
							adapterValidade = 
									new CustomArrayAdapter(OrdemEdit.this.getApplicationContext(), getResources().getStringArray(R.array.validade_array_itau));
						}
						adapterValidade.setDropDownViewResource(android.R.layout.simple_list_item_1);
					}
					else{
						adapterValidade = 
								new CustomArrayAdapter(OrdemEdit.this.getApplicationContext(), getResources().getStringArray(R.array.validade_array));
						adapterValidade.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					}
					wValidade.setAdapter(adapterValidade);
				}
				else{
					wValidade.setVisibility(View.GONE);
				}
				// Runs after the adapter is set because setaWValidade selects spinner positions.
				atualizaCampos();
			}
		}

	}

	/**
	 * Turns a spinner position into the time-in-force code. For other contracts: 0 → 0, 1 → 6 and
	 * opens the date picker, 2 → 1, 3 → 3, 4 → 4.
	 */
	private class spinnerSelectedListener implements AdapterView.OnItemSelectedListener {

		public void onItemSelected(AdapterView<?> parent, View v, int pos,
				long id) {

			if (ValeMobiApplication.ID_CONTRATO == 7){
				
				if (papel.segmentoPapel != 4){
					
					// For an order already at "6", the first call sets selectedValidade to 6 and
					// shows the stored expire date, so the pos 1 branch below sees 6 and does not
					// open the picker.
					if ("6".equalsIgnoreCase(selectedOrdem.time_in_force) && selectedValidade == 0 
							&& ignoreSelect){
						//pre carrega a data de validade da ordem
						selectedValidade = Integer.parseInt(selectedOrdem.time_in_force);
						CharSequence[] vals = getResources().getStringArray(R.array.validade_array_itau);
						vals[1] = vals[1] + " " + selectedOrdem.expire_date;
						
						((TextView) wValidade.getSelectedView()).setText(vals[1]);
						ignoreSelect = false;
					}
					
					if (pos == 0 && selectedValidade != 0) {
						selectedValidade = 0;
					} else if (pos == 1 && selectedValidade != 6) {
						selectedValidade = 6;
						getValidadeData();
					}
					else if (pos == 2) {
						if (selectedValidade == 0){
							wValidade.setSelection(0, false);
						}else if (selectedValidade == 6){
							wValidade.setSelection(1, false);
							CharSequence[] vals = getResources().getStringArray(R.array.validade_array_itau);
							vals[1] = vals[1] + " " + selectedOrdem.expire_date;
							
							((TextView) wValidade.getSelectedView()).setText(vals[1]);
						}
					}
				} else {
					// In segment 4 only the day option is allowed; position 1 is forced back to
					// position 0.
					if (pos == 0) { //DAY
						selectedValidade = 0;
					}else if (pos == 1) {
						selectedValidade = 0;
						wValidade.setSelection(0, false);
					}
				}
			}
			else{
				if (pos == 0) { //DAY
					selectedValidade = 0;
				}else if (pos == 1) { //GTD
					selectedValidade = 6;
					getValidadeData();
				}else if (pos == 2) { //GTC
					selectedValidade = 1;
				}else if (pos == 3) {
					selectedValidade = 3;
				}else if (pos == 4) {
					selectedValidade = 4;
				}
				
				selectedValidade = selectedValidade;
			}

		}

		public void onNothingSelected(AdapterView<?> arg0) {

		}
	}

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	private void atualizaCampos() {

		switch (tipo) {
		case 1:
			preco.setText("" + Double.parseDouble(selectedOrdem.price));
			break;

		case 2:
			tGatilhoGanho.setText("" + Double.parseDouble(selectedOrdem.stop_px));
			tPrecoGanho.setText("" + Double.parseDouble(selectedOrdem.price));
			break;

		}
		qtde.setText(selectedOrdem.order_qty.toString());

		setaWValidade();

	}

	@SuppressWarnings("deprecation")
	private void setaWValidade() {
		if(selectedOrdem.time_in_force != null){
			if (selectedOrdem.time_in_force.equals("0")) {
				wValidade.setSelection(0);
			} else if (selectedOrdem.time_in_force.equals("6")) {
				wValidade.setSelection(1);
			} else if (selectedOrdem.time_in_force.equals("1")) {
				wValidade.setSelection(2);
			} else if (selectedOrdem.time_in_force.equals("3")) {
				wValidade.setSelection(3);
			} else if (selectedOrdem.time_in_force.equals("4")) {
				wValidade.setSelection(4);
			}

			selecteItemAux = wValidade.getSelectedItemPosition();
		}

		wValidade.setOnItemSelectedListener(new spinnerSelectedListener());

	}

	private void showResultDialog() {

		// editaResult is expected to be a JSON object with SUCCESS, and on failure with ERRORID
		// and ERRORMESSAGE. A JSONException is logged and reported in a toast, and no dialog appears.
		if (editaResult == null) {
			Toast.makeText(getApplicationContext(),
					"Não foi possível confirmar a edição da ordem.", Toast.LENGTH_LONG).show();
			return;
		}
		ValeLog.e("retorno edit", editaResult);
		try {
			JSONObject retorno = new JSONObject(editaResult);

			boolean success = retorno.getBoolean("SUCCESS");

			// On success, OK closes this activity.
			if (success) {

				AlertDialog.Builder successBuilder = new AlertDialog.Builder(
						this);
				successBuilder.setTitle("Confirmação");
				successBuilder.setMessage("Operação executada com sucesso!");
				successBuilder.setPositiveButton("OK",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog, int id) {
								OrdemEdit.this.finish();

							}
						});
				successBuilder.setIcon(R.drawable.icon);

				AlertDialog successdialog = successBuilder.create();
				successdialog.show();
			} else {
				int erroId = 0;
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				try{
					erroId = retorno.optInt("ERRORID", 0);
				}
				catch(Exception e){
				}

				// Errors -88 and -89 carry ERRORMESSAGE as an object whose alert, profile and term
				// texts are joined into the message; other errors carry it as plain text.
				if(erroId == -88 || erroId == -89){
					builder.setTitle("Fiqeu Atento");
					JSONObject erroJson = retorno.getJSONObject("ERRORMESSAGE");

					builder.setMessage(erroJson.getString("mensagemAlerta") +
							"\n\n\u2022 " + erroJson.getString("textoExibicaoPerfilCliente") + ": " + erroJson.getString("perfilCliente") +
							"\n\u2022 " + erroJson.getString("textoExibicaoPerfilCarteira") + ": " + erroJson.getString("perfilCarteiraDepois") +
							"\n\n" + erroJson.getString("mensagemTermo"));

				}else{
					builder.setTitle("Atenção!");
					builder.setMessage(retorno.getString("ERRORMESSAGE"));
				}

				// -98 and -99 offer a resend with the volume or the variation check turned off;
				// "Não" sets both flags back to "true".
				if (retorno.getInt("ERRORID") == -98) {
					builder.setPositiveButton("Sim",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									flag_valida_volume = "false";
									setEditaUrl();
									new sendEditaTask().execute(editaURL);
								}
							});

					builder.setNegativeButton("Não",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									flag_valida_volume = "true";
									flag_valida_variacao = "true";

								}
							});
				} else if (retorno.getInt("ERRORID") == -99) {
					builder.setPositiveButton("Sim",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									flag_valida_variacao = "false";
									setEditaUrl();
									new sendEditaTask().execute(editaURL);
								}
							});

					builder.setNegativeButton("Não",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									flag_valida_volume = "true";
									flag_valida_variacao = "true";

								}
							});
				} 
				else if (erroId == -88){						
					builder.setPositiveButton("Enviar Ordem",
							new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int id) {
							assinarTCQ = "true";		
							assinarTCD = "false";
							
							setEditaUrl();
							new sendEditaTask().execute(editaURL);
						}
					});
					
					builder.setNegativeButton("Cancelar",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									assinarTCQ = "false";		
									assinarTCD = "false";		
								}
							});
				}
				else if (erroId == -89){
					
					builder.setPositiveButton("Enviar Ordem",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									assinarTCQ = "false";		
									assinarTCD = "true";		
									
									setEditaUrl();
									new sendEditaTask().execute(editaURL);
								}
							});
					
					builder.setNegativeButton("Cancelar",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {
									assinarTCQ = "false";		
									assinarTCD = "false";
								}
							});
				}
				else {
					builder.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {

								public void onClick(DialogInterface dialog,
										int id) {

								}
							});
				}

				builder.setIcon(R.drawable.icon);
				AlertDialog dialog = builder.create();
				dialog.show();
			}

		} catch (JSONException e) {
			ValeLog.e("sendVendaTask", e.getMessage());
			Toast.makeText(getApplicationContext(),
					"Não foi possível confirmar a edição da ordem.", Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Closed spinner text is white; drop-down rows are built with the base getView, so they use
	 * the constructor's simple_list_item_1 layout, and get black text only for contract 8.
	 */
	private class CustomArrayAdapter<T> extends ArrayAdapter<T> {

		public CustomArrayAdapter(Context context, T[] ts) {
			super(context, android.R.layout.simple_list_item_1, ts);
		}

		@SuppressLint("NewApi")
		@Override
		public View getDropDownView(int position, View convertView,
				ViewGroup parent) {

			View view =  super.getView(position, convertView, parent);
			TextView tv = (TextView) view.findViewById(android.R.id.text1);

			if (ValeMobiApplication.ID_CONTRATO == 8){
				tv.setTextColor(Color.BLACK);
			}
			return view;
		}

		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {

			View view = super.getView(pos, convertView, parent);
			TextView tv = (TextView) view.findViewById(android.R.id.text1);
			tv.setTextColor(Color.WHITE);

			return view;
		}
	}

	/**
	 * Drops any earlier subscription before replacing papel. A stock in segment 9999 subscribes to
	 * contract_multiplier, any other to formaCotacao; the returned table is kept for its tableKey
	 * in onStop.
	 */
	public void setPapel(PapeisVO papel) {

		if (stockTable != null) {
			ddsConnector.removeReciver(this);
			ddsConnector.disconnect(stockTable.tableKey, this);
		}
		this.papel = papel;
		String[] fields;
		if (this.papel.segmentoPapel == 9999)
			fields = new String[] { "contract_multiplier" };
		else
			fields = new String[] { "formaCotacao" };
		String[] subsItems = new String[] { this.papel.getDDSItemName() };
		ddsConnector.addReciver(this);
		stockTable = ddsConnector.addSubscription(subsItems, fields);

	}

	public String[] getSubscribedItems() {
		return new String[] { this.papel.getDDSItemName() };
	}

	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public void onStop() {
		if (ddsConnector != null && stockTable != null)
			ddsConnector.disconnect(stockTable.tableKey, this);
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (ddsConnector != null && stockTable != null)
			ddsConnector.removeReciver(this);
		super.onDestroy();
	}

	/**
	 * Updates papel in place, so later validations and totals use the streamed values.
	 */
	public void updateLightstreamerItem(int pos, String itemName,
			ItemUpdate update) {
		papel.updateFromDDS(update);
	}

	@Override
	public void resume() {
		if (ordensControl != null) {
			ordensControl.addReciver(this);
			selectedOrdem = ordensControl.getSelectedOrdem();
		}
	}

	@Override
	public void pause() {
		if (ordensControl != null) {
			ordensControl.removeReciver(this);
		}
	}

	/**
	 * An error shows a blocking alert that closes the screen on OK; cancel closes it at once;
	 * success removes the token view from its parent.
	 */
	public void ITokenItauResult(ITokenItau iToken, int result) {
		if (result == ITokenItau.ITOKEN_ERROR) {
			AlertDialog.Builder ad = new AlertDialog.Builder(this);

			ad.setTitle("Atenção")
			.setIcon(R.drawable.icon)
			.setCancelable(false)
			.setMessage("Falha ao validar o iToken, tente novamente em breve.")
			.setPositiveButton("OK", new DialogInterface.OnClickListener(){
				public void onClick(DialogInterface dialog, int which){
					dialog.dismiss();
					finish();
				}
			});

			ad.create().show();
		} else if (result == ITokenItau.ITOKEN_CANCEL) {
			finish();
		} else if (result == ITokenItau.ITOKEN_OK) {
			ViewGroup parent = (ViewGroup) iToken.getParent();
			parent.removeView(iToken);
		}
	}

	@Override
	public void setOrdem(OrdemVO ordem) {

	}

	@Override
	public void setOrdemList(ArrayList<OrdemVO> ordens) {

	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void connectionClosedDueLogout() {

	}

	@Override
	public PapeisVO getPapel() {
		return null;
	}

	@Override
	public OrdemVO getOrdem() {
		return null;
	}

}
