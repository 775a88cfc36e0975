/*
 * Tests redeeming a fixed-income position from the Carteira against the stub account. celulaRF
 * finds the position's cell by instrument id; cell 9001 is redeemable and cell 9002 has its sell
 * button hidden. cdb reads the matching stub title, bond 7001, so quantities and prices can be
 * compared before and after. One test makes a partial redemption and checks that the credit equals
 * the net shown. The other checks how the ticket clamps quantities and values.
 */
package br.com.calveria.coloredDesign.venda;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import br.com.calveria.R;
import br.com.calveria.coloredDesign.TesteCarteira;
import br.com.calveria.coloredDesign.custodia.CellCustodyPortifolioRF;
import br.com.calveria.coloredDesign.custodia.Custodia;
import br.com.calveria.stubserver.Carteira;
import br.com.calveria.util.EditTextMoney;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.vo.CustodyPortifolioRFVO;

import static org.junit.Assert.assertEquals;

/** Redeeming a fixed-income position from the Carteira. */
public class VendaBondsTest extends TesteCarteira {

	private static Carteira.Titulo cdb() {
		// orElseThrow fails the test if the stub has no bond 7001.
		return conta().rendaFixa.stream().filter(t -> t.bond == 7001).findFirst().orElseThrow();
	}

	private static CellCustodyPortifolioRF celulaRF(Custodia custodia, int instrumento) {
		return (CellCustodyPortifolioRF) celula(custodia, o -> o instanceof CustodyPortifolioRFVO && ((CustodyPortifolioRFVO) o).getId_instrument() == instrumento);
	}

	private static String texto(View painel, int id) {
		return ((TextView) painel.findViewById(id)).getText().toString();
	}

	@Test
	public void resgateParcialCreditaOLiquidoEBaixaAPosicao() throws Exception {
		Custodia custodia = abreCarteira();
		double saldo = conta().saldo, qtde = cdb().qtde;
		celulaRF(custodia, 9001).getBtnVender().performClick();
		VendaBonds venda = painel(custodia);
		((EditTextMoney) venda.findViewById(R.id.txtQuantidade)).setText("2");
		venda.findViewById(R.id.btnRecalcularQuantidade).performClick();
		foto(custodia, "venda-bonds");
		// The net value shown before sending is later compared with the actual rise in the
		// balance.
		String liquido = texto(venda, R.id.lblVlLiquido);

		venda.findViewById(R.id.btnEnviar).performClick();
		// Selling fewer units than are held is labeled a partial redemption.
		assertEquals("Parcial", texto(venda, R.id.lblConfirmacaoTipoResgate));
		assertEquals("Operação executada com sucesso.", dialogo(venda.findViewById(R.id.btnConfirmacaoEnviar)::performClick));
		toca(DialogInterface.BUTTON_NEGATIVE);

		assertEquals(qtde - 2, cdb().qtde, 0);
		assertEquals(liquido, FormaterValues.numeroComDigitos(conta().saldo - saldo));
		espera(() -> custodia.findViewById(R.id.mainListView).getVisibility() == View.VISIBLE);
		// The cell reloads and shows the reduced quantity.
		assertEquals(FormaterValues.numeroComDigitos(qtde - 2), texto(celulaRF(custodia, 9001), R.id.txtDisponivel));
	}

	@Test
	public void quantidadeLimitadaAoSaldoEMinimoDeUmaUnidade() throws Exception {
		Custodia custodia = abreCarteira();
		assertEquals(View.INVISIBLE, celulaRF(custodia, 9002).getBtnVender().getVisibility());
		celulaRF(custodia, 9001).getBtnVender().performClick();
		VendaBonds venda = painel(custodia);
		EditTextMoney quantidade = venda.findViewById(R.id.txtQuantidade), valor = venda.findViewById(R.id.txtValorFinanceiro);

		quantidade.setText("99");
		venda.findViewById(R.id.btnRecalcularQuantidade).performClick();
		// Asking for 99 units is capped at the quantity held. Selling everything is then labeled a
		// total redemption.
		assertEquals(String.valueOf((int) cdb().qtde), texto(venda, R.id.lblQuantidade));
		venda.findViewById(R.id.btnEnviar).performClick();
		assertEquals("Total", texto(venda, R.id.lblConfirmacaoTipoResgate));
		// The edit button returns from the confirmation to the ticket.
		venda.findViewById(R.id.btnEditar).performClick();

		quantidade.setText("0");
		venda.findViewById(R.id.btnRecalcularQuantidade).performClick();
		// A quantity of zero is raised to the minimum of one unit.
		assertEquals("1", texto(venda, R.id.lblQuantidade));

		valor.setText("100");
		venda.findViewById(R.id.btnRecalcularValor).performClick();
		assertEquals("1", texto(venda, R.id.lblQuantidade));
		// A small value also gives one unit, whose gross value is exactly one current unit price.
		assertEquals(FormaterValues.numeroComDigitos(cdb().puAtual), texto(venda, R.id.lblVlBruto));
	}
}
