/*
 * Creates and edits quote lists on the tablet's quotes panel, checking both the app's page count
 * and the lists the stub server keeps. The server lists are saved as JSON before each test and
 * rebuilt from it afterwards, so one test's lists do not reach the next. The tests cover four
 * cases. One is a list made by name, with a duplicate paper and a blank name refused. Another is a
 * list made while the last page is shown. The third is a save that fails with services down, and
 * the last is a list refilled from a sector.
 */
package br.com.calveria.menusTablet;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.tablet.TesteTablet;
import br.com.calveria.dragndrop.DragNDropListFragment;
import br.com.calveria.stubserver.Estado;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Lists created and edited on the tablet, by name and by sector, are the customer's lists. */
public class CotacoesListasTest extends TesteTablet {

	/**
	 * Server lists serialised to JSON, so later changes to the live list objects cannot alter the
	 * saved copy.
	 */
	private String listasAntes;

	@org.junit.Before
	public void guardaListas() {
		listasAntes = new com.google.gson.Gson().toJson(servidor.estado.dados.listas);
	}

	/** The lists go back as they were, for the tests that come after. */
	@org.junit.After
	public void devolveListas() {
		Estado.Lista[] listas = new com.google.gson.Gson().fromJson(listasAntes, Estado.Lista[].class);
		// Clears and refills while holding the lock on the data object, so code locking on it sees
		// either the old lists or the restored ones.
		synchronized (servidor.estado.dados) {
			servidor.estado.dados.listas.clear();
			servidor.estado.dados.listas.addAll(List.of(listas));
		}
	}

	/**
	 * First server list with exactly this name, or null when there is none.
	 */
	private Estado.Lista lista(String nome) {
		return servidor.estado.dados.listas.stream().filter(l -> l.nome.equals(nome)).findFirst().orElse(null);
	}

	@Test
	public void criaUmaListaPorNome() throws Exception {
		Cotacoes cotacoes = abrePainel(R.id.btCotacoes);
		DragNDropListFragment editor = cotacoes.findViewById(R.id.pagerEdit);
		EditText nome = cotacoes.findViewById(R.id.txtNomeLista);
		// Page count before creating, so a successful save shows as exactly one more page.
		int listas = ValeMobiApplication.getStockList().getItemsSize();
		cotacoes.findViewById(R.id.adicionarLista).performClick();
		espera(() -> editor.getVisibility() == View.VISIBLE);

		cotacoes.findViewById(R.id.btnPapelNovo).performClick();
		buscaPapel("PETR", "PETR4");
		cotacoes.findViewById(R.id.btnPapelNovo).performClick();
		buscaPapel("ITUB", "ITUB4");
		cotacoes.findViewById(R.id.btnPapelNovo).performClick();
		// PETR4 again is refused by a dialog, leaving the editor with two papers.
		buscaPapel("PETR", "PETR4");
		assertEquals("Este papel já existe na lista!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(2, editor.getCount());

		// A name of a single space counts as blank.
		nome.setText(" ");
		cotacoes.findViewById(R.id.btnSalvarListagem).performClick();
		assertEquals("Preencha um nome para a lista.", ShadowToast.getTextOfLatestToast());
		nome.setText("Petróleo e bancos");
		foto(painel, "tab03-nova-lista");
		cotacoes.findViewById(R.id.btnSalvarListagem).performClick();
		espera(() -> editor.getVisibility() == View.GONE && ValeMobiApplication.getStockList().getItemsSize() == listas + 1);
		// The server keeps the papers in the order they were added.
		assertEquals(List.of("PETR4", "ITUB4"), lista("Petróleo e bancos").papeis);
		assertEquals("Petróleo e bancos", ((TextView) cotacoes.findViewById(R.id.nomeLista)).getText().toString());
		// The new list opens on the last page, whose index equals the old count, with its first
		// paper chosen.
		assertEquals(listas, ((androidx.viewpager.widget.ViewPager) cotacoes.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("PETR4", cotacoes.getPapel().codigoPapel);
		aguarda(1000);
		foto(painel, "tab03-salva");
	}

	/** A list made while the last list is shown opens on its own new page. */
	@Test
	public void criaUmaListaComAUltimaListaNaTela() throws Exception {
		Cotacoes cotacoes = abrePainel(R.id.btCotacoes);
		DragNDropListFragment editor = cotacoes.findViewById(R.id.pagerEdit);
		androidx.viewpager.widget.ViewPager paginas = cotacoes.findViewById(R.id.pager);
		int listas = ValeMobiApplication.getStockList().getItemsSize();
		// Starts on the last existing page, so the new list must still open on a page of its own
		// at index listas.
		paginas.setCurrentItem(listas - 1);
		cotacoes.findViewById(R.id.adicionarLista).performClick();
		espera(() -> editor.getVisibility() == View.VISIBLE);
		cotacoes.findViewById(R.id.btnPapelNovo).performClick();
		buscaPapel("PETR", "PETR4");
		((EditText) cotacoes.findViewById(R.id.txtNomeLista)).setText("Petróleo");
		cotacoes.findViewById(R.id.btnSalvarListagem).performClick();
		espera(() -> editor.getVisibility() == View.GONE && ValeMobiApplication.getStockList().getItemsSize() == listas + 1);
		assertEquals(listas, paginas.getCurrentItem());
	}

	@Test
	public void listaNovaQueOServidorNaoRecebeEAvisada() throws Exception {
		Cotacoes cotacoes = abrePainel(R.id.btCotacoes);
		DragNDropListFragment editor = cotacoes.findViewById(R.id.pagerEdit);
		int listas = ValeMobiApplication.getStockList().getItemsSize();
		cotacoes.findViewById(R.id.adicionarLista).performClick();
		espera(() -> editor.getVisibility() == View.VISIBLE);
		cotacoes.findViewById(R.id.btnPapelNovo).performClick();
		buscaPapel("PETR", "PETR4");
		((EditText) cotacoes.findViewById(R.id.txtNomeLista)).setText("Petróleo");
		// With services down the editor still closes, but a toast reports the failure and no page
		// is added.
		servicosForaDoAr();
		cotacoes.findViewById(R.id.btnSalvarListagem).performClick();
		espera(() -> editor.getVisibility() == View.GONE);
		assertEquals("Não foi possível salvar a lista", ShadowToast.getTextOfLatestToast());
		assertEquals(listas, ValeMobiApplication.getStockList().getItemsSize());
	}

	@Test
	public void trocaOsPapeisDaListaPelosDeUmSetor() throws Exception {
		Cotacoes cotacoes = abrePainel(R.id.btCotacoes);
		DragNDropListFragment editor = cotacoes.findViewById(R.id.pagerEdit);
		cotacoes.findViewById(R.id.editarLista).performClick();
		// Editing opens the shown list, which must reach ten papers in the editor.
		espera(() -> editor.getVisibility() == View.VISIBLE && editor.getCount() == 10);

		((android.view.ViewGroup) cotacoes.findViewById(R.id.espacadorBtnSetor)).getChildAt(0).performClick();
		AlertDialog setores = ShadowAlertDialog.getLatestAlertDialog();
		ListView opcoes = setores.getListView();
		// The dialog row is built directly to read its label; if the row has no TextView there,
		// the comparison is against an empty string.
		assertEquals("Siderurgia e Metalurgia", opcoes.getAdapter().getView(2, null, opcoes).findViewById(R.id.nomeDialog) instanceof TextView
				? ((TextView) opcoes.getAdapter().getView(2, null, opcoes).findViewById(R.id.nomeDialog)).getText().toString() : "");
		// Choosing the sector replaces the papers with its three and names the list after it.
		opcoes.performItemClick(null, 2, 2);
		espera(() -> editor.getCount() == 3);
		assertEquals("Siderurgia e Metalurgia", ((EditText) cotacoes.findViewById(R.id.txtNomeLista)).getText().toString());
		foto(painel, "tab03-setor");
		cotacoes.findViewById(R.id.btnSalvarListagem).performClick();
		espera(() -> editor.getVisibility() == View.GONE && lista("Siderurgia e Metalurgia") != null);
		assertEquals(List.of("GGBR4", "CSNA3", "USIM5"), lista("Siderurgia e Metalurgia").papeis);
		// The saved list carries id 101 on the server.
		assertEquals(101, lista("Siderurgia e Metalurgia").id);
	}
}
