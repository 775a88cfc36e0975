/*
 * Exercises RadarList pages. Position 0 is a fixed list of 30 papers that cannot be edited, and
 * position MEU_RADAR is the customer's own radar, where papers are added through AddPapel and
 * removed through the row context menu. Readiness is judged on screen. celulas and procura pull
 * the code and change text out of each visible row, and mostraRadar compares them with the stub
 * server's list returned by lista(int). Pages live in the static ValemobiList.adapter.itemMap, and
 * its views are looked up again after each change because a page can be rebuilt.
 */
package br.com.calveria.radar;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.smartphone.StockList;
import br.com.calveria.lists.AddPapel;
import br.com.calveria.lists.TesteListas;
import br.com.calveria.paperDetail.PaperDetail;
import br.com.calveria.util.ValemobiList;
import br.com.calveria.vo.PapeisVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Watch radar lists, add a paper to a radar list, remove one. */
public class RadarListTest extends TesteListas {

	/**
	 * Page position of the customer's own radar within ValemobiList.adapter.itemMap.
	 */
	private static final int MEU_RADAR = 5;

	@Override
	protected int contrato() {
		return 5;
	}

	/** Codes and changes of the page as shown, row by row ("PETR4 +0.55%"). */
	private static List<String> celulas(int pagina) {
		List<String> r = new ArrayList<>();
		ListView lista = ValemobiList.adapter.itemMap.get(pagina).list.getListView();
		for (int i = 0; i < lista.getChildCount(); i++) {
			ViewGroup linha = (ViewGroup) lista.getChildAt(i);
			List<View> codigos = new ArrayList<>(), variacoes = new ArrayList<>();
			procura(linha, codigos, variacoes);
			for (int k = 0; k < codigos.size(); k++)
				r.add(((TextView) codigos.get(k)).getText() + " " + ((TextView) variacoes.get(k)).getText());
		}
		return r;
	}

	/** The code and change views under v, in order. */
	private static void procura(View v, List<View> codigos, List<View> variacoes) {
		// Depth first, in child order. Once a view matches one of the two ids, its children are
		// not searched.
		if (v.getId() == R.id.paperId)
			codigos.add(v);
		else if (v.getId() == R.id.paperPercent)
			variacoes.add(v);
		else if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				procura(((ViewGroup) v).getChildAt(i), codigos, variacoes);
	}

	/**
	 * Runs pending main-looper work, then returns false until the adapter, the page and its view
	 * exist. It is true only when every cell looks like "PETR4 +0.55%" (sign optional, dot or
	 * comma, two decimals) and the visible codes equal the start of the expected list. For
	 * example, with 30 papers and 8 visible cells, the first 8 codes must match.
	 */
	private static boolean mostraRadar(int pagina, List<String> papeis) {
		ShadowLooper.idleMainLooper();
		if (ValemobiList.adapter == null || ValemobiList.adapter.itemMap.get(pagina) == null
				|| ValemobiList.adapter.itemMap.get(pagina).list.getView() == null)
			return false;
		List<String> vistas = celulas(pagina);
		return !vistas.isEmpty() && vistas.stream().allMatch(c -> c.matches("\\S+ [+-]?\\d+[.,]\\d\\d%"))
				&& vistas.stream().map(c -> c.split(" ")[0]).toList().equals(papeis.subList(0, Math.min(papeis.size(), vistas.size())));
	}

	private RadarList abreRadar(int posicao) {
		StockList listas = abreListas();
		Intent radar = new Intent(listas, RadarList.class);
		radar.putExtra("currentPosition", posicao);
		// RadarList is built directly from the intent with currentPosition, and it is added to
		// telas together with the other screens the test opens.
		RadarList tela = Robolectric.buildActivity(RadarList.class, radar).setup().get();
		telas.add(tela);
		// Page MEU_RADAR is compared with list 206; every other position is compared with list
		// 201.
		espera(() -> mostraRadar(posicao, lista(posicao == MEU_RADAR ? 206 : 201).papeis));
		return tela;
	}

	@Test
	public void radarAbertoPeloMenuMostraVariacoesEAbreDetalhe() throws Exception {
		StockList listas = abreListas();
		// Menu item 2 of the stock list screen starts the radar at position 0.
		listas.onOptionsItemSelected(new RoboMenuItem(2));
		RadarList radar = abreProxima(listas);
		espera(() -> mostraRadar(0, lista(201).papeis));
		assertEquals("Ibovespa", radar.toolbarTitle.getText().toString());
		foto(radar, "radar");

		ListView pagina = ValemobiList.adapter.itemMap.get(0).list.getListView();
		List<View> codigos = new ArrayList<>();
		procura(pagina.getChildAt(1), codigos, new ArrayList<>());
		codigos.get(0).performClick();
		Intent detalhe = Shadows.shadowOf(radar.getApplication()).getNextStartedActivity();
		assertEquals(PaperDetail.class.getName(), detalhe.getComponent().getClassName());
		assertTrue(detalhe.getBooleanExtra("isRadar", false));
		// A tap on the code in the second visible row must open PaperDetail marked as radar, with
		// selectedIndex 2.
		assertEquals(2, detalhe.getIntExtra("selectedIndex", -1));
	}

	@Test
	public void radarDoClienteRecebeEPerdePapeis() throws Exception {
		RadarList radar = abreRadar(MEU_RADAR);
		radar.layoutMenu.getChildAt(0).performClick();
		AddPapel busca = abreProxima(radar);
		((EditText) busca.findViewById(R.id.autoComp)).setText("suz");
		ListView resultados = busca.findViewById(R.id.listView);
		espera(() -> resultados.getChildCount() == 1);
		Shadows.shadowOf(resultados).performItemClick(0);
		espera(busca::isFinishing);
		assertEquals(List.of("PETR4", "VALE3", "ITUB4", "BBAS3", "WEGE3", "SUZB3"), lista(206).papeis);

		ListView pagina = ValemobiList.adapter.itemMap.get(MEU_RADAR).list.getListView();
		pagina.showContextMenuForChild(pagina.getChildAt(0));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		// Item 1 of the first row's context menu is expected to leave the list without VALE3.
		Shadows.shadowOf(menu).clickOnItem(1);
		espera(() -> lista(206).papeis.equals(List.of("PETR4", "ITUB4", "BBAS3", "WEGE3", "SUZB3")));
		espera(() -> mostraRadar(MEU_RADAR, lista(206).papeis));
		// SUZB3 is on no stock list: its quotes come from this radar's own table
		PapeisVO suzano = ValeMobiApplication.getRadarList().getPapeisFromItem(MEU_RADAR).get(4);
		espera(() -> {
			// The quote is published again on every check until the VO shows 3.21, so a message
			// sent before the row is listening does not stall the test.
			servidor.push.publish("SUZB3", java.util.Map.of("variacao_dia", "3.21"));
			return Double.valueOf(3.21).equals(suzano.variacao_dia);
		});
		ListView nova = ValemobiList.adapter.itemMap.get(MEU_RADAR).list.getListView();
		// The page view is fetched again because the removal rebuilt the list; row 2 is then
		// opened for removal with item 0.
		nova.showContextMenuForChild(nova.getChildAt(2));
		// a quote of SUZB3 already queued for its row when the paper leaves the list
		servidor.push.publish("SUZB3", java.util.Map.of("variacao_dia", "3.45"));
		// Gives the 3.45 quote time to queue before the removal runs.
		Thread.sleep(500);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		espera(() -> lista(206).papeis.equals(List.of("PETR4", "ITUB4", "BBAS3", "WEGE3")));
	}

	@Test
	public void radarDeSetorOuIndiceNaoSeEdita() {
		// At position 0 both the add button and the context menu show the same toast and change
		// nothing, so list 201 keeps its 30 papers.
		RadarList radar = abreRadar(0);
		ShadowToast.reset();
		radar.layoutMenu.getChildAt(0).performClick();
		assertEquals("Esta lista não pode ser editada", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		ListView pagina = ValemobiList.adapter.itemMap.get(0).list.getListView();
		pagina.showContextMenuForChild(pagina.getChildAt(0));
		assertEquals("Esta lista não pode ser editada", ShadowToast.getTextOfLatestToast());
		assertEquals(30, lista(201).papeis.size());
	}
}
