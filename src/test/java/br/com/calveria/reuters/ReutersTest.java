/*
 * Drives the Reuters news flow under Robolectric. The Reuters button on the main screen opens the
 * headline list, and a tap on its first row opens the article screen. The test checks the
 * article's headline and the HTML loaded into its WebView, and foto takes a screenshot of each
 * screen.
 */
package br.com.calveria.reuters;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.TesteApp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** NWS-01 and NWS-02: the Reuters tile of contract 7, its headlines and one article. */
public class ReutersTest extends TesteApp {

	@Override
	protected int contrato() {
		return 7;
	}

	@Test
	public void listaAsManchetesDaAgenciaEAbreUmaMateria() throws Exception {
		Main main = (Main) entrar();
		main.findViewById(R.id.imgButtonMenuReuters).performClick();
		ReutersListNews tela = abreProxima(main);
		// The ListView is the first child of the reuterslistnews container, not the container
		// itself, which is why getChildAt(0) is cast.
		ListView lista = (ListView) ((ViewGroup) tela.findViewById(R.id.reuterslistnews)).getChildAt(0);
		espera(() -> lista.getAdapter().getCount() == 8);
		// Runs the tasks queued on the main looper so the list has settled before the screenshot
		// and before a row is bound.
		ShadowLooper.idleMainLooper();
		foto(tela, "reuters-lista");

		// Binds row 0 the way the list would, so its TextViews can be read without scrolling or
		// layout.
		View linha = lista.getAdapter().getView(0, null, lista);
		ShadowLooper.idleMainLooper();
		assertEquals("Ibovespa sobe com alta de commodities e bancos", ((TextView) linha.findViewById(R.id.txtReutersHeadline)).getText().toString());
		// The time must have the shape 05/03 14:07, with two digits on each side of the slash and
		// of the colon.
		assertTrue(((TextView) linha.findViewById(R.id.txtReutersHora)).getText().toString().matches("\\d\\d/\\d\\d \\d\\d:\\d\\d"));

		lista.performItemClick(linha, 0, 0);
		ReutersDetailNews materia = abreProxima(tela);
		assertEquals("Ibovespa sobe com alta de commodities e bancos",
				((TextView) materia.findViewById(R.id.txtReutersDetailHeadline)).getText().toString());
		WebView corpo = materia.findViewById(R.id.webReutersNewsDetails);
		// The article body reaches the WebView through loadDataWithBaseURL, which the shadow
		// records. Besides the text, the HTML must carry the dark inline background colour.
		espera(() -> Shadows.shadowOf(corpo).getLastLoadDataWithBaseURL() != null);
		String html = Shadows.shadowOf(corpo).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("valorização do minério de ferro"));
		assertTrue(html.contains("background-color:#2B2628"));
		foto(materia, "reuters-materia");
	}
}
