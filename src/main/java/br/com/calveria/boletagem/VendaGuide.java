/*
 * Builds a sell-order entry view on VendaCampos whose fields depend on tipo: 1 takes a limit
 * price, 2 a gain price and trigger, 3 gain and loss prices and triggers, and 4 only a quantity.
 * init inflates the matching layout and binds its EditTexts, and atualizaCampos prefills them from
 * the papel's quote fields. validaEnvio checks the inputs and, on success, copies the entered
 * texts into the *Ordem fields and sets tipoLabel and orderType. setVendaUrl,
 * setVendaFracionariaUrl and getConfirmaMessage then read those fields, so they depend on
 * validaEnvio having passed first. Any *Ordem field left null is left out of both the URL and the
 * message.
 */
package br.com.calveria.boletagem;

import android.content.Context;
import android.widget.EditText;

import br.com.calveria.R;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

public class VendaGuide  extends VendaCampos {

	/**
	 * Entered texts copied by validaEnvio once validation passes. Each starts as null, and the URL
	 * builders and the confirmation message skip any field that is null.
	 */
	private String precoOrdem;
	private String precoGanhoDuploOrdem;
	private String gatilhoGanhoDuploOrdem;
	private String precoPerdaDuploOrdem;
	private String gatilhoPerdaDuploOrdem;
	private String precoGanhoOrdem;
	private String gatilhoGanhoOrdem;
	/**
	 * tGatilhoGanho and tPrecoGanho are bound by init for tipo 2 and 3, and the loss pair only for
	 * tipo 3. For other types they stay null.
	 */
	private EditText tPrecoPerda;
    private EditText tGatilhoPerda;
	private EditText tGatilhoGanho;
    private EditText tPrecoGanho;
    
	
	public VendaGuide(Context context, int inTipo, int inSortType, boolean isSelling) {
        super(context, inTipo, inSortType, isSelling);
    }


	@Override
	protected void init() {

        // Each case inflates its own layout into this view before calling findViewById, because
        // the ids resolve only once that layout is attached. Case 4 binds no price field.
        switch (tipo) {
            case 1:                        
                inflater.inflate(R.layout.limitada_guide, this);
                preco = (EditText) findViewById(R.id.preco);
                break;
            case 2:
                inflater.inflate(R.layout.start_stop_guide, this); 
                tGatilhoGanho = (EditText) findViewById(R.id.tGatilhoGanho);
                tPrecoGanho = (EditText) findViewById(R.id.tPrecoGanho);
                break;
            case 3:
                inflater.inflate(R.layout.start_stop_duplo_guide, this);  
                tGatilhoGanho = (EditText) findViewById(R.id.tGatilhoGanho);
                tPrecoGanho = (EditText) findViewById(R.id.tPrecoGanho);
                tGatilhoPerda = (EditText) findViewById(R.id.tGatilhoPerda);
                tPrecoPerda = (EditText) findViewById(R.id.tPrecoPerda);
                break;
            case 4:
                inflater.inflate(R.layout.mercado_guide, this);
                break;
        }
        // Looked up after the switch for every type, so each of the four layouts needs an
        // R.id.qtde field.
        qtde = (EditText) findViewById(R.id.qtde);
    }
    
    
	/**
	 * res is threaded through the checks: each validaQted or validaPreco call receives the result
	 * so far and returns the new one, and vendaErrorMessage is rebuilt from empty on every call.
	 */
	public boolean validaEnvio() {
        vendaErrorMessage = "";
		boolean res = false;
        if (papel != null) {
            boolean validade = validaValidade(true);
            // A missing account forces validade to false. res takes validade only when an investor
            // is selected, so a missing account or investor leaves res false before the type
            // checks run.
            if (selectedConta == null) {
                vendaErrorMessage += "\n Selecione uma conta \n";
                validade = false;
            }
            if (selectedInvestor == null) {
                vendaErrorMessage += "\n Selecione um Investidor \n";
            } else {
                res = validade;
            }
            switch (tipo) {
                case 1:
                    // For a limit order the quantity is checked before the price, and the price
                    // check receives the quantity result.
                    res = validaQted(res);
                    
                    res = validaPreco(res, preco, "Preço", null);

                    if (res) {
                        tipoLabel = "Limitada";
                        // orderType is sent as OrdType by the URL builders: "2" here, "4" for tipo
                        // 2, "D" for tipo 3 and "K" for tipo 4.
                        orderType = "2";
                        // Stores the raw field text as typed. The same string is later sent as
                        // Price and shown in the confirmation.
                        precoOrdem = preco.getText().toString();
                    }
                    break;
                case 2:
                    // The quantity result feeds straight into the first price check, and each
                    // later check chains on the one before.
                    res = validaPreco(validaQted(res), tPrecoGanho, "Preço Ganho", null);

                    res = validaPreco(res, tGatilhoGanho, "Gatilho Ganho", null);

                    if (res) {
                        tipoLabel = "Start/Stop";
                        orderType = "4";
                        precoGanhoOrdem = tPrecoGanho.getText().toString();
                        gatilhoGanhoOrdem = tGatilhoGanho.getText().toString();
                    }
                    break;
                case 3:
                    res = validaPreco(validaQted(res), tPrecoGanho, "Preço Ganho", null);

                    res = validaPreco(res, tGatilhoGanho, "Gatilho Ganho", null);

                    res = validaPreco(res, tPrecoPerda, "Preço Perda", null);

                    res = validaPreco(res, tGatilhoPerda, "Gatilho Perda", null);

                    if (res) {
                        tipoLabel = "Stop Duplo";
                        // All four stop-duplo texts are stored, so setVendaUrl later adds the Gain
                        // and Loss price and trigger parameters.
                        orderType = "D";
                        precoGanhoDuploOrdem = tPrecoGanho.getText().toString();
                        gatilhoGanhoDuploOrdem = tGatilhoGanho.getText().toString();
                        precoPerdaDuploOrdem = tPrecoPerda.getText().toString();
                        gatilhoPerdaDuploOrdem = tGatilhoPerda.getText().toString();
                    }
                    break;
                case 4:
                    res = validaQted(res);

                    if (res) {
                        tipoLabel = "Mercado Limitada";
                        orderType = "K";
                    }
                    break;
            }
        } else {
            // Uses assignment rather than append, so this is the only message when no papel is
            // chosen.
            vendaErrorMessage = "Selecione o papel";
        }
        return res;	
	}

	
	/**
	 * Builds the gateway query for the whole-lot part of the order. It appends parameters to
	 * vendaURL in a fixed order and needs selectedInvestor, selectedConta and papel to be set.
	 */
	protected void setVendaUrl() {

        vendaURL = "Products/orsGateway/orsGatewayService.cfc?method=SetNewOrderSingle2";
        vendaURL += "&_idInvestor=" + selectedInvestor.idInvestor;
        vendaURL += "&_conta=" + selectedConta.accountNumber;
        vendaURL += "&id_broker=" + selectedConta.idBroker;
        vendaURL += "&idStock=" + papel.codigoPapelServidor;
        vendaURL += "&OrdType=" + orderType;
        vendaURL += "&side=" + side;
        // Integer division rounds down to whole lots. With selectedQted 250 and lotePadrao 100,
        // 250 / 100 = 2, times 100 sends 200, and the remaining 50 goes into the fractional URL.
        vendaURL += "&OrderQty=" + (Integer.parseInt(selectedQted) / papel.lotePadrao * papel.lotePadrao);

        // Each optional parameter is appended only when validaEnvio stored a value for it.
        if (precoOrdem != null) {
            vendaURL += "&Price=" + precoOrdem;
        }


        if (precoGanhoOrdem != null) {
            vendaURL += "&Price=" + precoGanhoOrdem;
        }

        if (gatilhoGanhoOrdem != null) {
            vendaURL += "&StopPx=" + gatilhoGanhoOrdem;
        }

        // TimeInForce is always sent. ExpireDate is added only when a validity date value exists.
        vendaURL += "&TimeInForce=" + selectedValidade;

        if (validadeValue != null) {
            vendaURL += "&ExpireDate=" + validadeValue;
        }

        if (precoGanhoDuploOrdem != null) {
            vendaURL += "&GainOrderPrice=" + precoGanhoDuploOrdem;
        }

        if (gatilhoGanhoDuploOrdem != null) {
            vendaURL += "&GainTriggerPrice=" + gatilhoGanhoDuploOrdem;
        }

        if (precoPerdaDuploOrdem != null) {
            vendaURL += "&LossOrderPrice=" + precoPerdaDuploOrdem;
        }

        if (gatilhoPerdaDuploOrdem != null) {
            vendaURL += "&LossTriggerPrice=" + gatilhoPerdaDuploOrdem;
        }

        vendaURL += "&flag_valida_variacao=" + flag_valida_variacao;
        vendaURL += "&flag_valida_volume=" + flag_valida_volume;
        vendaURL += "&assinarTCQ=" + assinarTCQ + "&assinarTCD=" + assinarTCD;

    }
	
	
	/**
	 * Sends the same parameters as setVendaUrl, but idStock is the fractional papel and only the
	 * part of selectedQted below a full lot is sent. The URL set by super is overwritten.
	 */
	protected void setVendaFracionariaUrl() {

		super.setVendaFracionariaUrl();
        vendaFracionariaURL = "Products/orsGateway/orsGatewayService.cfc?method=SetNewOrderSingle2";
        vendaFracionariaURL += "&_idInvestor=" + selectedInvestor.idInvestor;
        vendaFracionariaURL += "&_conta=" + selectedConta.accountNumber;
        vendaFracionariaURL += "&id_broker=" + selectedConta.idBroker;

        // The stock code comes from papelFracionario, while the lot size in the quantity below
        // still comes from papel.
        vendaFracionariaURL += "&idStock=" + papelFracionario.codigoPapelServidor;

        vendaFracionariaURL += "&OrdType=" + orderType;
        vendaFracionariaURL += "&side=" + side;

        // The modulo keeps only the remainder. 250 % 100 = 50, and a quantity that is already a
        // multiple of lotePadrao gives 0.
        vendaFracionariaURL += "&OrderQty=" + (Integer.parseInt(selectedQted) % papel.lotePadrao);

        if (precoOrdem != null) {
            vendaFracionariaURL += "&Price=" + precoOrdem;
        }


        if (precoGanhoOrdem != null) {
            vendaFracionariaURL += "&Price=" + precoGanhoOrdem;
        }

        if (gatilhoGanhoOrdem != null) {
            vendaFracionariaURL += "&StopPx=" + gatilhoGanhoOrdem;
        }

        vendaFracionariaURL += "&TimeInForce=" + selectedValidade;

        if (validadeValue != null) {
            vendaFracionariaURL += "&ExpireDate=" + validadeValue;
        }

        if (precoGanhoDuploOrdem != null) {
            vendaFracionariaURL += "&GainOrderPrice=" + precoGanhoDuploOrdem;
        }

        if (gatilhoGanhoDuploOrdem != null) {
            vendaFracionariaURL += "&GainTriggerPrice=" + gatilhoGanhoDuploOrdem;
        }

        if (precoPerdaDuploOrdem != null) {
            vendaFracionariaURL += "&LossOrderPrice=" + precoPerdaDuploOrdem;
        }

        if (gatilhoPerdaDuploOrdem != null) {
            vendaFracionariaURL += "&LossTriggerPrice=" + gatilhoPerdaDuploOrdem;
        }

        vendaFracionariaURL += "&flag_valida_variacao=" + flag_valida_variacao;
        vendaFracionariaURL += "&flag_valida_volume=" + flag_valida_volume;
        vendaFracionariaURL += "&assinarTCQ=" + assinarTCQ + "&assinarTCD=" + assinarTCD;
	}
	
	
	/**
	 * Lists the account, type, quantity and each stored price or trigger. It rebuilds totalOrdem
	 * through one getOrdemValue call per stored price and places the totals after the details.
	 */
	protected CharSequence getConfirmaMessage() {
		// Needed because getOrdemValue appends to totalOrdem. Without the reset, totals from an
		// earlier confirmation would appear again.
		totalOrdem = "";  
		String message = "Conta: " + selectedConta.accountNumber;
		message += "\n\n Tipo Ordem: " + tipoLabel;
		message += "\n Quantidade: " + selectedQted;


	    if (precoOrdem != null) {
	    	message += "\n Preço: " +  precoOrdem;
            ValeLog.i("VENDA COIN PRECO: ", preco.getText().toString());
			// The price is read again from the preco field. The return value is ignored because
			// getOrdemValue writes totalOrdem itself.
			getOrdemValue(preco.getText().toString(), "Total Ordem: ");
	    }

	    if (precoGanhoOrdem != null) {
        	message += "\n Preço: " +  precoGanhoOrdem;
        	getOrdemValue(precoGanhoOrdem, "Total Ordem: ");
        }

        if (gatilhoGanhoOrdem != null) {
        	message += "\n Gatilho: " +  gatilhoGanhoOrdem;
        }

        if (precoGanhoDuploOrdem != null) {
        	message += "\n Preço Ganho: " +  precoGanhoDuploOrdem;
        	// In a stop duplo both the gain and the loss price add a total, so the message ends
        	// with two lines, Total Ganho and Total Perda.
        	getOrdemValue(precoGanhoDuploOrdem, "Total Ganho: ");
        }

        if (gatilhoGanhoDuploOrdem != null) {
        	message += "\n Gatilho Ganho: " +  gatilhoGanhoDuploOrdem;
        }

        if (precoPerdaDuploOrdem != null) {
        	message += "\n Preço Perda: " +  precoPerdaDuploOrdem;
        	getOrdemValue(precoPerdaDuploOrdem, "Total Perda: ");
        }

        if (gatilhoPerdaDuploOrdem != null) {
        	message += "\n Gatilho Perda: " +  gatilhoPerdaDuploOrdem;
        }
        
        message += "\n\n" + totalOrdem;
		return message;
	}

    /**
     * Multiplies the price by the quantity typed in qtde, not selectedQted. The product is scaled
     * by contract_multiplier when the papel has one, otherwise by 10^(1 - formaCotacao). Example:
     * price 10.5, qtde 200, no multiplier and formaCotacao 1 give 10.5 * 200 * 10^0 = 2100.
     * Double.parseDouble throws NumberFormatException on empty or non-numeric text.
     */
    private String getOrdemValue(String preco, String text) {

    	Double qted = Double.parseDouble(qtde.getText().toString());
		Double preco_ = Double.parseDouble(preco);
		double total = 0;

    	if (papel.contract_multiplier != null) {
    		total = (preco_ * qted) * papel.contract_multiplier;
    	} else {
            total = (preco_ * qted) * Math.pow(10, (1 - papel.formaCotacao));
    	}
    	
    	// A newline separates this total from an earlier one, so several calls build a multi-line
    	// block.
    	if (!totalOrdem.equals("")) {
    		totalOrdem += "\n";
    	}

    	totalOrdem += text + papel.tickSizeFormated(total);
    	
    	return totalOrdem;
	}

	
	/**
	 * A null argument is ignored, and the previously set papel stays in place.
	 */
	@Override
	public void setPapel(PapeisVO papel) {
		if (papel != null) 
			this.papel = papel;
	}


	/**
	 * Prefills the price fields for the current type. When previusSelectedPapel is true it uses
	 * venda_valor1 if side is 1 and compra_valor1 otherwise, and when it is false it uses
	 * preco_ultimo. Every price and trigger field of the type gets the same value.
	 */
	@Override
	protected void atualizaCampos() {

        switch (tipo) {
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

		// The quantity follows the same rule with venda_qtde1 and compra_qtde1. Without a previous
		// selection it falls back to lotePadrao, and a null lotePadrao leaves the field as it is.
		if (papel != null) {
			if (previusSelectedPapel) {
				if (side == 1) {
					qtde.setText(Integer.toString(papel.venda_qtde1));
				} else {
					qtde.setText(Integer.toString(papel.compra_qtde1));
				}
			} else {
				if (papel.lotePadrao != null) {
					qtde.setText(papel.lotePadrao.toString());
				}
				
			}
		}
		
	}

    

}
