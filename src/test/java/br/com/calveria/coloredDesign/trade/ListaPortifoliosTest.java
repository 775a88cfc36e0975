/*
 * Tests the screen for choosing stock lists, logged in as contract 15, which reaches it through
 * the list-name button on the home screen. One test creates a list by typing a name and picking a
 * stock from the live search, checks what the stub server stored, and then deletes another list.
 * The other test picks a list, hands the result back to the home screen by hand, and then checks
 * what the search does with input that matches nothing. abreListas returns the screen only once
 * its list has rows.
 */
package br.com.calveria.coloredDesign.trade;

import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.lists.TesteListas;
import br.com.calveria.stubserver.Estado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Choose, create and delete stock lists (contract 15 reaches them by the list-name button). */
public class ListaPortifoliosTest extends TesteListas {

	@Override
	protected int contrato() {
		// Contract 15 decides which account and lists the stub serves to these tests.
		return 15;
	}

	private ListaPortifolios abreListas(StockListColored home) {
		home.findViewById(R.id.btnNomeLista).performClick();
		ListaPortifolios listas = abreProxima(home);
		// The rows arrive after the screen opens, so callers always get a filled list.
		espera(() -> ((ListView) listas.findViewById(R.id.listagem)).getChildCount() > 0);
		return listas;
	}

	@Test
	public void criaListaComNomeEPapelEApagaOutra() throws Exception {
		StockListColored home = (StockListColored) entrar();
		ListaPortifolios listas = abreListas(home);
		ListView listagem = listas.findViewById(R.id.listagem);
		assertEquals(6, listagem.getChildCount());
		foto(listas, "lista-portifolios");

		((ImageButton) ListaPortifolios.layoutMenu.getChildAt(0)).performClick();
		NovoPortifolio nova = abreProxima(listas);
		View salvar = NovoPortifolio.layoutMenu.getChildAt(0);
		assertFalse(salvar.isEnabled());
		((EditText) nova.findViewById(R.id.txtNome)).setText("Energia Ações");
		// A name alone does not enable saving; a stock must also be picked from the search.
		assertFalse(salvar.isEnabled());
		((EditText) nova.findViewById(R.id.txtPapel)).setText("cemig");
		ListView papeis = nova.findViewById(R.id.listagem);
		// The search for "cemig" must come back with a single row, and the cancel button must
		// show, before the row can be clicked.
		espera(() -> papeis.getChildCount() == 1 && nova.findViewById(R.id.btnCancelar).getVisibility() == View.VISIBLE);
		Shadows.shadowOf(papeis).performItemClick(0);
		assertTrue(salvar.isEnabled());
		assertEquals("CMIG4 - CEMIG", ((TextView) papeis.getChildAt(0).findViewById(R.id.txtMaxLbl)).getText().toString());
		foto(nova, "novo-portifolio");
		salvar.performClick();
		espera(nova::isFinishing);
		// The new list is the last one in the stub's state. The app's stock list holds it at
		// position 3.
		Estado.Lista criada = servidor.estado.dados.listas.get(servidor.estado.dados.listas.size() - 1);
		assertEquals("Energia Ações", criada.nome);
		assertEquals(List.of("CMIG4"), criada.papeis);
		assertEquals(criada.id, ValeMobiApplication.getStockList().getListaIdForItem(3));

		// onStart is called by hand to reload the lists, which now number seven.
		listas.onStart();
		espera(() -> listagem.getChildCount() == 7);
		listagem.getChildAt(0).findViewById(R.id.imgRemoverPapel).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		espera(() -> listagem.getChildCount() == 6);
		// The removed first row was list 101, so the stub no longer has it.
		assertNull(lista(101));
		// The row at position 3 shows no remove button.
		assertEquals(View.GONE, listagem.getChildAt(3).findViewById(R.id.imgRemoverPapel).getVisibility());
	}

	@Test
	public void escolherListaVoltaParaElaEBuscaVaziaAvisa() {
		StockListColored home = (StockListColored) entrar();
		ListaPortifolios listas = abreListas(home);
		Shadows.shadowOf((ListView) listas.findViewById(R.id.listagem)).performItemClick(2);
		assertTrue(listas.isFinishing());
		// Robolectric does not deliver an activity result by itself, so the chooser's result
		// intent is passed to the home screen here.
		Shadows.shadowOf(home).receiveResult(Shadows.shadowOf(home).getNextStartedActivityForResult().intent,
				android.app.Activity.RESULT_OK, Shadows.shadowOf(listas).getResultIntent());
		// The list-name button text starts with a space.
		espera(() -> " Futuros".contentEquals(((TextView) home.findViewById(R.id.btnNomeLista)).getText()));

		listas = abreListas(home);
		((ImageButton) ListaPortifolios.layoutMenu.getChildAt(0)).performClick();
		NovoPortifolio nova = abreProxima(listas);
		ShadowToast.reset();
		((EditText) nova.findViewById(R.id.txtPapel)).setText("XYZW9");
		// The reset makes sure the toast read here comes from this search and not an earlier one.
		espera(() -> "Sua busca não retornou nenhum papel".equals(ShadowToast.getTextOfLatestToast()));
		((EditText) nova.findViewById(R.id.txtPapel)).setText("P");
		// A single letter lists nothing.
		assertEquals(0, ((ListView) nova.findViewById(R.id.listagem)).getChildCount());
	}
}
