/*
 * Contact form that sends the user's text to the server and reports the outcome in an alert. The
 * button refuses blank text; otherwise it runs EnviarMensagemTask. The task reads the text and
 * disables the button on the UI thread, sends the text in enviarMensagemAssinc on a background
 * thread, then re-enables the button and shows success or failure based on retorno. onStart clears
 * the text box.
 */
package br.com.calveria.menusTablet;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.com.calveria.R;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.ViewValemobi;

import org.json.JSONException;
import org.json.JSONObject;

public class Contato extends RelativeLayout implements ViewValemobi{
	
	private Context context;
	
	private static final String URL_SEND_MENSAGEM = "Products/bmfbovespa/BmfBovespaService.cfc?method=sendBovespaUserEmail&message=";
		
	private EditText mensagem;
	private Button enviar;
	private ConnectionAdapter client;
	private ProgressBar progress;
	/**
	 * Written on the background thread by enviarMensagemAssinc and read in onPostExecute;
	 * AsyncTask runs these in order.
	 */
	private boolean retorno = false;
	/**
	 * Captured in onPreExecute on the UI thread, so the background send never reads the EditText.
	 */
	private String msgEnvio;

	public Contato(Context context) {
		super(context);
		this.context = context;
	}

	@Override
	public void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_contato, this);
		mensagem = (EditText)findViewById(R.id.txtContato);
		enviar = (Button)findViewById(R.id.btnEnviar);
		progress = (ProgressBar)findViewById(R.id.progressContato);
		enviar.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Text of only whitespace counts as empty, but the text that is sent is not
				// trimmed.
				if(mensagem.getText().toString().trim().equals("")){
					mostrarAlerta("Atenção!", "É obrigatório o preenchimento de alguma mensagem!");
				}else{
					EnviarMensagemTask task = new EnviarMensagemTask();
					task.execute();
				}
				
			}
		});
	}

	@Override
	public void onPause() {

	}


	@Override
	public void onResume() {

	}

	@Override
	public void onStart() {
		mensagem.setText("");
	}

	@Override
	public void onStop() {
		
	}
	
	public class EnviarMensagemTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
			msgEnvio = mensagem.getText().toString();
			// Kept disabled until onPostExecute, so one message cannot start a second send while
			// the first is running.
			enviar.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Void... params) {
			enviarMensagemAssinc();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			progress.setVisibility(View.GONE);
			enviar.setEnabled(true);
			if(retorno){
				// The text is cleared only on success, so after a failure the user can retry the
				// same message.
				mensagem.setText("");
				mostrarAlerta("Obrigado!", "Sua mensagem foi enviada com sucesso!");
			}else{
				mostrarAlerta("Falha!", "Houve um erro no envio da sua mensagem. Tente novamente mais tarde.");
			}
		}
	}
	
	
	/**
	 * Runs on the background thread and uses the text read from the EditText before the task
	 * started. The text is sent, encoded, as the message query parameter.
	 */
	public void enviarMensagemAssinc() {
		if (client == null) {
			client = new ConnectionAdapter();
		}
		// Uri.encode percent-encodes the text; for example, a space becomes %20 and & becomes %26,
		// so the text stays inside the message parameter.
		String msg = Uri.encode(msgEnvio);
		String response = client.sendGetWithCookies(URL_SEND_MENSAGEM + msg);
		// Reset before parsing, so only a reply with "success" true reports success. This key is
		// lowercase.
		retorno = false;
		try {
			JSONObject json = new JSONObject(response);
			if (json.getBoolean("success")) {
				retorno = true;
			}
		} catch (JSONException e) {
			retorno = false;
		}
	}
	
	/**
	 * Shows a dialog with the given title and text and a single OK button that dismisses it.
	 */
	public void mostrarAlerta(String titulo, String mensagem) {
		new AlertDialog.Builder(context).setTitle(titulo).setMessage(mensagem).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setIcon(android.R.drawable.ic_dialog_alert).show();

	}
	@Override
	public boolean janelaAberta() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
