/*
 * Builds a two-panel view for requesting a TED withdrawal from a brokerage account to one of the
 * investor's bank accounts. iniciarAplicacao must be called first: it stores the account and
 * investor, then starts two background requests, one for the bank accounts and one for the TED
 * fee. validaBoleta enables the form's confirm button only once both have arrived. The form checks
 * the typed value against the withdrawable balance and switches to the confirmation panel, whose
 * confirm button sends the withdrawal request. finish fades the view out and then reports to the
 * delegate, or removes the layout from its parent when no delegate is set.
 */
package br.com.calveria.coloredDesign.transferencia;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.Conta;
import br.com.calveria.util.EditTextMoney;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.util.Investidor;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.BankAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SolicitarTransferenciaObj extends RelativeLayout{

	public SolicitarTransferenciaObj(Context context) {
		super(context);
		init(context);
	}
	public SolicitarTransferenciaObj(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}
	public SolicitarTransferenciaObj(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	/**
	 * Receives the cancel or completion report from finish; it may stay null.
	 */
	private SolicitarTransferenciaInterface delegate;
	private ConnectionAdapter httpRequest;
	private Context context;
	private Conta currentAccount;
	private Investidor currentInvestor;
	private List<BankAccount> bankAccountList;
	private BankAccount currentBankAccount;
	private String saldo;	
	/**
	 * Null until getTarifaTED succeeds. validaBoleta keeps the form's confirm button disabled
	 * while it is null, which is what lets the click handler add it to the typed value.
	 */
	private Double tarifaTED = null;
	/**
	 * Shared by all three request tasks. Each parse failure adds one, and the next request from
	 * any task waits that many seconds; after two failures, for example, a retry sleeps 2000 ms.
	 */
	private int errorCount;

	private RelativeLayout mainRelativeLayout;
	private ProgressBar progressBar;

	private RelativeLayout layoutBoletaTransferencia;
	private TextView txtBoletaSaldo;
	private TextView txtBoletaContaCorretora;
	private TextView txtBoletaTarifaTed;
	private EditTextMoney txtBoletaValor;
	private Button btnBoletaContaCorrente;	
	private Button btnBoletaSim;
	private Button btnBoletaNao;	

	private RelativeLayout layoutConfirmarTransferencia;
	private Button btnConfirmarSim;
	private Button btnConfirmarNao;
	private TextView txtConfirmarSaldo;
	private TextView txtConfirmarBanco;
	private TextView txtConfirmarAgencia;
	private TextView txtConfirmarConta;
	private TextView txtConfirmarContaCorretora;
	private TextView txtConfirmarValorTed;
	private TextView txtConfirmarTarifaTed;
	private TextView txtConfirmarValorTotal;	
	
	private void init(final Context contextFinal){
		this.context = contextFinal;
		LayoutInflater inflater = (LayoutInflater) contextFinal.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflates into this view, so the findViewById calls below search the inflated layout.
		inflater.inflate(R.layout.colored_layout_transferencia, this);	

		this.httpRequest = new ConnectionAdapter();

		this.mainRelativeLayout = (RelativeLayout) this.findViewById(R.id.mainRelativeLayout);
		this.progressBar = (ProgressBar) this.findViewById(R.id.progressBar);
	
		//------------ FORMULARIO BOLETA
		this.layoutBoletaTransferencia = (RelativeLayout)this.findViewById(R.id.layoutBoletaTransferencia);
		this.txtBoletaSaldo = (TextView)this.findViewById(R.id.txtBoletaSaldo);
		this.txtBoletaContaCorretora = (TextView)this.findViewById(R.id.txtBoletaContaCorretora);
		this.txtBoletaTarifaTed = (TextView)this.findViewById(R.id.txtBoletaTarifaTed);
		this.txtBoletaValor = (EditTextMoney)this.findViewById(R.id.txtBoletaValor);
		this.btnBoletaContaCorrente = (Button)this.findViewById(R.id.btnBoletaContaCorrente);
		this.btnBoletaSim = (Button)this.findViewById(R.id.btnBoletaSim);
		this.btnBoletaNao = (Button)this.findViewById(R.id.btnBoletaNao);
		
		// Zeroes the minimum width and height so that only content and layout size these buttons.
		ajustarBtn(btnBoletaContaCorrente);
		ajustarBtn(btnBoletaSim);
		ajustarBtn(btnBoletaNao);
		
		
		//------------ CONFIRMACAO
		this.layoutConfirmarTransferencia = (RelativeLayout) this.findViewById(R.id.layoutConfirmarTransferencia);
		this.txtConfirmarSaldo = (TextView) this.findViewById(R.id.txtConfirmarSaldo);
		this.txtConfirmarBanco = (TextView) this.findViewById(R.id.txtConfirmarBanco);
		this.txtConfirmarAgencia = (TextView) this.findViewById(R.id.txtConfirmarAgencia);
		this.txtConfirmarConta = (TextView) this.findViewById(R.id.txtConfirmarConta);
		this.txtConfirmarContaCorretora = (TextView) this.findViewById(R.id.txtConfirmarContaCorretora);
		this.txtConfirmarValorTed = (TextView) this.findViewById(R.id.txtConfirmarValorTed);
		this.txtConfirmarTarifaTed = (TextView) this.findViewById(R.id.txtConfirmarTarifaTed);
		this.txtConfirmarValorTotal = (TextView) this.findViewById(R.id.txtConfirmarValorTotal);
		this.btnConfirmarSim = (Button) this.findViewById(R.id.btnConfirmarSim);
		this.btnConfirmarNao = (Button) this.findViewById(R.id.btnConfirmarNao);
		
		ajustarBtn(btnConfirmarSim);
		ajustarBtn(btnConfirmarNao);
		
		
		// Going back to the form keeps the typed value and the selected bank account, since
		// neither is cleared here.
		this.btnConfirmarNao.setOnClickListener(new View.OnClickListener(){			
			public void onClick(View v) {
				fadeOut(layoutConfirmarTransferencia);	
				fadeIn(layoutBoletaTransferencia);
			}
		});
		
		this.btnConfirmarSim.setOnClickListener(new View.OnClickListener(){
	
			public void onClick(View v) {
				new getConfirmarTED().execute();
			}
		});
		
		
		btnBoletaContaCorrente.setOnClickListener(new View.OnClickListener(){


			public void onClick(View v) {
				// Dialog entries follow bankAccountList order, so the chosen position maps
				// straight back to the same BankAccount.
				List<CharSequence> tmpCDesc = new ArrayList<CharSequence>();
				for(BankAccount ba : bankAccountList){
					tmpCDesc.add(ba.getBankAccountDesc());
				}
				final CharSequence[] bankNames = tmpCDesc.toArray(new CharSequence[tmpCDesc.size()]);
				AlertDialog.Builder builder = new AlertDialog.Builder(contextFinal);
				builder.setTitle("Selecione a conta");
				builder.setItems(bankNames, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						selecionarBankAccount(bankAccountList.get(item));
						dialog.dismiss();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		});

		// Passing true makes finish report a cancellation.
		this.btnBoletaNao.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				finish(true);				
			}
		});


		this.btnBoletaSim.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(contextFinal);
				builder.setTitle("Atenção");
				builder.setCancelable(true);
				builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

				// Checks run in order: a zero value first, then whether value plus fee exceeds
				// saldoResgate. A value of 95 with a fee of 8 needs 103, so a saldoResgate of 100
				// shows the insufficient-balance alert.
				if(txtBoletaValor.getDoubleValue() == 0){
					builder.setMessage("O valor não pode ser 0 (zero) ou vazio.");
					builder.show();
				}
				else if(currentAccount.saldoResgate < txtBoletaValor.getDoubleValue() + tarifaTED){
					builder.setMessage("Saldo insuficiente para realizar essa operação.");
					builder.show();
				}
				else{
					showLayoutConfirmacao();
				}
			}
		});
		
		txtBoletaValor.setOnFocusChangeListener(new View.OnFocusChangeListener(){

			public void onFocusChange(View v, boolean hasFocus) {
				// Puts the cursor after the last character whenever the field gains focus.
				if(hasFocus) txtBoletaValor.setSelection(txtBoletaValor.getText().toString().length());			
			}
		});
	}
	
	/**
	 * Fills the confirmation panel from the form and the current accounts, then swaps the panels.
	 * currentBankAccount is non-null here, because the form's confirm button is enabled only after
	 * getCustomerAccounts found at least one account and selected the first.
	 */
	private void showLayoutConfirmacao(){
		txtConfirmarSaldo.setText(txtBoletaSaldo.getText().toString());
		txtConfirmarBanco.setText(currentBankAccount.getMn_bank());
		txtConfirmarAgencia.setText(currentBankAccount.getCd_agency_number());
		txtConfirmarConta.setText(currentBankAccount.getCd_account_number() + "-" + currentBankAccount.getCd_account_digit());
		txtConfirmarContaCorretora.setText(String.valueOf(currentAccount.accountNumber));
		txtConfirmarTarifaTed.setText(FormaterValues.numeroComDigitos(tarifaTED));
		Double dValorTed = txtBoletaValor.getDoubleValue();
		txtConfirmarValorTed.setText(txtBoletaValor.getText().toString());
		// The total is the value plus the fee; 500.00 plus 8.50 gives 508.50.
		Double dValorTotal = dValorTed + tarifaTED;
		txtConfirmarValorTotal.setText(FormaterValues.numeroComDigitos(dValorTotal));
		
		fadeOut(layoutBoletaTransferencia);
		fadeIn(layoutConfirmarTransferencia);
	}
	
	/**
	 * Must be called before the buttons are used. It resets the fields, the bank account list and
	 * the fee, so no value from an earlier call remains.
	 */
	public void iniciarAplicacao(Conta account, Investidor investidor, String balance){
		
		this.layoutConfirmarTransferencia.setVisibility(GONE);
		this.currentAccount = account;
		this.currentInvestor = investidor;
		this.saldo = balance;
		this.bankAccountList = new ArrayList<BankAccount>();
		this.tarifaTED = null;
		//-----------------------------------------
		if(balance == null){
			// A null balance hides both the balance label and its value.
			this.findViewById(R.id.txtBoletaLblSaldo).setVisibility(INVISIBLE);
			this.txtBoletaSaldo.setVisibility(INVISIBLE);
		}

		this.txtBoletaContaCorretora.setText(String.valueOf(account.accountNumber));
		this.txtBoletaSaldo.setText(balance);

		this.txtBoletaValor.setText("");
		this.btnBoletaContaCorrente.setText("");
		this.txtBoletaTarifaTed.setText("");
		// Stays disabled until validaBoleta sees both the bank accounts and the fee.
		this.btnBoletaSim.setEnabled(false);

		// The two requests run independently and may finish in either order; each ends by calling
		// validaBoleta.
		new getCustomerAccounts().execute();
		new getTarifaTED().execute();    		

		this.progressBar.setVisibility(VISIBLE);
		fadeIn(this.layoutBoletaTransferencia);

	}




	public SolicitarTransferenciaInterface getDelegate() {
		return delegate;
	}


	public void setDelegate(SolicitarTransferenciaInterface delegate) {
		this.delegate = delegate;
	}


	private class getCustomerAccounts extends AsyncTask<Void, Void, Void>{

		private String retorno;

		@Override
		protected Void doInBackground(Void... params) {
			// Waits errorCount seconds before the request, zero on the first try, so each retry
			// waits one second longer than the last.
			try {Thread.sleep(errorCount * 1000); } catch (Exception e) {}
			String getURL = "Products/treasury/TreasuryService.cfc?method=getCustomerAccounts&id_investor=" + currentInvestor.idInvestor;
			this.retorno = httpRequest.sendGetWithCookies(getURL);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ValeLog.e("Ret contas>", this.retorno);
			try{
				JSONObject jreturn = new JSONObject(this.retorno);
				if(jreturn.getBoolean("success")){
					JSONArray jResult = jreturn.getJSONArray("result");
					// Cleared before refilling, so a retry after a failure partway through the
					// loop does not duplicate accounts.
					bankAccountList.clear();
					for(int i = 0; i < jResult.length() ; i++){			
						bankAccountList.add(new BankAccount(jResult.getJSONObject(i)));
					}

					if(bankAccountList.size() > 0){
						// The first account is preselected, which is also what ensures
						// currentBankAccount is set once the form is enabled.
						selecionarBankAccount(bankAccountList.get(0));
					}
				}
				// Runs even when success is false. The list then stays empty, so the form stays
				// disabled and the progress bar stays visible.
				validaBoleta();
			}catch (Exception e) {
				ValeLog.e("Erro Parser", e.getLocalizedMessage());
				errorCount ++;
				// Only exceptions, such as an unparsable response, trigger a retry; a well-formed
				// reply with success false does not.
				new getCustomerAccounts().execute();
			}
		}
	}

	private void selecionarBankAccount(BankAccount ba){
		this.currentBankAccount = ba;
		this.btnBoletaContaCorrente.setText(ba.getBankAccountDesc());
	}


	private class getTarifaTED extends AsyncTask<Void, Void, Void>{

		private String retorno;

		@Override
		protected Void doInBackground(Void... params) {
			try {Thread.sleep(errorCount * 1000); } catch (Exception e) {}
			String getURL = "Products/tarifaTED/tarifaTEDService.cfc?method=getTarifaTED&id_investor=" + currentInvestor.idInvestor;
			this.retorno = httpRequest.sendGetWithCookies(getURL);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try{
				JSONObject jreturn = new JSONObject(this.retorno);
				if(jreturn.getBoolean("success")){
					// A reply with success false leaves tarifaTED null, which keeps the form
					// disabled.
					tarifaTED = jreturn.getDouble("result");
					txtBoletaTarifaTed.setText(FormaterValues.numeroComDigitos(tarifaTED));
				}

				validaBoleta();
			}catch (Exception e) {
				ValeLog.e("Erro Parser", e.getLocalizedMessage());
				errorCount ++;
				// Retries after the delay that errorCount now implies.
				new getTarifaTED().execute();
			}
		}
	}

	private class getConfirmarTED extends AsyncTask<Void, Void, Void>{

		private String retorno;
		private String withdrawValue;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Both confirmation buttons stay disabled while the request runs, so the withdrawal
			// cannot be sent twice from this panel.
			btnConfirmarSim.setEnabled(false);
			btnConfirmarNao.setEnabled(false);			
			progressBar.setVisibility(VISIBLE);
			// The value is read here on the UI thread, before doInBackground, as the unformatted
			// string sent in vl_withdraw.
			this.withdrawValue = txtBoletaValor.getUnformatedValue();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Reuses the errorCount delay from the fetch tasks, but this task does not start
			// itself again on failure.
			try {Thread.sleep(errorCount * 1000); } catch (Exception e) {}
			String getURL = "Products/treasury/TreasuryService.cfc?method=withdrawAccount";
			getURL += "&id_investor=" + String.valueOf(currentInvestor.idInvestor);
			getURL += "&cd_bank=" + currentBankAccount.getCd_bank();
			getURL += "&account_number=" + String.valueOf(currentAccount.accountNumber);
			getURL += "&number_account=" + currentBankAccount.getCd_account_number();
			// The brokerage account number is sent twice, as account_number and as
			// cd_account_sinacor.
			getURL += "&cd_account_sinacor=" + String.valueOf(currentAccount.accountNumber);
			getURL += "&digit_account=" + currentBankAccount.getCd_account_digit();
			getURL += "&number_agency=" + currentBankAccount.getCd_agency_number();
			getURL += "&digit_agency=" + currentBankAccount.getCd_agency_digit();
			getURL += "&cd_account_type=" + currentBankAccount.getCd_account_type();
			getURL += "&vl_withdraw=" + this.withdrawValue;
			getURL += "&id_broker=" + String.valueOf(currentAccount.idBroker);
			this.retorno = httpRequest.sendGetWithCookies(getURL);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ValeLog.e("Ret TED>", this.retorno);
			btnConfirmarSim.setEnabled(true);
			btnConfirmarNao.setEnabled(true);			
			progressBar.setVisibility(GONE);

			AlertDialog.Builder BTBuilder = new AlertDialog.Builder(context); 
			BTBuilder.setTitle("Atenção"); 
			// Default message, kept when the reply reports success.
			BTBuilder.setMessage("Operação efetuada.");
			BTBuilder.setCancelable(true);
			BTBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() { 
				public void onClick(DialogInterface dialog, int id) { 
					dialog.dismiss();
				} 
			});

			try{
				JSONObject jreturn = new JSONObject(this.retorno);
				// On failure, the server's errormessage replaces the text and OK only dismisses,
				// so the user stays on the confirmation panel.
				if(!jreturn.getBoolean("success")){
					BTBuilder.setMessage(jreturn.getString("errormessage"));

				}else{
					// Replaces the OK button so that dismissing the success dialog also closes the
					// view as a completed transfer.
					BTBuilder.setNegativeButton("OK", new DialogInterface.OnClickListener() { 
						public void onClick(DialogInterface dialog, int id) { 
							dialog.dismiss();
							finish(false);
						} 
					});
				}
			}catch (Exception e) {
				ValeLog.e("Error", e.getLocalizedMessage());
				// A reply that cannot be parsed shows a generic retry message and leaves the view
				// open.
				BTBuilder.setMessage("Falha ao executar a operação. Tente novamente.");
			}

			BTBuilder.show();
		}
	}



	private void validaBoleta(){
		// Both fetches must have delivered: at least one bank account and a fee.
		if(this.bankAccountList.size() > 0 && this.tarifaTED != null){
			this.progressBar.setVisibility(GONE);
			this.btnBoletaSim.setEnabled(true);
		}

	}
	
	private void ajustarBtn(Button b){
		b.setMinWidth(0);
		b.setMinimumWidth(0);
		b.setMinHeight(0);
		b.setMinimumHeight(0);
	}
	
	public void clearAllFocus(){
		// Lists every field that can hold focus. Only the first focused one is cleared, and the
		// keyboard is hidden for its window.
		EditTextMoney[] allFocusItems = {txtBoletaValor};
		for(EditTextMoney editText : allFocusItems)
			if(editText.isFocused()){
				editText.clearFocus();
		        InputMethodManager mgr = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        mgr.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		        break;
			}
	}

	/**
	 * justCancel selects which delegate callback runs; with no delegate, the inflated layout is
	 * taken out of its parent instead.
	 */
	public void finish(final boolean justCancel){
		fadeOut(mainRelativeLayout);
		Handler h = new Handler();
		Runnable r = new Runnable() {
			public void run() {
				if(delegate != null){
					if(justCancel) delegate.cancelarTransferencia();
					else delegate.finalizarTransferencia();
				} else{
					((ViewGroup) mainRelativeLayout.getParent()).removeView(mainRelativeLayout);;		
				}
			}
		};
		// runs after the fade-out animation has finished
		h.postDelayed(r, 300);
	}

	private void fadeIn(View v){
		this.clearAllFocus();
		// The view is made visible before the animation starts, so the fade from transparent to
		// opaque is shown.
		v.setVisibility(VISIBLE);
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(300);
        v.startAnimation(animation);
	}
	
	private void fadeOut(final View v) {
		this.clearAllFocus();
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(300);
		animation.setAnimationListener(new Animation.AnimationListener() {

			public void onAnimationStart(Animation animation) {}
			public void onAnimationRepeat(Animation animation) {}

			// The view stays visible while fading and is set to GONE only when the animation ends,
			// after which it no longer takes space or receives touches.
			public void onAnimationEnd(Animation animation) {					
				v.setVisibility(GONE);
			}
		});
		v.startAnimation(animation);

	}

}
