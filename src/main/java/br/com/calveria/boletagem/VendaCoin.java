/*
 * Builds the sell-order form for one of four order types chosen by `tipo`, checks its inputs and
 * turns them into a gateway request and a confirmation text. `init` inflates the layout for the
 * type and hooks the quantity and price fields so the order total label refreshes as the user
 * edits them. `atualizaCampos` prefills prices and quantity from the selected `papel`.
 * `validaEnvio` must succeed before `setVendaUrl`, `setVendaFracionariaUrl` or
 * `getConfirmaMessage` run, since it stores the order type code and the captured prices in fields
 * those methods read. A quantity that is not a whole number of standard lots is split into a
 * full-lot order and a fractional order on `papelFracionario`.
 */
package br.com.calveria.boletagem;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

/**
 * Classe relacionada a todas as funções de venda
 */
public class VendaCoin extends VendaCampos {
	
	/**
	 * Price and trigger inputs for the gain and loss legs; `init` assigns only the ones in the
	 * inflated layout (gain fields for tipo 2, all four for tipo 3), so the rest stay null.
	 */
	private EditText tPrecoGanho;
	private EditText tGatilhoGanho;
	private EditText tPrecoPerda;
	private EditText tGatilhoPerda;
	/**
	 * Values copied from the inputs by `validaEnvio` after validation passes; `generateUrl` and
	 * `getConfirmaMessage` add a parameter or line only for the non-null ones.
	 */
	private String precoGanhoOrdem;
	private String gatilhoGanhoOrdem;
	private String precoGanhoDuploOrdem;
	private String gatilhoGanhoDuploOrdem;
	private String precoPerdaDuploOrdem;
	private String gatilhoPerdaDuploOrdem;
	private String precoOrdem;
	/**
	 * Label that shows the running order total computed by `exibeTotalOrdem`.
	 */
	private TextView lblResultTotalOrdem;
        
        
	public VendaCoin(Context context, int tipo, int side, boolean previusSelectedPapel) {
		super(context, tipo, side, previusSelectedPapel);
	}
	
	@Override
	protected void init() {
                // Only tipo 1 assigns `preco` here and tipo 4 assigns no price field at all, so
                // code below must tolerate missing inputs.
                switch(tipo) {
                case 1:
                    inflater.inflate(R.layout.limitada, this);
                    preco = (EditText) findViewById(R.id.preco);
                    break;
                case 2:
                    inflater.inflate(R.layout.start_stop, this);
                    tGatilhoGanho = (EditText) findViewById(R.id.tGatilhoGanho);
                    tPrecoGanho = (EditText) findViewById(R.id.tPrecoGanho);
                    break;
                case 3:
                    inflater.inflate(R.layout.start_stop_duplo, this);
                    tGatilhoGanho = (EditText) findViewById(R.id.tGatilhoGanho);
                    tPrecoGanho = (EditText) findViewById(R.id.tPrecoGanho);
                    tGatilhoPerda = (EditText) findViewById(R.id.tGatilhoPerda);
                    tPrecoPerda = (EditText) findViewById(R.id.tPrecoPerda);
                    break;
                case 4:
                    inflater.inflate(R.layout.mercado, this);
                    break;
                }
                // These lookups run after the switch and are not null-checked, so every layout
                // must contain both views.
                qtde = (EditText) findViewById(R.id.qtde);
                lblResultTotalOrdem = (TextView) findViewById(R.id.lblResultTotalOrdem);
                lblResultTotalOrdem.setText("");
                // Fields that this layout lacks are null and are skipped by the null check in
                // `ajusteFieldTotalOrdem`.
                ajusteFieldTotalOrdem(preco);
                ajusteFieldTotalOrdem(tGatilhoGanho);
                ajusteFieldTotalOrdem(tPrecoGanho);
                ajusteFieldTotalOrdem(tGatilhoPerda);
                ajusteFieldTotalOrdem(tPrecoPerda);
                ajusteFieldTotalOrdem(qtde);
	}
	
        // Atualiza o total da ordem ao sair do campo ou ao alterar seu texto
        private void ajusteFieldTotalOrdem(EditText f) {
            if (f != null) {
                f.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                     @Override
                     public void onFocusChange(View view, boolean hasFocus) {
                        // Refreshes the total only when the field loses focus, not when it gains
                        // it.
                        if (!hasFocus)
                            exibeTotalOrdem();
                     }
                 });
                // `afterTextChanged` also recomputes after every edit, including programmatic
                // `setText` calls from `atualizaCampos`; the other two callbacks are required by
                // the interface and do nothing.
                f.addTextChangedListener(new TextWatcher() {
                     @Override
                     public void afterTextChanged(Editable editable) {
                        exibeTotalOrdem();
                     }

                     @Override
                     public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
                     }

                     @Override
                     public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                     }

                     
                 });
            }
        }
        
        /**
         * Total = price × quantity × multiplier. Example: price 10.5, quantity 100, no contract
         * multiplier and formaCotacao 1 gives 10^(1−1) = 1, so 1050; with formaCotacao 3 the
         * factor is 10^−2, giving 10.5.
         */
        private void exibeTotalOrdem() {
            String str = "";
            try {
                // Tipo 4 has no price input, so its total is based on the last traded price and is
                // labelled as current.
                if (tipo == 4)
                    str = "Atual: R$ ";
                else
                    str = "R$ ";
                String precoStr = "";
                // 1-  Ordem Limitada
                // 2-  Ordem Start/Stop
                // 3-  Ordem Start/Stop Duplo
                // 4- Mercado Limitada 
                if (tipo == 1)
                    precoStr = preco.getText().toString();
                else if (tipo == 2 || tipo == 3)
                    precoStr = tPrecoGanho.getText().toString();
                else
                    precoStr = String.valueOf(papel.preco_ultimo);
                // An empty or non-numeric quantity or price makes `parseDouble` throw; the catch
                // only logs, so the label then shows just the prefix.
                double total = 0;
                Double qtdeCons = Double.parseDouble(qtde.getText().toString());
                Double preco = Double.parseDouble(precoStr);
                // A contract multiplier, when present, replaces the power-of-ten factor derived
                // from `formaCotacao`.
                if (papel.contract_multiplier != null) {
                    total = (preco * qtdeCons) * papel.contract_multiplier;
                } else {
                    total =  (preco * qtdeCons) * Math.pow(10, 1-papel.formaCotacao);
                }
                str += papel.tickSizeFormated(total);
            } 
            catch (Exception e) {
                 ValeLog.d("Debug", e.getMessage());
            }
            lblResultTotalOrdem.setText(str);
        }
        
	@Override
	protected boolean isFracionaria() {
		// True when the quantity is not a whole number of standard lots, e.g. 150 with a lot of
		// 100 leaves 50.
		if (Integer.parseInt(selectedQted) % papel.lotePadrao.intValue() != 0)
			return true;
		return false;
	}
	
	@Override
	protected CharSequence getFracionariaConfirmaMessage() {
		// Below one lot there is no full-lot part, so the message offers only a fractional order.
		if (Integer.parseInt(selectedQted) < papel.lotePadrao.intValue()) {
			return "A ordem solicitada possui quantidade inferior ao lote padrão (" + papel.lotePadrao +
				").\n\n Deseja enviar uma ordem fracionária?";
		} 
		// Example: 250 with a lot of 100 gives 2 full lots (200 shares) and a fraction of 50.
		int qtdePadrao = (int) (Integer.parseInt(selectedQted) / papel.lotePadrao.intValue());
		int qtdeFracao = (int) Integer.parseInt(selectedQted) % papel.lotePadrao.intValue();
		return "A ordem solicitada possui quantidade diferente do lote padrão. \n\n" +
			"Deseja enviar duas ordens, uma com lote cheio (" + qtdePadrao*papel.lotePadrao.intValue() +
			") e outra com lote fracionário ("  + qtdeFracao +
			")?";
	}
	
	
	@Override
	public boolean validaEnvio() {	               
		// Cleared on each call so messages from an earlier attempt do not accumulate.
		vendaErrorMessage = "";
		boolean resposta = false;
		if (papel != null) {
			// The validity check sets the starting result; the account and investor checks can
			// only force it to false.
			resposta = validaValidade(true);
			if (selectedConta == null) {
				vendaErrorMessage += "\n Selecione uma conta \n";
				resposta = false;
			}
			if (selectedInvestor == null) {
				vendaErrorMessage += "\n Selecione um Investidor \n";
				resposta = false;
			}
			// The running result is passed into each quantity and price check in turn; only when
			// it is still true are the labels, the OrdType code and the entered prices stored for
			// the request.
			switch(tipo) {
			case 1:
				resposta = validaQted(resposta);
				resposta = validaPreco(resposta, preco, "Preço", null);
				if (resposta) {
					tipoLabel = "Limitada";
					orderType = "2";
					precoOrdem = preco.getText().toString();
				}
				break;
			case 2:
				resposta = validaQted(resposta);        
				resposta = validaPreco(resposta, tPrecoGanho, "Preço Ganho", null);
				resposta = validaPreco(resposta, tGatilhoGanho, "Gatilho Ganho", null);
				if (resposta) {
					tipoLabel = "Start/Stop";
					orderType = "4";
					precoGanhoOrdem = tPrecoGanho.getText().toString();
					gatilhoGanhoOrdem = tGatilhoGanho.getText().toString();
				}        
				break;
				case 3:
				resposta = validaQted(resposta);        
				resposta = validaPreco(resposta, tPrecoGanho, "Preço Ganho", null);
				resposta = validaPreco(resposta, tGatilhoGanho, "Gatilho Ganho", null);
				resposta = validaPreco(resposta, tPrecoPerda, "Preço Perda", null);
				resposta = validaPreco(resposta, tGatilhoPerda, "Gatilho Perda", null);
				if (resposta) {
					tipoLabel = "Stop Duplo";
					orderType = "D";
					precoGanhoDuploOrdem = tPrecoGanho.getText().toString();
					gatilhoGanhoDuploOrdem = tGatilhoGanho.getText().toString();
					precoPerdaDuploOrdem = tPrecoPerda.getText().toString();
					gatilhoPerdaDuploOrdem = tGatilhoPerda.getText().toString();
				}        
				break;
			case 4:
				resposta = validaQted(resposta);  
				if (resposta) {
					tipoLabel = "Mercado Limitada";
					orderType = "K";
				}
				break;
			}
		} else {
			// Without a selected `papel` no other check runs and the result stays false.
			vendaErrorMessage = "Selecione o papel";
		}
		return resposta;
	}
	
	/**
	 * Builds a relative request path whose query carries investor, account, broker, stock code,
	 * order type, side, quantity, validity and the validation flags, plus whichever price fields
	 * are set.
	 */
	protected String generateUrl(String codigoPapel,int qtde) {
		String url = "Products/orsGateway/orsGatewayService.cfc?method=SetNewOrderSingle2&_idInvestor="+selectedInvestor.idInvestor;
		url += "&_conta=" + selectedConta.accountNumber;
		url += "&id_broker=" + selectedConta.idBroker;
		url += "&idStock=" + codigoPapel;
		url += "&OrdType=" + orderType;
		url += "&side=" + side;
		url += "&OrderQty=" + qtde;
		// `precoOrdem` and `precoGanhoOrdem` both map to `Price`; limit orders fill the first and
		// start/stop orders the second.
		if (precoOrdem != null)
			url += "&Price=" + precoOrdem;
		if (precoGanhoOrdem != null)
			url += "&Price=" + precoGanhoOrdem;
		if (gatilhoGanhoOrdem != null)
			url += "&StopPx=" + gatilhoGanhoOrdem;
		
		// Always sent; `ExpireDate` is added only when a validity date was chosen.
		url += "&TimeInForce=" + selectedValidade;
		
		if (validadeValue != null)
			url += "&ExpireDate=" + validadeValue;
		if (precoGanhoDuploOrdem != null)
			url += "&GainOrderPrice=" + precoGanhoDuploOrdem;
		if (gatilhoGanhoDuploOrdem != null)
			url += "&GainTriggerPrice=" + gatilhoGanhoDuploOrdem;
		if (precoPerdaDuploOrdem != null)
			url += "&LossOrderPrice=" + precoPerdaDuploOrdem;
		if (gatilhoPerdaDuploOrdem != null)
			url += "&LossTriggerPrice=" + gatilhoPerdaDuploOrdem;
                
                // Validation flags and signature values are read from inherited state and always
                // appended.
                url += "&flag_valida_variacao=" + flag_valida_variacao;
                url += "&flag_valida_volume=" + flag_valida_volume;
                url += "&assinarTCQ=" + assinarTCQ + "&assinarTCD=" + assinarTCD;
                
		return url;
	}
	
	@Override
	protected void setVendaUrl() {
		// Integer division drops the remainder, so 250 with a lot of 100 sends 200 under the
		// standard stock code.
		int qtdePadrao = (int) (Integer.parseInt(selectedQted) / papel.lotePadrao.intValue());
		vendaURL = generateUrl(papel.codigoPapelServidor,qtdePadrao * papel.lotePadrao.intValue());
	}
	
	
	@Override
	protected void setVendaFracionariaUrl() {
		// The remainder, 50 in the same example, is sent under the fractional-market stock code.
		int qtdeFracao = (int) Integer.parseInt(selectedQted) % papel.lotePadrao.intValue();
		vendaFracionariaURL = generateUrl(papelFracionario.codigoPapelServidor,qtdeFracao);
	}
	
	@Override
	protected CharSequence getConfirmaMessage() {
		// Reset because `getOrdemValue` appends to `totalOrdem` on each call.
		totalOrdem = "";
		String message = "Conta: " + selectedConta.nmBroker + " (" + selectedConta.accountNumber + ")";
		message += "\n\n Tipo Ordem: " + tipoLabel;
		message += "\n Quantidade: " + selectedQted ;
		if (precoOrdem != null) {
			message += "\n Preço: " + precoOrdem;
                        ValeLog.i("VENDA COIN PRECO: ", preco.getText().toString());                       
			// The return value is unused; the total reaches the message through `totalOrdem`,
			// which is appended at the end.
			getOrdemValue(preco.getText().toString(),"Total Ordem: ");
                }
		if (precoGanhoOrdem != null) {
			message += "\n Preço: " + precoGanhoOrdem;
			getOrdemValue(precoGanhoOrdem,"Total Ordem: ");
                }
		if (gatilhoGanhoOrdem != null)         
			message += "\n Gatilho: " + gatilhoGanhoOrdem;
		if (precoGanhoDuploOrdem != null) {
			message += "\n Preço Ganho: " + precoGanhoDuploOrdem;
			getOrdemValue(precoGanhoDuploOrdem,"Total Ganho: ");
                }
		if (gatilhoGanhoDuploOrdem != null)
			message += "\n Gatilho Ganho: " + gatilhoGanhoDuploOrdem;
		if (precoPerdaDuploOrdem != null) {
			message += "\n Preço Perda: " + precoPerdaDuploOrdem;
			getOrdemValue(precoPerdaDuploOrdem,"Total Perda: ");
                }
		if (gatilhoPerdaDuploOrdem != null)
			message += "\n Gatilho Perda: " + gatilhoPerdaDuploOrdem;
                
                // For a double stop this adds two lines, one total for the gain leg and one for
                // the loss leg.
                message += "\n\n" + totalOrdem;
		return message;
	}
        
        /**
         * Same formula as `exibeTotalOrdem`, but parse errors are not caught here, so an
         * unparseable quantity or price propagates to the caller.
         */
        private String getOrdemValue(String precoStr, String label) {
            double total = 0;
            Double qtdeCons = Double.parseDouble(qtde.getText().toString());
            Double preco = Double.parseDouble(precoStr);
            if (papel.contract_multiplier != null) {
                total = (preco * qtdeCons) * papel.contract_multiplier;
            } else {
               total =  (preco * qtdeCons) * Math.pow(10, 1-papel.formaCotacao);
            }
            
            // Separates successive totals with a newline, so each call adds exactly one labelled
            // line.
            if (!totalOrdem.equals(""))
                totalOrdem += "\n";
            totalOrdem += label + papel.tickSizeFormated(total);
            
            return totalOrdem;
        } 
	
	@Override
	public void setPapel(PapeisVO papel) {
		// A null argument is ignored, keeping the previously selected `papel`.
		if (papel != null) {
			this.papel = papel;        
		}
	}
	
	@Override
	protected void atualizaCampos() {
		// When a `papel` was already selected, side 1 prefills from `venda_valor1` and any other
		// side from `compra_valor1`; otherwise the last price is used. Tipo 3 puts the same value
		// in all four price fields, and tipo 4 has no price fields to fill.
		switch(tipo) {
		case 1:
			if (previusSelectedPapel) {
				if (side == 1) {
                    preco.setText(papel.formatedForInput(papel.venda_valor1));
                } else {
                    preco.setText(papel.formatedForInput(papel.compra_valor1));
                }
			} else {
                preco.setText(papel.formatedForInput(papel.preco_ultimo));
            }
			break;
		case 2:
			if (previusSelectedPapel) {
				if (side == 1) {
					tGatilhoGanho.setText(papel.formatedForInput(papel.venda_valor1));
					tPrecoGanho.setText(papel.formatedForInput(papel.venda_valor1));
				} else {
					tGatilhoGanho.setText(papel.formatedForInput(papel.compra_valor1));
					tPrecoGanho.setText(papel.formatedForInput(papel.compra_valor1));
				}
			} else {
				tGatilhoGanho.setText(papel.formatedForInput(papel.preco_ultimo));
				tPrecoGanho.setText(papel.formatedForInput(papel.preco_ultimo));
			}
			break;
		case 3:
			if (previusSelectedPapel) {
				if (side == 1) {
					tPrecoGanho.setText(papel.formatedForInput(papel.venda_valor1));
					tGatilhoGanho.setText(papel.formatedForInput(papel.venda_valor1));
					tGatilhoPerda.setText(papel.formatedForInput(papel.venda_valor1));
					tPrecoPerda.setText(papel.formatedForInput(papel.venda_valor1));
				} else {
					tPrecoGanho.setText(papel.formatedForInput(papel.compra_valor1));
					tGatilhoGanho.setText(papel.formatedForInput(papel.compra_valor1));
					tGatilhoPerda.setText(papel.formatedForInput(papel.compra_valor1));
					tPrecoPerda.setText(papel.formatedForInput(papel.compra_valor1));
				}
			} else {
				tPrecoGanho.setText(papel.formatedForInput(papel.preco_ultimo));
				tGatilhoGanho.setText(papel.formatedForInput(papel.preco_ultimo));
				tGatilhoPerda.setText(papel.formatedForInput(papel.preco_ultimo));
				tPrecoPerda.setText(papel.formatedForInput(papel.preco_ultimo));
			}
			break;
		}
		
		if (papel != null) {
			// The standard lot is the default suggestion; with a previously selected `papel` and
			// `ID_CONTRATO` other than 17, the first-level quantity for the side is used instead.
			Integer qtdeSugerida = papel.lotePadrao;
			if (previusSelectedPapel && ValeMobiApplication.ID_CONTRATO != 17) {
				if (side == 1) {
					qtdeSugerida = papel.venda_qtde1;
				} else {
					qtdeSugerida = papel.compra_qtde1;
				}
			}
			// A null suggestion leaves whatever quantity the field already holds.
			if (qtdeSugerida !=  null)
				qtde.setText(Integer.toString(qtdeSugerida));   
                        // Recomputes the total once the prefilled price and quantity are in place.
                        exibeTotalOrdem();
		}
	}                
}
