/*
 * Opens the paper detail through abreDetalhe and checks its header, price chart, order book and
 * index composition against the stub server's market data (servidor.mercado) and the PapeisVO the
 * header holds. Each test waits with espera on a condition before asserting. The conditions cover
 * data that fills in after the screen opens: a non-zero open price, a series of a given length, or
 * a row count. forca, soma and serie turn the screen state into numbers the assertions compare.
 * ValeMobiApplication.chartPeriod is static, so the chart test sets it before opening the detail
 * and reads it back at the end.
 */
package br.com.calveria.paperDetail;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.androidplot.xy.XYSeries;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;

import java.util.List;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.bookDetalhado.BookDetalhadoRow;
import br.com.calveria.boletagem.Boletagem;
import br.com.calveria.stubserver.Mercado;
import br.com.calveria.util.IntradayChart;
import br.com.calveria.vo.PapeisVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The contract-8 detail: the screen, the price chart, the book and the index composition. */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class PaperDetailTest extends TesteDetalhe {

	@Test
	public void abrePelaListaTrocaDePapelEAbreABoleta() throws Exception {
		PaperDetail d = abreDetalhe("PETR4");
		Mercado.Papel petr4 = servidor.mercado.papel("PETR4");
		// The header page may not exist yet, and its PapeisVO starts without an open price, so the
		// wait needs both a non-null page and preco_abertura above zero.
		espera(() -> topo(d, "PETR4") != null && topo(d, "PETR4").papel.preco_abertura > 0);
		DetalhePapelTop t = topo(d, "PETR4");
		espera(() -> ((TextView) t.findViewById(R.id.txtOpen)).getText().length() > 0);
		assertEquals(t.papel.tickSizeFormated(petr4.abertura), ((TextView) t.findViewById(R.id.txtOpen)).getText().toString());
		assertEquals(View.VISIBLE, t.findViewById(R.id.btnDetalheComprar).getVisibility());
		foto(d, "detalhe-8");

		ViewPager pager = d.findViewById(R.id.paperPager);
		// The paper one page to the right is read from the adapter before the page changes, so the
		// test knows which code the chart and header must switch to.
		int proximo = pager.getCurrentItem() + 1;
		String codigo = ((BasicDetailAdapter) pager.getAdapter()).getPapel(proximo).codigoPapel;
		pager.setCurrentItem(proximo);
		// The intraday chart is a single view outside the pager, and it must follow the new page
		// before that page's sell button is pressed.
		espera(() -> ((DetalhePapelGrafIntraday) d.findViewById(R.id.detalhePapelGrafIntraday)).getPapel().codigoPapel.equals(codigo));
		topo(d, codigo).findViewById(R.id.btnDetalheVender).performClick();
		Intent boleta = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals(Boletagem.class.getName(), boleta.getComponent().getClassName());
		// The sell button gives side 2, while the buy panel in the book test gives side 1, and
		// selectedIndex must carry the pager position.
		assertEquals(2, boleta.getIntExtra("side", 0));
		assertEquals(proximo, boleta.getIntExtra("selectedIndex", -1));
	}

	@Test
	public void graficoDeCadaPeriodoEmLinhaOuVelas() throws Exception {
		// chartPeriod is static and outlives earlier tests, so it is reset before the detail
		// opens; after the 5A button it must read 8.
		ValeMobiApplication.chartPeriod = 0;
		PaperDetail d = abreDetalhe("PETR4");
		Mercado.Papel petr4 = servidor.mercado.papel("PETR4");
		DetalhePapelGrafIntraday g = d.findViewById(R.id.detalhePapelGrafIntraday);
		IntradayChart linha = g.findViewById(R.id.mySimpleXYPlot);
		// With period 0 the detail opens on the candlestick chart, and btnCandle then switches to
		// the line chart held in linha.
		espera(() -> g.graficoCandleStick.getVisibility() == View.VISIBLE);
		foto(d, "grafico-velas");

		g.findViewById(R.id.btnCandle).performClick();
		assertFalse(g.isCandleStick);
		d.findViewById(R.id.btnPeriodON).performClick();
		// serie finds the series by point count: the ON period has an 85-point series whose point
		// 83 must equal the close, and a 2-point series whose first value must equal
		// fechamentoAnt.
		espera(() -> serie(linha, 85) != null);
		assertEquals(petr4.fechamento, serie(linha, 85).getY(83).doubleValue(), 1e-6);
		assertEquals(petr4.fechamentoAnt, serie(linha, 2).getY(0).doubleValue(), 1e-6);
		foto(d, "grafico-ontem");

		d.findViewById(R.id.btnPeriod1A).performClick();
		espera(() -> serie(linha, 252) != null);
		assertEquals(1, linha.getSeriesSet().size());
		d.findViewById(R.id.btnPeriod5A).performClick();
		espera(() -> linha.getVisibility() == View.VISIBLE && linha.getSeriesSet().size() == 1);
		int semanas = ((XYSeries) linha.getSeriesSet().iterator().next()).size();
		// The 5A count is checked against a band, not an exact number: 5 × 52 = 260 falls inside,
		// and anything from 251 to 264 passes.
		assertTrue(semanas > 250 && semanas < 265);
		assertEquals(8, ValeMobiApplication.chartPeriod);
	}

	@Test
	public void bookCincoNiveisLivroCompletoEForcaCompradora() throws Exception {
		PaperDetail d = abreDetalhe("PETR4");
		DetalhePapelCompraVenda book = filho(d, DetalhePapelCompraVenda.class);
		PapeisVO papel = topo(d, "PETR4").papel;
		// && stops evaluating at compra_qtde1 > 0, so forca is not computed while the buy side is
		// still zero; the bar's progress plus its secondary progress must equal forca.
		espera(() -> papel.compra_qtde1 > 0 && book.forcaCompra.getProgress() + book.forcaCompra.getSecondaryProgress() == forca(papel));
		assertEquals(papel.tickSizeFormated(papel.compra_valor1), book.compraValor1.getText().toString());

		book.bookHeader.performClick();
		assertEquals(DetalhePapelCompraVenda.MAXIMIZADO, book.currentExpandState);
		// The full book's buy quantities must add up to the sum of the header's five buy levels,
		// and both sides must have rows.
		espera(() -> soma(book.compraBookList) == papel.compra_qtde1 + papel.compra_qtde2 + papel.compra_qtde3 + papel.compra_qtde4
				+ papel.compra_qtde5 && book.compraBookList.size() > 0 && book.vendaBookList.size() > 0);
		// The expanded buy container holds one child more than the rows in compraBookList.
		assertEquals(book.compraBookList.size() + 1, book.compraExpandido.getChildCount());
		// The first buy price must be below the first sell price, and both are parsed from the
		// rows' text with Double.parseDouble.
		assertTrue(Double.parseDouble(book.compraBookList.get(0).item.preco) < Double.parseDouble(book.vendaBookList.get(0).item.preco));
		foto(d, "book-completo");

		book.compraPainel.performClick();
		Intent boleta = Shadows.shadowOf(d).getNextStartedActivity();
		assertEquals(Boletagem.class.getName(), boleta.getComponent().getClassName());
		assertEquals(1, boleta.getIntExtra("side", 0));

		// A long click hides bookBox, and a second long click restores the MAXIMIZADO state that
		// the earlier click set.
		book.bookHeader.performLongClick();
		assertEquals(View.GONE, book.bookBox.getVisibility());
		book.bookHeader.performLongClick();
		assertEquals(DetalhePapelCompraVenda.MAXIMIZADO, book.currentExpandState);
	}

	@Test
	public void indiceMostraSuaComposicao() throws Exception {
		PaperDetail d = abreDetalhe("IBOV");
		espera(() -> topo(d, "IBOV") != null);
		// An index has no buy action, so its header keeps the buy button INVISIBLE rather than
		// GONE.
		assertEquals(View.INVISIBLE, topo(d, "IBOV").findViewById(R.id.btnDetalheComprar).getVisibility());
		DetalheIndice indice = filho(d, DetalheIndice.class);
		ViewGroup linhas = indice.findViewById(R.id.compTable);
		// contract 8 takes the branch without the expand toggle: every member at once
		assertEquals(View.GONE, indice.findViewById(R.id.compExpandImg).getVisibility());
		espera(() -> linhas.getChildCount() == 30);
		double soma = 0;
		for (int i = 0; i < linhas.getChildCount(); i++)
			soma += ((DetalheIndiceRow) linhas.getChildAt(i)).getPapel().participacao;
		// Each row's participacao is summed, and rounding of each share is allowed 0.2 either way
		// around 100.
		assertEquals(100, soma, 0.2);
		foto(d, "indice-8");
	}

	/**
	 * Returns 100 plus the percentage by which buy volume exceeds sell volume, across five levels
	 * each: with buy 300 and sell 100 it is round(100 × 200 / 400) + 100 = 150. Equal sides give
	 * 100, only buys give 200 and only sells give 0. With both sums zero the double division
	 * yields NaN, Math.round(NaN) is 0, and the result is 100.
	 */
	private static int forca(PapeisVO p) {
		long compra = p.compra_qtde1 + p.compra_qtde2 + p.compra_qtde3 + p.compra_qtde4 + p.compra_qtde5;
		long venda = p.venda_qtde1 + p.venda_qtde2 + p.venda_qtde3 + p.venda_qtde4 + p.venda_qtde5;
		return (int) Math.round(100.0 * (compra - venda) / (compra + venda)) + 100;
	}

	/**
	 * Each row's qtde is text parsed with Long.parseLong, so a non-numeric quantity throws
	 * NumberFormatException instead of being skipped.
	 */
	private static long soma(List<BookDetalhadoRow> linhas) {
		long s = 0;
		for (BookDetalhadoRow r : linhas)
			s += Long.parseLong(r.item.qtde);
		return s;
	}

	/**
	 * Returns null while the chart is not VISIBLE, and otherwise returns the first series with
	 * exactly pontos points. Callers can therefore wait on a non-null result to know that a
	 * period's data has been drawn.
	 */
	private static XYSeries serie(IntradayChart grafico, int pontos) {
		if (grafico.getVisibility() != View.VISIBLE)
			return null;
		for (Object s : grafico.getSeriesSet())
			if (((XYSeries) s).size() == pontos)
				return (XYSeries) s;
		return null;
	}
}
