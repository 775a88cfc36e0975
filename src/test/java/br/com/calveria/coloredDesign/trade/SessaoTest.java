/*
 * Tests the session handling of the home screen after logging in as contract 8. It covers the
 * inactivity warning and forced disconnect, returning from the background and reconnecting, and
 * leaving the app with two presses of back. Time is moved forward with the main looper's idle
 * calls. The test class stands in for the process lifecycle owner, so it can move the application
 * between foreground and background. aberto reads the latest dialog, sessaoNoServidor asks the
 * stub server whether the cookie session still lives, and horas summarizes the quotes so a change
 * in them can be detected.
 */
package br.com.calveria.coloredDesign.trade;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.TextView;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.Login;
import br.com.calveria.coloredDesign.ajustes.AjustesActivity;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.vo.PapeisVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Session renew, background, forced disconnect, double back, from the home screen of contract 8. */
public class SessaoTest extends TesteApp implements LifecycleOwner {

	/** The process lifecycle that ProcessLifecycleOwner gives on a device. */
	private final LifecycleRegistry processo = new LifecycleRegistry(this);

	/**
	 * Returning the registry lets the test drive the state that the application observes, in
	 * voltaDoSegundoPlanoEReconecta.
	 */
	@Override
	public Lifecycle getLifecycle() {
		return processo;
	}

	private static boolean aberto(String texto) {
		Dialog d = ShadowDialog.getLatestDialog();
		// Both the dialog and its message view may be missing. Either case counts as not open.
		TextView mensagem = d == null ? null : d.findViewById(android.R.id.message);
		return mensagem != null && d.isShowing() && mensagem.getText().toString().startsWith(texto);
	}

	private static boolean sessaoNoServidor() {
		// The request uses the saved cookies. String.valueOf turns a null reply into "null", which
		// has no expiry text, so only the expiry message counts as a lost session.
		return !String.valueOf(new ConnectionAdapter().sendGetWithCookies(
				"Products/notification/NotificationService.cfc?method=getUnreadNotifications")).contains("Sessão expirada");
	}

	private static String horas() {
		StringBuilder s = new StringBuilder();
		// Concatenating the time and last price of every stock in the first list gives a string
		// that changes as soon as any new quote arrives.
		for (PapeisVO p : ValeMobiApplication.getStockList().getItems().get(0).getPapeis())
			s.append(p.hora_ultimo).append(p.preco_ultimo);
		return s.toString();
	}

	/** Logs in and builds the home screen Login opened, keeping its controller. */
	private ActivityController<StockListColored> home() {
		// Logging in with digitaLogin rather than entrar lets the home screen be built from the
		// intent Login started. Keeping its controller allows the tests to pause, stop, restart
		// and destroy it.
		Login login = digitaLogin("12345678909", "1234");
		espera(login::isFinishing);
		return Robolectric.buildActivity(StockListColored.class, Shadows.shadowOf(login).getNextStartedActivity()).setup();
	}

	@Test
	public void toqueAdiaOAvisoEContinuarMantemASessao() {
		Activity home = entrar();
		// Timing traced through this test: 19 minutes pass, then a touch. Another 19 minutes shows
		// no warning, so the touch restarted the count. One more minute, 20 after the touch,
		// brings the warning.
		ShadowLooper.idleMainLooper(19, TimeUnit.MINUTES);
		long t = SystemClock.uptimeMillis();
		home.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		ShadowLooper.idleMainLooper(19, TimeUnit.MINUTES);
		assertFalse(aberto("Sua sessão"));
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertTrue(aberto("Sua sessão vai expirar por inatividade."));

		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// After "continue", five more minutes pass without the disconnect notice, and the server
		// still has the session.
		ShadowLooper.idleMainLooper(5, TimeUnit.MINUTES);
		assertFalse(aberto("Você foi desconectado."));
		assertFalse(home.isFinishing());
		assertTrue(sessaoNoServidor());
	}

	@Test
	public void semRespostaDesconectaEVoltaAoLogin() {
		ActivityController<StockListColored> home = home();
		home.get().findViewById(R.id.btnAjustes).performClick();
		// The home screen is stopped while Ajustes is in front, so the inactivity timing is
		// checked with another screen showing.
		home.pause().stop();
		AjustesActivity ajustes = abreProxima(home.get());
		ShadowLooper.idleMainLooper(20, TimeUnit.MINUTES);
		assertTrue(aberto("Sua sessão vai expirar por inatividade."));
		// With no answer, the disconnect notice follows the warning by one minute: 20 minutes give
		// the warning, 21 the notice.
		ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
		assertTrue(aberto("Você foi desconectado."));

		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(ajustes.isFinishing());
		// Confirming the notice closes the current screen, starts Login and clears the connector.
		assertEquals(Login.class.getName(), Shadows.shadowOf(ajustes).getNextStartedActivity().getComponent().getClassName());
		assertNull(ValeMobiApplication.ddsConnector);
		// The server drops the session some time later, so this waits instead of asserting at
		// once.
		espera(() -> !sessaoNoServidor());
	}

	@Test
	public void voltaDoSegundoPlanoEReconecta() {
		// The application observes the test's registry, and the registry is moved to RESUMED
		// before login so the app starts out in the foreground.
		processo.addObserver((ValeMobiApplication) RuntimeEnvironment.getApplication());
		processo.setCurrentState(Lifecycle.State.RESUMED);
		ActivityController<StockListColored> tela = home();
		tela.pause().stop();
		// Dropping to CREATED puts the app in the background, which must mark it as not in the
		// foreground and disconnect the connector.
		processo.setCurrentState(Lifecycle.State.CREATED);
		assertFalse(ValeMobiApplication.isInForeground);
		espera(() -> "Desconectado".equals(ValeMobiApplication.ddsConnector.getStatus()));

		tela.restart();
		processo.setCurrentState(Lifecycle.State.RESUMED);
		tela.resume();
		// The reconnect progress dialog is looked up by its id, 100000.
		ProgressDialog reconectando = (ProgressDialog) Shadows.shadowOf(tela.get()).getDialogById(100000);
		assertTrue(reconectando.isShowing());
		assertEquals("Reconectando…", String.valueOf(Shadows.shadowOf(reconectando).getMessage()));
		ShadowLooper.idleMainLooper();
		assertTrue(ValeMobiApplication.isInForeground);
		// removeDialog dismisses it on a device; Robolectric's only forgets it
		assertNull(Shadows.shadowOf(tela.get()).getDialogById(100000));
		String antes = horas();
		// Quotes changing after the return shows that data is flowing again.
		espera(() -> !horas().equals(antes));
	}

	@Test
	public void doisVoltarSaemDoAplicativo() {
		ActivityController<StockListColored> home = home();
		home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The first back press only warns and opens nothing, and the session stays on the server.
		assertEquals("Para sair da aplicação clique novamente em voltar", ShadowToast.getTextOfLatestToast());
		assertNull(Shadows.shadowOf(home.get()).getNextStartedActivity());
		assertTrue(sessaoNoServidor());

		home.get().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The second back press opens Login and clears the connector.
		assertEquals(Login.class.getName(), Shadows.shadowOf(home.get()).getNextStartedActivity().getComponent().getClassName());
		assertNull(ValeMobiApplication.ddsConnector);
		// Login's cleared task closes the screen
		home.pause().stop().destroy();
		espera(() -> !sessaoNoServidor());
	}
}
