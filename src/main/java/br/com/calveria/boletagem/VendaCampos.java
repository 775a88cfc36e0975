/*
 * Form view for entering a buy or sell order, checking its fields, and sending it to the server.
 * Once the form passes its checks, enviaVenda shows one or two confirmation dialogs. On "Sim", one
 * or two sendVendaTask requests go out: one for the standard-lot part and one for the odd-lot
 * part. Each JSON reply is handled in showResultDialog, which may show a result, retry with
 * changed flags, or open a CienciaRisco view. The flags requisicaoComum and requisicaoFracionaria
 * are shared by the dialog, the tasks and the result handler. URLs, messages, init and
 * isFracionaria are hooks that here do nothing or return defaults, so papel, selectedQted and the
 * URLs must be set before confirming.
 */
package br.com.calveria.boletagem;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.CienciaRisco;
import br.com.calveria.util.CienciaRiscoInterface;
import br.com.calveria.util.Conta;
import br.com.calveria.util.Investidor;
import br.com.calveria.util.NumberFormatCorrect;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements CienciaRiscoInterface so that the CienciaRisco view added for error 210 can call
 * aceitarTermo, rejeitarTermo or erroTermo on this form.
 */
public class VendaCampos extends LinearLayout implements CienciaRiscoInterface {
	
	/**
	 * Dialog id passed to the host Activity's showDialog and removeDialog while an order is in
	 * flight, so the Activity must be able to create a dialog for it.
	 */
	static final int VENDA_WAIT_DIALOG_ID = 1;
	static final int DATE_DIALOG_ID = 0;
	
	protected Context context;
	protected ConnectionAdapter vendaRequest;
	protected int tipo;
	protected int side;
	protected LayoutInflater inflater; 
	protected PapeisVO papel, papelFracionario;

	protected EditText preco, qtde;
	protected TextView lblResultTotalOrdem;	

	protected String totalOrdem = "";
	protected String orderType;
	protected String tipoLabel;
	protected String selectedQted;

	/**
	 * Holds several messages joined by newlines. The validation methods call equals on it, so it
	 * must be non-null before any of them runs.
	 */
	protected String vendaErrorMessage;
	protected String vendaURL;
	protected String vendaFracionariaURL;

	public Conta selectedConta;
	
	/**
	 * The value 6 needs a non-null validadeValue, otherwise validaValidade rejects the order.
	 */
	public int selectedValidade;
	public Date validadeDate;
	public String validadeLabel, validadeValue;
	
	protected Investidor selectedInvestor;
	protected boolean previusSelectedPapel;

	protected AlertDialog confirmaVenda;
	protected AlertDialog confirmaFracionaria;
	
	/**
	 * Kept as strings "true" or "false". The retry dialogs set them and then call setVendaUrl or
	 * setVendaFracionariaUrl again before resending, so a rebuilt URL can use the new values.
	 */
	protected String flag_valida_variacao = "true";
	protected String flag_valida_volume = "true";
	
	protected String assinarTCQ = "false";
	protected String assinarTCD = "false";
	
	/**
	 * Each flag has two meanings. In the confirm click, false means "send this kind of request".
	 * During sending, false means a request of this kind is outstanding, and showResultDialog sets
	 * it back to true.
	 */
	protected boolean requisicaoFracionaria = true;
	protected boolean requisicaoComum = true;
	
	/**
	 * Set to true by aceitarTermo. When true, "&flag_ciencia_risco=true" ends up in every URL sent
	 * afterwards.
	 */
	protected Boolean cienciaRisco = false;

	/**
	 * Fires on both gaining and losing focus and rewrites the field through
	 * papel.tickSizeFormated. Any exception, including a null papel, becomes a short toast instead
	 * of a crash.
	 */
	protected OnFocusChangeListener priceFocusChange;
	private RelativeLayout layoutPrincipal;	
	
	public VendaCampos(Context context) {
		super(context);
	}

	/**
	 * Builds both confirmation dialogs and the price focus listener before init(), so init can
	 * already use them.
	 */
	public VendaCampos(Context context, int tipo, int side, boolean previusSelectedPapel) {
		super(context);
		this.context = context;
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.previusSelectedPapel = previusSelectedPapel;
		this.tipo = tipo;
		this.side = side;
		
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(this.context);
		
		// For contract 17 the title names the side: side 1 gives "Compra" and any other value
		// gives "Venda".
		if((ValeMobiApplication.ID_CONTRATO == 17)) 
			alertDialog.setTitle("Confirmação" + " de " + (side == 1 ? "Compra": "Venda"));
		else 
			alertDialog.setTitle("Confirmação");
		
		alertDialog.setIcon(R.drawable.icon).setCancelable(false).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				requisicaoFracionaria = true;				
				// Splits the quantity by lot size. With lotePadrao 100: 250 sends both kinds; 200
				// sends only the standard request; 50 sends only the odd-lot request, because 50 %
				// 100 != 0 but 50 is not greater than 100. validaQted has already changed a
				// lotePadrao of 0 to 1, so the modulo never divides by zero.
				if (Integer.parseInt(selectedQted) % papel.lotePadrao != 0)
					requisicaoFracionaria = false;
				
				requisicaoComum = true;
				if (Integer.parseInt(selectedQted) % papel.lotePadrao == 0 || Integer.parseInt(selectedQted) > papel.lotePadrao) 
					requisicaoComum = false;
				
				sendVendaTask task = new sendVendaTask();
				task.cienteRisco = cienciaRisco;
				// Both tasks may run at the same time; the shared flags decide when the wait
				// dialog is removed.
				if (!requisicaoComum) {
					task.requestFracionario = false;
					task.execute(vendaURL);
				}

				if (!requisicaoFracionaria) {
					// The odd-lot URL is rebuilt here, which can drop the risk flag added in
					// enviaVenda. doInBackground adds it back when cienciaRisco is set.
					setVendaFracionariaUrl();
					// uma AsyncTask só pode ser executada uma vez
					task = new sendVendaTask();
					task.cienteRisco = cienciaRisco;
					task.requestFracionario = true;
					task.execute(vendaFracionariaURL);
				}

			}
		}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
				
		confirmaVenda = alertDialog.create();

		AlertDialog.Builder fracionarioAlertDialog = new AlertDialog.Builder(this.context);
		// Its "Sim" only opens confirmaVenda, so an odd-lot order is confirmed twice before
		// anything is sent.
		fracionarioAlertDialog.setTitle("Confirmação").setIcon(R.drawable.icon).setCancelable(false).setPositiveButton("Sim", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				confirmaVenda.show();
				
			}
		}).setNegativeButton("Não", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
				
		confirmaFracionaria = fracionarioAlertDialog.create();
		
		priceFocusChange = new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View view, boolean hasFocus) {
				EditText et = (EditText) view;
				try {
					et.setText(papel.tickSizeFormated(et.getText().toString()));
				} catch(Exception ex) {
					Toast.makeText(context, ex.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		};
		
		init();
	}
	
	/**
	 * A null argument keeps the previous paper instead of clearing it.
	 */
	public void setPapel(PapeisVO papel) {
		if (papel != null) 
			this.papel = papel;
	}
	
	public void setPapelFracionario(PapeisVO papelFracionario) {
		if (papelFracionario != null)
			this.papelFracionario = papelFracionario;
	}
	
	protected void init() {
	}
	
	protected void atualizaCampos() {
	}

	/**
	 * Returns null when parsing fails, so callers must check the result before unboxing it.
	 */
	protected Double getValue(String pattern)  {
		NumberFormatCorrect nf = new NumberFormatCorrect();
		Double result = null;
		try {
			result = nf.parse(pattern).doubleValue();
		} catch (ParseException e) {
			ValeLog.e("getValue", e.getMessage());
		}
		return result;
	}

	public boolean validaEnvio() {
		return false;
	}
	
	/**
	 * Returns the incoming valido unless the rule fails, so the checks can be chained and their
	 * messages gathered.
	 */
	protected boolean validaValidade(boolean valido) {
		if (selectedValidade == 6 && validadeValue == null) {
			valido = false;
			if (! vendaErrorMessage.equals(""))
				vendaErrorMessage += "\n";
			vendaErrorMessage += "Validade da ordem inválida, selecione outra validade";
		}
		return valido;
	}
	
	protected boolean validaQted(boolean valido) {
		try {
			// Changes the shared papel: a lot size of 0 becomes 1 so that the modulo in the
			// confirm click is defined.
			if (papel.lotePadrao == 0) papel.lotePadrao = 1;

			// An empty or non-numeric text throws here and is reported as invalid. selectedQted is
			// only updated for a non-zero quantity.
			Integer quantidade = Integer.parseInt(qtde.getText().toString());
			if (quantidade == 0){
				if (! vendaErrorMessage.equals(""))
					vendaErrorMessage += "\n";
				vendaErrorMessage += "Quantidade tem que ser maior que 0 ";
				valido = false;
			} else {
				selectedQted = quantidade.toString();
			}
		} catch (Exception ex) {
			if (! vendaErrorMessage.equals(""))
				vendaErrorMessage += "\n";
			vendaErrorMessage += "Quantidade informada inválida";
			valido = false;
		}
		return valido;
	}

	
	protected boolean validaPreco(boolean valido, EditText valor, String nome, Date data) {
		((DecimalFormat) DecimalFormat.getInstance()).getDecimalFormatSymbols();
		
		// Empty text adds a message and makes the result false, which also skips the date checks
		// below.
		if (valor.getText().toString().length() == 0) {
			if (! vendaErrorMessage.equals(""))
				vendaErrorMessage += "\n";
			vendaErrorMessage += nome + " é de preenchimento obrigatório!";
			valido = false;
		} 

		// For contract 7 the date must be after today 23:59:59 and not after that moment plus 30
		// days. For example, a date 30 days ahead at 23:59:59 passes, while one a day later fails.
		// These failures show a toast and add nothing to vendaErrorMessage.
		if (ValeMobiApplication.ID_CONTRATO == 7 && valido && data != null) {
			Date todayDate = new Date();
			todayDate.setHours(23);
			todayDate.setMinutes(59);
			todayDate.setSeconds(59);
			
			//1] A data de validade tem que ser posterior ao dia de hoje
			if (!(data.after(todayDate))) {
				Toast.makeText(this.context, "Validade tem que ser maior que hoje", Toast.LENGTH_LONG).show();
				return false;
			} else {//2] A data de validade não pode ser maior que 30 dias o dia de hoje
				Calendar vencimento30Dias = Calendar.getInstance();
				vencimento30Dias.setTime(todayDate);
				vencimento30Dias.add(Calendar.DATE, 30);
				if (data.after(vencimento30Dias.getTime())) {
					Toast.makeText(this.context, "Validade não pode ultrapassar 30 dias", Toast.LENGTH_LONG).show();
					return false;	
				}
			}
		}
		return valido;
	}
	
	/**
	 * Sets the confirm message and builds the URLs before any dialog appears, because the dialogs'
	 * "Sim" handlers read vendaURL and vendaFracionariaURL.
	 */
	public void enviaVenda() {
		this.confirmaVenda.setMessage(getConfirmaMessage());
		setVendaUrl();
		
		if (cienciaRisco) {
			vendaURL += "&flag_ciencia_risco=true";
			vendaFracionariaURL += "&flag_ciencia_risco=true";
		}

		// When isFracionaria is true, the odd-lot dialog is shown first and leads on to
		// confirmaVenda.
		if (this.isFracionaria()) {
			setVendaFracionariaUrl();
			this.confirmaFracionaria.setMessage(getFracionariaConfirmaMessage());	
			this.confirmaFracionaria.show();	
		} else {
			confirmaVenda.show();	
		}
	}
	
	protected boolean isFracionaria() {
		return false;
	}
	
	protected void setVendaFracionariaUrl() {
	}

	protected void setVendaUrl() {		
	}	

	protected CharSequence getFracionariaConfirmaMessage() {
		return null;
	}

	protected CharSequence getConfirmaMessage() {
		return null;
	}

	/**
	 * Each instance sends one request. A new instance is needed for each send because an AsyncTask
	 * can run only once.
	 */
	protected class sendVendaTask extends AsyncTask<String, Void, String> {
		boolean requestFracionario = false;
		boolean cienteRisco = false;
		
		/**
		 * Marks the request as outstanding on the UI thread before the background work starts.
		 */
		protected void onPreExecute() {
			if (requestFracionario) {
				requisicaoFracionaria = false;
			} else {
				requisicaoComum = false;
			}
		}

		protected String doInBackground(String... urls) {
			String url = urls[0];
			// The URL-building hooks rebuild the URL from scratch, so the risk flag is added here
			// if it is missing, without adding it twice.
			if (VendaCampos.this.cienciaRisco && !url.contains("flag_ciencia_risco")) {
				url += "&flag_ciencia_risco=true";
			}
			
			if (requestFracionario) {
				requisicaoFracionaria = false;
			} else {
				requisicaoComum = false;
			}
				
			System.out.println("Enviando ordem");
			
			vendaRequest = new ConnectionAdapter();
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					((Activity) context).showDialog(VENDA_WAIT_DIALOG_ID);
				}
			});
			// The call is given a timeout argument of 45 * 1000. A null return is handled by
			// showResultDialog as a failed confirmation.
			return vendaRequest.sendGetWithCookies(url, 45 * 1000);
		}

		protected void onPostExecute(String result) {
			VendaCampos.this.showResultDialog(result, requestFracionario);
			System.out.println("Enviando ordem");
			// showResultDialog has already cleared this task's flag. The wait dialog is only
			// removed once neither kind of request is still outstanding.
			if (requisicaoComum && requisicaoFracionaria) {
				((Activity) context).removeDialog(VENDA_WAIT_DIALOG_ID);
			}
		}
	}
	/**
	 * Tries the key as given, then in lower case, then in upper case. For example, "perfilCliente"
	 * then "perfilcliente" then "PERFILCLIENTE". Returns "" when none of them is present.
	 */
	public String getString(JSONObject json, String key) {
		String ret = json.optString(key);
		if (ret == null || ret.equals("")) {
			ret = json.optString(key.toLowerCase());
		}
		if (ret == null || ret.equals("")) {
			ret = json.optString(key.toUpperCase());
		}
		
		return ret;
	}

	protected void showResultDialog(String result, boolean requestFracionario) {
		
		ValeLog.e("Retorno ::",result);
		
		// Marks this request kind as finished before anything else, so the success check below can
		// tell whether the other request is still pending.
		if (requestFracionario) {
			requisicaoFracionaria = true;
		} else {
			requisicaoComum = true;
		}
		
		// A null body means no usable reply, so a retry notice is shown. Errors from show are
		// ignored.
		if (result == null) {
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle("Atenção");
			ad.setMessage("Não foi possível confirmar a operação, tente novamente.");
			ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.dismiss();
				}
			});
			ad.setIcon(R.drawable.icon);
			
			try {
				ad.show();
			} catch (Exception e) {} //no action

			return;
			
		}
		
		JSONObject json;
		try {
			json = new JSONObject(result);
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			boolean tratadoRisco = false;
			
			// Accepts "SUCCESS" or "success"; a missing key counts as false.
			Boolean success = json.optBoolean("SUCCESS");
			if (!success)
				success = json.optBoolean("success");
			
			if (success) {
				// When one of two parallel requests succeeds while the other is still pending,
				// nothing is shown. The final OK closes the Activity.
				if (requisicaoComum && requisicaoFracionaria) {
					ad.setTitle("Confirmação");
					
					if(ValeMobiApplication.ID_CONTRATO == 7)
						ad.setMessage("Nova ordem enviada com sucesso, porém verifique o status da ordem no item acompanhamento de ordens.");
					else
						ad.setMessage("Ordem enviada");
					ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							((Activity)context).finish();
						}
					});
					ad.setIcon(R.drawable.icon);
					
					try {
						ad.show();
					} catch (Exception e) {} //no action
				}
			} else {
				// Reads "ERRORID" or "errorID", with 0 when both are missing.
				int errorId = json.optInt("ERRORID", 0);
				if (errorId == 0) {
					errorId = json.optInt("errorID", 0);
				}
				
				// Error 210 opens the risk acknowledgement view, but only when layoutPrincipal is
				// set. Otherwise the dialog below is shown with only an OK button.
				if (errorId == 210) {
					JSONObject erroMensagem = json.has("errorMessage") ? json.optJSONObject("errorMessage") : json.optJSONObject("ERRORMESSAGE");
					
					if (layoutPrincipal != null) {
						CienciaRisco cienciaRisco = new CienciaRisco(layoutPrincipal.getContext());
						cienciaRisco.setDelegate(this);
						layoutPrincipal.addView(cienciaRisco);		
						cienciaRisco.carregarDados(erroMensagem);
						
						tratadoRisco = true;
					}
				} else if ((errorId != -88 && errorId != -89 && errorId != -90) || ValeMobiApplication.debugando) {
					ad.setTitle("Atenção!");
					String error = "";
					if (json.has("errorMessage"))
						error = json.optString("errorMessage");
					else
						error = json.optString("ERRORMESSAGE");
					
					if (error == null || error.equals("")) {
						error = json.optString("errorMessage");				   
					}

					ad.setMessage(error);

				} else {
					ad.setTitle("Fique Atento");
					
					// Builds the warning from the nested errorMessage object, taking each field
					// through getString so that any key case works.
					JSONObject erroMensagem = json.optJSONObject("ERRORMESSAGE");
					
					if (erroMensagem == null || erroMensagem.equals("")) {
						erroMensagem  = json.optJSONObject("errorMessage");				   
					}
					
					ValeLog.i("Mensagem Erro:", erroMensagem.toString());
					
					ad.setMessage(
							getString(erroMensagem, "mensagemAlerta") + "\n\n" +
							"\u2022 " + getString(erroMensagem, "textoExibicaoPerfilCliente") + ": " + getString(erroMensagem, "perfilCliente") + "\n" +
							"\u2022 " + getString(erroMensagem, "textoExibicaoPerfilCarteira") + ": " + getString(erroMensagem, "perfilCarteiraDepois") + "\n\n" +
							getString(erroMensagem, "mensagemTermo"));
				}
				
				// -98 resends with flag_valida_volume off; "Não" restores both validation flags.
				// The URL is rebuilt before executing so the new flag value can take effect.
				if (errorId == -98) {
					ad.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							flag_valida_volume = "false";

							sendVendaTask task_submit = new sendVendaTask();
							task_submit.requestFracionario = requestFracionario;
							if (task_submit.requestFracionario) {
								setVendaFracionariaUrl();
								task_submit.execute(vendaFracionariaURL);
							} else {
								setVendaUrl();
								task_submit.execute(vendaURL);
							}
						}
					});
					ad.setNegativeButton("Não", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							flag_valida_volume = "true";
							flag_valida_variacao = "true";
						}
					});
				} else if (errorId == -99) {
					ad.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							flag_valida_variacao = "false";

							sendVendaTask task_submit = new sendVendaTask();
							task_submit.requestFracionario = requestFracionario;
							if (task_submit.requestFracionario) {
								setVendaFracionariaUrl();
								task_submit.execute(vendaFracionariaURL);
							} else {
								setVendaUrl();
								task_submit.execute(vendaURL);
							}
						}
					});
					ad.setNegativeButton("Não", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							flag_valida_volume = "true";
							flag_valida_variacao = "true";
						}
					});
				} else if (errorId == -88 && !ValeMobiApplication.debugando)  {
					ad.setPositiveButton("Enviar Ordem", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							assinarTCQ = "true";
							assinarTCD = "false";

							sendVendaTask task_submit = new sendVendaTask();
							task_submit.requestFracionario = requestFracionario;
							if (task_submit.requestFracionario) {
								setVendaFracionariaUrl();
								task_submit.execute(vendaFracionariaURL);
							} else {
								setVendaUrl();
								task_submit.execute(vendaURL);
							}
						}
					});
					
					ad.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							assinarTCQ = "false";
							assinarTCD = "false";
						}
					});
				} else if (errorId == -89 && !ValeMobiApplication.debugando)  {
					ad.setPositiveButton("Enviar Ordem", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							assinarTCQ = "false";
							assinarTCD = "true";

							sendVendaTask task_submit = new sendVendaTask();
							task_submit.requestFracionario = requestFracionario;
							if (task_submit.requestFracionario) {
								setVendaFracionariaUrl();
								task_submit.execute(vendaFracionariaURL);
							} else {
								setVendaUrl();
								task_submit.execute(vendaURL);
							}
						}
					});
					ad.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							assinarTCQ = "false";
							assinarTCD = "false";
						}
					});
				} else {
					ad.setPositiveButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
						}
					});
				}
				// When the risk view has taken over, no dialog is shown, so the two never appear
				// together.
				if (!tratadoRisco) {
					ad.setIcon(R.drawable.icon);
					
					try {
						ad.show();
					} catch (Exception e) {} //no action
				}
			}
		} catch (JSONException e) {
			ValeLog.e("sendVendaTask",e.getMessage());
			AlertDialog.Builder ad = new AlertDialog.Builder(context);
			ad.setTitle("Atenção");
			ad.setMessage("Não foi possível confirmar a operação, tente novamente.");
			ad.setPositiveButton("OK", null);
			ad.setIcon(R.drawable.icon);
			try {
				ad.show();
			} catch (Exception ex) {} //no action
		}
	}

	public PapeisVO getPapel() {
		return this.papel;
	}

	public void updateLightstreamerItem(int itemPos, String itemName, ItemUpdate update) {
	}

	/**
	 * Turns the risk flag on and runs the whole confirmation again, so the URLs are rebuilt and
	 * the flag is appended.
	 */
	@Override
	public void aceitarTermo() {
		cienciaRisco = true;
		enviaVenda();
	}
	
	@Override
	public void rejeitarTermo() {
		// no action
	}

	@Override
	public void erroTermo() {
		// no action		
	}
	
	public RelativeLayout getLayoutPrincipal() {
		return layoutPrincipal;
	}
	/**
	 * Must be set for error 210 to be able to show the risk acknowledgement view.
	 */
	public void setLayoutPrincipal(RelativeLayout layoutPrincipal) {
		this.layoutPrincipal = layoutPrincipal;
	}
}
