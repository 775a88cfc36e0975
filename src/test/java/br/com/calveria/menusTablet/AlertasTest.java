/*
 * Walks the tablet alerts panel through its validation toasts. It then registers an expiring
 * variation alert on PETR4, picks a paper from an index's member list and deactivates the new
 * alert. Each step depends on the one before: a paper must be chosen before the value checks are
 * reached. The new alert lands at row 0, which the deactivation and the final check after leaving
 * and reopening the panel both use.
 */
package br.com.calveria.menusTablet;

import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calveria.R;
import br.com.calveria.activities.tablet.TesteTablet;

import static org.junit.Assert.assertEquals;

/** Price and variation alerts of the tablet, the customer's alerts. */
public class AlertasTest extends TesteTablet {

	/**
	 * Looks up a view by id inside a row on screen; rows are the list's children, so linha counts
	 * from the first visible row.
	 */
	private static TextView campo(ListView lista, int linha, int id) {
		return lista.getChildAt(linha).findViewById(id);
	}

	@Test
	public void cadastraAlertaDeVariacaoECancela() throws Exception {
		Alertas alertas = abrePainel(R.id.btAlertas);
		ListView lista = alertas.findViewById(R.id.listaAlertas);
		espera(() -> lista.getVisibility() == View.VISIBLE);
		// Taken before registering, so success shows as exactly one more alert.
		int antes = lista.getCount();

		alertas.findViewById(R.id.btnCadastrar).performClick();
		assertEquals("Obrigatório selecionar um papel.", ShadowToast.getTextOfLatestToast());
		alertas.findViewById(R.id.btnPorCodigo).performClick();
		buscaPapel("PETR", "PETR4");
		assertEquals("PETR4", ((TextView) alertas.findViewById(R.id.btnPorCodigo)).getText().toString());
		alertas.findViewById(R.id.btnCadastrar).performClick();
		assertEquals("Obrigatório preencher um preço ou variação.", ShadowToast.getTextOfLatestToast());
		EditText de = alertas.findViewById(R.id.vlDe), ate = alertas.findViewById(R.id.vlAte);
		// A value that does not parse gives the format toast instead of the missing-value toast.
		de.setText("3,x");
		alertas.findViewById(R.id.btnCadastrar).performClick();
		assertEquals("Preencha os campos corretamente!", ShadowToast.getTextOfLatestToast());

		alertas.findViewById(R.id.btnVariacao).performClick();
		de.setText("9");
		((CheckBox) alertas.findViewById(R.id.ckExpira)).setChecked(true);
		foto(painel, "tab07-cadastro");
		alertas.findViewById(R.id.btnCadastrar).performClick();
		espera(() -> lista.getVisibility() == View.VISIBLE && lista.getCount() == antes + 1 && lista.getChildCount() > 0);
		// After saving, the paper button is back at ---, so the index pick below starts from no
		// choice.
		assertEquals("---", ((TextView) alertas.findViewById(R.id.btnPorCodigo)).getText().toString());
		assertEquals("PETR4", campo(lista, 0, R.id.codigoPapel).getText().toString());

		((ViewGroup) alertas.findViewById(R.id.espacoBtnIndice)).getChildAt(0).performClick();
		AlertDialog indices = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("IBOV", indices.getListView().getAdapter().getItem(0));
		indices.getListView().performItemClick(null, 0, 0);
		// Picking an index closes its dialog and opens another holding its 30 member papers; the
		// wait ends once that newer dialog is the latest.
		espera(() -> ShadowAlertDialog.getLatestAlertDialog() != indices);
		AlertDialog papeis = ShadowAlertDialog.getLatestAlertDialog();
		Object membro = papeis.getListView().getAdapter().getItem(2);
		assertEquals(30, papeis.getListView().getCount());
		papeis.getListView().performItemClick(null, 2, 2);
		assertEquals(membro, ((TextView) alertas.findViewById(R.id.btnPorCodigo)).getText().toString());

		// Deactivating hides the row's button and sets its status to Inativa. Leaving for Mercado
		// and coming back shows the button still hidden, so the state holds across a reload of the
		// panel.
		campo(lista, 0, R.id.botao).performClick();
		espera(() -> campo(lista, 0, R.id.botao).getVisibility() == View.GONE);
		assertEquals("Inativa", campo(lista, 0, R.id.situacao).getText().toString());
		foto(painel, "tab07-alertas");
		painel.findViewById(R.id.btMercado).performClick();
		aguarda(500);
		painel.findViewById(R.id.btAlertas).performClick();
		espera(() -> lista.getVisibility() == View.VISIBLE && lista.getChildCount() > 0);
		assertEquals(View.GONE, campo(lista, 0, R.id.botao).getVisibility());
	}
}
