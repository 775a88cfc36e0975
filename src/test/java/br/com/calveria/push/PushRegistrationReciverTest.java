/*
 * Sends the REGISTRATION broadcast to the app first without a token and then with one, and checks
 * both the stub server's device table (Avisos) and the preferences. The preferences are read
 * through ObscuredSharedPreferences over the default shared preferences. The device is keyed by
 * Installation.id.
 */
package br.com.calveria.push;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import br.com.calveria.TesteApp;
import br.com.calveria.stubserver.Avisos;
import br.com.calveria.util.Installation;
import br.com.calveria.util.ObscuredSharedPreferences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

/** The registration broadcast registers the device for push. */
public class PushRegistrationReciverTest extends TesteApp {

	/**
	 * A null token leaves out the registration_id extra altogether, which is the case the app must
	 * reject.
	 */
	private static Intent registro(String token) {
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTRATION").setPackage("br.com.calveria");
		return token == null ? intent : intent.putExtra("registration_id", token);
	}

	@Test
	public void registroSemTokenEhRecusadoEComTokenFicaGuardado() throws Exception {
		entrar();
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferences prefs = new ObscuredSharedPreferences(app, PreferenceManager.getDefaultSharedPreferences(app));
		Avisos avisos = Avisos.de(servidor);
		String udid = Installation.id(app);
		// The device entry is removed first, so an entry left by earlier runs cannot satisfy the
		// null check.
		avisos.dispositivos.remove(udid);

		app.sendBroadcast(registro(null));
		// A rejected registration has no state change to wait for, so a fixed sleep and an
		// always-true espera give pending work a chance to run before the absence is checked.
		Thread.sleep(1000);
		espera(() -> true);
		assertNull(avisos.dispositivos.get(udid));
		assertFalse(prefs.getBoolean("isRegistered", false));

		app.sendBroadcast(registro("APA91-token-teste"));
		espera(() -> prefs.getBoolean("isRegistered", false));
		assertEquals("APA91-token-teste", prefs.getString("registrationId", null));
		// With a token, the server's device entry must hold both the token and the package name
		// sent in the intent.
		assertEquals("APA91-token-teste", avisos.dispositivos.get(udid).token);
		assertEquals("br.com.calveria", avisos.dispositivos.get(udid).pacote);
	}
}
