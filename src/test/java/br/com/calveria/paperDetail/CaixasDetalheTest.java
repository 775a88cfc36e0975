/*
 * Robolectric tests of the classic paper detail under contract 7 on a fixed 360x640dp xhdpi
 * screen. Each test opens a paper through abreDetalhe from TesteDetalhe, waits for stub-server
 * data, then works one box of the detail: the paper and list pickers, the chart period popup, the
 * book chart, volumes, news, notes, consensus, or index members. topo and filho from the base
 * class reach the header and child boxes of the page in view. Some tests set ValeMobiApplication
 * or server state before opening the detail so that its first load sees it.
 */
package br.com.calveria.paperDetail;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.ConcurrentHashMap;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.Login;
import br.com.calveria.reuters.ReutersConsensus;
import br.com.calveria.reuters.vo.Consensus;
import br.com.calveria.util.IntradayChart;
import br.com.calveria.util.TwoHundredPercentPB;
import br.com.calveria.vo.PapeisVO;
import br.com.calveria.vo.StockListVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The classic detail (contract 7): pickers, the period menu, the boxes below the book, the consensus. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CaixasDetalheTest extends TesteDetalhe {

	@Override
	protected int contrato() {
		// This selects contract 7 for the login done by the base class.
		return 7;
	}

	private static DetalhePapelGrafIntraday grafico(PaperDetail d) {
		// The intraday chart holds the paper of the page in view, so tests read it to learn which
		// paper is active.
		return d.findViewById(R.id.detalhePapelGrafIntraday);
	}

	@Test
	public void escolhePapelEListaPelaBarra() throws Exception {
		PaperDetail d = abreDetalhe("PETR4");
		ViewPager pager = d.findViewById(R.id.paperPager);
		// This picks the page that is not current: 1 when page 0 is shown, otherwise 0.
		int outro = pager.getCurrentItem() == 0 ? 1 : 0;
		String codigo = ((BasicDetailAdapter) pager.getAdapter()).getPapel(outro).codigoPapel;
		((ViewGroup) d.findViewById(R.id.layoutMenu)).getChildAt(0).performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(outro);
		espera(() -> grafico(d).getPapel().codigoPapel.equals(codigo));
		assertEquals(outro, pager.getCurrentItem());

		StockListVO listas = ValeMobiApplication.getStockList();
		int futuros = 0;
		// This finds the first list whose first paper reports isBMF().
		while (!listas.getPapeisFromItem(futuros).get(0).isBMF())
			futuros++;
		PapeisVO bmf = listas.getPapeisFromItem(futuros).get(0);
		// The toolbar title opens the list picker. Choosing a list must change the title and show
		// that list's first paper in the header, chart, notes and book.
		d.toolbarTitle.performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(futuros);
		assertEquals(listas.getTitle(futuros), d.toolbarTitle.getText().toString());
		espera(() -> topo(d, bmf.codigoPapel) != null && grafico(d).getPapel().codigoPapel.equals(bmf.codigoPapel));
		assertEquals(bmf.codigoPapel, ((Notas) d.findViewById(R.id.notas1)).selectedCdStock);
		DetalhePapelCompraVenda livro = filho(d, DetalhePapelCompraVenda.class);
		// A header click opens the book, which then fills both its buy and sell sides for the new
		// paper.
		livro.bookHeader.performClick();
		espera(() -> livro.compraBookList.size() > 0 && livro.vendaBookList.size() > 0);
		assertEquals(bmf.codigoPapel, livro.getPapel().codigoPapel);
	}

	@Test
	public void periodoEscolhidoNoMenuDoBotao() throws Exception {
		// The period starts at 0 so the change to 4 made by the popup can be seen.
		ValeMobiApplication.chartPeriod = 0;
		PaperDetail d = abreDetalhe("PETR4");
		d.findViewById(R.id.periodButton).performClick();
		((ViewGroup) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(4).performClick();
		assertEquals("3M", ((TextView) d.findViewById(R.id.periodButton)).getText().toString());
		assertEquals(4, ValeMobiApplication.chartPeriod);
		IntradayChart linha = d.findViewById(R.id.mySimpleXYPlot);
		espera(() -> linha.getVisibility() == View.VISIBLE && linha.getSeriesSet().size() == 1
				&& ((XYSeries) linha.getSeriesSet().iterator().next()).size() == 63);
		foto(d, grafico(d), "grafico-3m");
	}

	@Test
	public void graficoDoLivroComAsCincoOfertas() throws Exception {
		PaperDetail d = abreDetalhe("PETR4");
		BookGrafico livro = d.findViewById(R.id.bookGrafico);
		PapeisVO papel = topo(d, "PETR4").papel;
		livro.bookHeader.performClick();
		// The test waits until the best bid is loaded and shown in the tick-size format of the
		// paper.
		espera(() -> papel.compra_valor1 > 0 && ((TextView) livro.findViewById(R.id.topCompra)).getText().toString()
				.equals(papel.tickSizeFormated(papel.compra_valor1)));
		assertEquals(View.VISIBLE, livro.findViewById(R.id.mySimpleXYPlot).getVisibility());
		assertEquals(PapeisVO.formataNumeroRealGrande(papel.maxQtde), ((TextView) livro.findViewById(R.id.maxQtde)).getText().toString());
		foto(d, livro, "livro-grafico");
		// A long click on the header collapses the book box.
		livro.bookHeader.performLongClick();
		assertEquals(View.GONE, livro.findViewById(R.id.bookBox).getVisibility());
	}

	@Test
	public void volumesEMaximasEMinimasDoPeriodo() throws Exception {
		PaperDetail d = abreDetalhe("PETR4");
		DeltaVolumes caixa = d.findViewById(R.id.deltaVolumes);
		caixa.header.performClick();
		TextView min1 = caixa.findViewById(R.id.minPeriodo1), min3 = caixa.findViewById(R.id.minPeriodo3);
		TextView max1 = caixa.findViewById(R.id.maxPeriodo1), max3 = caixa.findViewById(R.id.maxPeriodo3);
		// The minimum of the third period is the last to fill, so the test waits for it.
		espera(() -> min3.getText().length() > 0 && valor(min3) > 0);
		PapeisVO papel = topo(d, "PETR4").papel;
		// The first period must lie within the third, and the last price within the first. For
		// example: 28 ≤ 29 ≤ 30 ≤ 31 ≤ 33.
		assertTrue(valor(min3) <= valor(min1) && valor(min1) <= papel.preco_ultimo && papel.preco_ultimo <= valor(max1) && valor(max1) <= valor(max3));
		assertTrue(progresso(caixa.volumeDia) > 0);
		foto(d, caixa, "volumes");

		// Tapping the table relabels the first period as "Na Sem.". Its minimum must still be no
		// lower than the third period's.
		caixa.tabela.performClick();
		espera(() -> ((TextView) caixa.findViewById(R.id.periodo1)).getText().toString().equals("Na Sem."));
		assertTrue(valor(min1) >= valor(min3));
	}

	@Test
	public void noticiasDoPapelEUmaNoticiaCompleta() throws Exception {
		PaperDetail d = abreDetalhe("PETR4");
		DetalhesPapelNoticias caixa = d.findViewById(R.id.detalheNoticias);
		caixa.header.performClick();
		ViewGroup itens = caixa.findViewById(R.id.listViewNoticias);
		// The news box shows four rows. Row 1 holds the fixed headline and row 0 starts with
		// "PETR4 opera em".
		espera(() -> itens.getChildCount() == 4);
		TextView titulo = itens.getChildAt(1).findViewById(R.id.txtTituloNoticia);
		assertEquals("Petrobras anuncia novo plano de investimentos para o pré-sal", titulo.getText().toString());
		assertTrue(((TextView) itens.getChildAt(0).findViewById(R.id.txtTituloNoticia)).getText().toString().startsWith("PETR4 opera em"));
		foto(d, caixa, "noticias");

		// A raw ACTION_UP at (1,1) is sent to the row, and that is what opens the full story.
		itens.getChildAt(1).dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
		DetalhesPapelNoticiasCompleta noticia = abreProxima(d);
		// The full body is loaded into currentNewsBovespa, and the headline of the story screen
		// must match the tapped row.
		espera(() -> ValeMobiApplication.currentNewsBovespa.getBody() != null);
		assertTrue(ValeMobiApplication.currentNewsBovespa.getBody().contains("conselho aprovou"));
		assertEquals(titulo.getText().toString(), ((TextView) noticia.findViewById(R.id.txtReutersDetailHeadline)).getText().toString());
		foto(noticia, "noticia");
	}

	@Test
	public void notaSalvaAoFecharACaixaEVoltaAoAbrir() throws Exception {
		int cliente = servidor.estado.dados.cliente.userId;
		// The note is seeded for the logged-in client before opening, so it loads with the detail.
		servidor.estado.notas.computeIfAbsent(cliente, k -> new ConcurrentHashMap<>()).put("PETR4", "Comprar abaixo de 30");
		PaperDetail d = abreDetalhe("PETR4");
		Notas notas = d.findViewById(R.id.notas1);
		EditText texto = notas.findViewById(R.id.edtNotasDetail);
		espera(() -> texto.getText().toString().equals("Comprar abaixo de 30"));
		notas.header.performClick();
		espera(() -> texto.getText().toString().equals("Comprar abaixo de 30"));
		texto.setText("Alvo 35 & stop 29");
		// Closing the box saves the text, with & stored as &amp;, and clears the field.
		notas.header.performClick();
		espera(() -> "Alvo 35 &amp; stop 29".equals(servidor.estado.notas.get(cliente).get("PETR4")) && texto.getText().length() == 0);

		notas.header.performClick();
		// Reopening the box brings back the stored text, still escaped.
		espera(() -> texto.getText().toString().equals("Alvo 35 &amp; stop 29"));
		foto(d, notas, "notas");
	}

	@Test
	public void consensoDosAnalistas() throws Exception {
		PaperDetail d = abreDetalhe("PETR4");
		espera(() -> topo(d, "PETR4") != null && topo(d, "PETR4").imgBtnConsensus.getVisibility() == View.VISIBLE);
		topo(d, "PETR4").imgBtnConsensus.performClick();
		ReutersConsensus painel = d.findViewById(R.id.reutersConsensus);
		assertEquals(View.VISIBLE, painel.getVisibility());
		Consensus c = topo(d, "PETR4").consensus;
		// The label must count all five recommendation groups together.
		int analistas = c.getQtBuy() + c.getQtStrongBuy() + c.getQtMaintain() + c.getQtSell() + c.getQtStrongSell();
		assertTrue(analistas > 0);
		assertEquals(analistas + " Analistas Consultados", ((TextView) painel.findViewById(R.id.txtConsensusLongoPrazo)).getText().toString());
		foto(d, painel, "consenso");
	}

	@Test
	public void indiceMostraDezMembrosEExpandeParaTodos() throws Exception {
		PaperDetail d = abreDetalhe("IBOV");
		DetalheIndice indice = filho(d, DetalheIndice.class);
		ViewGroup linhas = indice.findViewById(R.id.compTable);
		// An index shows ten members, and the buy-and-sell ranking box is hidden for it.
		espera(() -> linhas.getChildCount() == 10);
		assertEquals(View.GONE, d.findViewById(R.id.rankingCompraVenda1).getVisibility());
		// A click expands the table to 30 rows and a long click keeps it shown. Another click
		// followed by a long click hides the table.
		indice.findViewById(R.id.compExpand).performClick();
		espera(() -> linhas.getChildCount() == 30);
		indice.findViewById(R.id.compExpand).performLongClick();
		assertEquals(View.VISIBLE, linhas.getVisibility());
		indice.findViewById(R.id.compExpand).performClick();
		indice.findViewById(R.id.compExpand).performLongClick();
		assertEquals(View.GONE, linhas.getVisibility());
	}

	/** The next index of the same list shows its own members, not the previous index's. */
	@Test
	public void proximoIndiceMostraASuaComposicao() throws Exception {
		// IBXX is inserted as the second paper of the first list, so page 1 is another index,
		// whose expanded table must show 14 rows.
		servidor.estado.dados.listas.get(0).papeis.add(1, "IBXX");
		PaperDetail d = abreDetalhe("IBOV");
		DetalheIndice indice = filho(d, DetalheIndice.class);
		espera(() -> ((ViewGroup) indice.findViewById(R.id.compTable)).getChildCount() == 10);
		((ViewPager) d.findViewById(R.id.paperPager)).setCurrentItem(1);
		indice.findViewById(R.id.compExpand).performClick();
		espera(() -> ((ViewGroup) indice.findViewById(R.id.compTable)).getChildCount() == 14);
	}

	/** Contract 7 loads no research: the PDF icon of the header opens nothing and keeps the detail. */
	@Test
	public void iconeDoPdfSemPesquisaNaoDerrubaODetalhe() throws Exception {
		PaperDetail d = abreDetalhe("PETR4");
		espera(() -> topo(d, "PETR4") != null);
		topo(d, "PETR4").imgBtnPdf.performClick();
		// Under contract 7 the PDF icon starts no activity.
		assertEquals(null, Shadows.shadowOf(d).peekNextStartedActivity());
	}

	@Test
	public void semSessaoAvisaQueNaoHaPapelEVoltaAoLogin() {
		// With no session, selectedIndex 1 finds no paper. The detail must finish, show the toast
		// and start Login.
		Intent i = new Intent(RuntimeEnvironment.getApplication(), PaperDetail.class).putExtra("selectedIndex", 1);
		PaperDetail d = Robolectric.buildActivity(PaperDetail.class, i).create().get();
		assertTrue(d.isFinishing());
		assertEquals("Não foi possível encontrar detalhes deste papel", ShadowToast.getTextOfLatestToast());
		assertEquals(Login.class.getName(), Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
	}

	private static double valor(TextView t) {
		// Commas are stripped before parsing, so "1,234.5" becomes 1234.5.
		return Double.parseDouble(t.getText().toString().replace(",", ""));
	}

	private static int progresso(TwoHundredPercentPB p) {
		// Primary and secondary progress are added, so the result is above 0 when either part is
		// set.
		return p.getProgress() + p.getSecondaryProgress();
	}
}
