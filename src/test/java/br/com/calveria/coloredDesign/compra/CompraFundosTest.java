/*
 * Invests in funds from the Produtos tab against the stub server. compra taps a group and a fund
 * row and returns the panel laid over the screen's box; esperaTermo waits for the term step,
 * aceitaTermo types the password, accepts and waits for the form, and preenche types a value in
 * cents. The first test also checks that the term PDF was saved to Download and what the order
 * does to quotas and cash. The second walks through password errors on the term, the balance
 * limit, the risk-profile acknowledgement and the qualified-investor warning.
 */
package br.com.calveria.coloredDesign.compra;

import android.content.DialogInterface;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import br.com.calveria.R;
import br.com.calveria.coloredDesign.TesteCarteira;
import br.com.calveria.coloredDesign.products.ProductsNegotiation;
import br.com.calveria.util.CienciaRisco;
import br.com.calveria.util.EditTextMoney;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Investing in a fund from the Produtos tab: adhesion term, form, confirmation and the profile steps. */
public class CompraFundosTest extends TesteCarteira {

	private CompraFundos compra(ProductsNegotiation produtos, String grupo, String fundo) {
		grupo(produtos, grupo);
		produto(produtos, R.id.txtNome, fundo).findViewById(R.id.txtAcao).performClick();
		// The panel is returned without waiting; callers wait with esperaTermo or esperaFormulario
		// depending on whether a term is shown.
		return painel(produtos);
	}

	private static void esperaTermo(CompraFundos compra) {
		// The term step is treated as ready once its accept button is enabled.
		espera(() -> compra.findViewById(R.id.btnAceiteTermosSim).isEnabled());
	}

	private static void aceitaTermo(CompraFundos compra, String senha) {
		((EditText) compra.findViewById(R.id.txtAceiteTermosSenha)).setText(senha);
		compra.findViewById(R.id.btnAceiteTermosSim).performClick();
		// Waiting for the form here lets callers fill the value right after accepting.
		esperaFormulario(compra);
	}

	private static void esperaFormulario(CompraFundos compra) {
		espera(() -> ((TextView) compra.findViewById(R.id.txtDetalhesFundoSaldo)).length() > 0);
	}

	private static void preenche(CompraFundos compra, String centavos) {
		((EditTextMoney) compra.findViewById(R.id.txtDetalhesFundoValor)).setText(centavos);
	}

	@Test
	public void aceitaOTermoEAplica() throws Exception {
		ProductsNegotiation produtos = abreProdutos();
		double saldo = conta().saldo;
		CompraFundos compra = compra(produtos, "Renda Fixa", "Calveria Crédito");
		esperaTermo(compra);
		foto(produtos, "compra-fundos-termo");
		File termo = new File(Environment.getExternalStorageDirectory(), "Download/___termos___.pdf");
		// ISO-8859-1 maps each byte to one character, so the binary PDF body cannot break the
		// check on its header.
		assertTrue(new String(Files.readAllBytes(termo.toPath()), StandardCharsets.ISO_8859_1).startsWith("%PDF"));
		assertEquals("Baixando arquivo, aguarde.", ShadowToast.getTextOfLatestToast());

		aceitaTermo(compra, "1234");
		// The acceptance is recorded on the stub account under 502, the same key the quota check
		// below uses.
		assertTrue(conta().termosFundos.contains(502));
		preenche(compra, "600000");
		foto(produtos, "compra-fundos");
		compra.findViewById(R.id.btnDetalhesFundoSim).performClick();
		assertEquals("CALVERIA CRÉDITO", ((TextView) compra.findViewById(R.id.txtDetalhesFundoTitulo)).getText().toString());
		assertEquals("Sua ordem foi enviada com sucesso!", dialogo(compra.findViewById(R.id.btnConfirmarFundoSim)::performClick));

		// R$ 6,000.00 at a quota price of 2.3456789 gives about 2557.89 quotas, and the cash drops
		// by the same 6000.
		assertEquals(6000 / 2.3456789, conta().cotas.get(502), 1e-6);
		assertEquals(saldo - 6000, conta().saldo, 0.001);
	}

	@Test
	public void senhaDoTermoSaldoPerfilEPublicoAlvo() throws Exception {
		ProductsNegotiation produtos = abreProdutos();
		CompraFundos acoes = compra(produtos, "Ações", "Calveria Ações");
		esperaTermo(acoes);
		// With the password empty, tapping accept only opens this warning.
		assertEquals("Informe sua senha antes de continuar.", dialogo(acoes.findViewById(R.id.btnAceiteTermosSim)::performClick));
		((EditText) acoes.findViewById(R.id.txtAceiteTermosSenha)).setText("9999");
		assertEquals("Senha informada esta errada. Após 3 tentativas a senha será bloqueada",
				dialogo(acoes.findViewById(R.id.btnAceiteTermosSim)::performClick));
		// The wrong password leaves the term of fund 504 unaccepted.
		assertFalse(conta().termosFundos.contains(504));
		aceitaTermo(acoes, "1234");

		// 99999999999 cents is almost R$ 1 billion, above the balance, so confirm stays disabled.
		preenche(acoes, "99999999999");
		assertFalse(acoes.findViewById(R.id.btnDetalhesFundoSim).isEnabled());
		preenche(acoes, "150000");
		acoes.findViewById(R.id.btnDetalhesFundoSim).performClick();
		acoes.findViewById(R.id.btnConfirmarFundoSim).performClick();
		ViewGroup painel = acoes.findViewById(R.id.mainRelativeLayout);
		// After confirming, a CienciaRisco panel is added last to mainRelativeLayout; the test
		// waits until it is on top and its layout is visible.
		espera(() -> painel.getChildAt(painel.getChildCount() - 1) instanceof CienciaRisco
				&& painel.findViewById(R.id.layoutCienciaRisco).getVisibility() == View.VISIBLE);
		foto(produtos, "compra-fundos-perfil");
		// No quotas are bought until the risk acknowledgement is accepted.
		assertFalse(conta().cotas.containsKey(504));
		assertEquals("Sua ordem foi enviada com sucesso!", dialogo(painel.findViewById(R.id.btnCienciaRiscoSim)::performClick));
		// R$ 1,500.00 at 5.4321 per quota gives about 276.14 quotas.
		assertEquals(1500 / 5.4321, conta().cotas.get(504), 1e-6);
		// Lets the 300 ms fades and the tasks they post finish before the next panel is opened.
		passa(400);

		CompraFundos macro = compra(produtos, "Multimercado", "Calveria Macro");
		// This fund opens straight on the form, so no term step is awaited.
		esperaFormulario(macro);
		double cotas = conta().cotas.get(503);
		preenche(macro, "200000");
		macro.findViewById(R.id.btnDetalhesFundoSim).performClick();
		String aviso = dialogo(macro.findViewById(R.id.btnConfirmarFundoSim)::performClick);
		assertTrue(aviso, aviso.contains("investidores qualificados"));
		// The positive button accepts the qualified-investor warning, and only then is the order
		// sent.
		assertEquals("Sua ordem foi enviada com sucesso!", dialogo(() -> toca(DialogInterface.BUTTON_POSITIVE)));
		// R$ 2,000.00 at 3.1415926 adds about 636.62 quotas to what the account already held.
		assertEquals(cotas + 2000 / 3.1415926, conta().cotas.get(503), 1e-6);
	}
}
