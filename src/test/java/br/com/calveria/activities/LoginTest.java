/*
 * Drives Login against the test server: a good login to the home screen, wrong and empty
 * credentials, accepting and rejecting the terms of use, logging out from contract 15's tab, and
 * the market status bar. Server state such as termoAceito and the trading hours is changed in
 * place; the base setup sets termoAceito back to true, and the trading-hours test puts its values
 * back itself.
 */
package br.com.calveria.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.trade.StockListColored;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.stubserver.Estado;
import br.com.calveria.util.AceiteTermos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** Log in, terms of use, log out, the market status bar. */
public class LoginTest extends TesteApp {

	@Test
	public void entraPeloMainEChegaNaTelaInicial() throws Exception {
		// Main with no session starts Login, which abreProxima builds from that intent.
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		Login login = abreProxima(main);
		foto(login, "login");

		((EditText) login.findViewById(R.id.loginCpfCnpj)).setText("12345678909");
		((EditText) login.findViewById(R.id.loginSenha)).setText("1234");
		login.login.performClick();
		espera(login::isFinishing);

		Activity home = abreProxima(login);
		// Contract 8, the base default, lands on StockListColored, and the application's stock
		// list then holds as many lists as the server.
		assertTrue(home instanceof StockListColored);
		assertEquals(servidor.estado.dados.listas.size(), ValeMobiApplication.getStockList().getItemsSize());
		assertNotNull(ValeMobiApplication.ddsConnector);
		foto(home, "home-8");
	}

	@Test
	public void senhaErradaECampoVazioMostramAMensagem() {
		Login login = digitaLogin("12345678909", "errada");
		// The "Aguarde..." progress dialog comes first.
		espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& !"Aguarde...".contentEquals(Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		// The wait above loops until the latest alert is no longer the progress dialog, so this is
		// the reply to the login attempt.
		assertEquals("Usuário ou senha inválidos.", Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.isFinishing());

		ShadowToast.reset();
		// An empty password is answered with a toast instead of a dialog, and Login stays open.
		login = digitaLogin("12345678909", "");
		assertEquals("Informe o CPF/CNPJ e a senha.", ShadowToast.getTextOfLatestToast());
		assertFalse(login.isFinishing());
		// No login succeeded, so there is no session and getStockList throws
		// IllegalStateException.
		try {
			ValeMobiApplication.getStockList();
			fail("sem sessão");
		} catch (IllegalStateException e) {
			// no session: the screens go back to Login
		}
	}

	@Test
	public void termosAceitosValemParaOsProximosLogins() {
		// With termoAceito false, login stops at the terms view instead of finishing.
		servidor.estado.dados.cliente.termoAceito = false;
		Login login = digitaLogin("12345678909", "1234");
		AceiteTermos termos = login.findViewById(R.id.aceiteTermos);
		espera(() -> termos.getVisibility() == View.VISIBLE && termos.findViewById(R.id.aceitarTermos) != null);
		android.view.ViewGroup espaco = termos.findViewById(R.id.espacoWebView);
		// The terms page is the last child added to espacoWebView, and it loads TermUse.html from
		// the services address.
		WebView pagina = (WebView) espaco.getChildAt(espaco.getChildCount() - 1);
		assertEquals(ValeMobiApplication.BASE_URL_FOR_SERVICES + "Products/bmfbovespa/TermUse.html", Shadows.shadowOf(pagina).getLastLoadedUrl());
		View aceitar = termos.findViewById(R.id.aceitarTermos);
		// The accept button stays invisible until the page is scrolled to the end; 100000 px is
		// past any height the page reaches here.
		assertEquals(View.INVISIBLE, aceitar.getVisibility());

		pagina.scrollTo(0, 100000);
		assertEquals(View.VISIBLE, aceitar.getVisibility());
		aceitar.performClick();
		espera(login::isFinishing);
		// Accepting is recorded on the server, which then keeps termoAceito true, and the login
		// goes on to the home screen.
		assertTrue(servidor.estado.dados.cliente.termoAceito);
		assertTrue(abreProxima(login) instanceof StockListColored);
	}

	@Test
	public void termosRejeitadosNaoEntram() {
		servidor.estado.dados.cliente.termoAceito = false;
		Login login = digitaLogin("12345678909", "1234");
		AceiteTermos termos = login.findViewById(R.id.aceiteTermos);
		espera(() -> termos.findViewById(R.id.rejeitarTermos) != null);
		termos.findViewById(R.id.rejeitarTermos).performClick();

		// Rejecting hides the terms view and shows a dialog, leaving the user on Login with the
		// server's flag unchanged.
		assertEquals(View.GONE, termos.getVisibility());
		assertEquals("É necessário aceitar os termos de uso para acessar o aplicativo.",
				Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertFalse(login.isFinishing());
		assertFalse(servidor.estado.dados.cliente.termoAceito);
	}

	@Test
	public void logoutPelaAbaEncerraASessao() {
		// Contract 15's home screen has the logout button this test taps.
		ValeMobiApplication.ID_CONTRATO = 15;
		Activity home = entrar();
		home.findViewById(R.id.btnLogout).performClick();
		AlertDialog confirma = (AlertDialog) ShadowDialog.getLatestDialog();
		confirma.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// the screen lays out again before Login clears the task on a device
		View paginas = home.findViewById(R.id.pager);
		paginas.forceLayout();
		paginas.measure(View.MeasureSpec.makeMeasureSpec(paginas.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(paginas.getHeight(), View.MeasureSpec.EXACTLY));
		// Detaches the screens here rather than in @After, so the looper passes of the wait below
		// do not lay them out again.
		fechaTelas();

		assertTrue(Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName().endsWith("Login"));
		// Logout clears the DDS connector before the looper runs again.
		assertNull(ValeMobiApplication.ddsConnector);
		String[] resposta = new String[1];
		// The server session is closed by background work, so the check repeats a call with the
		// session cookies until the reply says the session expired.
		espera(() -> {
			resposta[0] = new ConnectionAdapter().sendGetWithCookies("Products/authmobile/AuthenticationServiceMobile.cfc?method=doLogout&reason=teste");
			return resposta[0] != null && resposta[0].contains("Sessão expirada");
		});
	}

	@Test
	public void barraDeStatusMostraOPregaoEORelogioDoServidor() throws Exception {
		ValeMobiApplication.ID_CONTRATO = 15;
		Estado.Pregao pregao = servidor.estado.dados.pregao;
		// servidor is static and shared by every test, and the base setup does not reset the
		// trading hours, so the finally block puts them back.
		String abertura = pregao.abertura, fechamento = pregao.fechamento;
		try {
			// a trading day that takes the whole clock: the feed is active
			pregao.abertura = "001500";
			pregao.fechamento = "235959";
			Activity home = entrar();
			TextView status = home.findViewById(R.id.status_bolsa_text);
			TextView hora = home.findViewById(R.id.hora_servidor);
			// Waits for ONLINE and a clock that starts as HH:MM, then for the clock text to
			// change, which shows the server time keeps moving on screen.
			espera(() -> "ONLINE".equals(status.getText().toString()) && hora.getText().toString().matches("\\d\\d:\\d\\d.*"));
			String primeira = hora.getText().toString();
			espera(() -> !hora.getText().toString().equals(primeira));
			foto(home, "home-15");

			// one that takes none of it: closed
			pregao.abertura = "235959";
			pregao.fechamento = "000000";
			// The screen stays open, so the bar follows the server's new hours without a new
			// login.
			espera(() -> "Pregão Encerrado".equals(status.getText().toString()));
		} finally {
			pregao.abertura = abertura;
			pregao.fechamento = fechamento;
		}
	}
}
