/*
 * Opens the Notícias tab from the home tab bar and checks the merged news list from the stub
 * server: 13 items once loading ends, grouped by day under "HOJE" for today and a dd.MM.yyyy
 * section at the first older item. It then taps an agency's article and checks that the
 * ReutersDetailNews screen is titled with the agency and loads HTML holding the article text and
 * the colors of the colored design.
 */
package br.com.calveria.coloredDesign.noticias;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;

import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.coloredDesign.ColoredActionbar;
import br.com.calveria.coloredDesign.ColoredTabbar;
import br.com.calveria.reuters.ReutersDetailNews;
import br.com.calveria.reuters.vo.News;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The Notícias tab of contract 8, every agency's news in one list by date; an article recoloured. */
public class NoticiasGuideTest extends TesteApp {

	@Test
	public void juntaAsNoticiasDasAgenciasPorDataEAbreUmaMateria() throws Exception {
		Activity home = entrar();
		((ColoredTabbar) home.findViewById(R.id.guideTabbar)).btnNoticias.performClick();
		NoticiasGuide tela = abreProxima(home);
		ListView lista = tela.findViewById(R.id.listViewNoticias);
		// Both conditions are needed: the count shows every agency's news has arrived, the hidden
		// progress bar that loading has ended.
		espera(() -> lista.getCount() == 13 && tela.findViewById(R.id.progressBar).getVisibility() == View.GONE);
		foto(tela, "noticias-guide");

		assertEquals("HOJE", ((TextView) tela.findViewById(R.id.txtSessao)).getText().toString());
		NoticiasGuide.NewsRow reuters = (NoticiasGuide.NewsRow) lista.getAdapter().getView(0, null, lista);
		assertEquals("Ibovespa sobe com alta de commodities e bancos", reuters.getTxtNoticiaHeader().getText().toString());
		assertEquals(View.VISIBLE, reuters.getImgAgencia().getVisibility());
		int ontem = 0;
		// Stops at the first item whose date is not "HOJE", which is where the next day's section
		// header should appear.
		while (((News) lista.getItemAtPosition(ontem)).getDateNews().equals("HOJE"))
			ontem++;
		NoticiasGuide.NewsRow separada = (NoticiasGuide.NewsRow) lista.getAdapter().getView(ontem, null, lista);
		assertEquals(View.VISIBLE, separada.getTxtSessao().getVisibility());
		// The row that starts a new day shows its section header with the date in dd.MM.yyyy form.
		assertTrue(separada.getTxtSessao().getText().toString().matches("\\d\\d\\.\\d\\d\\.\\d{4}"));

		NoticiasGuide.NewsRow agenda = (NoticiasGuide.NewsRow) lista.getAdapter().getView(1, null, lista);
		assertEquals("Agência Mercado", agenda.getTxtAgencia().getText().toString());
		// The click passes the real row view and its id, as a tap on the list would.
		lista.performItemClick(agenda, 1, lista.getItemIdAtPosition(1));
		ReutersDetailNews materia = abreProxima(tela);
		assertEquals("Agência Mercado", ((ColoredActionbar) materia.findViewById(R.id.guide_action_bar)).titleNavigation.getText().toString());
		WebView corpo = materia.findViewById(R.id.webReutersNewsDetails);
		// The article HTML is loaded after the screen opens, so the test waits until
		// loadDataWithBaseURL has been called.
		espera(() -> Shadows.shadowOf(corpo).getLastLoadDataWithBaseURL() != null);
		String html = Shadows.shadowOf(corpo).getLastLoadDataWithBaseURL().data;
		assertTrue(html.contains("principais indicadores econômicos"));
		assertTrue(html.contains("background-color:#EAEFF0") && html.contains("color:#163a3b;"));
		foto(materia, "noticias-materia");
	}
}
