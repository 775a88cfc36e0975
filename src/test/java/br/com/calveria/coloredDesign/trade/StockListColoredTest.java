/*
 * Tests the colored Trade screen: paging through the list bar and checking the quotes of each
 * page, editing a list on the screen and saving it to the stub server, adding a stock to the open
 * list, and searching a stock to open its detail. The helpers mostra, lista and arrasta come from
 * the base class. The tests compare what the screen shows with the lists the stub holds, mostly by
 * waiting until the two agree.
 */
package br.com.calveria.coloredDesign.trade;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.lists.BuscarPapel;
import br.com.calveria.lists.BuscarPapelAdd;
import br.com.calveria.lists.TesteListas;
import br.com.calveria.paperDetail.PaperDetail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The colored Trade screen, editing a list on it, searching a stock. */
public class StockListColoredTest extends TesteListas {

	@Test
	public void barraDeListasTrocaDePaginaComCotacoes() throws Exception {
		StockListColored home = (StockListColored) entrar();
		espera(() -> mostra(0, lista(101).papeis));
		// The bar has one button for each list, counting the stock lists and the dynamic lists
		// together.
		assertEquals(ValeMobiApplication.getStockList().getItemsSize() + ValeMobiApplication.getDynamicList().getItemsSize(),
				home.subBar.getChildCount());
		// The button at position 1 is the "Bancos" list, which is list 102 in the stub.
		assertEquals("Bancos", ((Button) home.subBar.getChildAt(1)).getText().toString());

		home.subBar.getChildAt(1).performClick();
		espera(() -> mostra(1, lista(102).papeis));
		foto(home, "trade-8");
	}

	@Test
	public void edicaoNaTelaReordenaRemoveESalvaNoServidor() throws Exception {
		StockListColored home = (StockListColored) entrar();
		home.subBar.getChildAt(1).performClick();
		espera(() -> mostra(1, lista(102).papeis));
		home.findViewById(R.id.btnEditarLista).performClick();
		ListView edicao = home.findViewById(R.id.editList);
		// Idling the looper lets the edit list show before its visibility is checked.
		ShadowLooper.idleMainLooper();
		assertEquals(View.VISIBLE, edicao.getVisibility());
		foto(home, "trade-8-edicao");

		// The first row is dragged by its handle to position 2. Then the new first row's remove
		// icon is used, leaving five stocks.
		arrasta(edicao, 0, R.id.ImageView01, 2);
		arrasta(edicao, 0, R.id.imgRemoverPapel, 0);
		// The left button ends editing, hides the edit list and sends the new order to the server.
		// The wait ends when the server holds exactly this order.
		home.findViewById(R.id.btnLeft).performClick();
		assertEquals(View.GONE, edicao.getVisibility());
		espera(() -> lista(102).papeis.equals(List.of("BBAS3", "ITUB4", "SANB11", "BPAC11", "ITSA4")));
		espera(() -> mostra(1, lista(102).papeis));

		// The button at position 4 is a dynamic list, which cannot be edited; the toast reset
		// keeps an older toast from being read.
		home.subBar.getChildAt(4).performClick();
		ShadowToast.reset();
		home.findViewById(R.id.btnEditarLista).performClick();
		assertEquals("Não é possível editar uma lista dinâmica", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void adicionarPapelVaiParaAListaAberta() throws Exception {
		StockListColored home = (StockListColored) entrar();
		// The button at position 2 is list 103, so an added stock goes to that list.
		home.subBar.getChildAt(2).performClick();
		home.findViewById(R.id.btnEditarLista).performClick();
		home.findViewById(R.id.btnAdicionarPapel).performClick();
		BuscarPapelAdd busca = abreProxima(home);
		((EditText) busca.findViewById(R.id.txtValor)).setText("WDO");
		ListView resultados = busca.findViewById(R.id.listView);
		espera(() -> resultados.getChildCount() == 1);
		// The stock that "WDO" finds is already in list 103, so clicking it adds nothing and shows
		// a toast.
		assertEquals("WDOF27 MINI DOLAR JAN/27 ", ((TextView) resultados.getChildAt(0).findViewById(R.id.txtValor)).getText().toString());
		foto(busca, "buscar-papel-add");

		ShadowToast.reset();
		resultados.getChildAt(0).findViewById(R.id.txtValor).performClick();
		assertEquals("Papel já existe nesta lista", ShadowToast.getTextOfLatestToast());

		((EditText) busca.findViewById(R.id.txtValor)).setText("PETR4");
		espera(() -> resultados.getChildCount() > 0);
		resultados.getChildAt(0).findViewById(R.id.txtValor).performClick();
		espera(busca::isFinishing);
		// PETR4 is appended after the four stocks the list already had, and saving closes the
		// search screen.
		assertEquals(List.of("WINZ26", "INDZ26", "DOLF27", "WDOF27", "PETR4"), lista(103).papeis);
	}

	@Test
	public void buscaDePapelAbreSeuDetalhe() throws Exception {
		StockListColored home = (StockListColored) entrar();
		home.findViewById(R.id.btnBuscaPapel).performClick();
		BuscarPapel busca = abreProxima(home);
		((TextView) busca.findViewById(R.id.autoComp)).setText("ban");
		ListView resultados = busca.findViewById(R.id.listView);
		// "ban" matches two stocks, and the second one, BPAC11, is picked and stored as the
		// searched stock.
		espera(() -> resultados.getChildCount() == 2);
		foto(busca, "buscar-papel");
		Shadows.shadowOf(resultados).performItemClick(1);
		assertTrue(busca.isFinishing());
		assertEquals("BPAC11", ValeMobiApplication.papelBuscado.codigoPapel);

		// The home screen gets the search result by hand and passes null data, since the picked
		// stock travels through the application field.
		Shadows.shadowOf(home).receiveResult(Shadows.shadowOf(home).getNextStartedActivityForResult().intent,
				android.app.Activity.RESULT_OK, null);
		// The detail intent is read from the application's started activities, not from the home
		// screen's.
		android.content.Intent detalhe = Shadows.shadowOf(home.getApplication()).getNextStartedActivity();
		assertEquals(PaperDetail.class.getName(), detalhe.getComponent().getClassName());
		assertTrue(detalhe.getBooleanExtra("buscarPapel", false));
		// Building the detail screen with this intent shows that it starts from a searched stock.
		Robolectric.buildActivity(PaperDetail.class, detalhe).setup();
	}
}
