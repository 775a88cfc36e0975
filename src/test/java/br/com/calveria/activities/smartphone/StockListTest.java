/*
 * Drives the lists screen of contract 5 against the test server: live quotes on each pager page,
 * expanding rows, the list picker, reordering and removing on the edit screen, adding a paper by
 * search, and removing by long-press. Pages are read through the static adapter of ValemobiList,
 * and the server's lists are checked through lista with ids 101, 102 and 103, the first three
 * pages. Most tests first wait until page 0 shows list 101's papers, so rows exist before they are
 * tapped.
 */
package br.com.calveria.activities.smartphone;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dynamicList.DynamicList;
import br.com.calveria.lists.AddPapel;
import br.com.calveria.lists.TesteListas;
import br.com.calveria.ordens.Ordens;
import br.com.calveria.paperDetail.PaperDetail;
import br.com.calveria.radar.RadarList;
import br.com.calveria.util.ObscuredSharedPreferences;
import br.com.calveria.util.ValemobiList;
import br.com.calveria.vo.PapeisVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** My lists with live quotes, the list picker, reorder, add by search, remove by long-press. */
public class StockListTest extends TesteListas {

	@Override
	protected int contrato() {
		// Contract 5 makes the dashboard open StockList, the screen these tests drive.
		return 5;
	}

	/** The lists screen once the first page shows its quotes. */
	private StockList abreMinhaLista() {
		StockList listas = abreListas();
		espera(() -> mostra(0, lista(101).papeis));
		return listas;
	}

	private static ListView pagina(int i) {
		// Reads the static ValemobiList.adapter, so it reaches the pages of the screen that set it
		// last.
		return ValemobiList.adapter.itemMap.get(i).list.getListView();
	}

	@Test
	public void cotacoesAoVivoExpandirGuardadoEOrdensAbertas() throws Exception {
		StockList listas = abreMinhaLista();
		TextView hora = pagina(0).getChildAt(0).findViewById(R.id.paperTimeLastUpdate);
		// The first row's update time changing shows quotes arrive live.
		String antes = hora.getText().toString();
		espera(() -> !hora.getText().toString().equals(antes));

		// Row 1 holds PETR4 in list 101's starting order, with IBOV above it and VALE3 below.
		View petr4 = pagina(0).getChildAt(1);
		petr4.findViewById(R.id.paperId).performClick();
		assertEquals(View.VISIBLE, petr4.findViewById(R.id.cellBottomRow).getVisibility());
		// The expanded state is saved in the obscured preferences under resultStockList; the index
		// path 0, 3, 1, 12 reaches the saved flag of paper 1 of list 0.
		JSONArray guardada = new JSONArray(new ObscuredSharedPreferences(listas, PreferenceManager.getDefaultSharedPreferences(listas))
				.getString("resultStockList", ""));
		assertTrue(guardada.getJSONArray(0).getJSONArray(3).getJSONArray(1).getBoolean(12));
		foto(listas, "listas-5-expandida");

		// Menu entry 2 toggles every row of the current list: with one row already expanded, the
		// first tap expands all and the second collapses all.
		listas.layoutMenu.getChildAt(2).performClick();
		assertTrue(ValeMobiApplication.getStockList().getPapeisFromItem(0).stream().allMatch(p -> p.expand));
		listas.layoutMenu.getChildAt(2).performClick();
		assertTrue(ValeMobiApplication.getStockList().getPapeisFromItem(0).stream().noneMatch(p -> p.expand));

		// Keeps the last row whose order-count badge is visible.
		View emblema = null;
		for (int i = 0; i < pagina(0).getChildCount(); i++)
			if (pagina(0).getChildAt(i).findViewById(R.id.txtViewCountOrder).getVisibility() == View.VISIBLE)
				emblema = pagina(0).getChildAt(i).findViewById(R.id.txtViewCountOrder);
		emblema.performClick();
		// Ordens is started through the application, so the application's shadow holds the intent,
		// not the activity's.
		assertEquals(Ordens.class.getName(), Shadows.shadowOf(listas.getApplication()).getNextStartedActivity().getComponent().getClassName());

		Shadows.shadowOf(pagina(0)).performItemClick(2);
		Intent detalhe = Shadows.shadowOf(listas).getNextStartedActivity();
		assertEquals(PaperDetail.class.getName(), detalhe.getComponent().getClassName());
		// The detail screen gets the tapped row, 2, and the page, 0.
		assertEquals(2, detalhe.getIntExtra("selectedIndex", -1));
		assertEquals(0, detalhe.getIntExtra("listPosition", -1));

		// a swiped page keeps its own table: SANB11 is on no other page
		listas.pager.setCurrentItem(1);
		espera(() -> mostra(1, lista(102).papeis));
		// Row 3 of page 1 is SANB11; its clock moving shows page 1 gets updates for its own
		// papers, not only page 0's.
		TextView sanb11 = pagina(1).getChildAt(3).findViewById(R.id.paperTimeLastUpdate);
		String primeira = sanb11.getText().toString();
		espera(() -> !sanb11.getText().toString().equals(primeira));
	}

	@Test
	public void voltaDeOutraTelaComAsCotacoesDeNovo() {
		Activity home = entrar();
		home.findViewById(R.id.listas).performClick();
		// Built by hand rather than with abreProxima, to keep the controller and drive the
		// lifecycle.
		ActivityController<StockList> tela = Robolectric.buildActivity(StockList.class, Shadows.shadowOf(home).getNextStartedActivity()).setup();
		telas.add(tela.get());
		espera(() -> mostra(0, lista(101).papeis));

		// Stops and restarts the screen as when coming back from another one; after a 1 s looper
		// advance, page 0 must lay out rows again starting with IBOV.
		tela.pause().stop();
		tela.restart().resume();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		ListView linhas = (ListView) ((ViewGroup) tela.get().findViewById(R.id.pager)).getChildAt(0).findViewById(android.R.id.list);
		espera(() -> linhas.getChildCount() > 0 && "IBOV".equals(((TextView) linhas.getChildAt(0).findViewById(R.id.paperId)).getText().toString()));
	}

	@Test
	public void tituloAbreSeletorDeListasRadaresEIndicadores() throws Exception {
		StockList listas = abreMinhaLista();
		listas.toolbarTitle.performClick();
		// The picker is an ExpandableListView whose group headers are plain TextViews and whose
		// child rows hold R.id.text, so both are read to list the visible names in order.
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		ExpandableListView grupos = (ExpandableListView) Shadows.shadowOf(dialogo).getView();
		ShadowLooper.idleMainLooper();
		List<String> nomes = new ArrayList<>();
		for (int i = 0; i < grupos.getChildCount(); i++)
			nomes.add(((TextView) (grupos.getChildAt(i) instanceof TextView ? grupos.getChildAt(i) : grupos.getChildAt(i).findViewById(R.id.text))).getText().toString());
		assertEquals(List.of("Listas", "Minha Lista", "Bancos", "Futuros", "Radares", "Ibovespa"), nomes.subList(0, 6));
		foto(listas, "seletor-de-listas");

		// Flat position 3 is Futuros, the third stock list; choosing it moves the pager to page 2
		// and puts the list name in the title.
		grupos.performItemClick(grupos.getChildAt(3), 3, 2);
		espera(() -> listas.pager.getCurrentItem() == 2 && mostra(2, lista(103).papeis));
		assertEquals("Futuros", listas.toolbarTitle.getText().toString());

		listas.toolbarTitle.performClick();
		grupos = (ExpandableListView) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// Flat rows run: Listas header at 0, three lists at 1 to 3, Radares header at 4, one row
		// per radar, then the indicators header. So radares + 2 is the second radar, whose id 1
		// comes back as currentPosition of RadarList.
		int radares = 4, indicadores = radares + 1 + ValeMobiApplication.getRadarList().getItemsSize();
		grupos.performItemClick(null, radares + 2, 1);
		Intent radar = Shadows.shadowOf(listas).getNextStartedActivity();
		assertEquals(RadarList.class.getName(), radar.getComponent().getClassName());
		assertEquals(1, radar.getIntExtra("currentPosition", -1));

		listas.toolbarTitle.performClick();
		grupos = (ExpandableListView) Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getView();
		// indicadores + 3 is the third indicator; its id 2 comes back as currentPosition of
		// DynamicList.
		grupos.performItemClick(null, indicadores + 3, 2);
		Intent indicador = Shadows.shadowOf(listas).getNextStartedActivity();
		assertEquals(DynamicList.class.getName(), indicador.getComponent().getClassName());
		assertEquals(2, indicador.getIntExtra("currentPosition", -1));
	}

	@Test
	public void reordenarERemoverSalvaNoServidorEVoltaALista() throws Exception {
		StockList listas = abreMinhaLista();
		// Menu entry 1 opens the edit screen for the list of the current page.
		listas.layoutMenu.getChildAt(1).performClick();
		DragNDropListActivity edicao = abreProxima(listas);
		ListView linhas = edicao.findViewById(R.id.listView);
		ShadowLooper.idleMainLooper();
		assertEquals("Minha Lista", edicao.toolbarTitle.getText().toString());
		foto(edicao, "reordenar");

		// Dragging row 1 by its handle to 0 puts PETR4 ahead of IBOV; the second call, on row 2's
		// remove icon, takes VALE3 out, as the expected order shows.
		arrasta(linhas, 1, R.id.ImageView01, 0);
		arrasta(linhas, 2, R.id.imgRemoverPapel, 2);
		// layoutMenu is static on DragNDropListActivity; entry 1 saves the order to the server.
		DragNDropListActivity.layoutMenu.getChildAt(1).performClick();
		espera(() -> lista(101).papeis.equals(List.of("PETR4", "IBOV", "ITUB4", "BBDC4", "ABEV3", "BBAS3", "WEGE3", "B3SA3", "MGLU3")));
		// After saving, the edit screen starts StockList again, and dhLastUpdate holds a 14-digit
		// value.
		espera(() -> Shadows.shadowOf(edicao).peekNextStartedActivity() != null);
		Intent volta = Shadows.shadowOf(edicao).getNextStartedActivity();
		assertEquals(StockList.class.getName(), volta.getComponent().getClassName());
		assertTrue(new ObscuredSharedPreferences(edicao, PreferenceManager.getDefaultSharedPreferences(edicao))
				.getString("dhLastUpdate", "").matches("\\d{14}"));
	}

	/** Saving the order keeps a list name with spaces and an ampersand whole. */
	@Test
	public void salvarMantemONomeDaLista() {
		// Set on the server before the screen loads, so the edit screen receives this name and
		// sends it back on save; the server must still hold it whole afterwards.
		lista(101).nome = "Bancos & Seguros";
		StockList listas = abreMinhaLista();
		listas.layoutMenu.getChildAt(1).performClick();
		DragNDropListActivity edicao = abreProxima(listas);
		DragNDropListActivity.layoutMenu.getChildAt(1).performClick();
		espera(() -> Shadows.shadowOf(edicao).peekNextStartedActivity() != null);
		assertEquals("Bancos & Seguros", lista(101).nome);
	}

	@Test
	public void adicionarPapelPelaBuscaDepoisDeSalvar() throws Exception {
		StockList listas = abreMinhaLista();
		// Page 1 shows list 102, so editing and adding act on that list.
		listas.pager.setCurrentItem(1);
		listas.layoutMenu.getChildAt(1).performClick();
		DragNDropListActivity edicao = abreProxima(listas);
		// Entry 0 on the edit screen saves first and then opens AddPapel.
		DragNDropListActivity.layoutMenu.getChildAt(0).performClick();
		espera(() -> Shadows.shadowOf(edicao).peekNextStartedActivity() != null);
		AddPapel busca = abreProxima(edicao);
		ListView resultados = busca.findViewById(R.id.listView);
		((EditText) busca.findViewById(R.id.autoComp)).setText("ita");
		// "ita" gives two matches; the first is already in list 102, so tapping it shows a toast
		// and keeps the search open.
		espera(() -> resultados.getChildCount() == 2);
		foto(busca, "adicionar-papel");
		ShadowToast.reset();
		Shadows.shadowOf(resultados).performItemClick(0);
		assertEquals("Papel já existe nesta lista", ShadowToast.getTextOfLatestToast());
		assertFalse(busca.isFinishing());

		((EditText) busca.findViewById(R.id.autoComp)).setText("emb-r");
		// The field turns "emb-r" into "EMBR": the hyphen is dropped and letters go upper case.
		assertEquals("EMBR", ((EditText) busca.findViewById(R.id.autoComp)).getText().toString());
		espera(() -> resultados.getChildCount() == 1);
		Shadows.shadowOf(resultados).performItemClick(0);
		espera(busca::isFinishing);
		// Picking the single match appends EMBR3 to the end of list 102 on the server and closes
		// the search.
		assertEquals("EMBR3", lista(102).papeis.get(lista(102).papeis.size() - 1));

		// Returns to the edit screen with RESULT_CANCELED; its rows must still show the server's
		// list, with EMBR3 last.
		Shadows.shadowOf(edicao).receiveResult(Shadows.shadowOf(edicao).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
		ListView linhas = edicao.findViewById(R.id.listView);
		ShadowLooper.idleMainLooper();
		assertEquals(lista(102).papeis.size(), linhas.getAdapter().getCount());
		assertEquals("EMBR3", ((TextView) linhas.getAdapter().getView(linhas.getAdapter().getCount() - 1, null, linhas).findViewById(R.id.txtMaxLbl)).getText().toString());
	}

	@Test
	public void toqueLongoRemovePapel() throws Exception {
		StockList listas = abreMinhaLista();
		ListView pagina = pagina(0);
		// A long-press on row 2, VALE3, opens the context menu, and item 0 removes the paper on
		// the server, leaving 9 of the 10.
		pagina.showContextMenuForChild(pagina.getChildAt(2));
		AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
		Shadows.shadowOf(menu).clickOnItem(0);
		espera(() -> !lista(101).papeis.contains("VALE3"));
		assertEquals(9, lista(101).papeis.size());
		espera(() -> mostra(0, lista(101).papeis));

		// a removal the server never receives is told
		servicosForaDoAr();
		ShadowToast.reset();
		pagina.showContextMenuForChild(pagina.getChildAt(2));
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		// With services unreachable, the app shows this toast and the server's list keeps its 9
		// papers.
		espera(() -> "Não foi possível salvar a lista".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(9, lista(101).papeis.size());
	}

	@Test
	public void semListasNaoHaOQueReordenar() {
		// With no lists on the server, entry 1 has nothing to edit and shows a toast;
		// devolveListas restores the lists after the test.
		servidor.estado.dados.listas.clear();
		StockList listas = abreListas();
		ShadowToast.reset();
		listas.layoutMenu.getChildAt(1).performClick();
		assertEquals("Nenhuma lista selecionada.", ShadowToast.getTextOfLatestToast());
	}
}
