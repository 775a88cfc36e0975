/*
 * Builds and drives an order-entry form for one of three order kinds, chosen by tipo: limit (1),
 * start (2) or stop (3). init inflates the matching layout and, for start and stop, wires a
 * checkbox that switches between a single order and a simultaneous pair. validaEnvio checks the
 * papel, account, investor, quantity and the visible prices, and on success copies the field texts
 * into string fields along with the label and order codes. setVendaUrl and getConfirmaMessage read
 * only those captured strings, so validaEnvio must succeed first, and toggling the checkbox clears
 * them. atualizaCampos prefills prices and quantity from the selected papel.
 */
package br.com.calveria.boletagem;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;

import br.com.calveria.R;
import br.com.calveria.vo.PapeisVO;

public class VendaXP extends VendaCampos {
	
	/**
	 * Starts true, so validation, URL building and confirmation all follow the simultaneous paths
	 * until the checkbox listener reports a change.
	 */
	private boolean isSimultaneo = true;
	
	private EditText startSubirDisparoEt;
	private EditText startSubirLimiteEt;
	private EditText startCairDisparoEt;
	private EditText startCairLimiteEt;
	private EditText stopGainDisparoEt;
	private EditText stopGainLimiteEt;
	private EditText stopLossDisparoEt;
	private EditText stopLossLimiteEt;
	private CheckBox simultaneo;
	/**
	 * Panels toggled by checkListener; for tipo 3, init points them at the stop-loss or stop-gain
	 * panel depending on side, so one show/hide routine serves both layouts.
	 */
	private LinearLayout subir;
	private LinearLayout cair;
	/**
	 * Set only by the tipo 1 branch of validaEnvio, and appended as Price in setVendaUrl whenever
	 * it is non-null.
	 */
	private String precoOrdem;
	private CompoundButton.OnCheckedChangeListener checkListener;
	/**
	 * Never assigned for tipo 1, which is why setVendaUrl appends StopType only when it is
	 * non-null.
	 */
	private String stopType;
	/**
	 * The eight captured prices are filled by validaEnvio only after validation passes and are
	 * nulled by checkListener, so a mode switch cannot carry values from the other mode into the
	 * URL or the confirmation text.
	 */
	private String startSubirLimite;
	private String startSubirDisparo;
	private String startCairLimite;
	private String startCairDisparo;
	private String stopGainDisparo;
	private String stopGainLimite;
	private String stopLossDisparo;
	private String stopLossLimite;

	public VendaXP(Context context, int tipo, int side, boolean isLandscape) {
		super(context,tipo,side,isLandscape);
	}

	@Override
	protected void init(){
		// Clears the captured prices before changing visibility, so the next validaEnvio must
		// recapture them for the new mode. When not simultaneous, side 1 keeps only the subir
		// panel and any other side keeps only cair; for tipo 3 both choices end up showing the
		// stop-loss panel because of the side-dependent mapping in init.
		checkListener = new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				isSimultaneo = isChecked;
				startSubirLimite = null;
				startSubirDisparo = null;
				startCairLimite = null;
				startCairDisparo = null;
				stopGainDisparo = null;
				stopGainLimite = null;
				stopLossDisparo = null;
				stopLossLimite = null;
				if (side == 1) {
					if (isSimultaneo) {
						subir.setVisibility(View.VISIBLE);
						cair.setVisibility(View.VISIBLE);
					}else{
						cair.setVisibility(View.INVISIBLE);
						subir.setVisibility(View.VISIBLE);
					}
					
				}else{
					if (isSimultaneo) {
						subir.setVisibility(View.VISIBLE);
						cair.setVisibility(View.VISIBLE);
					}else{
						subir.setVisibility(View.INVISIBLE);
						cair.setVisibility(View.VISIBLE);
					}
				}
			}
		};
		// Each branch inflates its own layout into this view and looks up only the fields it uses;
		// views from the other branches stay null, so later methods must switch on the same tipo.
		switch (tipo) {
		case 1: // limitada
			inflater.inflate(R.layout.limitada_xp,this);
			preco = (EditText) findViewById(R.id.preco);
			break;

		case 2: // start
			inflater.inflate(R.layout.start_xp,this);
			simultaneo = (CheckBox) findViewById(R.id.simultaneo);
			simultaneo.setOnCheckedChangeListener(checkListener);
			subir = (LinearLayout) findViewById(R.id.subir);
			cair = (LinearLayout) findViewById(R.id.cair);
			startSubirDisparoEt = (EditText) findViewById(R.id.subirDisparo);
			startSubirLimiteEt = (EditText) findViewById(R.id.subirLimite);
			startCairDisparoEt = (EditText) findViewById(R.id.cairDisparo);
			startCairLimiteEt = (EditText) findViewById(R.id.cairLimite);
			break;

		case 3: // stop
			inflater.inflate(R.layout.stop_xp,this);
			simultaneo = (CheckBox) findViewById(R.id.simultaneo);
			simultaneo.setOnCheckedChangeListener(checkListener);
			if (side == 1) {
				subir = (LinearLayout) findViewById(R.id.stopLoss);
				cair = (LinearLayout) findViewById(R.id.stopGain);
			}else{
				subir = (LinearLayout) findViewById(R.id.stopGain);
				cair = (LinearLayout) findViewById(R.id.stopLoss);
			}
			stopGainDisparoEt = (EditText) findViewById(R.id.gainDisparo);
			stopGainLimiteEt = (EditText) findViewById(R.id.gainLimite);
			stopLossDisparoEt = (EditText) findViewById(R.id.lossDisparo);
			stopLossLimiteEt = (EditText) findViewById(R.id.lossLimite);
			break;
		}
		// Runs after every branch, so each inflated layout needs an R.id.qtde view, or
		// findViewById returns null here.
		qtde = (EditText) findViewById(R.id.qtde);
	}

	@Override
	public boolean validaEnvio() {	
		// Error texts accumulate across the checks below; resetting here keeps messages from an
		// earlier attempt out of this one.
		vendaErrorMessage = "";
		boolean isValido = false;
		if (this.papel != null) {
			boolean validadeOk = validaValidade(true);
			if (this.selectedConta == null) {
				validadeOk = false;
				vendaErrorMessage = vendaErrorMessage + "\n Selecione uma conta \n";
			}
			// A missing account forces validadeOk to false and a missing investor leaves isValido
			// false, so either one blocks the order.
			if (this.selectedInvestor == null) {
				vendaErrorMessage = vendaErrorMessage + "\n Selecione um Investidor \n";
			}else{
				isValido = validadeOk;
			}
			// the remaining checks still run so their error messages are collected
			switch (tipo) {
			case 1:
				// validaQted and validaPreco each receive the running result and their return
				// replaces it, chaining every check into one flag.
				isValido = validaQted(isValido);
				isValido = validaPreco(isValido, preco,"Preço",null);
				if (isValido) {
					tipoLabel = "Limitada";
					orderType = "2";
					precoOrdem = preco.getText().toString();
				}
				break;

			case 2:
				isValido = validaQted(isValido);
				// A single start validates only the panel that checkListener leaves visible: subir
				// for side 1, cair otherwise.
				if (isSimultaneo) {
					isValido = validaPreco(isValido,startSubirDisparoEt,"Subir Preço Disparo",null);
					isValido = validaPreco(isValido,startSubirLimiteEt,"Subir Preço Limite",null);
					isValido = validaPreco(isValido,startCairDisparoEt,"Cair Preço Disparo",null);
					isValido = validaPreco(isValido,startCairLimiteEt,"Cair Preço Limite",null);
				}else{
					if (side == 1) {
						isValido = validaPreco(isValido,startSubirDisparoEt,"Subir Preço Disparo",null);
						isValido = validaPreco(isValido,startSubirLimiteEt,"Subir Preço Limite",null);
					}else{
						isValido = validaPreco(isValido,startCairDisparoEt,"Cair Preço Disparo",null);
						isValido = validaPreco(isValido,startCairLimiteEt,"Cair Preço Limite",null);
					}
				}
				// On success the order codes are set and the field texts copied; in single mode
				// only the visible pair is copied, leaving the other pair null so setVendaUrl
				// skips it.
				if (isValido) {
					if (isSimultaneo) {
						tipoLabel = "Start Simultaneo";
						orderType = "D";
						stopType = "H";
						startSubirLimite = startSubirLimiteEt.getText().toString();
						startSubirDisparo = startSubirDisparoEt.getText().toString();
						startCairLimite = startCairLimiteEt.getText().toString();
						startCairDisparo = startCairDisparoEt.getText().toString();
					}else{
						tipoLabel = "Start";
						orderType = "4";
						stopType = "S";
						if (side == 1) {
							startSubirLimite = startSubirLimiteEt.getText().toString();
							startSubirDisparo = startSubirDisparoEt.getText().toString();
						}else{
							startCairLimite = startCairLimiteEt.getText().toString();
							startCairDisparo = startCairDisparoEt.getText().toString();
						}
					}
				}
				break;

			case 3:
				isValido = validaQted(isValido);
				if (isSimultaneo) {
					isValido = validaPreco(isValido,stopLossDisparoEt,"Loss Preço Disparo",null);
					isValido = validaPreco(isValido,stopLossLimiteEt,"Loss Preço Limite",null);
					isValido = validaPreco(isValido,stopGainDisparoEt,"Gain Preço Disparo",null);
					isValido = validaPreco(isValido,stopGainLimiteEt,"Gain Preço Limite",null);
				}else{
					// A single stop validates the loss fields for either side, because init's
					// mapping makes stopLoss the visible panel in that mode on both sides.
					isValido = validaPreco(isValido,stopLossDisparoEt,"Loss Preço Disparo",null);
					isValido = validaPreco(isValido,stopLossLimiteEt,"Loss Preço Limite",null);
				}
				if (isValido) {
					if (isSimultaneo) {
						tipoLabel = "Stop Gain/Loss";
						orderType = "D";
						stopType = "G";
						stopGainLimite = stopGainLimiteEt.getText().toString();
						stopGainDisparo = stopGainDisparoEt.getText().toString();
						stopLossLimite = stopLossLimiteEt.getText().toString();
						stopLossDisparo = stopLossDisparoEt.getText().toString();
					}else{
						tipoLabel = "Stop";
						orderType = "4";
						stopType = "L";
						stopLossLimite = stopLossLimiteEt.getText().toString();
						stopLossDisparo = stopLossDisparoEt.getText().toString();
					}
				}
				break;
			}
		}else{
			vendaErrorMessage = "Selecione o papel";
		}
		return isValido;
	}

	@Override
	protected void setVendaUrl() {
		// Builds a relative query string by concatenation and needs selectedInvestor,
		// selectedConta and papel to be non-null. For example, a validated limit order priced
		// 10.50 adds &OrdType=2 and &Price=10.50 and no StopType.
		vendaURL = "Products/orsGateway/orsGatewayService.cfc?method=SetNewOrderSingle2";
		vendaURL = vendaURL + "&_idInvestor="+selectedInvestor.idInvestor;
		vendaURL = vendaURL + "&_conta="+selectedConta.accountNumber;
		vendaURL = vendaURL + "&id_broker="+selectedConta.idBroker;
		vendaURL = vendaURL + "&idStock="+papel.codigoPapelServidor;
		vendaURL = vendaURL + "&OrdType="+orderType;
		vendaURL = vendaURL + "&side="+side;
		vendaURL = vendaURL + "&OrderQty="+selectedQted;
		if(stopType!= null)vendaURL = vendaURL + "&StopType="+stopType;
		if(precoOrdem!= null)vendaURL = vendaURL + "&Price="+precoOrdem;
		// In simultaneous mode the start pair is labelled by side: for side 1, subir prices go out
		// as Loss and cair prices as Gain, and for other sides the reverse; stop prices keep their
		// own Gain/Loss names.
		if (isSimultaneo) {
			if (side == 1) {
				if(startSubirLimite!= null)vendaURL = vendaURL + "&LossOrderPrice="+startSubirLimite;
				if(startSubirDisparo!= null)vendaURL = vendaURL + "&LossTriggerPrice="+startSubirDisparo;
				if(startCairLimite!= null)vendaURL = vendaURL + "&GainOrderPrice="+startCairLimite;
				if(startCairDisparo!= null)vendaURL = vendaURL + "&GainTriggerPrice="+startCairDisparo;
				if(stopGainLimite!= null)vendaURL = vendaURL + "&GainOrderPrice="+stopGainLimite;
				if(stopGainDisparo!= null)vendaURL = vendaURL + "&GainTriggerPrice="+stopGainDisparo;
				if(stopLossLimite!= null)vendaURL = vendaURL + "&LossOrderPrice="+stopLossLimite;
				if(stopLossDisparo!= null)vendaURL = vendaURL + "&LossTriggerPrice="+stopLossDisparo;
			}else{
				if(startSubirLimite!= null)vendaURL = vendaURL + "&GainOrderPrice="+startSubirLimite;
				if(startSubirDisparo!= null)vendaURL = vendaURL + "&GainTriggerPrice="+startSubirDisparo;
				if(startCairLimite!= null)vendaURL = vendaURL + "&LossOrderPrice="+startCairLimite;
				if(startCairDisparo!= null)vendaURL = vendaURL + "&LossTriggerPrice="+startCairDisparo;
				if(stopGainLimite!= null)vendaURL = vendaURL + "&GainOrderPrice="+stopGainLimite;
				if(stopGainDisparo!= null)vendaURL = vendaURL + "&GainTriggerPrice="+stopGainDisparo;
				if(stopLossLimite!= null)vendaURL = vendaURL + "&LossOrderPrice="+stopLossLimite;
				if(stopLossDisparo!= null)vendaURL = vendaURL + "&LossTriggerPrice="+stopLossDisparo;
			}
		}else{
			// Single mode sends one limit as Price and one trigger as StopPx, taken from whichever
			// pair validaEnvio captured for the current side.
			if (side == 1) {
				if(startSubirLimite!= null)vendaURL = vendaURL + "&Price="+startSubirLimite;
				if(startSubirDisparo!= null)vendaURL = vendaURL + "&StopPx="+startSubirDisparo;
				if(stopLossLimite!= null)vendaURL = vendaURL + "&Price="+stopLossLimite;
				if(stopLossDisparo!= null)vendaURL = vendaURL + "&StopPx="+stopLossDisparo;
			}else{
				if(startCairLimite!= null)vendaURL = vendaURL + "&Price="+startCairLimite;
				if(startCairDisparo!= null)vendaURL = vendaURL + "&StopPx="+startCairDisparo;
				if(stopLossLimite!= null)vendaURL = vendaURL + "&Price="+stopLossLimite;
				if(stopLossDisparo!= null)vendaURL = vendaURL + "&StopPx="+stopLossDisparo;
			}
		}
		// Validity and flag parameters are always appended; ExpireDate is added only when
		// validadeValue is set.
		vendaURL = vendaURL + "&TimeInForce="+selectedValidade;
		if(validadeValue!= null)vendaURL = vendaURL + "&ExpireDate="+validadeValue;
		vendaURL = vendaURL + "&flag_valida_variacao="+flag_valida_variacao;
		vendaURL = vendaURL + "&flag_valida_volume="+flag_valida_volume;
		vendaURL = vendaURL + "&assinarTCQ="+assinarTCQ+"&assinarTCD="+assinarTCD;
	}

	@Override
	protected CharSequence getConfirmaMessage() {
		// Reset because getOrdemValue appends to totalOrdem, and each confirmation must list only
		// its own totals.
		totalOrdem = "";
		String message = "Conta: "+this.selectedConta.nmBroker+" ("+this.selectedConta.accountNumber+")";
		message = message + "\n\n Tipo Ordem: "+tipoLabel;
		message = message + "\n Quantidade: "+this.selectedQted;
		switch (tipo) {
		case 1:
			if(precoOrdem!= null){
				message = message + "\n Preço: "+precoOrdem;
				getOrdemValue(precoOrdem,"Total Ordem: ");
			}
			break;

		case 2:
			// For start orders the subir limit is totalled as Total Ordem and the cair limit as
			// Total Perda; in simultaneous mode both lines appear.
			if(startSubirDisparo!= null)message = message + "\n Se subir disparo: "+startSubirDisparo;
			if(startSubirLimite!= null){
				message = message + "\n Se subir limite: "+startSubirLimite;
				getOrdemValue(startSubirLimite,"Total Ordem: ");
			}
			if(startCairDisparo!= null)message = message + "\n Se cair disparo: "+startCairDisparo;
			if(startCairLimite!= null){
				message = message + "\n Se cair limite: "+startCairLimite;
				getOrdemValue(startCairLimite,"Total Perda: ");
			}
			break;

		case 3:
			if(stopGainDisparo!= null)message = message + "\n Stop Gain disparo: "+stopGainDisparo;
			if(stopGainLimite!= null){
				message = message + "\n Stop Gain limite: "+stopGainLimite;
				getOrdemValue(stopGainLimite,"Total Ganho: ");
			}
			if(stopLossDisparo!= null)message = message + "\n Stop Loss disparo: "+stopLossDisparo;
			if(stopLossLimite!= null){
				message = message + "\n Stop Loss limite: "+stopLossLimite;
				getOrdemValue(stopLossLimite,"Total Perda: ");
			}
			break;
		}
		
		return message + "\n\n" + totalOrdem;
	}
	
	/**
	 * Order value is price × quantity × contract_multiplier when that is present, else price ×
	 * quantity × 10^(1 − formaCotacao). For example, price 25, quantity 1000 and formaCotacao 3
	 * give 25 × 1000 × 0.01 = 250. Appends the label and the formatted value to totalOrdem,
	 * newline-separated after the first entry; callers use only that side effect.
	 */
	private String getOrdemValue(String price,String label){
		// Reads the live qtde text rather than selectedQted; text that is not a number makes
		// parseDouble throw NumberFormatException.
		Double qted = Double.parseDouble(qtde.getText().toString());
		Double precoDouble = Double.parseDouble(price);
		Double ordemValue;
		if (papel.contract_multiplier != null) {
			ordemValue = (precoDouble * qted) * papel.contract_multiplier;
		}else{
			ordemValue = (precoDouble * qted) * Math.pow(10, 1-papel.formaCotacao);
		}
		if (!totalOrdem.equals("")) {
			totalOrdem = totalOrdem + "\n";
		}
		totalOrdem = totalOrdem+label+papel.tickSizeFormated(ordemValue);
		return totalOrdem;
	}

	@Override
	public void atualizaCampos() {
		// Prefills prices: when previusSelectedPapel is set, side 1 takes venda_valor1 and other
		// sides compra_valor1; otherwise preco_ultimo is used. For tipo 2 only the subir fields
		// are filled, and for tipo 3 all four stop fields get the same value.
		switch (tipo) {
		case 1:
			if(previusSelectedPapel){
				if (side == 1) {
					preco.setText(papel.formatedForInput(papel.venda_valor1));
				}else{
					preco.setText(papel.formatedForInput(papel.compra_valor1));
				}
			}else{
				preco.setText(papel.formatedForInput(papel.preco_ultimo));
			}
			break;

		case 2:
			if(previusSelectedPapel){
				if (side == 1) {
					startSubirDisparoEt.setText(papel.formatedForInput(papel.venda_valor1));
					startSubirLimiteEt.setText(papel.formatedForInput(papel.venda_valor1));
				}else{
					startSubirDisparoEt.setText(papel.formatedForInput(papel.compra_valor1));
					startSubirLimiteEt.setText(papel.formatedForInput(papel.compra_valor1));
				}
			}else{
				startSubirDisparoEt.setText(papel.formatedForInput(papel.preco_ultimo));
				startSubirLimiteEt.setText(papel.formatedForInput(papel.preco_ultimo));
			}
			break;

		case 3:
			if(previusSelectedPapel){
				if (side == 1) {
					stopGainDisparoEt.setText(papel.formatedForInput(papel.venda_valor1));
					stopGainLimiteEt.setText(papel.formatedForInput(papel.venda_valor1));
					stopLossDisparoEt.setText(papel.formatedForInput(papel.venda_valor1));
					stopLossLimiteEt.setText(papel.formatedForInput(papel.venda_valor1));
				}else{
					stopGainDisparoEt.setText(papel.formatedForInput(papel.compra_valor1));
					stopGainLimiteEt.setText(papel.formatedForInput(papel.compra_valor1));
					stopLossDisparoEt.setText(papel.formatedForInput(papel.compra_valor1));
					stopLossLimiteEt.setText(papel.formatedForInput(papel.compra_valor1));
				}
			}else{
				stopGainDisparoEt.setText(papel.formatedForInput(papel.preco_ultimo));
				stopGainLimiteEt.setText(papel.formatedForInput(papel.preco_ultimo));
				stopLossDisparoEt.setText(papel.formatedForInput(papel.preco_ultimo));
				stopLossLimiteEt.setText(papel.formatedForInput(papel.preco_ultimo));
			}
			break;
		}
		// Quantity follows the same choice, venda_qtde1 or compra_qtde1 by side, else lotePadrao;
		// qtde is left untouched when lotePadrao is null.
		if(papel != null){
			if (previusSelectedPapel) {
				if (side == 1) {
					qtde.setText(Integer.toString(papel.venda_qtde1));
				}else{
					qtde.setText(Integer.toString(papel.compra_qtde1));
				}
			}else{
				if (papel.lotePadrao != null) {
					qtde.setText(papel.lotePadrao.toString());
				}
			}
		}
	}

	/**
	 * Uses the runtime class, so a subclass reports its own simple name.
	 */
	public String getName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * Returns null, so this form offers callers no subscription list.
	 */
	public String[] getSubscribedItems() {
		return null;
	}

}
