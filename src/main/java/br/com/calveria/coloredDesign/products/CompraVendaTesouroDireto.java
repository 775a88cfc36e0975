/*
 * Builds a buy-or-sell order form for a government-bond title as a view that inflates its own
 * layout and drives three server calls through AsyncTasks. Editing either amount field clears the
 * fee breakdown and disables sending; a recalculate button then syncs quantity and value against
 * the unit price and runs GetCalcTaxa, which fills the fees and totals. Sending goes through a
 * confirmation dialog, then ValidSuitabilityPermissionTD, which may ask the user to accept a risk
 * notice and retry, and only on success GetEfetivarAplicacao places the order. The fee fields, the
 * risk-acceptance flag and the lock state of the form are shared across these steps.
 */
package br.com.calveria.coloredDesign.products;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.EditTextMoney;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.util.KeyboardUtils;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.TesouroDiretoVO;

import org.json.JSONObject;

public class CompraVendaTesouroDireto extends RelativeLayout {

	private RelativeLayout layoutRecalculo,mainRelativeLayout;
	private Context context;
	private ConnectionAdapter httpRequest;
	private Button btnRecalcularValor,btnRecalcularQuantidade,btnCancelar,btnEnviar;
	
	private TextView lblQuantidade,lblPU,lblCBLC,lblAgente, lblValor, lblValorTotal,txtValorMinimo,txtSaldoDisponivel;
	private EditTextMoney txtValorFinanceiro,txtQuantidade;
	
	private ProgressBar progressBar;
	
	/**
	 * Title being traded; its identification, prices and held quantity feed every request and
	 * calculation.
	 */
	private TesouroDiretoVO currentTD;
	/**
	 * side is compared only with "buy"; any other value makes the form behave as a sale.
	 */
	private String cdCustomer,cpf,side;
	
	/**
	 * Null until the first successful GetCalcTaxa response; adjustTotais unboxes txAgent and
	 * txCBLC, so it is only reached after they are set.
	 */
	private Double txAc, txAgent, txBroker, txCBLC;
	
	/**
	 * Sent as flagCienciaRisco in the suitability check; set to true only when the user confirms
	 * the risk dialog, and reset to false on any rejection or failure.
	 */
	private boolean aceiteSuitablityTD = false;

	private TextView txtTitulo,txtSide,txtlblSaldoDisponivel;
	
	/**
	 * Account number sent only with the suitability check, not with the order itself.
	 */
	private int accountNumber = 0;
	
	public CompraVendaTesouroDireto(Context context, String cpf,String cdCustomer, String side,TesouroDiretoVO currentTD,int account) {
		super(context);
		this.context = context;
		this.cpf = cpf;
		this.cdCustomer = cdCustomer;
		this.side =side;
		this.currentTD = currentTD;
	    this.accountNumber = account;
		// init reads side and currentTD, so every field must be assigned before it runs.
		init();	
	}

	private void init()
	{
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.layout_compra_venda_tesouro_direto, this);
		httpRequest = new ConnectionAdapter();
		
		layoutRecalculo = (RelativeLayout)findViewById(R.id.layoutRecalculo);
		btnRecalcularValor = (Button)findViewById(R.id.btnRecalcularValor);
		btnRecalcularQuantidade = (Button)findViewById(R.id.btnRecalcularQuantidade);
		mainRelativeLayout = (RelativeLayout)findViewById(R.id.mainRelativeLayout);
		
		progressBar = (ProgressBar)findViewById(R.id.progressBar);
		
		txtTitulo = (TextView)findViewById(R.id.txtTitulo);
		
		txtSide = (TextView)findViewById(R.id.txtSide);
		txtSaldoDisponivel = (TextView)findViewById(R.id.txtSaldoDisponivel);
		txtlblSaldoDisponivel = (TextView)findViewById(R.id.txtlblSaldoDisponivel);
		txtValorMinimo = (TextView)findViewById(R.id.txtValorMinimo);
		txtValorFinanceiro = (EditTextMoney)findViewById(R.id.txtValorFinanceiro);
		txtQuantidade = (EditTextMoney)findViewById(R.id.txtQuantidade);
		
		btnCancelar = (Button)findViewById(R.id.btnCancelar);
		btnEnviar = (Button)findViewById(R.id.btnEnviar);
		
		ajustarBtn(btnCancelar);
		ajustarBtn(btnEnviar);
		ajustarBtn(btnRecalcularQuantidade);
		ajustarBtn(btnRecalcularValor);
		
		btnCancelar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		
		lblQuantidade = (TextView)findViewById(R.id.lblQuantidade);
		lblPU = (TextView)findViewById(R.id.lblPU);
		lblCBLC = (TextView)findViewById(R.id.lblCBLC);
		lblAgente = (TextView)findViewById(R.id.lblAgente);
		lblValor = (TextView)findViewById(R.id.lblValor);
		lblValorTotal = (TextView)findViewById(R.id.lblValorTotal);
		
		// A sale shows the quantity currently held; a purchase has no such balance, so both
		// balance views are hidden.
		if(side.equals("buy"))
		{
			txtlblSaldoDisponivel.setVisibility(View.INVISIBLE);
			txtSaldoDisponivel.setVisibility(View.INVISIBLE);
		}
		else
		{
			txtSaldoDisponivel.setText(
				FormaterValues.numeroComDigitos(currentTD.getQtty())
			);
		}		
		
		txtSide.setText((side.equals("buy") ? "COMPRA" : "VENDA"));
		
		// The form opens at the smallest allowed order, 0,01 units at the side's unit price.
		txtValorMinimo.setText("(Mínimo "+ getMinValueString()+")");
		txtQuantidade.setText(getMinQttyString());
		txtValorFinanceiro.setText(getMinValueString());
		txtTitulo.setText(currentTD.getTitulo());
		
		fadeIn(findViewById(R.id.layoutBoleta));
		
		txtValorFinanceiro.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				// Any edit invalidates the shown fees, so sending stays disabled until a
				// recalculation succeeds and unlockScreen re-enables it.
				zerarTela();
				btnEnviar.setEnabled(false);
			}
		});
		
		txtQuantidade.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2,int arg3) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
				
				
			}

			@Override
			public void afterTextChanged(Editable arg0) {
				zerarTela();
				btnEnviar.setEnabled(false);
				
			}
		});
		
		btnRecalcularQuantidade.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustQuantidade();
			}
		});
		
		btnRecalcularValor.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				adjustValor();
			}
		});
		
		final Context contextAlert = context;
		
		btnEnviar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Compares against the formatted text, so only an exact "0,00" is rejected here.
				if(txtValorFinanceiro.getText().toString().equals("0,00"))
				{
					AlertDialog.Builder alert = new AlertDialog.Builder(contextAlert);
					alert.setTitle("Atenção");
					alert.setMessage("Preencha o campo valor corretamente.");
					alert.setCancelable(true);
					alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			        	@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
			        });
					alert.show();
				}
				else
					efetivarAplicacao();
			}
		});
		
		
		// The recalculate bar exists only while the soft keyboard is up, and only the button for
		// the field being edited is shown.
		KeyboardUtils.addKeyboardToggleListener(mainRelativeLayout, new KeyboardUtils.SoftKeyboardToggleListener(){
		    @Override
		    public void onToggleSoftKeyboard(boolean isVisible) {
		    	layoutRecalculo.setVisibility(isVisible ? VISIBLE : GONE);
		    	
		    	btnRecalcularQuantidade.setVisibility(txtQuantidade.isFocused() ? VISIBLE : GONE);
		    	btnRecalcularValor.setVisibility(txtValorFinanceiro.isFocused() ? VISIBLE : GONE);
		    }
		});
		
		// Loads fees for the initial minimum quantity so the breakdown is filled when the form
		// opens.
		new GetCalcTaxa().execute();
	}
	
	private void efetivarAplicacao()
	{
		AlertDialog.Builder alert = showAlerta("Atenção","Deseja confirmar essa "+(side.equals("buy") ? "compra?" :"venda?"));

		alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
            	@Override
				public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
            });
		
		alert.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
	    	@Override
			public void onClick(DialogInterface dialog, int which) {
	    		// The order is not sent here; it is sent only after the suitability check
	    		// succeeds.
	    		new ValidSuitabilityPermissionTD().execute();
				dialog.dismiss();
			}
	    });
		
		alert.show();
	}
	
	private void enviarAplicacao()
	{	
		new GetEfetivarAplicacao().execute();
	}
	
	/**
	 * Rounds price times minimum quantity to two decimals through a formatted string; the
	 * comma-to-dot replace keeps parseDouble working when the default locale prints a decimal
	 * comma. Example: PU 1234.567 gives 12.34567, formatted "12.35", parsed 12.35.
	 */
	private Double getMinValue()
	{
		return Double.parseDouble(
				String.format("%.2f", getPU() * getMinQtty()).replace(",", ".")
				);
	}
	
	/**
	 * Returns the minimum value in comma-decimal form, as the amount fields display it, e.g. 3.5
	 * becomes "3,50".
	 */
	private String getMinValueString()
	{
		return String.format("%.2f", getMinValue()).replace(".", ",");
	}
	
	private Double getPU()
	{
		// Purchases are priced with pu and sales with puVenda, so every value, minimum and total
		// depends on side.
		return(side.equals("buy") ? currentTD.getPu() : currentTD.getPuVenda());
	}
	
	private String getMinQttyString()
	{
		return String.format("%.2f", getMinQtty()).replace(".", ",");
	}
	
	private Double getMinQtty()
	{
		return 0.01;
	}
	
	private String getQtty()
	{
		// The unformatted quantity is what the fee and order requests send and what
		// adjustQuantidade parses.
		return txtQuantidade.getUnformatedValue();
	}
	
	private void zerarTela()
	{
		lblQuantidade.setText("");
		lblPU.setText("");
		lblCBLC.setText("");
		lblAgente.setText("");
		lblValor.setText("");
		lblValorTotal.setText("");
	}
	
	private void lockScreen()
	{
		// Cancel is left enabled here; the submit tasks disable it separately, and unlockScreen
		// re-enables all four controls.
		txtQuantidade.setEnabled(false);
		txtValorFinanceiro.setEnabled(false);
		btnEnviar.setEnabled(false);
	}
	
	private void unlockScreen()
	{
		progressBar.setVisibility(View.GONE);
		txtQuantidade.setEnabled(true);
		txtValorFinanceiro.setEnabled(true);
		btnEnviar.setEnabled(true);
		
		btnCancelar.setEnabled(true);
	}
	
	/**
	 * Writing to `txtValorFinanceiro` fires its TextWatcher, which clears every label. The labels
	 * must therefore be filled after that `setText`. `lblValor` then shows the entered value,
	 * without fees.
	 */
	private void adjustTotais()
	{
		Double valor = txtValorFinanceiro.getDoubleValue();
		Double valorTotal = valor + txAgent +txCBLC;
		
		txtValorFinanceiro.setText(
				FormaterValues.numeroComDigitos(valor)
				);
		
		lblValorTotal.setText(
				FormaterValues.numeroComDigitos(valorTotal)
		);
		
		lblQuantidade.setText(txtQuantidade.getText().toString());
		lblPU.setText(FormaterValues.numeroComDigitos(getPU()));
		lblCBLC.setText(FormaterValues.numeroComDigitos(txCBLC));
		lblAgente.setText(FormaterValues.numeroComDigitos(txAgent));
		
		lblValor.setText(txtValorFinanceiro.getText().toString());
	}
	
	/**
	 * Derives the quantity from the typed value, then recomputes the value from that quantity so
	 * the two always agree. Below the minimum, both fields reset to the minimum order.
	 */
	private void adjustValor()
	{
		clearAllFocus();
		
		Double valor = txtValorFinanceiro.getDoubleValue();
		
		if(valor < getMinValue())
		{
			txtValorFinanceiro.setFormattedValue(getMinValueString());
			txtQuantidade.setFormattedValue(getMinQttyString());
		}
		else
		{
			// quantidade truncada em duas casas decimais
			Float f = (((int)((valor*100)/getPU()))/100f);
			// The replace normalises a locale's decimal comma to a dot before parseDouble.
			String newQtty = String.format("%.2f", f).replace(",", ".");
			
			Double newValor = Double.parseDouble(newQtty) * getPU();
			
			txtQuantidade.setFormattedValue(newQtty.replace(".", ","));
			txtValorFinanceiro.setFormattedValue(String.format("%.2f", newValor).replace(".", ","));
		}
		
		new GetCalcTaxa().execute();
	}
	
	/**
	 * Keeps the typed quantity and recomputes the value from it, rounded to two decimals; e.g. 2.5
	 * units at PU 350.00 gives "875,00". A zero quantity resets both fields to the minimum order.
	 */
	private void adjustQuantidade()
	{
		clearAllFocus();
		
		String qtty = getQtty();
		
		if(Double.parseDouble(qtty) == 0)
		{
			txtValorFinanceiro.setFormattedValue(getMinValueString());
			txtQuantidade.setFormattedValue(getMinQttyString());
		}
		else
		{
			Double newValor = Double.parseDouble(qtty) * getPU();
			txtValorFinanceiro.setFormattedValue(String.format("%.2f", newValor).replace(".", ","));
		}
		
		new GetCalcTaxa().execute();
	}
	
	/**
	 * Clears the platform minimum button sizes so the buttons take only the size their layout
	 * gives them.
	 */
	private void ajustarBtn(Button btn)
	{
		btn.setMinWidth(0);
		btn.setMinimumWidth(0);
		btn.setMinHeight(0);
		btn.setMinimumHeight(0);
	}
	
	/**
	 * Returns the builder unshown with a dismissing "OK" button, so callers can add buttons or
	 * change the message before show().
	 */
	private AlertDialog.Builder showAlerta(String titulo,String mensagem)
	{
		AlertDialog.Builder alert = new AlertDialog.Builder(context);
		
		alert.setTitle(titulo);
		alert.setMessage(mensagem);

		alert.setCancelable(true);
		
		alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
        	@Override
			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
        });
		
		return alert;
		
	}
	
	public void clearAllFocus()
	{
		// Focus can sit on at most one view, so the loop stops after the first focused editor and
		// hides the keyboard from its window.
		EditText[] editors = {txtValorFinanceiro,txtQuantidade};
		
		for(EditText e : editors)
		{
			if(e.isFocused())
			{
				e.clearFocus();
		        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		        imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
				break;
			}
		}
	}
	
	public void finish()
	{
		fadeOut(mainRelativeLayout);
		// The removal delay matches the 300 ms fade; the parent check leaves a second call
		// harmless once the layout is already detached.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				ViewGroup parent = (ViewGroup)mainRelativeLayout.getParent();
				if(parent != null)
					parent.removeView(mainRelativeLayout);
			}
		}, 300);
	}
	
	private void fadeIn(View myView)
	{
		clearAllFocus();
		myView.setVisibility(View.VISIBLE);
		final AlphaAnimation anim =  new AlphaAnimation(0.0f, 1.0f);
		anim.setDuration(300);
		myView.startAnimation(anim);
	}
	
	private void fadeOut(final View myView){
		this.clearAllFocus();
		final AlphaAnimation animFadeout =  new AlphaAnimation(1.0f, 0.0f);
		animFadeout.setDuration(300);
		animFadeout.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) { }
			public void onAnimationRepeat(Animation animation) { }
			public void onAnimationEnd(Animation animation) {
				myView.setVisibility(View.GONE);
			}
		});
		myView.startAnimation(animFadeout);
	}
	
	/**
	 * Fetches fees for the current quantity and fills the breakdown; while it runs the amount
	 * fields and send button are locked.
	 */
	private class GetCalcTaxa extends AsyncTask<Void, Void, Void>
	{
		private String url,retorno;
		
		@Override
		protected void onPreExecute() 
		{			
			progressBar.setVisibility(View.VISIBLE);
			lockScreen();
			
			zerarTela();
			
			// Built on the UI thread in onPreExecute, so the quantity sent is the one in the field
			// when the task starts.
			url = "/Products/tesouroDireto/TesouroDiretoService.cfc?method=calcTaxaSimple";
			
			url+="&cpf="+cpf;
			url+="&side="+side;
			url+="&titleCode="+currentTD.getIdentification();
			url+="&qtty="+getQtty();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			retorno = httpRequest.sendGetWithCookies(url); 
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			try
			{
				ValeLog.e("Ret saldo", retorno);
				
				JSONObject obj = new JSONObject(retorno);
				
				// Fees are read only when both the outer and inner success flags are true, from
				// the first element of result.result; otherwise the labels stay cleared.
				if(obj.getBoolean("success"))
				{
					JSONObject r = obj.getJSONObject("result");
					
					if(r.getBoolean("success"))
					{
						r = r.getJSONArray("result").getJSONObject(0);
						
						txAc = r.getDouble("taxaAC");
						txAgent = r.getDouble("taxaAgent");
						txBroker = r.getDouble("taxaBroker");
						txCBLC = r.getDouble("taxaCBLC");
						
						adjustTotais();
					}
				}
			}
			catch(Exception e)
			{
				ValeLog.e("Excep", e.getLocalizedMessage());
			}
			
			// Runs whether or not the response parsed, so the form is unlocked and sending
			// re-enabled in every outcome.
			unlockScreen();
		}
	}
	
	/**
	 * Checks whether the investor's profile allows this title, passing whether the risk notice was
	 * accepted.
	 */
	private class ValidSuitabilityPermissionTD extends AsyncTask<Void, Void, Void>
	{
		private String url,retorno;
		
		@Override
		protected void onPreExecute() 
		{			
			progressBar.setVisibility(View.VISIBLE);
			lockScreen();
			
			btnCancelar.setEnabled(false);;
			
			url = "/Products/tesouroDireto/TesouroDiretoService.cfc?method=validSuitabilityPermissionTD";
			url+="&account="+ accountNumber;
			url+="&is_customer=true";
			url+="&titleCode="+ currentTD.getIdentification();
			url+="&agreeInfo={\"flagCienciaRisco\":"+(aceiteSuitablityTD ? "true" : "false")+"}";
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			retorno = httpRequest.sendGetWithCookies(url); 
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			try
			{
				ValeLog.e("Ret suitabilty", retorno);
				JSONObject obj = new JSONObject(retorno);
				
				// On success the form stays locked, because GetEfetivarAplicacao takes over and
				// unlocks when it finishes.
				if(obj.getBoolean("success"))
				{
					enviarAplicacao();
				}
				else
				{
					unlockScreen();
					
					// On refusal the server's mensagemPerfil text is shown in a dialog that cannot
					// be dismissed without choosing.
					obj = obj.getJSONObject("errormessage");
					
					AlertDialog.Builder alert = new AlertDialog.Builder(context);
					
					alert.setTitle("Atenção");
					alert.setMessage(obj.getString("mensagemPerfil"));

					alert.setCancelable(false);
					
					alert.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
			            	@Override
							public void onClick(DialogInterface dialog, int which) {
			            		aceiteSuitablityTD = false;
			    				dialog.dismiss();
			    			}
			            });
					
					alert.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
				    	@Override
						public void onClick(DialogInterface dialog, int which) {
				    		// Accepting sets the flag and repeats this same check, now sending
				    		// flagCienciaRisco true.
				    		aceiteSuitablityTD = true;
							dialog.dismiss();
							
							new ValidSuitabilityPermissionTD().execute();
						}
				    });
					
					alert.show();
				}	
			}
			catch(Exception e)
			{
				aceiteSuitablityTD = false;
				ValeLog.e("Excep", e.getLocalizedMessage());
				unlockScreen();
				showAlerta("Atenção","Ocorreu um erro ao realizar a operação.").show();
			}
		}
	}
	
	/**
	 * Places the buy or sell order for the current quantity and reports the outcome in a single
	 * dialog.
	 */
	private class GetEfetivarAplicacao extends AsyncTask<Void, Void, Void>
	{
		private String url,retorno;
		
		@Override
		protected void onPreExecute() 
		{			
			progressBar.setVisibility(View.VISIBLE);
			lockScreen();
			
			btnCancelar.setEnabled(false);;
			
			url = "/Products/tesouroDireto/TesouroDiretoService.cfc?method=";
			// Only the method name differs between purchase and sale; the other parameters are
			// shared.
			url+=side.equals("buy") ? "buyTitleSimple" : "sellTitleSimple";
			url+="&cpf="+cpf;
			url+="&cd_customer="+cdCustomer;
			url+="&titleCode="+currentTD.getIdentification();
			url+="&qtty="+getQtty();
		}
		
		@Override
		protected Void doInBackground(Void... params) 
		{
			retorno = httpRequest.sendGetWithCookies(url); 
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) 
		{
			// Starts with the generic error message, so any exception leaves that text; success
			// and server errors overwrite it below.
			AlertDialog.Builder alert = showAlerta("Atenção","Ocorreu um erro ao realizar a operação.");
			
			try
			{
				ValeLog.e("Ret aplicacao", retorno);
				JSONObject obj = new JSONObject(retorno);
				
				if(obj.getBoolean("success"))
				{
					alert.setMessage("Operação efetuada com sucesso.");
					
					// Replaces the default "OK" so that after success the form also closes.
					alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
			            	@Override
							public void onClick(DialogInterface dialog, int which) {
			            		finish();
			    				dialog.dismiss();
			    			}
			        });
				}
				else
				{
					// A rejected order clears the risk acceptance, so a new attempt asks for it
					// again.
					aceiteSuitablityTD = false;
					alert.setMessage(obj.getString("errormessage"));
				}	
			}
			catch(Exception e)
			{
				aceiteSuitablityTD = false;
				ValeLog.e("Excep", e.getLocalizedMessage());
			}
			
			unlockScreen();
			
			alert.show();
		}
	}
	
}
