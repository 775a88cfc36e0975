/*
 * Logs the user in and hands the answer to ValeMobiApplication. A tap copies the typed CPF/CNPJ
 * and password into the shared ValeMobiApplication.usuario and app.senha, and LoginTask posts them
 * to doLogin off the main thread. onPostExecute then shows the server's message, opens the terms,
 * or calls iniciarSessao. iniciarSessao depends on its order of calls: doLogout, then writing the
 * preferences, then carregarSessao, which reads them back and sets emSessao, then createControls
 * and resetSessionTimer, which both do nothing while emSessao is false.
 */
package br.com.calveria.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.tablet.PainelPrincipal;
import br.com.calveria.cadastro.Cadastro;
import br.com.calveria.coloredDesign.trade.StockListColored;
import br.com.calveria.http.HttpRequestController;
import br.com.calveria.util.AceiteTermos;
import br.com.calveria.util.BiometricCallback;
import br.com.calveria.util.BiometricUtils;
import br.com.calveria.util.Installation;
import br.com.calveria.util.ModelUserDataLoginVO;
import br.com.calveria.util.ObscuredSharedPreferences;
import br.com.calveria.util.ValemobiActivity;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Login screen, also the way back after any loss of the session. It sends CPF/CNPJ and password
 * to doLogin, shows the terms of use while the user has not accepted them, stores the answer and
 * opens the home screen. With biometric login active it first asks for the fingerprint.
 */
@SuppressWarnings("deprecation")
public class Login extends Activity implements BiometricCallback {

	/** Credentials of the last login, kept by BiometricUtils.saveLoginData. */
	public static String loginPassword;
	public static String loginCPF_CNPJ;
	/**
	 * Starts empty; only a fingerprint login replaces it, with the value from the saved login
	 * data.
	 */
	public static String secretQuestionURL = "";

	private static final int DIALOG_CARREGANDO = 1;
	/**
	 * Shown when the answer is not valid JSON and when SUCCESS is false and the answer carries no
	 * MESSAGE.
	 */
	private static final String FALHA_COMUNICACAO = "Houve uma falha de comunicação com o servidor. Por favor, tente novamente.";
	/** Members of the answer's RESULT and the preference keys the rest of the app reads them from. */
	private static final String[][] CHAVES_RESULTADO = {
			{"RESULTLOGIN", "resultLogin"}, {"RESULTSTOCKLIST", "resultStockList"},
			{"RESULTRADAR", "resultRadar"}, {"RESULTREPORT", "resultReport"},
			{"RESULTPREFERENCES", "resultPreferences"}, {"RESULTORDERSTRADECOLORS", "resultOrdersTradeColors"},
			{"ACCOUNTS", "accounts"}, {"TRADEDAY", "tradeDay"}};

	public ValeMobiApplication app;
	public View login;
	public View.OnClickListener loginClickListener;
	private EditText cpfCnpj;
	private EditText senha;
	private AceiteTermos aceiteTermos;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (ValeMobiApplication) getApplication();

		if (ValeMobiApplication.isTablet)
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		setContentView(R.layout.login);

		cpfCnpj = (EditText) findViewById(R.id.loginCpfCnpj);
		senha = (EditText) findViewById(R.id.loginSenha);
		aceiteTermos = (AceiteTermos) findViewById(R.id.aceiteTermos);
		login = findViewById(R.id.btnEntrar);

		// AceiteTermos runs this again once the terms are accepted.
		loginClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the CPF/CNPJ is trimmed, so "  " counts as empty while the password keeps
				// its spaces and must match as typed.
				ValeMobiApplication.usuario = cpfCnpj.getText().toString().trim();
				app.senha = senha.getText().toString();
				if (ValeMobiApplication.usuario.isEmpty() || app.senha.isEmpty()) {
					Toast.makeText(Login.this, "Informe o CPF/CNPJ e a senha.", Toast.LENGTH_SHORT).show();
					return;
				}
				// The task reads usuario and senha from the shared fields, so they must be set
				// before execute.
				new LoginTask().execute();
			}
		};
		login.setOnClickListener(loginClickListener);
		abreComLink(R.id.linkAjuda, Ajuda.class);
		abreComLink(R.id.linkSobre, SobreApp.class);
		abreComLink(R.id.linkAbrirConta, Cadastro.class);

		if (BiometricUtils.isBiometricLoginActive(this)) {
			// Login itself is the callback; of its callback methods, only
			// onAuthenticationSuccessful acts.
			BiometricUtils.checkPinAndBiometricAthentication(this, this);
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (id == DIALOG_CARREGANDO) {
			// Back cannot close it; only dismissDialog in onPostExecute does, once the request
			// ends.
			ProgressDialog dialog = new ProgressDialog(this);
			dialog.setMessage("Aguarde...");
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			return dialog;
		}
		return super.onCreateDialog(id);
	}

	/**
	 * @param rejeitado true when the user refused the terms
	 */
	public void hideAceiteTermos(boolean rejeitado) {
		aceiteTermos.setVisibility(View.GONE);
		// showTermo inflates its content again on every call
		aceiteTermos.removeAllViews();
		if (rejeitado) {
			mostrarMensagem("É necessário aceitar os termos de uso para acessar o aplicativo.");
		}
	}

	/** The login screen's links open the screens that need no session. */
	private void abreComLink(int id, final Class<?> tela) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// These screens open without a session, so they are reachable before any login.
				startActivity(new Intent(Login.this, tela));
			}
		});
	}

	private void mostrarMensagem(String mensagem) {
		new AlertDialog.Builder(this)
				.setTitle("Atenção")
				.setIcon(R.drawable.icon)
				.setMessage(mensagem)
				.setPositiveButton("OK", null)
				.show();
	}

	/**
	 * Stores the answer, builds the session (lists, push, orders, notifications) and opens the
	 * home screen: the tablet panel, the colored lists for contracts 8 and 15, else Main.
	 */
	private void iniciarSessao(JSONObject resultado) {
		// Ends any earlier session first: the push is logged off and the controls become null.
		// createControls creates only the controls that are null, so without this step it would
		// keep the old ones.
		app.doLogout();

		SharedPreferences.Editor editor = new ObscuredSharedPreferences(this, PreferenceManager.getDefaultSharedPreferences(this)).edit();
		// In each pair, [0] is the member of RESULT and [1] the key it is saved under.
		for (String[] chave : CHAVES_RESULTADO) {
			// optString turns a missing member into "", and carregarSessao cannot parse "" as an
			// array: for accounts, colours or tradeDay it logs the error and sets none of the
			// values after it.
			editor.putString(chave[1], resultado.optString(chave[0]));
		}
		// commit writes before returning, so carregarSessao below reads these values.
		editor.commit();

		ValeMobiApplication.nomeUsuario = resultado.optString("NMUSER");
		loginCPF_CNPJ = ValeMobiApplication.usuario;
		loginPassword = app.senha;

		app.carregarSessao();
		app.createControls();
		// Must follow carregarSessao: the timer is posted only when emSessao is true, so the renew
		// dialog comes after 20 idle minutes.
		ValeMobiApplication.resetSessionTimer("login");

		Intent home;
		// The tablet check comes first, so a tablet of contract 8 or 15 still opens
		// PainelPrincipal.
		if (ValeMobiApplication.isTablet) {
			home = new Intent(this, PainelPrincipal.class);
		} else if (ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15) {
			home = new Intent(this, StockListColored.class);
		} else {
			home = ValemobiActivity.createIntent(this);
		}
		startActivity(home);
		// Login leaves the back stack, so Back on the home screen does not return here.
		finish();
	}

	private class LoginTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showDialog(DIALOG_CARREGANDO);
		}

		@Override
		protected String doInBackground(Void... params) {
			Map<String, Object> parametros = new LinkedHashMap<String, Object>();
			parametros.put("idContract", ValeMobiApplication.ID_CONTRATO);
			parametros.put("channel", ValeMobiApplication.ID_CANAL);
			parametros.put("udidDevice", Installation.id(app));
			parametros.put("username", ValeMobiApplication.usuario);
			parametros.put("password", app.senha);
			parametros.put("operatingSystem", Build.VERSION.RELEASE);
			parametros.put("version", app.getLoginVersion());

			// idSerializer 1 asks for the results as positional arrays
			return new HttpRequestController().sendPost(ValeMobiApplication.BASE_URL_FOR_SERVICES
					+ "Products/authmobile/AuthenticationServiceMobile.cfc?method=doLogin",
					new JSONObject(parametros), false, 1, false);
		}

		@Override
		protected void onPostExecute(String result) {
			// Closed before parsing, so the wait dialog goes away on every outcome, including an
			// unreadable answer.
			dismissDialog(DIALOG_CARREGANDO);
			try {
				JSONObject json = new JSONObject(result);
				// optBoolean gives false when SUCCESS is missing, so such an answer counts as a
				// failure.
				if (!json.optBoolean("SUCCESS")) {
					mostrarMensagem(json.optString("MESSAGE", FALHA_COMUNICACAO));
				} else if (!json.optBoolean("TERMUSEACCEPTED")) {
					// No preferences are written and no session starts yet; usuario and senha stay
					// set, so the rerun after acceptance sends the same credentials.
					aceiteTermos.setVisibility(View.VISIBLE);
					aceiteTermos.showTermo(Login.this);
				} else {
					iniciarSessao(json.getJSONObject("RESULT"));
				}
			} catch (JSONException e) {
				mostrarMensagem(FALHA_COMUNICACAO);
			}
		}
	}

	/* ----------------------------------------------------------------
	 * BiometricCallback: only a recognised fingerprint logs in; every
	 * other outcome leaves the password login on screen.
	 * ----------------------------------------------------------------*/
	@Override
	public void onAuthenticationSuccessful() {
		// Null means no saved credentials; the form then stays empty and waits for a typed login.
		ModelUserDataLoginVO dados = BiometricUtils.getUserLoginData(this);
		if (dados != null) {
			cpfCnpj.setText(dados.loginCPF_CNPJ);
			senha.setText(dados.loginPassword);
			secretQuestionURL = dados.secretQuestionURL;
			// Runs the same path as a tap: the fields are read, checked for emptiness and sent by
			// a new LoginTask.
			loginClickListener.onClick(login);
		}
	}

	@Override
	public void onSdkVersionNotSupported() {
	}

	@Override
	public void onBiometricAuthenticationNotSupported() {
	}

	@Override
	public void onBiometricAuthenticationNotAvailable() {
	}

	@Override
	public void onBiometricAuthenticationPermissionNotGranted() {
	}

	@Override
	public void onBiometricAuthenticationInternalError(String error) {
	}

	@Override
	public void onAuthenticationFailed() {
	}

	@Override
	public void onAuthenticationCancelled() {
	}

	@Override
	public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
	}

	@Override
	public void onAuthenticationError(int errorCode, CharSequence errString) {
	}
}
