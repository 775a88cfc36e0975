/*
 * Tests the offer to turn on biometric login that the Carteira screen shows, and the login that
 * follows. ligaDigital makes the Robolectric device report a fingerprint sensor with one enrolled
 * finger and grants the permission; pergunta runs the main looper and fetches the dialog of the
 * fragment tagged fragment_alert; outraVez builds a fresh Custodia to see whether the question
 * comes again. The tests cover accepting and then logging in after a failed and a successful read,
 * the limit of three offers, and a recreated screen that keeps one filled question.
 */
package br.com.calveria.coloredDesign.custodia;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;

import br.com.calveria.R;
import br.com.calveria.activities.Login;
import br.com.calveria.coloredDesign.TesteCarteira;
import br.com.calveria.coloredDesign.trade.StockListColored;
import br.com.calveria.util.BiometricUtils;
import br.com.calveria.util.MapDialogFragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Biometric login offered by the Carteira tab, then used at the next login. */
public class BiometriaTest extends TesteCarteira {

	/** A device with a fingerprint sensor and one enrolled finger. */
	public static void ligaDigital() {
		Context app = RuntimeEnvironment.getApplication();
		// The feature flag, hardware detection, an enrolled finger and the permission are all set,
		// so the app finds a usable reader.
		Shadows.shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
		ShadowFingerprintManager digital = Shadow.extract(app.getSystemService(FingerprintManager.class));
		digital.setIsHardwareDetected(true);
		digital.setDefaultFingerprints(1);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.USE_FINGERPRINT);
	}

	/** The "ativar o login por biometria?" question the Carteira tab opened with, or null. */
	private static AlertDialog pergunta(Custodia carteira) {
		// Idling first lets the fragment transaction that shows the question commit before the
		// lookup.
		ShadowLooper.idleMainLooper();
		DialogFragment f = (DialogFragment) carteira.getSupportFragmentManager().findFragmentByTag("fragment_alert");
		return f == null ? null : (AlertDialog) f.getDialog();
	}

	private static Custodia outraVez() {
		// Each call builds a new Custodia, which shows the question again as long as the count of
		// offers allows.
		Intent it = new Intent(RuntimeEnvironment.getApplication(), Custodia.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		return Robolectric.buildActivity(Custodia.class, it).setup().get();
	}

	private static void responde(AlertDialog pergunta, int botao) {
		pergunta.getButton(botao).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void ativaNaCarteiraEEntraComADigital() {
		ligaDigital();
		Custodia carteira = abreCarteira();
		responde(pergunta(carteira), DialogInterface.BUTTON_POSITIVE);
		// The positive answer starts a biometric prompt; the login is stored only once that prompt
		// succeeds.
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		ShadowLooper.idleMainLooper();
		assertTrue(BiometricUtils.isBiometricLoginActive(carteira));

		Login login = Robolectric.buildActivity(Login.class).setup().get();
		// A failed read leaves Login open; only the later success finishes it, which espera waits
		// for.
		ShadowBiometricPrompt.failCurrentSessionOnce();
		ShadowLooper.idleMainLooper();
		assertFalse(login.isFinishing());
		ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
		espera(login::isFinishing);
		assertEquals("12345678909", ((EditText) login.findViewById(R.id.loginCpfCnpj)).getText().toString());
		assertTrue(abreProxima(login) instanceof StockListColored);
	}

	@Test
	public void perguntaSoComLeitorENoMaximoTresVezes() {
		Custodia carteira = abreCarteira();
		// Without a reader no question is shown.
		assertNull(pergunta(carteira));

		ligaDigital();
		// Declining leaves biometric login off but still keeps the user's login data.
		responde(pergunta(outraVez()), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(BiometricUtils.isBiometricLoginActive(carteira));
		assertEquals("12345678909", BiometricUtils.getUserLoginData(carteira).loginCPF_CNPJ);
		// The declined question plus these two make three offers on screens with a reader; the
		// fourth screen gets none.
		assertNotNull(pergunta(outraVez()));
		assertNotNull(pergunta(outraVez()));
		assertNull(pergunta(outraVez()));
	}

	@Test
	public void perguntaRecriadaComATelaNaoVoltaVazia() {
		ligaDigital();
		abreCarteira();
		Intent it = new Intent(RuntimeEnvironment.getApplication(), Custodia.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		ActivityController<Custodia> tela = Robolectric.buildActivity(Custodia.class, it).setup();
		// recreate destroys and rebuilds the activity as a configuration change does, so the
		// dialog fragment is restored by the fragment manager.
		tela.recreate();
		telas.add(tela.get());
		ShadowLooper.idleMainLooper();
		int perguntas = 0;
		for (Fragment f : tela.get().getSupportFragmentManager().getFragments()) {
			if (f instanceof MapDialogFragment) {
				perguntas++;
				TextView texto = ((DialogFragment) f).getDialog().findViewById(android.R.id.message);
				assertEquals("Deseja ativar o login por biometria?", texto.getText().toString());
			}
		}
		// After recreation there is exactly one question, and its message is filled in.
		assertEquals(1, perguntas);
	}
}
