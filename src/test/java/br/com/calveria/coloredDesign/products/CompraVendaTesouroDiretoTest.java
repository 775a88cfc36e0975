/*
 * Drives the Tesouro Direto buy and sell ticket of the Produtos screen against the stub account,
 * and checks both the messages shown and the account that results. boleta opens the Tesouro shelf,
 * picks an indexer group and a title row, taps that row's buy or sell button and returns the
 * ticket once it shows a total. envia then types a quantity, recalculates and goes through the
 * send and confirm dialogs. posicao reads the held quantity of a title, so each test can compare
 * the account before and after.
 */
package br.com.calveria.coloredDesign.products;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;

import br.com.calveria.R;
import br.com.calveria.coloredDesign.TesteCarteira;
import br.com.calveria.util.EditTextMoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Buying and selling Tesouro Direto titles from the Produtos tab. */
@Config(qualifiers = "pt-rBR")
public class CompraVendaTesouroDiretoTest extends TesteCarteira {

	private CompraVendaTesouroDireto boleta(ProductsNegotiation produtos, String indexador, String titulo, int botao) {
		produtos.findViewById(R.id.btnTesouroDireto).performClick();
		// The Tesouro shelf fills in later than the tap, so this waits for its three group tabs
		// before grupo picks one by indexer name.
		espera(() -> ((ViewGroup) produtos.findViewById(R.id.barraGrupos)).getChildCount() == 3);
		grupo(produtos, indexador);
		produto(produtos, R.id.txtTitulo, titulo).findViewById(botao).performClick();
		CompraVendaTesouroDireto boleta = painel(produtos);
		// The ticket is returned only after its total label has text, which the tests take as the
		// sign that the ticket has its price.
		espera(() -> ((TextView) boleta.findViewById(R.id.lblValorTotal)).length() > 0);
		return boleta;
	}

	/** Types the quantity in hundredths, recalculates, sends and confirms; returns the answer shown. */
	private static String envia(CompraVendaTesouroDireto boleta, String centesimos) {
		((EditTextMoney) boleta.findViewById(R.id.txtQuantidade)).setText(centesimos);
		// The quantity is typed in hundredths, so "10" means 0.10 of a title and "5" means 0.05,
		// as the position checks below assert. Recalculating before sending makes the total match
		// the typed quantity.
		boleta.findViewById(R.id.btnRecalcularQuantidade).performClick();
		espera(() -> ((TextView) boleta.findViewById(R.id.lblValorTotal)).length() > 0);
		// The first dialog is the send prompt, and its positive button leads to the second dialog,
		// whose text envia returns.
		dialogo(boleta.findViewById(R.id.btnEnviar)::performClick);
		return dialogo(() -> toca(DialogInterface.BUTTON_POSITIVE));
	}

	private static double posicao(int titulo) {
		// A title the account does not hold reads as 0.0, so a first purchase still compares
		// cleanly with qtde plus the amount bought.
		return conta().tesouro.getOrDefault(titulo, 0.0);
	}

	@Test
	public void compraSelicDebitaOSaldoESomaATitulo() throws Exception {
		double saldo = conta().saldo, qtde = posicao(170);
		CompraVendaTesouroDireto boleta = boleta(abreProdutos(), "Selic", "Tesouro Selic", R.id.txtComprar);
		assertEquals("COMPRA", ((TextView) boleta.findViewById(R.id.txtSide)).getText().toString());
		foto((Activity) boleta.getContext(), "tesouro-compra");
		assertEquals("Operação efetuada com sucesso.", envia(boleta, "10"));
		assertEquals(qtde + 0.10, posicao(170), 1e-9);
		// Worked numbers: 0.10 × 15234.56 = 1523.456, and rounding to cents gives 1523.46.
		double valor = Math.round(0.10 * 15234.56 * 100) / 100.0;
		// The two charges are 0.1% and 0.25% of the value, each rounded to cents: 1.52 and 3.81.
		// The balance therefore drops by 1523.46 + 1.52 + 3.81 = 1528.79.
		assertEquals(saldo - valor - Math.round(valor * 0.1) / 100.0 - Math.round(valor * 0.25) / 100.0, conta().saldo, 0.001);
	}

	@Test
	public void perfilValorZeroEVendaAcimaDoSaldo() throws Exception {
		ProductsNegotiation produtos = abreProdutos();
		CompraVendaTesouroDireto boleta = boleta(produtos, "IPCA", "Tesouro IPCA+ 2035", R.id.txtComprar);
		((EditTextMoney) boleta.findViewById(R.id.txtValorFinanceiro)).setText("0");
		// A zero value is refused by the ticket itself with this message, before any send prompt
		// appears.
		assertEquals("Preencha o campo valor corretamente.", dialogo(boleta.findViewById(R.id.btnEnviar)::performClick));
		toca(DialogInterface.BUTTON_NEGATIVE);

		double qtde = posicao(172);
		// For the IPCA title, the send prompt is followed by a profile warning instead of the
		// result. Confirming that warning with the positive button then gives the success message.
		String perfil = envia(boleta, "5");
		assertTrue(perfil, perfil.contains("não é adequado ao seu perfil"));
		assertEquals("Operação efetuada com sucesso.", dialogo(() -> toca(DialogInterface.BUTTON_POSITIVE)));
		assertEquals(qtde + 0.05, posicao(172), 1e-9);
		toca(DialogInterface.BUTTON_NEGATIVE);
		// Leaves time for the ticket panel to close before the shelf is used again to open a sell
		// ticket.
		passa(400);

		boleta = boleta(produtos, "Prefixado", "Tesouro Prefixado", R.id.txtVender);
		// "1" is 0.01 of a title, and the sale is still refused, so the account must hold less
		// than that of the Prefixado title.
		assertEquals("Quantidade superior ao saldo disponível do título.", envia(boleta, "1"));
	}
}
