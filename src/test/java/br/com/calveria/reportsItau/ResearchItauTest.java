/*
 * Opens the reports page of contract 7 in a WebView and fetches the same address over HTTP with
 * the cookie CookieManager holds for it. It then hands a report link to the page's WebViewClient
 * and follows the chooser intent it starts down to the PDF bytes (lePdf).
 */
package br.com.calveria.reportsItau;

import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Shadows;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.ValeMobiApplication;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** NWS-04: "Relatórios" of contract 7, the reports page with the session and a report opened as PDF. */
public class ResearchItauTest extends TesteApp {

	@Override
	protected int contrato() {
		// Overrides TesteApp's contrato so that this test runs against contract 7.
		return 7;
	}

	@Test
	public void abreAPaginaDeRelatoriosComASessaoEBaixaUmRelatorio() throws Exception {
		Main main = (Main) entrar();
		main.findViewById(R.id.imgBtnRelatorios).performClick();
		ResearchItau tela = abreProxima(main);
		WebView pagina = tela.findViewById(R.id.webViewResearch);
		String endereco = ValeMobiApplication.BASE_URL_FOR_SERVICES + "Products/itau/research.cfm";
		assertEquals(endereco, Shadows.shadowOf(pagina).getLastLoadedUrl());
		foto(tela, "relatorios");

		HttpURLConnection conexao = (HttpURLConnection) new URL(endereco).openConnection();
		// The request sends the WebView's cookie for this address, so the page fetched belongs to
		// the same session as the WebView.
		conexao.setRequestProperty("Cookie", CookieManager.getInstance().getCookie(endereco));
		String html;
		try (InputStream in = conexao.getInputStream()) {
			html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		assertTrue(html.contains("Estratégia semanal"));

		String link = ValeMobiApplication.BASE_URL_FOR_SERVICES + "Products/itau/research_download.cfm?id_report=1";
		assertTrue(html.contains("href=\"research_download.cfm?id_report=1\""));
		// true means the client handles the download link itself instead of letting the WebView
		// load it.
		assertTrue(Shadows.shadowOf(pagina).getWebViewClient().shouldOverrideUrlLoading(pagina, link));
		espera(() -> Shadows.shadowOf(tela).peekNextStartedActivity() != null);
		Intent escolha = Shadows.shadowOf(tela).getNextStartedActivity();
		// The started activity is a chooser, and the viewing intent with the PDF type and data
		// sits in its EXTRA_INTENT.
		Intent visualizar = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", visualizar.getType());
		String pdf = new String(lePdf(visualizar.getData()), StandardCharsets.ISO_8859_1);
		assertTrue(pdf.startsWith("%PDF") && pdf.contains("Estrat\u00e9gia semanal"));
	}
}
