/*
 * Checks the phone dashboard and the side drawer of the lists screen for contracts 5 and 12, whose
 * numbers decide which shortcuts and drawer entries show. Each test logs in, opens the lists
 * screen from the dashboard, and reads visibilities or the drawer rows.
 */
package br.com.calveria;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import br.com.calveria.activities.smartphone.StockList;
import br.com.calveria.custody.Custody;
import br.com.calveria.lists.TesteListas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The phone dashboard and the side drawer. */
public class MainTest extends TesteListas {

	@Override
	protected int contrato() {
		// The base setup writes this into ValeMobiApplication.ID_CONTRATO before each test; a test
		// may overwrite it before logging in.
		return 5;
	}

	@Test
	public void painelMostraOsAtalhosDoContratoEAbreAsListas() throws Exception {
		Activity home = entrar();
		assertTrue(home instanceof Main);
		assertEquals(View.VISIBLE, home.findViewById(R.id.imgBtnPosicao).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.icon_ordens).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.imgBtnRelatorios).getVisibility());
		foto(home, "dashboard-5");

		home.findViewById(R.id.listas).performClick();
		StockList listas = abreProxima(home);
		espera(() -> "Minha Lista".contentEquals(listas.toolbarTitle.getText()));
		foto(listas, "listas-5");
	}

	@Test
	public void contrato12TrocaOrdensPelaPesquisa() {
		// Set after the base setup wrote 5 and before entrar, so login and the dashboard both see
		// contract 12.
		ValeMobiApplication.ID_CONTRATO = 12;
		Activity home = entrar();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.icon_ordens).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.imgBtnPosicao).getVisibility());
		assertEquals(View.GONE, home.findViewById(R.id.imgButtonMenuReuters).getVisibility());
		TextView pesquisa = home.findViewById(R.id.txtRelatorios);
		assertEquals(View.VISIBLE, pesquisa.getVisibility());
		// The expected text keeps the spelling the app shows.
		assertEquals("Reseach", pesquisa.getText().toString());

		home.findViewById(R.id.listas).performClick();
		assertEquals("Listas;Avisos;Reseach;", menu(abreProxima(home)));
	}

	/** Opens the side drawer of the screen and gives its entries. */
	private static String menu(StockList listas) {
		DrawerLayout gaveta = listas.findViewById(R.id.drawerLayout);
		// false opens the drawer without animation, and the looper pass lets the list lay out its
		// rows, since the entries are read from child views.
		gaveta.openDrawer(listas.findViewById(R.id.drawerPane), false);
		ShadowLooper.idleMainLooper();
		ListView menu = listas.findViewById(R.id.drawerPane).findViewById(R.id.listView);
		StringBuilder nomes = new StringBuilder();
		// Only rows laid out as children are read, so an entry scrolled out of view would not
		// appear in the result.
		for (int i = 0; i < menu.getChildCount(); i++)
			nomes.append(((TextView) menu.getChildAt(i).findViewById(R.id.menuItemText)).getText()).append(';');
		return nomes.toString();
	}

	@Test
	public void menuLateralLevaAsTelasDoContrato() throws Exception {
		Activity home = entrar();
		home.findViewById(R.id.listas).performClick();
		StockList listas = abreProxima(home);
		assertEquals("Listas;Avisos;Ordens;Posição;", menu(listas));
		foto(listas, "menu-lateral-5");

		ListView menu = listas.findViewById(R.id.drawerPane).findViewById(R.id.listView);
		// Child 3 is Posição, the fourth entry, which starts Custody.
		menu.getChildAt(3).performClick();
		// Advances the looper clock 200 ms so that work posted with a delay after the tap runs
		// before the started intent is read.
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertEquals(Custody.class.getName(), Shadows.shadowOf(listas).getNextStartedActivity().getComponent().getClassName());
	}
}
