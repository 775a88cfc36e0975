/*
 * Exercises the tablet quotes panel: finding the list page on show, picking papers from it and
 * from the search, and using the chosen paper's toolbox. The tests read the panel's state through
 * getPapel() and view visibility. They wait with espera on data that arrives later and pause with
 * aguarda before screenshots. The second test also drives the stub market, moving RADL3's price
 * until the auction panel shows. It then checks that leaving the panel removes the toolbox from
 * ValeMobiApplication.itemsHoraCorretora.
 */
package br.com.calveria.menusTablet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import br.com.calveria.R;
import br.com.calveria.activities.tablet.TesteTablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The quotes workstation, the detail of the chosen paper and the paper search. */
public class CotacoesTest extends TesteTablet {

	/** The ListView of the list page on show. */
	static ListView listaVisivel(View v) {
		// Depth-first, in child order: returns the first ListView that is shown and has items, or
		// null when none; an empty list is passed over, so a page still loading is not chosen.
		if (v instanceof ListView && v.isShown() && ((ListView) v).getCount() > 0)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = listaVisivel(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}

	@Test
	public void escolheUmPapelDaListaEOutroPelaBusca() throws Exception {
		Cotacoes cotacoes = abrePainel(R.id.btCotacoes);
		View pager = cotacoes.findViewById(R.id.pager);
		// Waits for a page with more than two rows on screen before any row is tapped.
		espera(() -> listaVisivel(pager) != null && listaVisivel(pager).getChildCount() > 2);
		// Before any tap the chosen paper is IBOV, with the index chart panel shown.
		assertEquals("IBOV", cotacoes.getPapel().codigoPapel);
		assertEquals(View.VISIBLE, cotacoes.findViewById(R.id.painelGraficoIndices).getVisibility());

		ListView lista = listaVisivel(pager);
		// Row 1 of the page must be PETR4; choosing a paper hides the index chart panel.
		lista.performItemClick(lista.getChildAt(1), 1, 1);
		assertEquals("PETR4", cotacoes.getPapel().codigoPapel);
		TextView lote = cotacoes.findViewById(R.id.vlLote), isin = cotacoes.findViewById(R.id.vlIsin), mcap = cotacoes.findViewById(R.id.vlMcap);
		// ISIN and market cap arrive after the tap, so they are waited for before the lot is
		// checked.
		espera(() -> isin.getText().toString().startsWith("BRPETR") && mcap.getText().length() > 0);
		assertEquals("100", lote.getText().toString());
		assertEquals(View.GONE, cotacoes.findViewById(R.id.painelGraficoIndices).getVisibility());
		aguarda(2000);
		foto(painel, "tab02-cotacoes");

		// The full book hides the quantity detail; tapping again after the second paper brings it
		// back.
		cotacoes.findViewById(R.id.bookCompleto).performClick();
		assertEquals(View.GONE, cotacoes.findViewById(R.id.detalheQuantidade).getVisibility());
		espera(() -> ((ViewGroup) cotacoes.findViewById(R.id.compraExpandido)).getChildCount() > 1);
		// another paper chosen while the full book is shown gets its own full book
		lista.performItemClick(lista.getChildAt(3), 3, 3);
		assertEquals("ITUB4", cotacoes.getPapel().codigoPapel);
		espera(() -> ((ViewGroup) cotacoes.findViewById(R.id.compraExpandido)).getChildCount() > 1);
		cotacoes.findViewById(R.id.bookCompleto).performClick();
		assertEquals(View.VISIBLE, cotacoes.findViewById(R.id.detalheQuantidade).getVisibility());

		cotacoes.findViewById(R.id.btnSelecionarPapel).performClick();
		// The search window must be open before buscaPapel types into it.
		assertTrue(cotacoes.janelaAberta());
		buscaPapel("VALE", "VALE3");
		assertEquals("VALE3", cotacoes.getPapel().codigoPapel);
		espera(() -> isin.getText().toString().startsWith("BRVALE"));
	}

	/** The toolbox of the chosen paper: chart periods, news, stock loan, ranking, the chart export and the auction clock. */
	@Test
	public void usaAsFerramentasDoPapel() throws Exception {
		Cotacoes cotacoes = abrePainel(R.id.btCotacoes);
		View pager = cotacoes.findViewById(R.id.pager);
		espera(() -> listaVisivel(pager) != null && listaVisivel(pager).getChildCount() > 2);
		// The stock-loan button is hidden for the first paper and appears once the row 2 paper is
		// chosen.
		assertEquals(View.GONE, cotacoes.findViewById(R.id.btnAluguel).getVisibility());
		ListView lista = listaVisivel(pager);
		lista.performItemClick(lista.getChildAt(2), 2, 2);
		assertEquals(View.VISIBLE, cotacoes.findViewById(R.id.btnAluguel).getVisibility());
		ViewGroup caixa = cotacoes.findViewById(R.id.toolboxBox);

		ViewGroup periodos = cotacoes.findViewById(R.id.menuPeriodoGrafIntraday);
		// The fourth period button sets chartPeriod to 3.
		periodos.getChildAt(3).performClick();
		assertEquals(3, br.com.calveria.ValeMobiApplication.chartPeriod);
		aguarda(2000);
		foto(painel, "tab04-grafico");

		cotacoes.findViewById(R.id.exportarGrafico).performClick();
		assertEquals("Imagem salva!", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		// The export goes to the public Pictures directory with a corretora_cotacoes_ prefix; at
		// least one file must exist and have content.
		java.io.File[] imagens = android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES)
				.listFiles((d, n) -> n.startsWith("corretora_cotacoes_"));
		assertTrue(imagens.length > 0 && imagens[0].length() > 0);

		cotacoes.findViewById(R.id.btnNoticias).performClick();
		assertTrue(caixa.getChildAt(0) instanceof br.com.calveria.paperDetail.NoticiasToolbox);
		aguarda(2000);
		foto(painel, "tab04-noticias");

		cotacoes.findViewById(R.id.btnAluguel).performClick();
		assertTrue(caixa.getChildAt(0) instanceof br.com.calveria.paperDetail.GraficoAluguel);
		espera(() -> cotacoes.findViewById(R.id.aluguelCarregando).getVisibility() != View.VISIBLE);
		aguarda(1000);
		foto(painel, "tab04-aluguel");

		// The ranking fills its buyers list; the sixth period button then sets rankingPeriod to 5.
		cotacoes.findViewById(R.id.btnRanking).performClick();
		ViewGroup compras = cotacoes.findViewById(R.id.listaCompras);
		espera(() -> compras.getChildCount() > 0);
		((ViewGroup) cotacoes.findViewById(R.id.menuPeriodoRanking)).getChildAt(5).performClick();
		assertEquals(5, br.com.calveria.ValeMobiApplication.rankingPeriod);
		View bruto = cotacoes.findViewById(R.id.btnBrutoOuLiquido);
		espera(() -> compras.getChildCount() > 0 && bruto.isEnabled());
		// Switches between gross and net; the looper is idled so the reload starts before the
		// spinner is waited on.
		bruto.performClick();
		ShadowLooper.idleMainLooper();
		View carregando = cotacoes.findViewById(R.id.pgbCarregandoRanking);
		espera(() -> carregando.getVisibility() == View.GONE && compras.getChildCount() > 1);
		// six months of gross volume pass the int range: every buyer's value stays positive
		for (int i = 1; i < compras.getChildCount(); i++)
			assertTrue(((TextView) compras.getChildAt(i).findViewById(R.id.lblValor)).getText().toString().matches("\\d.*"));
		aguarda(1000);
		foto(painel, "tab04-ranking");

		cotacoes.findViewById(R.id.btnSelecionarPapel).performClick();
		buscaPapel("RADL", "RADL3");
		br.com.calveria.stubserver.Mercado.Papel radl = servidor.mercado.papel("RADL3");
		synchronized (servidor.mercado) {
			// Price set to 108.5% of the close, rounded to cents: a close of 20.00 gives 2170 /
			// 100 = 21.70. The change is made under the market lock and then published.
			radl.preco = Math.round(radl.fechamento * 108.5) / 100.0;
		}
		servidor.mercado.publica(radl);
		TextView restante = cotacoes.findViewById(R.id.txtRestante);
		// The auction panel replaces the detail panel and shows a remaining time between 00:00 and
		// 05:59.
		espera(() -> cotacoes.findViewById(R.id.painelDetalhesLeilao).getVisibility() == View.VISIBLE
				&& restante.getText().toString().matches("0[0-5]:\\d\\d"));
		assertEquals(View.GONE, cotacoes.findViewById(R.id.painelDetalhesPapel).getVisibility());
		foto(painel, "tab04-leilao");
		// the paper is still in auction when the panel is left: its clock no longer reaches the toolbox
		View ferramentas = cotacoes.findViewById(R.id.detalheToolbox);
		// While the auction runs, the toolbox is registered in itemsHoraCorretora; opening Mercado
		// must take it out.
		assertTrue(br.com.calveria.ValeMobiApplication.itemsHoraCorretora.contains(ferramentas));
		abrePainel(R.id.btMercado);
		assertFalse(br.com.calveria.ValeMobiApplication.itemsHoraCorretora.contains(ferramentas));
	}
}
