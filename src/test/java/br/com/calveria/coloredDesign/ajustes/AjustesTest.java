/*
 * Exercises the settings screen reached from the home's Ajustes button. The first test turns
 * biometric login on through the switch and a successful simulated prompt, checks the stored login
 * data, then follows the CVM link into a WebView. The second shows the switch hidden without a
 * fingerprint reader, builds the screen again with a reader to turn it on, and switches it off to
 * check that the stored data is erased and Carteira no longer asks.
 */
package br.com.calveria.coloredDesign.ajustes;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowLooper;

import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.coloredDesign.custodia.BiometriaTest;
import br.com.calveria.coloredDesign.custodia.Custodia;
import br.com.calveria.util.BiometricUtils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Ajustes tab, its biometrics switch and the CVM link. */
public class AjustesTest extends TesteApp {

	private AjustesActivity abreAjustes() {
		Activity home = entrar();
		home.findViewById(R.id.btnAjustes).performClick();
		return abreProxima(home);
	}

	@Test
	public void ligaABiometriaEAbreOLinkDaCvm() throws Exception {
		// Called before the screen is built, because the second test shows the switch stays hidden
		// on a screen set up without a reader.
		BiometriaTest.ligaDigital();
		AjustesActivity ajustes = abreAjustes();
		foto(ajustes, "ajustes");
		Switch chave = ajustes.findViewById(R.id.switchBiometria);
		assertFalse(chave.isChecked());
		chave.performClick();
		// The click only starts a biometric prompt; login becomes active once the prompt reports
		// success and the main looper runs its callback.
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		ShadowLooper.idleMainLooper();
		assertTrue(BiometricUtils.isBiometricLoginActive(ajustes));
		assertEquals("12345678909", BiometricUtils.getUserLoginData(ajustes).loginCPF_CNPJ);

		ajustes.findViewById(R.id.cvmLink).performClick();
		ViewGroup raiz = ajustes.findViewById(android.R.id.content);
		// The link puts the page inside the first child of the content root, so the WebView is
		// read from there.
		WebView pagina = (WebView) ((ViewGroup) raiz.getChildAt(0)).getChildAt(0);
		assertEquals("http://www.cvm.gov.br", Shadows.shadowOf(pagina).getLastLoadedUrl());
	}

	@Test
	public void desligarApagaOsDadosESemLeitorAChaveSome() {
		AjustesActivity ajustes = abreAjustes();
		assertEquals(View.GONE, ajustes.findViewById(R.id.switchBiometria).getVisibility());

		BiometriaTest.ligaDigital();
		// A fresh screen is built after the reader is turned on, since the one opened earlier has
		// the switch hidden.
		ajustes = Robolectric.buildActivity(AjustesActivity.class).setup().get();
		Switch chave = ajustes.findViewById(R.id.switchBiometria);
		chave.performClick();
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		ShadowLooper.idleMainLooper();
		// Built again so the checked state comes from what was stored, not from the click on the
		// previous screen.
		ajustes = Robolectric.buildActivity(AjustesActivity.class).setup().get();
		chave = ajustes.findViewById(R.id.switchBiometria);
		assertTrue(chave.isChecked());

		// Switching off needs no prompt: the data is already gone right after the click.
		chave.performClick();
		assertFalse(BiometricUtils.isBiometricLoginActive(ajustes));
		assertNull(BiometricUtils.getUserLoginData(ajustes));
		Custodia carteira = Robolectric.buildActivity(Custodia.class).setup().get();
		ShadowLooper.idleMainLooper();
		// Even with the reader present, a Carteira built after switching off shows no question
		// under the tag fragment_alert.
		assertNull(carteira.getSupportFragmentManager().findFragmentByTag("fragment_alert"));
	}
}
