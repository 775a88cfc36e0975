/*
 * Checks the colored tab bar on the home screen under the default contract and under contract 15.
 * Each test logs in with entrar, takes the guideTabbar of the StockListColored home and asserts
 * which tab places are shown or gone, which tab button is disabled and what the navigation title
 * shows. The first test also taps a tab and checks which activity it starts.
 */
package br.com.calveria.coloredDesign;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;

import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.custodia.Custodia;
import br.com.calveria.coloredDesign.trade.StockListColored;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The colored tab bar and action bar of contracts 8 and 15. */
public class ColoredTabbarTest extends TesteApp {

	@Test
	public void abaAtualFicaMarcadaEAsOutrasAbremSuasTelas() {
		StockListColored home = (StockListColored) entrar();
		ColoredTabbar abas = home.findViewById(R.id.guideTabbar);
		// The Trade tab is the current one here, so its button is disabled while the Carteira
		// button stays enabled.
		assertFalse(abas.btnTrade.isEnabled());
		assertEquals(View.GONE, abas.findViewById(R.id.placeLogout).getVisibility());
		assertEquals(View.VISIBLE, abas.findViewById(R.id.placeOrdens).getVisibility());
		assertEquals("Trade", ((TextView) home.findViewById(R.id.title_navigation)).getText().toString());

		abas.btnCarteira.performClick();
		// getNextStartedActivity only reads the intent the home fired, so the check is on the
		// target class name and no Custodia screen is built.
		assertEquals(Custodia.class.getName(), Shadows.shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void contrato15TemAbaAcoesELogoutSemOrdensNoticiasProdutos() throws Exception {
		// Set before entrar, so the home built at login is laid out for contract 15.
		ValeMobiApplication.ID_CONTRATO = 15;
		StockListColored home = (StockListColored) entrar();
		ColoredTabbar abas = home.findViewById(R.id.guideTabbar);
		assertEquals("Ações", abas.txtTrade.getText().toString());
		assertEquals(View.VISIBLE, abas.findViewById(R.id.placeLogout).getVisibility());
		for (int lugar : new int[] {R.id.placeOrdens, R.id.placeNoticias, R.id.placeProdutos})
			assertEquals(View.GONE, abas.findViewById(lugar).getVisibility());
		// Under contract 15 the home still counts as the trade screen, but the title bar text is
		// hidden instead of showing "Trade".
		assertTrue(abas.btnCarteira.isEnabled());
		assertEquals(View.GONE, home.findViewById(R.id.title_navigation).getVisibility());
		foto(home, "trade-15");
	}
}
