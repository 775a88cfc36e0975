/*
 * Sell-order entry view on VendaCampos with a single limit type, tipo 1; any other tipo binds only
 * the quantity field. init attaches focus-loss and text-change listeners to qtde and preco, so
 * each edit re-runs validaEnvio and, when it passes, shows the order total in lblResultTotalOrdem.
 * Both order URLs come from generateUrl. The quantity is split into whole lots sent for papel and
 * a remainder sent for papelFracionario, and isFracionaria and getFracionariaConfirmaMessage
 * report that split.
 */
package br.com.calveria.boletagem;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

public class VendaItau extends VendaCampos {

	/**
	 * Set by validaEnvio through tickSizeFormated. generateUrl and getConfirmaMessage use it only
	 * to test for null and read the price again from preco.
	 */
	private String precoOrdem;
	
	
	public VendaItau(Context context, int inTipo, int inSortType, boolean isSelling) {
        super(context, inTipo, inSortType, isSelling);
    }


	@Override
	protected void init() {

		if (tipo == 1) {
            inflater.inflate(R.layout.limitada, this);
            preco = (EditText) findViewById(R.id.preco);
            preco.setOnFocusChangeListener(priceFocusChange);
		}
		qtde = (EditText) findViewById(R.id.qtde);
		// exibeTotalOrdem writes to this label, so the layout must provide
		// R.id.lblResultTotalOrdem.
		lblResultTotalOrdem = (TextView) findViewById(R.id.lblResultTotalOrdem);

		qtde.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
					if(!hasFocus){
						exibeTotalOrdem();
					}

			}
		});
		// afterTextChanged runs on every keystroke, so validation and its error text are rebuilt
		// for each character typed.
		qtde.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
						exibeTotalOrdem();

			}
		});

		// init binds preco only for tipo 1, and this block adds the same total refresh to the
		// price field.
		if (preco != null) {
			preco.setOnFocusChangeListener(new View.OnFocusChangeListener() {
				@Override
				public void onFocusChange(View view, boolean hasFocus) {
						if(!hasFocus){
							exibeTotalOrdem();
						}

				}
			});
			preco.addTextChangedListener(new TextWatcher() {
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
											  int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
						exibeTotalOrdem();
				}
			});
		}




    }

    /**
     * Exibe o total da ordem quando os campos forem válidos.
     */
    private void exibeTotalOrdem(){
    	lblResultTotalOrdem.setText("");
    	// Cleared because getOrdemValue appends to totalOrdem. Otherwise every refresh would add
    	// another line.
    	totalOrdem = "";
        if(validaEnvio()) {
			ValeLog.i("Validou o envio","OK");
       		lblResultTotalOrdem.setText(getOrdemValue(preco.getText().toString(), "  Total Ordem:\n  R$ "));
        }
        else{
        	ValeLog.i("NAO Validou o envio","NOK");
        }
    }

	public boolean validaEnvio() {
		ValeLog.i("Passou pelo Valida","OK");
        vendaErrorMessage = "";
		boolean res = false;
        if (papel != null) {
            boolean validade = validaValidade(true);
            if (selectedConta == null) {
                vendaErrorMessage += "\n Selecione uma conta \n";
                validade = false;
            }
            if (selectedInvestor == null) {
                vendaErrorMessage += "\n Selecione um Investidor \n";
            } else {
                res = validade;
            }
            if (tipo == 1) {
                res = validaQted(res);
                res = validaPreco(res, preco, "Preço", validadeDate);
                if (res) {
                    tipoLabel = "Limitada";
                    orderType = "2";
                    // Double.parseDouble throws NumberFormatException if the price text is not
                    // numeric.
                    precoOrdem = papel.tickSizeFormated(Double.parseDouble(preco.getText().toString()));
                }
            }
        } else {
            vendaErrorMessage = "Selecione o papel";
        }

        return res;	
	}

	
	/**
	 * True when the quantity is not a whole number of lots. 250 with lotePadrao 100 leaves 50, so
	 * the result is true, and 200 gives false.
	 */
	protected boolean isFracionaria() {
		return (Integer.parseInt(selectedQted) % papel.lotePadrao != 0);
	}

	/**
	 * Shared by both URL setters, which differ only in idStock and qty. Price is the raw preco
	 * text and is added only when validaEnvio has set precoOrdem.
	 */
	protected String generateUrl(String idStock, int qty) {
        String url = "Products/orsGateway/orsGatewayService.cfc?method=SetNewOrderSingle2";
        url += "&_idInvestor=" + selectedInvestor.idInvestor;
        url += "&_conta=" + selectedConta.accountNumber;
        url += "&id_broker=" + selectedConta.idBroker;

        url += "&idStock=" + idStock;

        url += "&OrdType=" + orderType;
        url += "&side=" + side;

        url += "&OrderQty=" + qty;

        if (precoOrdem != null) {
            url += "&Price=" + preco.getText().toString();
        }

        url += "&TimeInForce=" + selectedValidade;

        if (validadeValue != null) {
            url += "&ExpireDate=" + validadeValue;
        }
        url += "&flag_valida_variacao=" + flag_valida_variacao;
        url += "&flag_valida_volume=" + flag_valida_volume;
        url += "&assinarTCQ=" + assinarTCQ;
        url += "&assinarTCD=" + assinarTCD;
        return url;
    }

	protected void setVendaUrl() {
        // Rounds down to whole lots: 250 / 100 = 2, so 200 is sent for papel.
        int qty = ((int)(Integer.parseInt(selectedQted) / papel.lotePadrao));
        vendaURL = generateUrl(papel.codigoPapelServidor, qty * papel.lotePadrao);
    }
	
	
	protected void setVendaFracionariaUrl() {
        // The remainder, 50 for 250 with lot 100, is sent under the fractional papel's code.
        int qty = (Integer.parseInt(selectedQted) % papel.lotePadrao);
        vendaFracionariaURL = generateUrl(papelFracionario.codigoPapelServidor, qty);
	}
	
	
	protected CharSequence getConfirmaMessage() {
		totalOrdem = "";  
		String message = "Cód. Bovespa: " + selectedConta.accountNumber;
		message += "\n\n Tipo Ordem: " + tipoLabel;
		message += "\n Quantidade: " + selectedQted;

	    if (precoOrdem != null) {
	    	message += "\n Preço: " + papel.tickSizeFormated(Double.parseDouble(preco.getText().toString()));
			getOrdemValue(preco.getText().toString(), "Total Ordem: ");
	    }

        message += "\n\n" + totalOrdem;
		
		return message;
	}

	/**
	 * Below one lot it offers a single fractional order. Otherwise it offers the split, for
	 * example 250 with lot 100 becomes 200 full and 50 fractional.
	 */
	protected CharSequence getFracionariaConfirmaMessage() {
		String message = "";
        if (Integer.parseInt(selectedQted) < papel.lotePadrao) {
            message = "A ordem solicitada possui quantidade inferior ao lote padrão (" + papel.lotePadrao + ").";
            message += "\n\n Deseja enviar uma ordem fracionária?";
        } else {
            int cheios = Integer.parseInt(selectedQted) / papel.lotePadrao;
            int fracionarios = Integer.parseInt(selectedQted) % papel.lotePadrao;
            message = "A ordem solicitada possui quantidade diferente do lote padrão. ";
            message += "\n\nDeseja enviar duas ordens, uma com lote cheio (";
            message += (cheios * papel.lotePadrao) + ") e outra com lote fracionário (" + fracionarios + ")?";
        }

		return message;

	}

    /**
     * Computes the same total as in VendaGuide: price times the qtde field, scaled by
     * contract_multiplier or else 10^(1 - formaCotacao). The result is appended, with a newline
     * between entries, to totalOrdem, which is returned.
     */
    private String getOrdemValue(String preco, String text) {

    	Double qted = Double.parseDouble(qtde.getText().toString());
		ValeLog.i("DAO: ",preco);
		ValeLog.i("PRECO ORDEM: ",preco);
		Double preco_ = Double.parseDouble(preco);
		double total = 0;

    	if (papel.contract_multiplier != null) {
    		total = (preco_ * qted) * papel.contract_multiplier;
    	} else {
            total = (preco_ * qted) * Math.pow(10, (1 - papel.formaCotacao));
    	}
    	
    	if (!totalOrdem.equals("")) {
    		totalOrdem += "\n";
    	}

    	totalOrdem += text + papel.tickSizeFormated(total);
    	
    	return totalOrdem;
	}

	
	/**
	 * A null argument is ignored, and the previous papel is kept.
	 */
	@Override
	public void setPapel(PapeisVO papel) {
		if (papel != null) 
			this.papel = papel;
	}


	/**
	 * Left empty, so choosing a papel does not prefill the price or quantity in this view.
	 */
	@Override
	protected void atualizaCampos() {
	}

    

}
