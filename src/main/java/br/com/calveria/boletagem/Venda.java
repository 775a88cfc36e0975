/*
 * Builds and submits a stock order ticket on Android. The intent extras pick the order kind (tipo)
 * and the side, and init inflates the matching layout. setPapel installs the quoted instrument and
 * fills the investor, account and validity spinners on the UI thread. Each quote update posts
 * MessageRunnable, which refreshes last, bid and ask, flashes the last price, and fills the form
 * once per new instrument. Tapping enviar runs validaEnvio, which fills the order fields;
 * enviaVenda then builds vendaURL and shows the confirmation, whose yes button runs sendVendaTask.
 * showResultDialog reads the JSON reply and can resend with a volume or variation check turned
 * off.
 */
package br.com.calveria.boletagem;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.util.Conta;
import br.com.calveria.util.Investidor;
import br.com.calveria.util.Investidores;
import br.com.calveria.util.NumberFormatCorrect;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;


public class Venda extends ValemobiActivity  implements PapelDDS {

	/**
	 * Order kind from the "tipo" extra, default 1. It picks the layout in init, the checks and
	 * OrdType in validaEnvio, and the prefill in atualizaCampos. The shown labels are 1 "Limitada"
	 * (OrdType "2"), 2 "Start/Stop" ("4"), 3 "Stop Duplo" ("D") and 4 "Mercado Limitada" ("K").
	 */
	private int tipo;
	/**
	 * Sent unchanged as the side parameter. When the ticket was opened from an instrument, 1
	 * prefills from the venda_* quote fields and any other value prefills from the compra_*
	 * fields.
	 */
	private int side;
	private Investidores investors;

	private String orderType;
	private LinearLayout boletaPreench;
	//flag que indica se esta boleta foi aberta a partir de um papel ou nao
	private boolean previusSelectedPapel;
	
	private EditText qtde;
	private Spinner wConta,wInvestidor, wValidade;
	
	
	/**
	 * Time-in-force code sent as TimeInForce and set by spinnerSelectedListener. The value 6 means
	 * a picked date, and validaValidade then requires validadeValue.
	 */
	private int selectedValidade;

	private Investidor selectedInvestor;
	private Conta selectedConta;
	/**
	 * Quantity text, set only when validaQted accepts the field.
	 */
	private String selectedQted;
	
	private EditText preco;
	private EditText tGatilhoGanho, tPrecoGanho;
	private EditText tGatilhoPerda, tPrecoPerda;

	/**
	 * The price strings stay null until validaEnvio formats them for the matching tipo.
	 * setVendaUrl and getConfirmaMessage add a parameter or line only for the ones that are
	 * non-null.
	 */
	private String precoOrdem,tipoLabel;
	private String precoGanhoOrdem, gatilhoGanhoOrdem;
	private String precoGanhoDuploOrdem, gatilhoGanhoDuploOrdem;
	private String precoPerdaDuploOrdem, gatilhoPerdaDuploOrdem;
	
	/**
	 * Summary lines built by getOrdemValue; getConfirmaMessage clears it before each build.
	 */
	private String totalOrdem = "";
	
	private View.OnClickListener clickListener;

	private AdapterView.OnItemSelectedListener contaClikedListener;
	private AdapterView.OnItemSelectedListener investorClikedListener;
	private View.OnFocusChangeListener priceFocusChange;
	private Button enviar;
	private PapeisVO papel;
	/**
	 * The instrument the form fields were last filled for. MessageRunnable compares its code with
	 * papel's, so atualizaCampos runs once per instrument change and not on every quote.
	 */
	private PapeisVO lastPapel = new PapeisVO();
	private AlertDialog confirmaVenda;
	private ConnectionAdapter vendaRequest;
	private String vendaResult;
	private String vendaErrorMessage;
	private String vendaURL;
	
	/**
	 * Sent with every order. showResultDialog sets one of them to "false" when the user agrees to
	 * resend after error -98 or -99. Only a "Não" answer sets them back to "true", so after a
	 * "Sim" the flag stays "false" for later sends from this screen.
	 */
	private String flag_valida_variacao = "true";
	private String flag_valida_volume = "true";
	
	private TextView ultimo,compra,venda;
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;
	static final int VENDA_WAIT_DIALOG_ID = 1;
	private Handler mHandler;
	/**
	 * Hold the current date until onDateSet overwrites them. From then on mMonth is 1-based, while
	 * the value read from Calendar in resumeBg is 0-based.
	 */
	private Integer mYear;
	private Integer mMonth;
	private Integer mDay;
	/**
	 * Expiry as yyyyMMdd for the ExpireDate parameter. It is null whenever no acceptable date is
	 * chosen.
	 */
	public String validadeValue;
	public Date validadeDate;
	public String validadeLabel;
	private ArrayAdapter<CharSequence> adapterValidade;
	private DatePickerDialog.OnDateSetListener mDateSetListener;
	
	
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);	
		
		// Defaults apply when the extras are absent: a limit ticket, side 1, and a ticket not
		// opened from an instrument.
		tipo = getIntent().getIntExtra("tipo", 1);
		side = getIntent().getIntExtra("side", 1);
		previusSelectedPapel = getIntent().getBooleanExtra("papel", false);
		
		resumeBg();
		
	}
	/**
	 * Builds every listener and both confirmation dialogs before calling init. init attaches
	 * priceFocusChange and clickListener to views, so it must run last or it would register nulls.
	 */
	public void resumeBg() {
		//Manter tela ligada durante negociacao
		getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		Calendar c = Calendar.getInstance();
		
		
		contaClikedListener = new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Position 0 is the "Selecione uma conta" placeholder, so position p maps to list
				// index p-1. The choice between bmfAccounts (segment 9999) and bovespaAccounts
				// must match the list setContasList put in the spinner.
				if(position != 0){
					
					if(papel.segmentoPapel != 9999){
						selectedConta = selectedInvestor.bovespaAccounts.get(position-1);
					}
					else{ 
						selectedConta = selectedInvestor.bmfAccounts.get(position-1);
					}
				}else{
					selectedConta = null; 
				}
				
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		};
		
		investorClikedListener = new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Cleared first so that an account of a previously chosen investor is never kept
				// after the investor changes.
				selectedConta = null;
				if(position != 0){ //item 0 e: selecione um investidor
					selectedInvestor = investors.investorList.get(position-1);
					// With one account this selects it directly; otherwise it fills and shows the
					// account spinner.
					setContasList(); 
				}else{
					selectedInvestor = null;
				}
			}
			public void onNothingSelected(AdapterView<?> arg0) {}
		};
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// Built once; enviaVenda sets a fresh message before each show.
		builder.setTitle("Confirmação")
				.setIcon(R.drawable.icon)
			   .setCancelable(false)
			   .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   // vendaURL is read when "Sim" is pressed. enviaVenda has just rebuilt it
					   // with setVendaUrl.
					   new sendVendaTask().execute(new String[]{
        					vendaURL
        			    });
				   }
			   })
			   .setNegativeButton("Não", new DialogInterface.OnClickListener() {
				   public void onClick(DialogInterface dialog, int id) {
					   dialog.cancel();
				   }
			   });
		
		confirmaVenda = builder.create();
		priceFocusChange = new View.OnFocusChangeListener() {
			
			// Runs on both focus gain and loss and rewrites the field in the instrument's tick
			// format. Any exception, for instance unparsable text or no instrument yet, becomes a
			// toast and leaves the text unchanged.
			public void onFocusChange(View v, boolean hasFocus) {
					EditText text = (EditText) v;
					try {
						text.setText(papel.tickSizeFormated(text.getText().toString()));
					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), e.getMessage(), Toast.LENGTH_SHORT).show();
					}
				
			}
		};
		
		investors = new Investidores(this.getApplicationContext());
		
		
		//get the current date
		mYear = c.get(Calendar.YEAR);
		// Calendar.MONTH is zero-based; the date picker takes it in that form.
		mMonth = c.get(Calendar.MONTH);
		mDay = c.get(Calendar.DAY_OF_MONTH);
		
		mDateSetListener = new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
				mYear = year;
				// Converted to 1-based for the label and yyyyMMdd. The Date built below keeps the
				// 0-based monthOfYear and subtracts 1900 from the year, as the deprecated
				// constructor expects.
				mMonth = (monthOfYear + 1);
				mDay = dayOfMonth;
				String[] array =  getResources().getStringArray(R.array.validade_array);
				// The label appends the unpadded day/month/year to the second validity item, e.g.
				// day 5 of the third month shows "5/3/" followed by the year.
				array[1] = array[1] + " " + String.valueOf(mDay) + "/" + String.valueOf(mMonth) + "/" + String.valueOf(mYear);
				validadeLabel = array[1];
				((TextView) wValidade.getSelectedView()).setText(array[1]);
				// Padding makes the value fixed width: month 3 and day 5 become "03" and "05".
				String month = mMonth < 10 ? "0"+String.valueOf(mMonth): mMonth.toString();
				String day = mDay < 10 ? "0"+String.valueOf(mDay): mDay.toString();
				
				// formata a data como yyyyMMdd
				validadeValue = mYear.toString() + month + day;
				Date d = new Date(year -1900, monthOfYear, dayOfMonth);
				validadeDate = d;
				
				// Today is moved to 23:59:59, so any date on the current day or earlier fails the
				// after() test. Only tomorrow or later is accepted.
				Date today = new Date();
				today.setHours(23);
				today.setMinutes(59);
				today.setSeconds(59);
				
				if(!d.after(today)){
					Toast.makeText(getApplicationContext(), "Validade tem que ser maior que hoje", Toast.LENGTH_LONG).show();
					// A null value makes validaValidade block sending while validity 6 is
					// selected.
					validadeValue = null;
				}else{
					// The limit is counted from today 23:59:59 plus 30 days, so a date 30 days
					// ahead passes and one 31 days ahead fails. Both checks show a toast and
					// clear validadeValue.
					if(ValeMobiApplication.ID_CONTRATO == 7){
						Calendar cal = Calendar.getInstance();
						
						cal.setTime(today);
						cal.add(Calendar.DATE, 30);
						Date futureDate = cal.getTime();
						
						ValeLog.i("Data Futura: ",futureDate.toString());
						
						
						if(d.after(futureDate)){
							Toast.makeText(getApplicationContext(), "Validade não pode ultrapassar 30 dias", Toast.LENGTH_LONG).show();
							validadeValue = null;
						}
					}
				}			
		    }
        };
				
		mHandler = new Handler();
		// validaEnvio both checks the form and fills orderType, tipoLabel and the price strings
		// that enviaVenda reads. On failure it shows the accumulated messages instead.
		clickListener = new View.OnClickListener() {

			public void onClick(View arg0) {
				if (validaEnvio()) {
					enviaVenda();
				}else{
					if(vendaErrorMessage != null && vendaErrorMessage.length() > 0 ){
						Toast.makeText(getApplicationContext(), vendaErrorMessage, Toast.LENGTH_LONG).show();
					}
				}

			}
		};
		init();
	}

	/**
	 * Each layout holds a different set of fields. Fields absent from the chosen layout stay null,
	 * so only code branches for the same tipo touch them. The market layout (4) has no price
	 * field.
	 */
	private void init() {
		ValeLog.i("Validade", "Boleta compra e venda.");
		switch (tipo) {
		case 1:
			setContentView(R.layout.limitada);
			preco = (EditText) findViewById(R.id.preco);
			preco.setOnFocusChangeListener(priceFocusChange);
			break;
		case 4:
			setContentView(R.layout.mercado);
			break;
		case 3:
			setContentView(R.layout.start_stop_duplo);
			tGatilhoGanho = (EditText) findViewById(R.id.tGatilhoGanho);
			tPrecoGanho  = (EditText) findViewById(R.id.tPrecoGanho);
			tGatilhoPerda = (EditText) findViewById(R.id.tGatilhoPerda);
			tPrecoPerda  = (EditText) findViewById(R.id.tPrecoPerda);
			
			tGatilhoGanho.setOnFocusChangeListener(priceFocusChange);
			tPrecoGanho.setOnFocusChangeListener(priceFocusChange);
			tGatilhoPerda.setOnFocusChangeListener(priceFocusChange);
			tPrecoPerda.setOnFocusChangeListener(priceFocusChange);
			break;
		case 2:
			setContentView(R.layout.start_stop);
			
			tGatilhoGanho = (EditText) findViewById(R.id.tGatilhoGanho);
			tPrecoGanho  = (EditText) findViewById(R.id.tPrecoGanho);
			
			tGatilhoGanho.setOnFocusChangeListener(priceFocusChange);
			tPrecoGanho.setOnFocusChangeListener(priceFocusChange);
			break;
		}
		
		boletaPreench = (LinearLayout) findViewById(R.id.boletaPreench);
		// Hidden until atualizaCampos shows it on the first quote for an instrument.
		boletaPreench.setVisibility(View.GONE);
		
		
		wValidade = (Spinner) findViewById(R.id.validade);
		wValidade.setOnItemSelectedListener(new spinnerSelectedListener());
		
		qtde = (EditText) findViewById(R.id.qtde);

		wConta = (Spinner) findViewById(R.id.conta);
		// Both selector spinners stay hidden unless setInvestidorList or setContasList find more
		// than one choice.
		wConta.setVisibility(View.GONE);
		wConta.setOnItemSelectedListener(contaClikedListener);
		
		wInvestidor = (Spinner) findViewById(R.id.investidor);
		wInvestidor.setOnItemSelectedListener(investorClikedListener);
		wInvestidor.setVisibility(View.GONE);
		
		ultimo = (TextView) findViewById(R.id.ultimo);
		compra = (TextView) findViewById(R.id.compra);
		venda = (TextView) findViewById(R.id.venda);
		
		enviar = (Button) findViewById(R.id.enviar);
		enviar.setOnClickListener(clickListener);
	}

	/*
	* Cria o seletor de data da validade e o aviso de envio da boleta
	* @see android.app.Activity#onCreateDialog(int)
	*/
	@Override
	protected Dialog onCreateDialog(int id) {
		switch (id) {
		case DATE_DIALOG_ID:
			// Opens on the day after today. Cancel resets the validity spinner to position 0, and
			// spinnerSelectedListener then sets selectedValidade back to 0.
			DatePickerDialog dpd = new DatePickerDialog(this, mDateSetListener,  mYear, mMonth, mDay + 1);
			dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
			 	          public void onClick(DialogInterface dialog, int which) {
			 	            if (which == DialogInterface.BUTTON_NEGATIVE) {
			 	            	wValidade.setSelection(0);
			 	            }
			 	          }
			 	        });
			return dpd;

		// Shown from sendVendaTask and dropped with removeDialog in onPostExecute, so a new one is
		// built for each send.
		case VENDA_WAIT_DIALOG_ID:
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("Enviando boleta...");
			return dialog;
			
		default:
			return super.onCreateDialog(id);
		}
	}
	
	private int getResourceForSpinner() {
		
		// Contract 8 uses a custom item layout; all other contracts use the platform list item.
		if (ValeMobiApplication.ID_CONTRATO == 8) {
			return (R.layout.spinner_item_boleta_text);	
		}
		return (android.R.layout.simple_list_item_1);	
	}
	
	/**
	 * A single investor is selected directly and the spinner stays hidden. Otherwise the
	 * placeholder at position 0 lines up with investorClikedListener's position-1 lookup. An empty
	 * list shows only the placeholder.
	 */
	private void setInvestidorList(){
		if(investors.investorList.size() == 1){
			selectedInvestor = investors.investorList.get(0);
		}else{
			List<String> spinnerArray = new ArrayList<String>();
			spinnerArray.add("Selecione um Investidor");
			for(int x = 0;x< investors.investorList.size() ;x++){
				spinnerArray.add(investors.investorList.get(x).nmInvestor);
			}
			ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getApplicationContext(), getResourceForSpinner(), spinnerArray);
			spinnerArrayAdapter.setDropDownViewResource(getResourceForSpinnerDropDown());
			wInvestidor.setAdapter(spinnerArrayAdapter);
			wInvestidor.setVisibility(View.VISIBLE);
		}
	}
	
	private void setContasList(){
		// Needs both the instrument, for its segment, and an investor. It is called from
		// SetSpinerAdapter and again whenever an investor is picked.
		if(papel != null && selectedInvestor != null){ //importante o selectedInvestor nao ser null
			if(papel.segmentoPapel != 9999){
				
				if(selectedInvestor.bovespaAccounts.size() == 1){
					selectedConta = selectedInvestor.bovespaAccounts.get(0);
				}else{
					List<String> spinnerArray = new ArrayList<String>();
					spinnerArray.add("Selecione uma conta");
					for(int x = 0;x< selectedInvestor.bovespaAccounts.size() ;x++){
						spinnerArray.add(String.valueOf(selectedInvestor.bovespaAccounts.get(x).accountNumber));
					}
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getApplicationContext(), getResourceForSpinner(), spinnerArray);
					spinnerArrayAdapter.setDropDownViewResource(getResourceForSpinnerDropDown());
					wConta.setAdapter(spinnerArrayAdapter);
					wConta.setVisibility(View.VISIBLE);
				}
			}else{
				if(selectedInvestor.bmfAccounts.size() == 1){
					selectedConta = selectedInvestor.bmfAccounts.get(0);
				}else{
					List<String> spinnerArray = new ArrayList<String>();
					spinnerArray.add("Selecione uma conta");
					for(int x = 0;x< selectedInvestor.bmfAccounts.size() ;x++){
						spinnerArray.add(String.valueOf(selectedInvestor.bmfAccounts.get(x).accountNumber));
					}
					ArrayAdapter<String> spinnerArrayAdapter = new ArrayAdapter<String>(this.getApplicationContext(), getResourceForSpinner(), spinnerArray);
					spinnerArrayAdapter.setDropDownViewResource(getResourceForSpinnerDropDown());
					wConta.setAdapter(spinnerArrayAdapter);
					wConta.setVisibility(View.VISIBLE);
				}
			}
		}
	}
	
	/**
	 * Collects messages in vendaErrorMessage. isValid is threaded through every check so each one
	 * still runs and adds its message. For example, quantity 150 with lot 100 and an empty price
	 * reports both problems. It returns early only when tickSizeFormated rejects a price.
	 */
	private boolean validaEnvio() {
		vendaErrorMessage = "";
		boolean isValid = false;
		if (papel != null) {
			isValid = true;
			
			// validaValidade replaces the message instead of appending to it. That works only
			// because it runs first, while the message is still empty.
			isValid = validaValidade(isValid);
			
			if(selectedConta == null) {
				isValid = false;
				vendaErrorMessage = vendaErrorMessage + "\n Selecione uma conta \n";
			}
			
			if(selectedInvestor == null) {
				isValid = false;
				vendaErrorMessage = vendaErrorMessage + "\n Selecione um Investidor \n";
			}
			switch (tipo) {
			case 1:
				isValid = validaQted(isValid);
				isValid = validaPreco(isValid, preco, "Preço");
				if (isValid) {
					tipoLabel = "Limitada";
					// The OrdType code sent to the gateway for this order kind.
					orderType = "2";
					
					try {
						precoOrdem = papel.tickSizeFormated(preco.getText().toString());
					   
					} catch (ParseException e) {
						vendaErrorMessage = vendaErrorMessage + "\n" + e.getMessage() + "\n";
						return false;
					}
				}
				break;
			case 4:
				isValid = validaQted(isValid);
				if (isValid) {
					tipoLabel = "Mercado Limitada";
					orderType = "K";
				}
				break;
			case 2:
				isValid = validaQted(isValid);
				isValid = validaPreco(isValid, tPrecoGanho, "Preço Ganho");
				isValid = validaPreco(isValid, tGatilhoGanho, "Gatilho Ganho");
				if (isValid) {
					tipoLabel = "Start/Stop";
					orderType = "4";
					
					try {
						precoGanhoOrdem = papel.tickSizeFormated(tPrecoGanho.getText().toString());
						gatilhoGanhoOrdem = papel.tickSizeFormated(tGatilhoGanho.getText().toString());
					} catch (ParseException e) {
						vendaErrorMessage = vendaErrorMessage + "\n" + e.getMessage() + "\n";
						return false;
					}
				}
				break;
			case 3:
				isValid = validaQted(isValid);
				isValid = validaPreco(isValid, tPrecoGanho, "Preço Ganho");
				isValid = validaPreco(isValid, tGatilhoGanho, "Gatilho Ganho");
				isValid = validaPreco(isValid, tPrecoPerda, "Preço Perda");
				isValid = validaPreco(isValid, tGatilhoPerda, "Gatilho Perda");
				if (isValid) {
					tipoLabel = "Stop Duplo";
					orderType = "D";
					
					try {
						precoGanhoDuploOrdem = papel.tickSizeFormated(tPrecoGanho.getText().toString());
						gatilhoGanhoDuploOrdem = papel.tickSizeFormated(tGatilhoGanho.getText().toString());
						precoPerdaDuploOrdem = papel.tickSizeFormated(tPrecoPerda.getText().toString());
						gatilhoPerdaDuploOrdem = papel.tickSizeFormated(tGatilhoPerda.getText().toString());
					} catch (ParseException e) {
						vendaErrorMessage = vendaErrorMessage + "\n" + e.getMessage() + "\n";
						return false;
					}
				}
				break;
			}
			
		} else
			vendaErrorMessage = "Selecione o papel";
		return isValid;
	}
	
	/**
	 * Only validity 6 (picked date) is checked, and it fails when onDateSet rejected the date or
	 * none was picked.
	 */
	private boolean validaValidade(boolean isValid)
	{
		if( selectedValidade == 6)
		{
			if(validadeValue == null)
			{
				isValid = false;
				
				vendaErrorMessage = "Validade da ordem inválida, selecione outra validade";
			}
		}
		return isValid;
	}
	
	/**
	 * Empty or non-numeric text, or a lotePadrao of zero, throws and takes the catch path, which
	 * reports the same multiple-of message. Zero and negative values get that message too: with
	 * lotePadrao 100, 250, 0 and -100 are all rejected.
	 */
	private boolean validaQted(boolean isValid) {
		boolean isValidQted = false;
		try {
			Integer i = Integer.parseInt(qtde.getText().toString());
			// Example with lotePadrao 100: 300 passes and stores "300", while 250 gives a
			// remainder of 50 and fails.
			if (i <= 0 || i % papel.lotePadrao.intValue() != 0) {
				if (!vendaErrorMessage.equals("")) {
					vendaErrorMessage = vendaErrorMessage + "\n";
				}
				vendaErrorMessage = vendaErrorMessage	+ "Quantidade tem que ser multiplo de: " + papel.lotePadrao;
				isValidQted = false;
				return isValidQted && isValid;
			}
			isValidQted = true;
			selectedQted = i.toString();
		} catch (Exception e) {
			if (!vendaErrorMessage.equals("")) {
				vendaErrorMessage = vendaErrorMessage + "\n";
			}
			vendaErrorMessage = vendaErrorMessage + "Quantidade tem que ser multiplo de: " + papel.lotePadrao;
		}
		return isValidQted && isValid;
	}

	/**
	 * Checks only that the field is non-empty. Number format and tick size are checked afterwards
	 * by tickSizeFormated in validaEnvio.
	 */
	private boolean validaPreco(boolean isValid, EditText x, String tag) {
		NumberFormat numberFormat = DecimalFormat.getInstance();
		DecimalFormatSymbols sym = ((DecimalFormat) numberFormat).getDecimalFormatSymbols();
		char comma = sym.getDecimalSeparator();
		boolean isValidPreco = true;
		if (x.getText().toString().length() == 0) {
			if (!vendaErrorMessage.equals("")) {
				vendaErrorMessage = vendaErrorMessage + "\n";
			}
			vendaErrorMessage = vendaErrorMessage + tag
					+ " é de preenchimento obrigatório!";
			isValidPreco = false;
			return isValidPreco && isValid;
		} 
		return isValidPreco && isValid;
	}
	
	/**
	 * Builds a query string on a relative path, and only non-null fields become parameters.
	 * precoOrdem (limit) and precoGanhoOrdem (start/stop) both map to Price, and gatilhoGanhoOrdem
	 * maps to StopPx. Each value is parsed back to a Double by getValue before it is appended.
	 */
	private void setVendaUrl() {
		vendaURL =	"Products/orsGateway/orsGatewayService.cfc";
		vendaURL += "?method=SetNewOrderSingle2";
		vendaURL += "&_idInvestor=" + selectedInvestor.idInvestor;
		vendaURL += "&_conta=" + selectedConta.accountNumber;
		vendaURL += "&id_broker=" + selectedConta.idBroker;
		vendaURL +=	"&idStock=" + papel.codigoPapelServidor;
		vendaURL +=	"&OrdType=" + orderType;
		vendaURL +=	"&side=" + side;
		vendaURL +=	"&OrderQty=" + selectedQted;
		
		if(precoOrdem != null) {
			vendaURL += "&Price=" + getValue(precoOrdem);
		}
		if(precoGanhoOrdem != null) {
			vendaURL += "&Price=" + getValue(precoGanhoOrdem);
		}
		if(gatilhoGanhoOrdem != null) {
			vendaURL += "&StopPx=" + getValue(gatilhoGanhoOrdem);
		}
		
		// TimeInForce is always sent; ExpireDate only when a date passed the onDateSet checks.
		vendaURL += "&TimeInForce=" + selectedValidade;
		if(validadeValue != null)
		{
			vendaURL += "&ExpireDate=" + validadeValue;
		}
		
		if(precoGanhoDuploOrdem != null) {
			vendaURL += "&GainOrderPrice=" + getValue(precoGanhoDuploOrdem);
		}
		if(gatilhoGanhoDuploOrdem != null) {
			vendaURL += "&GainTriggerPrice=" + getValue(gatilhoGanhoDuploOrdem);
		}
		if(precoPerdaDuploOrdem != null) {
			vendaURL += "&LossOrderPrice=" + getValue(precoPerdaDuploOrdem);
		}
		if(gatilhoPerdaDuploOrdem != null) {
			vendaURL += "&LossTriggerPrice=" + getValue(gatilhoPerdaDuploOrdem);
		}
		// These reflect any "Sim" answer given in showResultDialog.
		vendaURL +=	"&flag_valida_variacao=" + flag_valida_variacao;
		vendaURL +=	"&flag_valida_volume=" + flag_valida_volume;
		
	}
	
	/**
	 * The URL is built before the dialog is shown, so the "Sim" button sends exactly what the
	 * confirmation describes.
	 */
	private void enviaVenda() {
		setVendaUrl();
		confirmaVenda.setMessage(getConfirmaMessage());
		confirmaVenda.show();
	}
	
	private CharSequence getConfirmaMessage() {
		// Cleared because getOrdemValue appends to it once for each price present.
		totalOrdem = "";
		String confirmaMessage = "Conta: " + selectedConta.accountNumber;
		
		confirmaMessage += "\n\n Tipo Ordem: " + tipoLabel;
		confirmaMessage += "\n Quantidade: " + selectedQted;
		if(precoOrdem != null) {
			confirmaMessage += "\n Preço: " + precoOrdem;
			getOrdemValue(precoOrdem, "Total Ordem: ");
		}
		if(precoGanhoOrdem != null) {
			confirmaMessage += "\n Preço: " + precoGanhoOrdem;
			getOrdemValue(precoGanhoOrdem, "Total Ordem: ");
		}
		if(gatilhoGanhoOrdem != null) {
			confirmaMessage += "\n Gatilho: " + gatilhoGanhoOrdem;
		}
		
		if(precoGanhoDuploOrdem != null) {
			confirmaMessage += "\n Preço Ganho: " + precoGanhoDuploOrdem;
			getOrdemValue(precoGanhoDuploOrdem, "Total Ganho: ");
		}
		if(gatilhoGanhoDuploOrdem != null) {
			confirmaMessage += "\n Gatilho Ganho: " + gatilhoGanhoDuploOrdem;
		}
		if(precoPerdaDuploOrdem != null) {
			confirmaMessage += "\n Preço Perda: " + precoPerdaDuploOrdem;
			getOrdemValue(precoPerdaDuploOrdem, "Total Perda: ");
		}
		if(gatilhoPerdaDuploOrdem != null) {
			confirmaMessage += "\n Gatilho Perda: " + gatilhoPerdaDuploOrdem;
		}
		confirmaMessage += "\n\n" + totalOrdem;
		return confirmaMessage;
	}
	
	/**
	 * Appends "label + total" to totalOrdem; callers ignore the return value. It re-reads the
	 * quantity field rather than selectedQted. Example: price 10.5 and quantity 300 with no
	 * contract_multiplier: formaCotacao 1 gives a factor of 10^0 and a total of 3150, while
	 * formaCotacao 3 gives 10^-2 and 31.5.
	 */
	private String getOrdemValue(String preco, String label) {
		double qtde2 = 0.0, preco2 = 0.0;
		
		Double result;
		qtde2 = Double.parseDouble(qtde.getText().toString());
		preco2 = getValue(preco);
		
		if (papel.contract_multiplier != null) {
			result = preco2 * qtde2 * papel.contract_multiplier;
		}else{
			result = preco2 * qtde2 * (Math.pow(10.0,(1-papel.formaCotacao)));
		}
		
		if (!totalOrdem.equals("")) {
			totalOrdem = totalOrdem + "\n";
		}
		totalOrdem = totalOrdem + label + papel.tickSizeFormated(result);
		return totalOrdem;
	}
	
	



	/**
	 * A parse failure only logs a warning and returns null.
	 */
	private Double getValue(String str) {
		Double value = null;
		try {
			value = new NumberFormatCorrect().parse(str).doubleValue();

		} catch (ParseException e) {
			ValeLog.w("getValue", e.getMessage());
		}
		return value;
	}
	
	/**
	 * showDialog routes to onCreateDialog with DATE_DIALOG_ID.
	 */
	private void getValidadeData() {

		showDialog(DATE_DIALOG_ID);
		
	}

	/**
	 * Acts only for the first instrument or one with a different code; a repeat of the same code
	 * is ignored. Segment 9999 gets validade_array and other segments get validade_array_itau. The
	 * old instrument goes to lastPapel, so the next quote sees a code change and refills the form.
	 * The view work is posted to the UI thread.
	 */
	public void setPapel(PapeisVO papel) {
		if (papel != null) {
			if (this.papel == null ) {
				if(papel.segmentoPapel != 9999){
					adapterValidade = new ArrayAdapter<CharSequence>(getApplicationContext(), getResourceForSpinner(), getResources().getStringArray(R.array.validade_array_itau));
				}else{
					adapterValidade = new ArrayAdapter<CharSequence>(getApplicationContext(), getResourceForSpinner(), getResources().getStringArray(R.array.validade_array));
				}
				adapterValidade.setDropDownViewResource(getResourceForSpinnerDropDown());
				lastPapel = this.papel;
				this.papel = papel;
				runOnUiThread(new SetSpinerAdapter());
			}else if(!papel.codigoPapel.equals(this.papel.codigoPapel)){
				if(papel.segmentoPapel != 9999){
					adapterValidade = new ArrayAdapter<CharSequence>(getApplicationContext(), getResourceForSpinner(), getResources().getStringArray(R.array.validade_array_itau));
				}else{
					adapterValidade = new ArrayAdapter<CharSequence>(getApplicationContext(), getResourceForSpinner(), getResources().getStringArray(R.array.validade_array));
				}
				adapterValidade.setDropDownViewResource(getResourceForSpinnerDropDown());
				lastPapel = this.papel;
				this.papel = papel;
				runOnUiThread(new SetSpinerAdapter());
			}
		}
	}

	/**
	 * The arguments are not read; MessageRunnable takes the current values from papel.
	 */
	public void updateLightstreamerItem(int arg0, String arg1, ItemUpdate arg2) {
			mHandler.post(new MessageRunnable());

	}
	
	
	/**
	 * Fills investors before accounts, because setContasList needs selectedInvestor, which is set
	 * here when there is only one investor.
	 */
	class SetSpinerAdapter implements Runnable {

		public void run() {
			setInvestidorList();
			setContasList();
			wValidade.setAdapter(adapterValidade);
		}

	}
	/**
	 * Applies a background and text color to a TextView. After invalidate() a posted instance does
	 * nothing.
	 */
	private class ColorRunnable implements Runnable {

		private boolean valid = true;
		private int colorBG;
		private int colorTX;
		private View view;
		
		ColorRunnable(int colorBG, int colorTX, View view) {
			this.colorBG = colorBG;
			this.colorTX = colorTX;
			this.view = view;
		}
		public void run() {
			if (valid) {
				view.setBackgroundColor(colorBG);
				((TextView) view).setTextColor(colorTX);
			}
		}
		public void invalidate() {
			valid = false;
		}
	}
	
	/**
	 * Every selection clears the stored date, so validadeValue only holds a value set by onDateSet
	 * after position 1 was chosen.
	 */
	class spinnerSelectedListener implements AdapterView.OnItemSelectedListener {
	    boolean ignoreSelect = false;

	    public void onItemSelected(AdapterView<?> parent,
				View v, int position, long id) {
	    	
	    	validadeValue = null;
	    	validadeDate = null;
	    	
	    	// Contract 7 with a segment other than 4 maps position 0 to 0 and position 1 to 6 plus
	    	// the date picker. Position 2 snaps the spinner back to the previous choice. Segment 4
	    	// allows only position 0, and position 1 is reset to it.
	    	if( ValeMobiApplication.ID_CONTRATO == 7){
	    		
	    		if(papel.segmentoPapel != 4){
			        if(position == 0 && selectedValidade != 0){
		    			selectedValidade = 0;
		    		}else if( position == 1 && selectedValidade != 6){//Data
		    			selectedValidade = 6;
		    			getValidadeData();
		    		}else if(position == 2 ){
			    		if(selectedValidade == 0){
			    			wValidade.setSelection(0,false);
			    		}
			    		else if(selectedValidade == 6){
			    			wValidade.setSelection(1,false);
			    			// Restores the date label from the stored mDay/mMonth/mYear after
			    			// snapping back to position 1.
			    			String[] array =  getResources().getStringArray(R.array.validade_array_itau);
			    			array[1] = array[1] + " " + String.valueOf(mDay) + "/" + String.valueOf(mMonth) + "/" + String.valueOf(mYear);
			    			((TextView) wValidade.getSelectedView()).setText(array[1]);
			    		}
			    		 
			    	}
	    		}else{
	    			if(position == 0 ){
			    		selectedValidade = 0;
			    	}
	    			else if( position == 1 ){
	    				selectedValidade = 0;
	    				wValidade.setSelection(0,false);
	     			}
	    			 
	    			}
	    	}
	    	else{
	    	
		    	// Other contracts map positions 0 to 4 onto codes 0, 6 (date), 1, 3 and 4.
		    	if(position == 0){
		    		selectedValidade = 0;
		    	}
		    	else if( position == 1){//Data
		    		selectedValidade = 6;
		    		getValidadeData();
		    	}
		    	else if( position == 2){
		    		selectedValidade = 1;
		    	}
		    	else if( position == 3){
		    		selectedValidade = 3;
		    	}
		    	else if( position == 4){
		    		selectedValidade = 4;
		    	}
		    	
		    	selectedValidade = selectedValidade;
	    	}

	    }

	    public void onNothingSelected(AdapterView<?> parent) {}
	
	};
	
	public void connectionClosedDueLogout() {
		
	}
	
	

	/**
	 * Sends the order URL with cookies on a background thread. The reply goes into vendaResult
	 * rather than the task result, and onPostExecute reads it back on the UI thread.
	 */
	private class sendVendaTask extends AsyncTask<String, Void, String> {
		@Override
		protected String doInBackground(String... params) {
			
			vendaRequest = new ConnectionAdapter();
			
			// doInBackground is off the UI thread, so the wait dialog has to be posted back to it.
			Venda.this.runOnUiThread(new Runnable() {
                public void run() {
                	showDialog(VENDA_WAIT_DIALOG_ID);
                }
			});
	    	vendaResult = vendaRequest.sendGetWithCookies(params[0]);		
	
	     return null;
	    }

          // onPostExecute displays the results of the AsyncTask.
          @Override
          protected void onPostExecute(String result) {
        	  ValeLog.e("Ret ordem", vendaResult);
        	  // Removes the wait dialog before showing the result dialog.
        	  removeDialog(VENDA_WAIT_DIALOG_ID);
        	  showResultDialog();
          }
     }
	
     /**
      * Expects the SUCCESS, ERRORMESSAGE and ERRORID keys. If the body does not parse, the error
      * is logged and a dialog warns that the result is unknown; the wait dialog has already been removed.
      */
     private void showResultDialog() {
    	 try {
    	 		JSONObject json = new JSONObject(vendaResult);
    	 				
            	AlertDialog.Builder builder = new AlertDialog.Builder(this);
            	// Success finishes the activity when OK is pressed. On failure ERRORMESSAGE is
            	// shown, and error ids -98 and -99 offer a resend.
            	if (json.getBoolean("SUCCESS")) {
		            builder.setTitle("Confirmação");
		            builder.setMessage("Operação enviada com sucesso!");
		            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		                   public void onClick(DialogInterface dialog, int id) {
			            	   Venda.this.finish();
		                   }
		               });
		               builder.setIcon(R.drawable.icon);
		              builder.show();
            	} else {
            		builder.setTitle("Atenção!");
		            builder.setMessage( json.getString("ERRORMESSAGE"));
		        	
		            if(json.getInt("ERRORID") == -98){
			            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                	    flag_valida_volume = "false";
			            			// The URL is rebuilt so the resend carries the changed flag;
			            			// every other field keeps the values validated earlier.
			            			setVendaUrl();
			            			new sendVendaTask().execute(new String[]{
				        					vendaURL
				        			});
			                   }
			               });
			              
			              builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			            	   public void onClick(DialogInterface dialog, int id) {
			            		   	flag_valida_volume = "true";
			            		   	flag_valida_variacao = "true";
			            	   	}
			              });
		            }else if(json.getInt("ERRORID") == -99){
		            	builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                	    flag_valida_variacao = "false";
			            			setVendaUrl();
			            			new sendVendaTask().execute(new String[]{
				        					vendaURL
				        			});
			                   }
			               });
			              
			              builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
			            	   public void onClick(DialogInterface dialog, int id) {
			            		   	flag_valida_volume = "true";
			            		   	flag_valida_variacao = "true";
			            	   	}
			              });
		            }
		            else{
				    	builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			                   public void onClick(DialogInterface dialog, int id) {
			                  }
		                });
			              }
		              builder.setIcon(R.drawable.icon);
		              builder.show();
            	}
            	
	 			
	 		
		} catch (JSONException e) {
			ValeLog.e("sendVendaTask", e.getMessage());
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Atenção!");
			builder.setMessage("Não foi possível confirmar o envio da ordem. Verifique suas ordens antes de enviar novamente.");
			builder.setPositiveButton("OK", null);
			builder.setIcon(R.drawable.icon);
			builder.show();
		}
     }
	
	
	
	/**
	 * mHandler was made on the UI thread in resumeBg, so this runs there, and the nested
	 * runOnUiThread call executes at once.
	 */
	class MessageRunnable implements Runnable {

		public void run() {
			if (lastPapel == null) {
				lastPapel = new PapeisVO();
			}
			// Differs on the first quote after setPapel, which fills the form through
			// atualizaCampos.
			if (!papel.codigoPapel.equals(lastPapel.codigoPapel)) {				
				runOnUiThread(new Runnable(){
					@Override
					public void run() {
						lastPapel = papel;
						atualizaCampos();	
				
					}
				});
				
			}
			
				

			// Parses the displayed last price with a dot decimal and passes displayed minus new to
			// updateColor. For example, shown "10,50" and new 10.40 give +0.10, which takes the
			// positive branch.
			String ultimoString = ultimo.getText().toString(); 
			ultimoString = ultimoString.replaceAll(",", ".");
			
			
			
			double ultimoValue = Double.parseDouble(ultimoString);
			updateColor(ultimo,
					ultimoValue - papel.preco_ultimo);
			
			ultimo.setText(papel.tickSizeFormated(papel.preco_ultimo));
			compra.setText(papel.tickSizeFormated(papel.compra_valor1));
			venda.setText(papel.tickSizeFormated(papel.venda_valor1));
		}

	}
	
	/**
	 * Shows the form and prefills it for the current tipo. A ticket opened from an instrument uses
	 * the venda_* values for side 1 and the compra_* values otherwise; any other ticket uses the
	 * last price and one standard lot.
	 */
	private void atualizaCampos() {
		boletaPreench.setVisibility(View.VISIBLE);
		switch (tipo) {
		case 1:
			if( previusSelectedPapel == true){
				if(side == 1){
					preco.setText(papel.tickSizeFormated(papel.venda_valor1));
				}else{
					preco.setText(papel.tickSizeFormated(papel.compra_valor1));
				}
			}else{
				preco.setText(papel.tickSizeFormated(papel.preco_ultimo));
			}
			break;
		case 4:
			break;
		case 2:
			if( previusSelectedPapel == true){
				if(side == 1){
					tGatilhoGanho.setText(papel.tickSizeFormated(papel.venda_valor1));
					tPrecoGanho.setText(papel.tickSizeFormated(papel.venda_valor1));
				}else{
					tGatilhoGanho.setText(papel.tickSizeFormated(papel.compra_valor1));
					tPrecoGanho.setText(papel.tickSizeFormated(papel.compra_valor1));
				}
			}else{
				tGatilhoGanho.setText(papel.tickSizeFormated(papel.preco_ultimo));
				tPrecoGanho.setText(papel.tickSizeFormated(papel.preco_ultimo));
			}
			break;
		case 3:
			if( previusSelectedPapel == true){
				if(side == 1){
					tPrecoGanho.setText(papel.tickSizeFormated(papel.venda_valor1));
					tGatilhoGanho.setText(papel.tickSizeFormated(papel.venda_valor1));
					tGatilhoPerda.setText(papel.tickSizeFormated(papel.venda_valor1));
					tPrecoPerda.setText(papel.tickSizeFormated(papel.venda_valor1));
				}else{
					tPrecoGanho.setText(papel.tickSizeFormated(papel.compra_valor1));
					tGatilhoGanho.setText(papel.tickSizeFormated(papel.compra_valor1));
					tGatilhoPerda.setText(papel.tickSizeFormated(papel.compra_valor1));
					tPrecoPerda.setText(papel.tickSizeFormated(papel.compra_valor1));
				}
			}else{
				tPrecoGanho.setText(papel.tickSizeFormated(papel.preco_ultimo));
				tGatilhoGanho.setText(papel.tickSizeFormated(papel.preco_ultimo));
				tGatilhoPerda.setText(papel.tickSizeFormated(papel.preco_ultimo));
				tPrecoPerda.setText(papel.tickSizeFormated(papel.preco_ultimo));
			}
			break;
		}
		// Quantity comes from the book size at the top level when the ticket was opened from an
		// instrument, otherwise from lotePadrao when present.
		if ( papel != null) {
			if( previusSelectedPapel == true){
				if(side == 1){
					qtde.setText(Integer.toString(papel.venda_qtde1));
				}else{
					qtde.setText(Integer.toString(papel.compra_qtde1));
				}
			}
			else if (papel.lotePadrao != null) {
				qtde.setText(this.papel.lotePadrao.toString());
			}
		}
		
	}

	/**
	 * Zero change gives amber, positive gives green and negative gives red, with backgrounds at
	 * 0x22 alpha. After 800 ms a second runnable sets a transparent background and white text.
	 */
	protected void updateColor(View v, double change) {
		int colorBG = Color.parseColor("#22FFC000");
		int colorTX = Color.parseColor("#FFC000");
		if (change > 0) {
			colorBG = Color.parseColor("#22008B00");
			colorTX = Color.parseColor("#008B00");
		} else if (change < 0) {
			colorBG = Color.parseColor("#22CC0000");
			colorTX = Color.parseColor("#CC0000");
		}
		mHandler.post(new ColorRunnable(colorBG, colorTX, v));
		ColorRunnable removeColor = new ColorRunnable(0, 0xFFFFFFFF, v);
		mHandler.postDelayed(removeColor, 800);
	}

	/**
	 * Both PapelDDS accessors return null here.
	 */
	@Override
	public PapeisVO getPapel() {
		return null;
	}

	public String[] getSubscribedItems() {
		return null;
	}

	public String getName() {
		return this.getClass().getSimpleName();
	}
	
	@Override
	protected void onResume() {
		// Calls the base class's dontResume in place of its onResume; onPause below does the same
		// with dontPause.
		super.dontResume();
	}
	
	@Override
	protected void onPause() {
		super.dontPause();
	}
	
	private int getResourceForSpinnerDropDown() {
		return android.R.layout.simple_spinner_dropdown_item;
	}
	
}
