/*
 * Robolectric tests of the tablet market panel. Each test opens the panel with abrePainel from the
 * base class and polls with espera until stub-server data fills the views. It then clicks through
 * and checks the started intents and the server state. The first test follows the index chart into
 * DetalhesPapelMercado, switches its period charts and checks that a pause and resume keep the
 * detail registered with the data connector, then opens a ranking row. The second test changes the
 * hidden indices through the chart's dialog, puts the server's set back, and then checks the
 * external page and the search by name.
 */
package br.com.calveria.menusTablet;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.tablet.DetalhesPapelMercado;
import br.com.calveria.activities.tablet.TesteTablet;
import br.com.calveria.util.PainelIbov;
import br.com.calveria.util.SimpleGraficoArea;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The market overview and the market paper detail, which follows its paper again after a pause. */
public class MercadoTest extends TesteTablet {

	@Test
	public void mostraMercadoEAbreODetalheDoIbov() throws Exception {
		Mercado mercado = abrePainel(R.id.btMercado);
		// The PainelIbov is the first child of the painelIbov container, so it is reached by
		// position rather than by id.
		PainelIbov ibov = (PainelIbov) ((android.view.ViewGroup) mercado.findViewById(R.id.painelIbov)).getChildAt(0);
		TextView valor = ibov.findViewById(R.id.valorIbov);
		// Both conditions are needed because the click below must land on a chart that is already
		// shown and filled.
		espera(() -> valor.getText().length() > 0 && ibov.findViewById(R.id.graficoIbov).getVisibility() == View.VISIBLE);
		aguarda(3000);
		foto(painel, "tab05-mercado");

		ibov.findViewById(R.id.graficoIbov).performClick();
		// The chart click starts the detail from the panel activity, so the intent is taken from
		// there and reused at the next step to build the detail itself.
		Intent intent = shadowOf(painel).getNextStartedActivity();
		assertEquals("IBOV", intent.getStringExtra("codigoPapel"));
		// setup() runs create, start and resume, so the detail loads as if it had been opened by
		// the user.
		ActivityController<DetalhesPapelMercado> tela = Robolectric.buildActivity(DetalhesPapelMercado.class, intent).setup();
		DetalhesPapelMercado detalhe = tela.get();
		SimpleGraficoArea hoje = (SimpleGraficoArea) ((ViewGroup) detalhe.findViewById(R.id.simpleGraficoPeriodoUm)).getChildAt(0);
		SimpleGraficoArea mes = (SimpleGraficoArea) ((ViewGroup) detalhe.findViewById(R.id.simpleGraficoPeriodoDois)).getChildAt(0);
		// The first period chart becomes selected once the detail has loaded, so waiting on it
		// means the first load is done.
		espera(() -> hoje.selecionado);
		assertEquals("IBOV", ((TextView) detalhe.findViewById(R.id.detPapelMercSigla)).getText().toString());
		aguarda(1500);
		// Clicking the second chart must move the selection off the first chart and set its period
		// to 3.
		mes.getChildAt(0).performClick();
		assertTrue(mes.selecionado && !hoje.selecionado);
		assertEquals(3, mes.periodoSelecionado);
		aguarda(2000);
		foto(detalhe, "tab06-detalhe");
		// A pause followed by a resume must leave the detail in the connector's receiver list, so
		// it keeps getting updates for its paper.
		tela.pause().resume();
		assertTrue(ValeMobiApplication.ddsConnector.reciver.contains(detalhe));

		// The ranking ListView is the second child of the first child of painelIDynamicLists.
		ListView ranking = (ListView) ((ViewGroup) ((ViewGroup) mercado.findViewById(R.id.painelIDynamicLists)).getChildAt(0)).getChildAt(1);
		espera(() -> ranking.getChildCount() > 0);
		String primeiro = ((TextView) ranking.getChildAt(0).findViewById(R.id.dynamicRowPapel)).getText().toString();
		// The intent of the clicked row must carry the same code the row shows.
		ranking.performItemClick(ranking.getChildAt(0), 0, 0);
		assertEquals(primeiro, shadowOf(painel).getNextStartedActivity().getStringExtra("codigoPapel"));
	}

	/** The indices shown are the customer's choice, kept by the server; a paper chosen by name opens the market paper detail. */
	@Test
	public void escolheOsIndicesEAbreUmPapelPeloNome() throws Exception {
		Mercado mercado = abrePainel(R.id.btMercado);
		br.com.calveria.util.PainelIndices indices = (br.com.calveria.util.PainelIndices)
				((android.view.ViewGroup) mercado.findViewById(R.id.painelIndices)).getChildAt(0);
		View grafico = indices.findViewById(R.id.graficoIndices);
		espera(() -> grafico.getVisibility() == View.VISIBLE);
		// At the start, the server keeps IDIV as the only hidden index that this test relies on.
		assertTrue(servidor.estado.indicesOcultos.contains("IDIV"));

		grafico.performClick();
		AlertDialog dialogo = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog lists four indices. Its checks mirror the server's set: item 0 is shown and
		// item 3 (IDIV) is hidden.
		espera(() -> dialogo.getListView().getChildCount() == 4);
		assertTrue(!dialogo.getListView().isItemChecked(3) && dialogo.getListView().isItemChecked(0));
		// Each item click is sent to the server at once, which is why the test waits on the server
		// state before pressing OK.
		shadowOf(dialogo).clickOnItem(3);
		espera(() -> !servidor.estado.indicesOcultos.contains("IDIV"));
		shadowOf(dialogo).clickOnItem(1);
		espera(() -> servidor.estado.indicesOcultos.contains("IBXX"));
		dialogo.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		espera(() -> grafico.getVisibility() == View.VISIBLE);
		// A second dialog is opened to prove that its checks come from the stored choice: IDIV is
		// now checked and IBXX unchecked.
		grafico.performClick();
		AlertDialog outra = ShadowAlertDialog.getLatestAlertDialog();
		espera(() -> outra.getListView().getChildCount() == 4);
		assertTrue(outra.getListView().isItemChecked(3) && !outra.getListView().isItemChecked(1));
		outra.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		aguarda(1000);
		foto(painel, "tab05-indices");
		// The server's hidden set goes back to just IDIV, the state this test started from.
		servidor.estado.indicesOcultos.clear();
		servidor.estado.indicesOcultos.add("IDIV");

		// The investing button replaces the news panel with the external page panel.
		mercado.findViewById(R.id.btnInvesting).performClick();
		assertEquals(View.VISIBLE, mercado.findViewById(R.id.painelPaginaExterna).getVisibility());
		assertEquals(View.GONE, mercado.findViewById(R.id.painelNoticias).getVisibility());

		mercado.findViewById(R.id.btnSelecionarPapel).performClick();
		// The base-class helper searches for "WEG" and picks WEGE3. The chosen paper must start
		// the detail with that code.
		buscaPapel("WEG", "WEGE3");
		Intent detalhe = shadowOf(painel).getNextStartedActivity();
		assertEquals("WEGE3", detalhe.getStringExtra("codigoPapel"));
	}
}
