/*
 * Checks that the position screen, opened from the home screen's position button, renders the stub
 * server's balance and holdings into its WebView, once for contract 5 and once for contract 7.
 * Each pass sets the contract, logs in, follows the click into Custody, waits for the HTML and
 * searches it.
 */
package br.com.calveria.custody;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.text.NumberFormat;
import java.util.Locale;

import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.stubserver.Carteira;

import static org.junit.Assert.assertTrue;

/** The position web page of the classic home screen (contracts 5 and 7). */
public class CustodyTest extends TesteApp {

	@Override
	protected int contrato() {
		return 5;
	}

	@Test
	public void posicaoMostraSaldoEPosicoesDaCarteira() throws Exception {
		// Formats the balance as the page writes it: Brazilian separators with at least two
		// decimals, so 1234.5 becomes 1.234,50.
		NumberFormat reais = NumberFormat.getNumberInstance(Locale.forLanguageTag("pt-BR"));
		reais.setMinimumFractionDigits(2);
		for (int contrato : new int[] {5, 7}) {
			// Set before entrar(), since each pass logs in again under it.
			ValeMobiApplication.ID_CONTRATO = contrato;
			Activity main = entrar();
			main.findViewById(R.id.imgBtnPosicao).performClick();
			Custody custody = abreProxima(main);
			ShadowWebView pagina = Shadows.shadowOf((WebView) custody.findViewById(R.id.webViewCustody));
			// Waits until the WebView has been handed HTML through loadDataWithBaseURL, which the
			// assertions read back.
			espera(() -> pagina.getLastLoadDataWithBaseURL() != null);
			foto(custody, "posicao-" + contrato);

			String html = pagina.getLastLoadDataWithBaseURL().data;
			Carteira.Conta conta = Carteira.de(servidor).conta("123457");
			assertTrue(html, html.contains("Saldo disponível: R$ " + reais.format(conta.saldo)));
			assertTrue(html.contains("PETR4") && html.contains("Calveria Referenciado DI FIRF") && html.contains("Tesouro Selic 2029"));
			assertTrue(html.contains("Conta 765439"));
		}
	}
}
