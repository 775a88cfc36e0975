/*
 * Runs the brokers ranking inside the classic paper detail of contract 7. It checks net and gross
 * rankings, the switch to the next paper in the pager, and the broker detail opened from a row.
 * The detail screen reads its data from the static ValeMobiApplication.currentRankingVO and the
 * broker table hashCorretoras.
 */
package br.com.calveria.ranking_compra_venda;

import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.Set;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.paperDetail.BasicDetailAdapter;
import br.com.calveria.paperDetail.PaperDetail;
import br.com.calveria.paperDetail.TesteDetalhe;
import br.com.calveria.vo.PapeisVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The brokers ranking and a broker's detail, from the classic paper detail (contract 7). */
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class RankingCompraVendaTest extends TesteDetalhe {

	@Override
	protected int contrato() {
		// Overrides TesteApp's contrato so that every test here runs against contract 7.
		return 7;
	}

	/**
	 * Reads the broker name of each row into a set, so a broker listed twice counts once.
	 */
	private static Set<String> corretoras(ViewGroup tabela) {
		Set<String> r = new HashSet<>();
		for (int i = 0; i < tabela.getChildCount(); i++)
			r.add(((TextView) tabela.getChildAt(i).findViewById(R.id.txtRankNmCorret)).getText().toString());
		return r;
	}

	@Test
	public void maioresCompradoresEVendedoresLiquidosEBrutos() throws Exception {
		PaperDetail d = abreDetalhe("PETR4");
		RankingCompraVenda ranking = d.findViewById(R.id.rankingCompraVenda1);
		ViewGroup compras = ranking.findViewById(R.id.liLayCompras), vendas = ranking.findViewById(R.id.liLayVendas);
		// The ranking loads only after its header is clicked.
		ranking.header.performClick();
		espera(() -> compras.getChildCount() == 5 && vendas.getChildCount() > 0);
		Set<String> compradores = corretoras(compras);
		// retainAll leaves the brokers found on both sides; in the net ranking no broker may be
		// both a top buyer and a top seller.
		compradores.retainAll(corretoras(vendas));
		assertTrue(compradores.isEmpty());
		assertEquals(12, ValeMobiApplication.hashCorretoras.size());
		foto(d, ranking, "ranking");

		Button tipo = ranking.findViewById(R.id.btnBrutoOuLiquido);
		tipo.performClick();
		assertEquals("Bruto", tipo.getText().toString());
		// The toggle disables its button while it reloads, so the wait also needs the button
		// enabled again and five rows on each side.
		espera(() -> compras.getChildCount() == 5 && vendas.getChildCount() == 5 && tipo.isEnabled());
		assertEquals("BRUTO", ranking.tipoBrutoOuLiquido);
	}

	@Test
	public void detalheDaCorretoraDoPapelEscolhido() throws Exception {
		PaperDetail d = abreDetalhe("PETR4");
		RankingCompraVenda ranking = d.findViewById(R.id.rankingCompraVenda1);
		ViewGroup compras = ranking.findViewById(R.id.liLayCompras);
		ranking.header.performClick();
		espera(() -> compras.getChildCount() == 5);
		ViewPager pager = d.findViewById(R.id.paperPager);
		// The next page's PapeisVO is read before the page changes, to know which code
		// selectedCdStock must reach.
		PapeisVO outro = ((BasicDetailAdapter) pager.getAdapter()).getPapel(pager.getCurrentItem() + 1);
		pager.setCurrentItem(pager.getCurrentItem() + 1);
		// The wait also needs outro.situacao to be set, and five buy rows for the new paper.
		espera(() -> outro.codigoPapel.equals(ranking.selectedCdStock) && compras.getChildCount() == 5 && outro.situacao != null);

		compras.getChildAt(0).performClick();
		RankingCompraVendaDetalhes detalhe = abreProxima(d);
		RankingCompraVendaVO vo = ValeMobiApplication.currentRankingVO;
		assertEquals(outro.codigoPapel, ((TextView) detalhe.findViewById(R.id.txtRankingPapel)).getText().toString());
		assertEquals(outro.nomePapel, ((TextView) detalhe.findViewById(R.id.txtRankingNomePapel)).getText().toString());
		// The broker line is built as "Corretora <id> - <razão social>" from hashCorretoras, for
		// the id held by currentRankingVO.
		assertEquals("Corretora " + vo.getIdBrokerage() + " - " + ValeMobiApplication.hashCorretoras.get(vo.getIdBrokerage()).getRazaoSocial(),
				((TextView) detalhe.findViewById(R.id.txtRankingCorretora)).getText().toString());
		// The row opened is the first of the buy side, and its net value must be above zero.
		assertTrue(vo.getVlNet().signum() > 0);
		foto(detalhe, "ranking-detalhe");
	}
}
