package br.com.calveria.activities;

import android.content.Intent;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;

import br.com.calveria.TesteApp;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The Logout screen (declared in the manifest, opened by no code): ends the session and restarts at Login. */
public class LogoutTest extends TesteApp {

	@Test
	public void encerraASessaoNoServidorEVoltaAoLogin() {
		entrar();
		Logout logout = Robolectric.buildActivity(Logout.class).setup().get();

		Intent login = Shadows.shadowOf(logout).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		// Login starts a new task and clears this one
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
		assertNull(ValeMobiApplication.ddsConnector);
		espera(() -> String.valueOf(new ConnectionAdapter().sendGetWithCookies(
				"Products/notification/NotificationService.cfc?method=getUnreadNotifications")).contains("Sessão expirada"));
	}
}
