/*
 * Tests redeeming shares of fund 501 from the Carteira against the stub account. abreResgate finds
 * the fund's cell, opens its sell panel and waits until the available amount shows. envia types a
 * value in cents, sends it, confirms it and returns the answer. fecha dismisses the answer and
 * waits for the Carteira list. The checks turn values into shares with COTA, the share price these
 * tests expect for the fund.
 */
package br.com.calveria.coloredDesign.venda;

import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import br.com.calveria.R;
import br.com.calveria.coloredDesign.TesteCarteira;
import br.com.calveria.coloredDesign.custodia.CellCustodyPortifolioFundo;
import br.com.calveria.coloredDesign.custodia.Custodia;
import br.com.calveria.util.EditTextMoney;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.vo.CustodyPortifolioFundoVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Redeeming a fund from the Carteira. */
public class VendaFundosTest extends TesteCarteira {

	/**
	 * The share price that the expected share and balance figures are based on.
	 */
	private static final double COTA = 1.2345678;

	private VendaFundos abreResgate(Custodia custodia) {
		CellCustodyPortifolioFundo celula = (CellCustodyPortifolioFundo) celula(custodia,
				o -> o instanceof CustodyPortifolioFundoVO && "501".equals(((CustodyPortifolioFundoVO) o).getId_instrument()));
		celula.getBtnVender().performClick();
		VendaFundos venda = painel(custodia);
		// The available amount fills in after the panel opens, and the tests read it right away.
		espera(() -> ((TextView) venda.findViewById(R.id.lblDisponivel)).length() > 0);
		return venda;
	}

	private static String envia(VendaFundos venda, String centavos) {
		((EditTextMoney) venda.findViewById(R.id.txtValorFinanceiro)).setText(centavos);
		venda.findViewById(R.id.btnEnviar).performClick();
		return dialogo(venda.findViewById(R.id.btnConfirmacaoEnviar)::performClick);
	}

	private static void fecha(Custodia custodia) {
		toca(DialogInterface.BUTTON_NEGATIVE);
		// The short pause lets the panel close before the list's visibility is checked.
		passa(400);
		espera(() -> custodia.findViewById(R.id.mainListView).getVisibility() == View.VISIBLE);
	}

	@Test
	public void resgateBaixaAsCotasECreditaOSaldo() throws Exception {
		Custodia custodia = abreCarteira();
		double cotas = conta().cotas.get(501), saldo = conta().saldo;
		VendaFundos venda = abreResgate(custodia);
		// Available amount = shares × COTA, rounded to cents; for example, 1000 shares give
		// 1234.5678, shown as 1234.57.
		assertEquals(FormaterValues.numeroComDigitos(Math.round(cotas * COTA * 100) / 100.0), ((TextView) venda.findViewById(R.id.lblDisponivel)).getText().toString());
		assertEquals("14:00", ((TextView) venda.findViewById(R.id.lblHorario)).getText().toString());
		((EditTextMoney) venda.findViewById(R.id.txtValorFinanceiro)).setText("50000");
		foto(custodia, "venda-fundos");
		venda.findViewById(R.id.btnEnviar).performClick();
		assertEquals("Operação realizada com sucesso.", dialogo(venda.findViewById(R.id.btnConfirmacaoEnviar)::performClick));
		fecha(custodia);

		// 500 / 1.2345678 ≈ 405.0 shares come off the position.
		assertEquals(cotas - 500 / COTA, conta().cotas.get(501), 1e-6);
		// The balance rises, but by no more than the 500 asked for.
		assertTrue(conta().saldo > saldo && conta().saldo <= saldo + 500);
	}

	@Test
	public void valorZeroMinimoSaldoEPedidoRepetido() throws Exception {
		Custodia custodia = abreCarteira();
		VendaFundos venda = abreResgate(custodia);
		assertEquals("O valor não pode ser 0 (zero) ou vazio.", dialogo(venda.findViewById(R.id.btnEnviar)::performClick));
		// "5000" is R$ 50.00, below the fund's R$ 100.00 minimum, and "99999999" is more than is
		// available.
		assertEquals("O valor mínimo de resgate neste fundo é R$ 100,00.", envia(venda, "5000"));
		assertTrue(envia(venda, "99999999").startsWith("Valor indisponível para resgate."));
		// A request for R$ 150.00 may already be pending from earlier runs against the same stub.
		// If so, it is confirmed here, so the next request is always the repeat.
		if (envia(venda, "15000").startsWith("Já exist"))
			dialogo(() -> toca(DialogInterface.BUTTON_POSITIVE));
		fecha(custodia);

		double cotas = conta().cotas.get(501);
		String repetido = envia(abreResgate(custodia), "15000");
		assertTrue(repetido, repetido.startsWith("Já exist") && repetido.endsWith("Deseja prosseguir?"));
		// The repeat warning alone does not move any shares; only confirming it does, taking off
		// 150 / COTA ≈ 121.5 shares.
		assertEquals(cotas, conta().cotas.get(501), 0);
		assertEquals("Operação realizada com sucesso.", dialogo(() -> toca(DialogInterface.BUTTON_POSITIVE)));
		assertEquals(cotas - 150 / COTA, conta().cotas.get(501), 1e-6);
	}
}
