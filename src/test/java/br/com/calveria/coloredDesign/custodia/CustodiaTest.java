/*
 * Checks what the Carteira tab renders from the stub server's account: balances, the chart legend
 * per asset class, one row type per kind of position, the cash statement and the TED list.
 * Expected values come from Carteira.conta and Carteira.classes and are formatted with
 * FormaterValues, as the screen does.
 */
package br.com.calveria.coloredDesign.custodia;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import br.com.calveria.R;
import br.com.calveria.coloredDesign.TesteCarteira;
import br.com.calveria.stubserver.Carteira;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.vo.CustomerTedVo;
import br.com.calveria.vo.FinanceClienteVO;

import static org.junit.Assert.assertEquals;

/** The portfolio, the cash statement and the TED requests of the Carteira tab. */
@Config(qualifiers = "h1600dp")
public class CustodiaTest extends TesteCarteira {

	@Test
	public void carteiraMostraSaldoGraficoEPosicoesDeCadaTipo() throws Exception {
		Custodia custodia = abreCarteira();
		foto(custodia, "custodia");
		Carteira.Conta conta = conta();
		assertEquals("R$ " + FormaterValues.numeroComDigitos(conta.saldo), ((TextView) custodia.findViewById(R.id.txtSaldoDisponivel)).getText().toString());
		// The operational limit shown is the balance plus the credit limit.
		assertEquals("R$ " + FormaterValues.numeroComDigitos(conta.saldo + conta.limite),
				((TextView) custodia.findViewById(R.id.txtLimiteOperacional)).getText().toString());
		assertEquals(View.VISIBLE, custodia.findViewById(R.id.grafico).getVisibility());

		ListView lista = custodia.findViewById(R.id.mainListView);
		// Row 0 is the header with the chart and legend; item rows start at 1, which is why the
		// loops below start there.
		LinearLayout legendas = linha(lista, 0).findViewById(R.id.layoutLegendas);
		Map<String, Double> classes = Carteira.de(servidor).classes(conta);
		// The legend holds one child per class plus two others, one at index 0 and one after the
		// classes, so the loop reads indices 1 to classes.size().
		assertEquals(classes.size() + 2, legendas.getChildCount());
		Map<String, String> mostradas = new LinkedHashMap<>();
		for (int i = 1; i <= classes.size(); i++)
			mostradas.put(((TextView) legendas.getChildAt(i).findViewById(R.id.txtPosicoes)).getText().toString(),
					((TextView) legendas.getChildAt(i).findViewById(R.id.txtSaldo)).getText().toString());
		assertEquals(classes.keySet(), mostradas.keySet());
		assertEquals(FormaterValues.numeroComDigitos(classes.get("Fundos")), mostradas.get("Fundos"));

		Set<Class<?>> celulas = new HashSet<>();
		// Each item row's view class stands for a kind of position, so the set shows every kind
		// appears at least once.
		for (int i = 1; i < lista.getAdapter().getCount(); i++)
			celulas.add(linha(lista, i).getClass());
		assertEquals(Set.of(CellCustodyPortifolioBov.class, CellCustodyPortifolioBMF.class, CellCustodyPortifolioBMFGold.class,
				CellCustodyPortifolioBovTerm.class, CellCustodyPortifolioBovFix.class, CellCustodyPortifolioFundo.class,
				CellCustodyPortifolioRF.class, CellCustodyOpcoesFlexiveis.class), celulas);
		// The adapter count is the header plus every position of every list.
		assertEquals(1 + conta.acoes.size() + conta.bmf.size() + conta.ouro.size() + conta.termo.size() + conta.fix.size()
				+ conta.cotas.size() + conta.rendaFixa.size() + conta.tesouro.size() + conta.flex.size(), lista.getAdapter().getCount());
	}

	@Test
	public void extratoETransferenciasVemDoServidor() throws Exception {
		Custodia custodia = abreCarteira();
		ListView lista = custodia.findViewById(R.id.mainListView);

		custodia.findViewById(R.id.btnExtrato).performClick();
		foto(custodia, "custodia-extrato");
		Carteira.Lancamento ultimo = conta().lancamentos.get(conta().lancamentos.size() - 1);
		// The last statement row carries the running balance, which must equal the account's
		// current balance.
		FinanceClienteVO linha = (FinanceClienteVO) lista.getAdapter().getItem(lista.getAdapter().getCount() - 1);
		assertEquals(ultimo.descricao, linha.getDs_lancto());
		assertEquals(conta().saldo, linha.getSaldo(), 0.001);

		custodia.findViewById(R.id.btnTransferencia).performClick();
		foto(custodia, "custodia-transferencias");
		// After switching to transfers the list is the header plus one row per transfer.
		assertEquals(conta().transferencias.size() + 1, lista.getAdapter().getCount());
		CustomerTedVo ted = (CustomerTedVo) lista.getAdapter().getItem(1);
		assertEquals(ted.getHeaderString(), ((TextView) linha(lista, 1).findViewById(R.id.cabecalhoView)).getText().toString());
		// The header row now shows the transfers layout.
		assertEquals(View.VISIBLE, linha(lista, 0).findViewById(R.id.layoutTransferencias).getVisibility());
	}
}
