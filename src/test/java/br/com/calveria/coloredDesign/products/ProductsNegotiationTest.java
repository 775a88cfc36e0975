/*
 * Checks the product shelf of the Produtos screen: which group tabs and product rows each shelf
 * shows, and how the Tesouro Direto shelf recovers from an error. The shelf's error panel appears
 * in two cases: when the stub server reports the market closed, and when the services are down. In
 * both cases the test clears the cause and taps the retry button, then waits for the three Tesouro
 * groups. grupos and linhas count the group tabs and product rows that the assertions compare.
 */
package br.com.calveria.coloredDesign.products;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import br.com.calveria.R;
import br.com.calveria.coloredDesign.TesteCarteira;
import br.com.calveria.stubserver.Carteira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The product shelf (funds, fixed income and Tesouro Direto) of the Produtos tab. */
public class ProductsNegotiationTest extends TesteCarteira {

	private static int grupos(ProductsNegotiation produtos) {
		return ((ViewGroup) produtos.findViewById(R.id.barraGrupos)).getChildCount();
	}

	private static int linhas(ProductsNegotiation produtos) {
		// The adapter holds one entry more than there are products, so three adapter entries count
		// as two rows.
		return ((ListView) produtos.findViewById(R.id.listViewProdutos)).getAdapter().getCount() - 1;
	}

	@Test
	public void prateleiraMostraFundosTitulosETesouro() throws Exception {
		ProductsNegotiation produtos = abreProdutos();
		foto(produtos, "produtos-fundos");
		assertEquals(3, grupos(produtos));
		assertEquals(2, linhas(produtos));
		// On this shelf the first fund is at position 1 of the list.
		assertEquals("Calveria Referenciado DI FIRF", ((TextView) linha(produtos.findViewById(R.id.listViewProdutos), 1).findViewById(R.id.txtNome)).getText());

		produtos.findViewById(R.id.btnRF).performClick();
		foto(produtos, "produtos-renda-fixa");
		assertEquals(2, grupos(produtos));
		assertEquals(2, linhas(produtos));

		produtos.findViewById(R.id.btnTesouroDireto).performClick();
		// The funds and fixed-income shelves are checked straight after their click, but Tesouro
		// needs a wait until its three groups appear.
		espera(() -> grupos(produtos) == 3);
		foto(produtos, "produtos-tesouro");
		grupo(produtos, "IPCA");
		assertEquals(2, linhas(produtos));
		View semCompra = produto(produtos, R.id.txtTitulo, "Tesouro IPCA+ com Juros");
		// This title's row can be sold but not bought, so only its buy button is disabled.
		assertFalse(semCompra.findViewById(R.id.txtComprar).isEnabled());
		assertTrue(semCompra.findViewById(R.id.txtVender).isEnabled());
	}

	@Test
	public void tesouroFechadoMostraOPainelETentaDeNovo() throws Exception {
		// The flag on the shared stub makes the market read as closed. The finally block clears it
		// again, so a failed assertion does not leave later tests with a closed market.
		Carteira.de(servidor).tesouroFechado = true;
		try {
			ProductsNegotiation produtos = abreProdutos();
			produtos.findViewById(R.id.btnTesouroDireto).performClick();
			espera(() -> produtos.findViewById(R.id.painelTesouroDiretoError).getVisibility() == View.VISIBLE);
			foto(produtos, "produtos-tesouro-fechado");
			assertEquals("Mercado Fechado", ((TextView) produtos.findViewById(R.id.txtTesouroDiretoError)).getText().toString());
			// While the error panel shows, the group bar stays empty.
			assertEquals(0, grupos(produtos));

			Carteira.de(servidor).tesouroFechado = false;
			produtos.findViewById(R.id.btnTesouroDiretoTryAgain).performClick();
			espera(() -> grupos(produtos) == 3);
			assertEquals(View.GONE, produtos.findViewById(R.id.painelTesouroDiretoError).getVisibility());
		} finally {
			Carteira.de(servidor).tesouroFechado = false;
		}
	}

	@Test
	public void semServidorOTesouroMostraOPainelETentaDeNovo() throws Exception {
		Activity home = entrar();
		// The services go down only after entrar, so the login itself still reaches the server.
		servicosForaDoAr();
		home.findViewById(R.id.btnProdutos).performClick();
		ProductsNegotiation produtos = abreProxima(home);
		produtos.findViewById(R.id.btnTesouroDireto).performClick();
		espera(() -> produtos.findViewById(R.id.painelTesouroDiretoError).getVisibility() == View.VISIBLE);
		assertEquals("Mercado indisponível no momento.", ((TextView) produtos.findViewById(R.id.txtTesouroDiretoError)).getText().toString());
		foto(produtos, "produtos-tesouro-indisponivel");

		servicosDeVolta();
		produtos.findViewById(R.id.btnTesouroDiretoTryAgain).performClick();
		espera(() -> grupos(produtos) == 3);
		// A successful retry hides the error panel entirely (GONE rather than INVISIBLE).
		assertEquals(View.GONE, produtos.findViewById(R.id.painelTesouroDiretoError).getVisibility());
	}
}
