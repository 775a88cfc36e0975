/*
 * Builds a comparison on the tablet. PETR4 is added by code, a repeat of it is refused, and CSNA3
 * is taken from a sector's papers. The test then switches to market cap, adds a whole sector,
 * switches to Capital IQ mode and exports the chart. The local espera(Comparacao) waits out the
 * progress spinner, pauses and waits again, so a load that starts just after the first wait is
 * also waited out.
 */
package br.com.calveria.menusTablet;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.tablet.TesteTablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Papers and sectors compared by variation, volume and fundamentals, and the Capital IQ mode. */
public class ComparacaoTest extends TesteTablet {

	/**
	 * Name shown on the card of the i-th selected entry.
	 */
	private static String nome(ViewGroup painel, int i) {
		return ((TextView) painel.getChildAt(i).findViewById(R.id.txNomePapel)).getText().toString();
	}

	private static void espera(Comparacao comparacao) {
		espera(() -> comparacao.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
		aguarda(300);
		espera(() -> comparacao.findViewById(R.id.progress).getVisibility() != View.VISIBLE);
	}

	@Test
	public void comparaPapeisESetores() throws Exception {
		Comparacao comparacao = abrePainel(R.id.btComparacao);
		ViewGroup selecionados = comparacao.findViewById(R.id.painelPapeisSelecionados);
		comparacao.findViewById(R.id.btnPorCodigo).performClick();
		buscaPapel("PETR", "PETR4");
		espera(comparacao);
		comparacao.findViewById(R.id.btnPorCodigo).performClick();
		buscaPapel("PETR4", "PETR4");
		assertEquals("Papel já adicionado anteriormente!", ShadowToast.getTextOfLatestToast());
		((ViewGroup) comparacao.findViewById(R.id.espacoBtnPapelPorSetor)).getChildAt(0).performClick();
		// Picks the third sector; its papers open in a new dialog, ready once its list holds three
		// entries.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 2, 2);
		espera(() -> ShadowAlertDialog.getLatestAlertDialog().getListView().getCount() == 3);
		AlertDialog papeis = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("CSNA3", papeis.getListView().getAdapter().getItem(1));
		papeis.getListView().performItemClick(null, 1, 1);
		espera(comparacao);
		assertEquals(2, selecionados.getChildCount());
		assertEquals(View.VISIBLE, comparacao.findViewById(R.id.graficoComparacaoPainel).getVisibility());
		foto(painel, "tab08-variacao");

		comparacao.findViewById(R.id.btnMCAP).performClick();
		// The MCAP button also sets the chart period to 5.
		assertEquals(5, ValeMobiApplication.chartPeriod);
		espera(comparacao);
		((ViewGroup) comparacao.findViewById(R.id.espacoBtnSetor)).getChildAt(0).performClick();
		// Position 20 of the sector list adds the whole sector as the third selection.
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 20, 20);
		espera(comparacao);
		assertEquals(3, selecionados.getChildCount());
		assertEquals("Intermediários Financeiros", nome(selecionados, 2));
		foto(painel, "tab08-mcap");

		// Capital IQ mode relists the selections; once more than one is shown, the first two read
		// PETR4 and its company name.
		comparacao.findViewById(R.id.sepCapital).performClick();
		espera(comparacao);
		espera(() -> selecionados.getChildCount() > 1);
		assertEquals("PETR4", nome(selecionados, 0));
		assertEquals("PETROBRAS ON", nome(selecionados, 1));
		foto(painel, "tab08-capital-iq");

		comparacao.findViewById(R.id.exportarGrafico).performClick();
		assertEquals("Imagem salva!", ShadowToast.getTextOfLatestToast());
	}
}
