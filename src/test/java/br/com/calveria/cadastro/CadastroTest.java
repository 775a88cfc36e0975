package br.com.calveria.cadastro;

import android.app.ProgressDialog;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import br.com.calveria.R;
import br.com.calveria.TesteApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** SET-04: the registration page (declared in the manifest, opened by no code). */
public class CadastroTest extends TesteApp {

	@Test
	public void carregaAPaginaDeCadastro() throws Exception {
		entrar();
		Cadastro cadastro = Robolectric.buildActivity(Cadastro.class).setup().get();
		ProgressDialog carregando = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertEquals("Carregando…", String.valueOf(Shadows.shadowOf(carregando).getMessage()));
		WebView pagina = cadastro.findViewById(R.id.webViewCadastro);
		espera(() -> !carregando.isShowing());
		assertTrue(Shadows.shadowOf(pagina).getLastLoadedUrl().startsWith("https://"));
		foto(cadastro, "cadastro");
	}
}
