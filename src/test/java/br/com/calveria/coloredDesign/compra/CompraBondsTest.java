/*
 * Buys fixed-income bonds through the Produtos tab against the stub server. compra opens Produtos,
 * picks the RF shelf, a group and an issuer's row, and waits for the purchase panel to show its
 * term PDF; aceita types the password and accepts the term, and esperaFormulario waits for the
 * form's balance to be filled. The tests then type a value in cents and check the computed
 * quantity, whether confirm is enabled, the dialog message and the changes the order makes on the
 * server: position, cash and availability.
 */
package br.com.calveria.coloredDesign.compra;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;

import br.com.calveria.R;
import br.com.calveria.coloredDesign.TesteCarteira;
import br.com.calveria.coloredDesign.products.ProductsNegotiation;
import br.com.calveria.stubserver.Carteira;
import br.com.calveria.util.EditTextMoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Buying a fixed-income bond from the Produtos tab, its term first. */
public class CompraBondsTest extends TesteCarteira {

	private static int disponivel() {
		// Reads availability from the stub server's third bond entry, the one behind Financeira
		// Alfa's CDB, so the test can compare it before and after an order.
		return Carteira.de(servidor).titulos.get(2).get("titulo").get("qt_available_virtual").getAsInt();
	}

	private CompraBonds compra(String tipo, String emissor) {
		ProductsNegotiation produtos = abreProdutos();
		produtos.findViewById(R.id.btnRF).performClick();
		grupo(produtos, tipo);
		produto(produtos, R.id.txtNome, emissor).findViewById(R.id.txtAcao).performClick();
		CompraBonds compra = painel(produtos);
		// The panel is ready when the term PDF is shown and the loading bar is gone; only then is
		// the password typed.
		espera(() -> compra.findViewById(R.id.pdfContainer).getVisibility() == View.VISIBLE
				&& compra.findViewById(R.id.progressBar).getVisibility() != View.VISIBLE);
		return compra;
	}

	private static void aceita(CompraBonds compra, String senha) {
		((EditText) compra.findViewById(R.id.password)).setText(senha);
		compra.findViewById(R.id.aceitarBtn).performClick();
	}

	private static void esperaFormulario(CompraBonds compra) {
		// The form counts as loaded once its balance text is non-empty.
		espera(() -> ((TextView) compra.findViewById(R.id.txtDetalhesBondSaldo)).length() > 0);
	}

	@Test
	public void aceitaOTermoECompraDoisTitulos() throws Exception {
		CompraBonds compra = compra("CDB", "Financeira Alfa");
		foto((Activity) compra.getContext(), "compra-bonds-termo");
		double saldo = conta().saldo;
		int disponivel = disponivel();
		aceita(compra, "1234");
		esperaFormulario(compra);
		((EditTextMoney) compra.findViewById(R.id.txtDetalhesBondValor)).setText("500000");
		foto((Activity) compra.getContext(), "compra-bonds");
		compra.findViewById(R.id.btnDetalhesBondSim).performClick();
		assertEquals("2", ((TextView) compra.findViewById(R.id.txtConfirmarBondQuantidade)).getText().toString());
		// dialogo notes the dialog shown before the tap and waits for a newer one, so the message
		// is the order's reply.
		assertEquals("Sua ordem foi enviada com sucesso!", dialogo(compra.findViewById(R.id.btnConfirmarBondSim)::performClick));

		assertEquals(2, conta().rendaFixa.stream().filter(t -> t.bond == 7003).findFirst().orElseThrow().qtde, 0);
		assertEquals(saldo - 5000, conta().saldo, 0.001);
		assertEquals(disponivel - 2, disponivel());
	}

	/** A value that is a whole multiple of a unit price with cents is accepted. */
	@Test
	public void multiploDeUmPrecoComCentavos() throws Exception {
		JsonObject titulo = Carteira.de(servidor).titulos.get(2).get("titulo");
		// The copy keeps the old unit price and minimum so the finally block can put them back on
		// the shared stub data.
		JsonObject antes = titulo.deepCopy();
		titulo.addProperty("vl_pu", 1023.45);
		titulo.addProperty("vl_initial_application", 1000.0);
		// remove returns whether term 7003 was already accepted; removing it makes the purchase go
		// through the term step again.
		boolean aceito = conta().termosTitulos.remove(7003);
		try {
			CompraBonds compra = compra("CDB", "Financeira Alfa");
			aceita(compra, "1234");
			esperaFormulario(compra);
			((EditTextMoney) compra.findViewById(R.id.txtDetalhesBondValor)).setText("307035");
			assertEquals("3", ((TextView) compra.findViewById(R.id.txtDetalhesBondQuantidadeSolicitada)).getText().toString());
			assertTrue(compra.findViewById(R.id.btnDetalhesBondSim).isEnabled());
		} finally {
			titulo.add("vl_pu", antes.get("vl_pu"));
			titulo.add("vl_initial_application", antes.get("vl_initial_application"));
			// aceita accepted the term again during the test, so it is removed only when it was
			// absent before, leaving the account as it was.
			if (!aceito)
				conta().termosTitulos.remove(7003);
		}
	}

	@Test
	public void senhaErradaEValorForaDoPrecoUnitario() throws Exception {
		CompraBonds compra = compra("LCI", "Banco Exemplo");
		assertEquals("Senha inválida.", dialogo(() -> aceita(compra, "0000")));
		aceita(compra, "1234");
		esperaFormulario(compra);
		EditTextMoney valor = compra.findViewById(R.id.txtDetalhesBondValor);
		// Each rejected value disables confirm and turns red the field that explains why: the unit
		// price for R$ 7,500.00, the minimum application for R$ 2,500.00.
		valor.setText("750000");
		assertFalse(compra.findViewById(R.id.btnDetalhesBondSim).isEnabled());
		assertEquals(Color.RED, ((TextView) compra.findViewById(R.id.txtDetalhesBondValorUnitario)).getCurrentTextColor());
		valor.setText("250000");
		assertFalse(compra.findViewById(R.id.btnDetalhesBondSim).isEnabled());
		assertEquals(Color.RED, ((TextView) compra.findViewById(R.id.txtDetalhesBondVlMinAplicacao)).getCurrentTextColor());
	}
}
