/*
 * Opens the screens reached from the links of the login screen without logging in, checks their
 * texts, back buttons and requested orientation, and saves a picture of each.
 */
package br.com.calveria.activities;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.webkit.WebView;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.cadastro.Cadastro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Help with security and privacy, about, the registration page: screens opened by the links of the login screen. */
public class AjudaTest extends TesteApp {

	/** Taps a link of the login screen, before any session, and builds the screen it opens. */
	private <T extends Activity> T abrePeloLink(int link) {
		// A fresh Login with no session; the tapped link starts the next screen, which abreProxima
		// builds from the started intent.
		Login login = Robolectric.buildActivity(Login.class).setup().get();
		login.findViewById(link).performClick();
		return abreProxima(login);
	}

	@Test
	public void ajudaMostraAVersaoEAbreSegurancaEPrivacidade() throws Exception {
		Ajuda ajuda = abrePeloLink(R.id.linkAjuda);
		foto(ajuda, "ajuda");
		assertEquals("Versão " + br.com.dalberia.BuildConfig.VERSION_NAME, ((TextView) ajuda.findViewById(R.id.txtVersao)).getText().toString());
		// The expected date is the last-modified time of the installed package file in dd/MM/yyyy,
		// so it matches whichever build runs the test.
		String data = new SimpleDateFormat("dd/MM/yyyy").format(new Date(new File(ajuda.getApplicationInfo().sourceDir).lastModified()));
		assertEquals("Atualizado em " + data, ((TextView) ajuda.findViewById(R.id.txtData)).getText().toString());

		ajuda.findViewById(R.id.laySegurancaPrivacidade).performClick();
		SegurancaPrivacidade seguranca = abreProxima(ajuda);
		foto(seguranca, "seguranca-privacidade");
		seguranca.findViewById(R.id.btnVoltar).performClick();
		assertTrue(seguranca.isFinishing());

		ajuda.findViewById(R.id.btnVoltar).performClick();
		assertTrue(ajuda.isFinishing());
		// Back from help does more than finish: it starts Login with FLAG_ACTIVITY_CLEAR_TASK, so
		// the task restarts at Login.
		Intent login = Shadows.shadowOf(ajuda).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void sobreMostraAPaginaEVoltarFecha() throws Exception {
		SobreApp sobre = abrePeloLink(R.id.linkSobre);
		foto(sobre, "sobre-app");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, sobre.getRequestedOrientation());
		sobre.onBackPressed();
		assertTrue(sobre.isFinishing());
	}

	@Test
	public void abrirContaCarregaAPaginaDeCadastro() throws Exception {
		Cadastro cadastro = abrePeloLink(R.id.linkAbrirConta);
		// The registration page shows a progress dialog while loading; once it is dismissed the
		// WebView must hold an https address and the screen must still be open.
		ProgressDialog carregando = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Carregando…", String.valueOf(Shadows.shadowOf(carregando).getMessage()));
		WebView pagina = cadastro.findViewById(R.id.webViewCadastro);
		espera(() -> !carregando.isShowing());
		assertTrue(Shadows.shadowOf(pagina).getLastLoadedUrl().startsWith("https://"));
		assertFalse(cadastro.isFinishing());
		foto(cadastro, "cadastro");
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
	public void sobreNoTabletFicaDeitado() {
		// With tablet qualifiers, sw800dp and landscape, SobreApp asks for landscape, where the
		// default phone configuration gives portrait as the test above shows.
		SobreApp sobre = Robolectric.buildActivity(SobreApp.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sobre.getRequestedOrientation());
	}
}
