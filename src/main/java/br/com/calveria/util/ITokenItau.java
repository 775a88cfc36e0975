/*
 * Shows a token-entry screen inside a RelativeLayout and reports the outcome through an
 * ITokenItauInterface delegate. The constructor inflates the layout and binds the views, removes
 * every method section, then runs GetITokenInformation to fetch the user's token devices. The
 * server result either reports ITOKEN_OK or ITOKEN_ERROR straight away, or lets montarTela re-add
 * one header/row pair per device type. Tapping a header opens its row, and its OK button runs
 * SendIToken for that device. Every outcome, including the back button, goes through
 * finalizarActivity to the delegate.
 */
package br.com.calveria.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.com.calveria.R;
import br.com.calveria.http.ConnectionAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ITokenItau extends RelativeLayout {

	/**
	 * Result codes handed to the delegate: 0 for cancel, -1 for error and +1 for success.
	 */
	public static int ITOKEN_CANCEL = 0;
	public static int ITOKEN_ERROR = -1;
	public static int ITOKEN_OK = +1;
	
	private LinearLayout layoutPai;
	
	private RelativeLayout headerSMS;
	private LinearLayout linhaSMS;
	private EditText txtSMS;
	private Button btnReenviarSMS;
	private Button btnOKSMS;
	
	private RelativeLayout headerChaveiro;
	private LinearLayout linhaChaveiro;
	private EditText txtChaveiro;
	private Button btnOKChaveiro;
	
	private RelativeLayout headerAplicativo;
	private LinearLayout linhaAplicativo;
	private EditText txtAplicativo;
	private Button btnOKAplicativo;
	
	private RelativeLayout loadingView;
	private ProgressBar progressSMS;
	
	private ImageView btnVoltar;
	
	private Context context;
	private ConnectionAdapter getRequest;
	/**
	 * Holds the SMS, keychain and app rows in that order, so closeAllLines can hide each of them.
	 */
	private List<LinearLayout> linhas = new ArrayList<LinearLayout>();
	
	/**
	 * Rebuilt from the server's tokenList on each successful fetch, and read by montarTela to
	 * decide which sections appear.
	 */
	private List<ItauTokenDevice> listaDevices = new ArrayList<ItauTokenDevice>();
	
	/**
	 * finalizarActivity calls this without a null check, so it must be set before any result is
	 * reported.
	 */
	public ITokenItauInterface delegate;
	
	public ITokenItau(Context context, ITokenItauInterface tokenInterface) {
        super(context);
        this.context = context;
        this.delegate = tokenInterface;
        
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_itau_itoken, this);
        // This must run after inflate, because findViewById only searches the children that the
        // inflate just attached.
        initialSetting();
    }
	
	private void initialSetting() {
		
		layoutPai = (LinearLayout) findViewById(R.id.layoutPai);
		
		headerSMS = (RelativeLayout) findViewById(R.id.headerSMS);
		linhaSMS = (LinearLayout) findViewById(R.id.linhaSMS);
		txtSMS = (EditText) findViewById(R.id.txtSMS);
		btnReenviarSMS = (Button) findViewById(R.id.btnReenviarSMS);
		// The resend button goes straight to requestSMSToken, which applies its own 10-second
		// throttle.
		btnReenviarSMS.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				requestSMSToken();
			}
		});
		btnOKSMS = (Button) findViewById(R.id.btnOKSMS);		
		
		headerChaveiro = (RelativeLayout) findViewById(R.id.headerChaveiro);
		linhaChaveiro = (LinearLayout) findViewById(R.id.linhaChaveiro);
		txtChaveiro = (EditText) findViewById(R.id.txtChaveiro);
		btnOKChaveiro = (Button) findViewById(R.id.btnOKChaveiro);
		
		headerAplicativo = (RelativeLayout) findViewById(R.id.headerAplicativo);
		linhaAplicativo = (LinearLayout) findViewById(R.id.linhaAplicativo);
		txtAplicativo = (EditText) findViewById(R.id.txtAplicativo);
		btnOKAplicativo = (Button) findViewById(R.id.btnOKAplicativo);

		btnVoltar = (ImageView) findViewById(R.id.btnVoltar);
		
		progressSMS = (ProgressBar) findViewById(R.id.progressSMS);
		// The progress bar's visibility doubles as the SMS throttle flag, so it starts hidden to
		// allow the first request.
		progressSMS.setVisibility(View.GONE);
		
		loadingView = (RelativeLayout) findViewById(R.id.loadingView);
		
		btnVoltar.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				finalizarActivity(ITOKEN_CANCEL);
			}
		});
		
		linhas.add(linhaSMS);
		linhas.add(linhaChaveiro);
		linhas.add(linhaAplicativo);
		
		closeAllLines();
		
		// Starts with no sections, so only the device types that the server returns ever appear
		// once montarTela re-adds them.
		removeAllMethods();
		
		// The screen is built only when this fetch finishes, in its onPostExecute.
		new GetITokenInformation().execute();
	}
	
	private void closeAllLines() {
		for (int i = 0; i < linhas.size(); i++) {
			linhas.get(i).setVisibility(View.GONE);
		}
	}
	
	private void removeAllMethods() {
		// Detaches both the header and the row of each type, leaving getParent() null so
		// montarTela can re-add them.
		layoutPai.removeView(headerAplicativo);
		layoutPai.removeView(headerChaveiro);
		layoutPai.removeView(headerSMS);
		layoutPai.removeView(linhaAplicativo);
		layoutPai.removeView(linhaChaveiro);
		layoutPai.removeView(linhaSMS);
	}
	
	private void montarTela() {
		
		loadingView.setVisibility(View.GONE);
		
		removeAllMethods();
		closeAllLines();
		
		// If two devices share a type, the later one's listeners replace the earlier ones, so that
		// section acts for the last device of that type.
		for (final ItauTokenDevice device : listaDevices) {
			
			OnClickListener el = new OnClickListener() {
				public void onClick(View selectedView) {
					// Keeps at most one row open, then matches the tapped view by identity to
					// decide which row to show.
					closeAllLines(); 
					
					String msg = "Digite o código do seu iToken final: " + device.getSerialNumber() + ".";
					
					if (selectedView == headerAplicativo) {
						linhaAplicativo.setVisibility(View.VISIBLE);
					}
					else if (selectedView == headerChaveiro) {
						linhaChaveiro.setVisibility(View.VISIBLE);
					}
					else if (selectedView == headerSMS) {
						// Opening the SMS section also asks the server to send the SMS, subject to
						// the same throttle as the resend button.
						requestSMSToken();
						linhaSMS.setVisibility(View.VISIBLE);
						msg = msg + "\n\nO tempo para recebimento da mensagem pode variar conforme a operadora.\nCaso não tenha recebido, clique no botão reenviar.";
					}
					
					AlertDialog.Builder builder = new AlertDialog.Builder(context);
					builder.setTitle("Atenção")
							.setIcon(R.drawable.icon)
							.setCancelable(false)
							.setMessage(msg)
							.setPositiveButton("OK", new DialogInterface.OnClickListener() {
													    	public void onClick(DialogInterface dialog, int id) {
													    		dialog.dismiss();
													    	}
							});
							AlertDialog alert = builder.create();
							alert.show();
				}
			};
			
			// Captures this device so SendIToken receives its type and serial.
			OnClickListener eTokenAction = new OnClickListener() {
				public void onClick(View arg0) {
					new SendIToken().execute(device);
				}
			};
			
			// "tokenSMS" and "tokenAplicativoCel" have their own sections, and any other type
			// falls to the keychain section.
			if (device.getDeviceType().equals("tokenSMS")) {
				// addView fails on a child that already has a parent, so with two tokenSMS devices
				// the first adds the section and the second only rebinds its listeners.
				if (headerSMS.getParent() == null) {
					layoutPai.addView(headerSMS);
					layoutPai.addView(linhaSMS);
				}
				
				headerSMS.setOnClickListener(el);
				btnOKSMS.setOnClickListener(eTokenAction);
			} else if (device.getDeviceType().equals("tokenAplicativoCel")) {
				if (headerAplicativo.getParent() == null) {
					layoutPai.addView(headerAplicativo);
					layoutPai.addView(linhaAplicativo);
				}
				
				headerAplicativo.setOnClickListener(el);
				btnOKAplicativo.setOnClickListener(eTokenAction);
			} else {
				if (headerChaveiro.getParent() == null) {
					layoutPai.addView(headerChaveiro);
					layoutPai.addView(linhaChaveiro);
				}
				
				headerChaveiro.setOnClickListener(el);
				btnOKChaveiro.setOnClickListener(eTokenAction);
			}
		}
	}
	
	private void requestSMSToken() {
		// For example, a tap at 0 s sends and shows the progress bar, a tap at 5 s is ignored, and
		// after backSMSButton runs at 10 s the next tap sends again.
		if (progressSMS.getVisibility() == View.GONE) {
			ValeLog.e("REQUEST SMS", "---");
			new RequestSendSMS().execute();
			
			btnReenviarSMS.setEnabled(false);
			btnReenviarSMS.setBackgroundColor(getResources().getColor(R.color.oitentaPorcento));
			progressSMS.setVisibility(View.VISIBLE);
			
			// reenvio fica bloqueado por 10 segundos
			Handler h = new Handler();
			h.postDelayed(new Runnable() {
				public void run() {
					backSMSButton();
				}
			}, 10000); 
		}
	}
	
	/**
	 * Re-enables resend and hides the progress bar, which reopens the gate in requestSMSToken.
	 */
	private void backSMSButton() {
		btnReenviarSMS.setEnabled(true);
		btnReenviarSMS.setBackgroundColor(getResources().getColor(R.color.transparente));
		progressSMS.setVisibility(View.GONE);
	}
	
	private class RequestSendSMS extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			// The response is not read, so the send is fire-and-forget.
			getRequest = new ConnectionAdapter();
			String url = "Products/itau/ItauService.cfc?method=getSmsToken";
			
			getRequest.sendGetWithCookies(url);
			
			return null;
		}
		
		
	}
	
	private class GetITokenInformation extends AsyncTask<Void, Void, Void> {

		private String retorno;

		@Override
		protected void onPreExecute() {
			ValeLog.e("RET ITAU", "0");
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			getRequest = new ConnectionAdapter();
			String url = "Products/itau/ItauService.cfc?method=getITokenInformation";
			
			retorno = getRequest.sendGetWithCookies(url);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			ValeLog.e("Retorno servico", retorno);
			Boolean showError = false;
			try {
				JSONObject json = new JSONObject(retorno);
				// Expects {success, result: {isITokenValidated, tokenList: [...]}}, and a false
				// success flag is treated as an error.
				if (!json.getBoolean("success")) {
					showError = true;
				} else {
					JSONObject myResult = json.getJSONObject("result");
					
					// An already validated token reports success without showing any section.
					if (myResult.getBoolean("isITokenValidated")) {
						finalizarActivity(ITOKEN_OK);
					} else {
						JSONArray list = myResult.getJSONArray("tokenList");
						// Clearing the list first keeps a repeated fetch from duplicating devices.
						listaDevices.clear();
						
						for (int i = 0; i < list.length(); i++) {
							JSONObject itau = list.getJSONObject(i);
							ItauTokenDevice novoDevice = new ItauTokenDevice(itau);
							listaDevices.add(novoDevice);
						}
						
						montarTela();
					}
				}
			} catch (Exception e) {
				ValeLog.e("error", e.getMessage());
				showError = true;
			}
			
			if (showError) {
				finalizarActivity(ITOKEN_ERROR);
			}
			
			ValeLog.e("RET ITAU", retorno);
		}
	}
	
	private class SendIToken extends AsyncTask<ItauTokenDevice, Void, Void> {

		private String retorno;

		@Override
		protected void onPreExecute() {
			// The overlay covers the form while the token is being checked, and onPostExecute
			// hides it again.
			loadingView.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(ItauTokenDevice... devices) {
			ItauTokenDevice device = devices[0];
			
			getRequest = new ConnectionAdapter();
			String url = "Products/itau/ItauService.cfc?method=sendIToken";
			
			// For example, type tokenSMS, serial 1234 and token 567890 give
			// "...sendIToken&type=tokenSMS&serie=1234&token=567890".
			url = url + "&type=" + device.getDeviceType();
			
			url = url + "&serie=" + device.getSerialNumber();
			
			// Picks the text field with the same type rule as montarTela, so it reads the row
			// whose OK button was pressed.
			String token;
			if (device.getDeviceType().equals("tokenSMS")) {
				token = txtSMS.getText().toString();
			} else if (device.getDeviceType().equals("tokenAplicativoCel")) {
				token = txtAplicativo.getText().toString();
			} else {
				token = txtChaveiro.getText().toString();
			}
			// The logged URL is the one captured before the token is appended.
			String urlSemToken = url;
			url = url + "&token=" + token;
			ValeLog.e("URL TOKEN", urlSemToken);
			
			retorno = getRequest.sendGetWithCookies(url);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			loadingView.setVisibility(View.GONE);
			ValeLog.e("RETORNO", retorno);
			
			// The error stays on unless success is true, a server errorMessage replaces the
			// default text, and a parse failure keeps the default.
			Boolean showError = true;
			String msg = "Token inválido.\nPor favor, tente novamente.";
			
			try {
				JSONObject json = new JSONObject(retorno);
				if (!json.getBoolean("success")) {
					msg = json.getString("errorMessage");
				} else {
					showError = false;
				}
			} catch (Exception e) {
				ValeLog.e("error", e.getMessage());
			}
			
			// On failure only a dialog is shown and the view stays open, so the user can correct
			// the token and press OK again.
			if (showError) {
				AlertDialog.Builder builder = new AlertDialog.Builder(context);
				builder.setTitle("Atenção")
						.setIcon(R.drawable.icon)
						.setCancelable(false)
						.setMessage(msg)
						.setPositiveButton("OK", new DialogInterface.OnClickListener() {
												    	public void onClick(DialogInterface dialog, int id) {
												    		dialog.dismiss();
												    	}
						});
						AlertDialog alert = builder.create();
						alert.show();
			} else {
				finalizarActivity(ITOKEN_OK);
			}
		}
	}
	
	/**
	 * Every outcome passes this view as the sender, so the host can tell which instance finished.
	 */
	private void finalizarActivity(int result) {
		delegate.ITokenItauResult(this, result);
    }
}
