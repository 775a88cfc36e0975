package br.com.calveria.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import br.com.calveria.R;
import br.com.calveria.TesteApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SET-02 help with security and privacy, SET-03 about: screens the manifest declares and no code opens. */
public class AjudaTest extends TesteApp {

	@Test
	public void ajudaMostraAVersaoEAbreSegurancaEPrivacidade() throws Exception {
		entrar();
		Ajuda ajuda = Robolectric.buildActivity(Ajuda.class).setup().get();
		foto(ajuda, "ajuda");
		assertEquals("Versão " + br.com.dalberia.BuildConfig.VERSION_NAME, ((TextView) ajuda.findViewById(R.id.txtVersao)).getText().toString());
		String data = new SimpleDateFormat("dd/MM/yyyy").format(new Date(new File(ajuda.getApplicationInfo().sourceDir).lastModified()));
		assertEquals("Atualizado em " + data, ((TextView) ajuda.findViewById(R.id.txtData)).getText().toString());

		ajuda.findViewById(R.id.laySegurancaPrivacidade).performClick();
		SegurancaPrivacidade seguranca = abreProxima(ajuda);
		foto(seguranca, "seguranca-privacidade");
		seguranca.findViewById(R.id.btnVoltar).performClick();
		assertTrue(seguranca.isFinishing());

		ajuda.findViewById(R.id.btnVoltar).performClick();
		assertTrue(ajuda.isFinishing());
		Intent login = Shadows.shadowOf(ajuda).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertTrue((login.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
	}

	@Test
	public void sobreMostraAPaginaEVoltarFecha() throws Exception {
		entrar();
		SobreApp sobre = Robolectric.buildActivity(SobreApp.class).setup().get();
		foto(sobre, "sobre-app");
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, sobre.getRequestedOrientation());
		sobre.onBackPressed();
		assertTrue(sobre.isFinishing());
	}

	@Test
	@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
	public void sobreNoTabletFicaDeitado() {
		SobreApp sobre = Robolectric.buildActivity(SobreApp.class).setup().get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, sobre.getRequestedOrientation());
	}
}
