package br.com.calveria.cadastro;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;

import br.com.calveria.R;

/**
 * Shows the registration page in a WebView behind a loading dialog that cannot be cancelled. A
 * screen of the login screen, so it needs no session.
 */
public class Cadastro extends Activity {
	
	private static final int DIALOG_LOAD_CADASTRO = 1;
	
	private WebView webViewCadastro;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.cadastro);
	    
	    webViewCadastro = (WebView) findViewById(R.id.webViewCadastro);
		webViewCadastro.setPadding(0, 0, 0, 0); 
		// The dialog must be up before the task starts, since onPostExecute dismisses it after
		// issuing loadUrl on the UI thread.
		showDialog(DIALOG_LOAD_CADASTRO);
		loadCadastro();
	}
	
	private void loadCadastro(){
		CadastroTask task = new CadastroTask();
		task.execute();
	}
	
	private class CadastroTask extends AsyncTask<String, Void, String> {
		   @Override
		   protected String doInBackground(String... urls) {
		    return "https://www.guiainvest.com.br/premium/default.aspx";
		   }

		   @Override
		   protected void onPostExecute(String result) {
			   webViewCadastro.loadUrl(result);
			   //Fecha loading
			   dismissDialog(DIALOG_LOAD_CADASTRO);
		   }
	    }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// Only DIALOG_LOAD_CADASTRO is built here; any other id falls back to the default.
		if (id == DIALOG_LOAD_CADASTRO) {
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setMessage(getResources().getText(R.string.carregando));
			((ProgressDialog) dialog).setIndeterminate(true);
			((ProgressDialog) dialog).setCancelable(false);
		} else {
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
}
