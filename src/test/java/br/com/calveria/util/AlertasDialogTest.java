/*
 * Checks the alert dialog reached from the paper detail screen. The detail activity is built
 * directly for PETR4 with the extras a list row sends, and its menu item with id 1 opens
 * AlertasDialog. The tests fill the dialog's bigger and lower value fields and the urgent box,
 * then press send. Results are read from the latest toast and from the stub server's alert list,
 * which each test first clears of PETR4 alerts so alerts from earlier tests don't count.
 */
package br.com.calveria.util;

import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.stream.Collectors;

import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.paperDetail.PaperDetail;
import br.com.calveria.stubserver.Alertas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A price alert from the paper detail menu "Cadastrar Alerta". */
public class AlertasDialogTest extends TesteApp {

	@Override
	protected int contrato() {
		return 1;
	}

	/** Opens the detail of PETR4 (list 0, row 1) as the list row does, then its menu item "Cadastrar Alerta". */
	private AlertasDialog abreDialogo() {
		entrar();
		Intent intent = new Intent(ValeMobiApplication.appContext, PaperDetail.class).putExtra("selectedIndex", 1).putExtra("listPosition", 0);
		PaperDetail detalhe = Robolectric.buildActivity(PaperDetail.class, intent).setup().get();
		// The dialog is taken as the latest dialog Robolectric recorded, so it must be the last
		// one shown by onOptionsItemSelected.
		detalhe.onOptionsItemSelected(new RoboMenuItem(1));
		AlertasDialog dialogo = (AlertasDialog) ShadowDialog.getLatestDialog();
		assertEquals("PETR4", ((TextView) dialogo.findViewById(R.id.codigoPapel)).getText().toString());
		return dialogo;
	}

	private static void envia(AlertasDialog dialogo, String maior, String menor, boolean urgente) {
		((EditText) dialogo.findViewById(R.id.biggerValue)).setText(maior);
		((EditText) dialogo.findViewById(R.id.lowerValue)).setText(menor);
		((CheckBox) dialogo.findViewById(R.id.urgent)).setChecked(urgente);
		dialogo.findViewById(R.id.send).performClick();
		// Callers read the toast and the server list only after espera has seen the dialog close
		// following send.
		espera(() -> !dialogo.isShowing());
	}

	private List<String> alertasDe(String papel) {
		// Reduces each alert to "condition value status"; for example, an active alert at >= 900
		// becomes ">= 900.0 ACTIVE". A single list comparison then checks all three fields.
		return Alertas.de(servidor).alertas.stream().filter(a -> a.papel.equals(papel))
				.map(a -> a.condicao + " " + a.valor + " " + a.status).collect(Collectors.toList());
	}

	@Test
	public void cadastraAlertaDePrecoPeloDetalheDoPapel() throws Exception {
		Alertas.de(servidor).alertas.removeIf(a -> a.papel.equals("PETR4"));
		AlertasDialog dialogo = abreDialogo();
		envia(dialogo, "900", "", false);
		assertEquals("Alerta cadastrado com sucesso!", ShadowToast.getTextOfLatestToast());
		assertEquals(List.of(">= 900.0 ACTIVE"), alertasDe("PETR4"));
	}

	@Test
	public void camposVaziosSaoRecusadosEDoisValoresDaoDoisAlertasUrgentes() throws Exception {
		Alertas.de(servidor).alertas.removeIf(a -> a.papel.equals("PETR4"));
		// With both fields empty, no alert may be created and the failure toast must appear.
		envia(abreDialogo(), "", "", false);
		assertEquals("Não foi possível cadastrar seu alerta. Tente novamente mais tarde.", ShadowToast.getTextOfLatestToast());
		assertTrue(alertasDe("PETR4").isEmpty());

		// Each filled field gives its own alert: 900 gives a >= alert, and the comma decimal "0,5"
		// gives a <= alert at 0.5. The checked urgent box must mark both.
		envia(abreDialogo(), "900", "0,5", true);
		assertTrue(alertasDe("PETR4").containsAll(List.of(">= 900.0 ACTIVE", "<= 0.5 ACTIVE")));
		assertTrue(Alertas.de(servidor).alertas.stream().filter(a -> a.papel.equals("PETR4")).allMatch(a -> a.urgente));
	}
}
