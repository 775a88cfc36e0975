/*
 * Checks the user's alerts screen against alerts that each test first adds to the stub server
 * through Alertas. The screen is reached from the main screen's notifications button and then the
 * first entry of the Notification menu. Rows are found by alert id and bound directly through the
 * activity's adapter, so other alerts in the list don't affect the tests. One test cancels an
 * active alert and checks it on the row, on the server and on a freshly built screen. The other
 * checks that an alert already completed shows no cancel button.
 */
package br.com.calveria.user_alerts;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.notification.Notification;
import br.com.calveria.stubserver.Alertas;
import br.com.calveria.user_alerts.vo.UserAlertVO;

import static org.junit.Assert.assertEquals;

/** My alerts, from the "alertas" button of the inbox; cancel one. */
public class UserAlertActivityTest extends TesteApp {

	@Override
	protected int contrato() {
		return 1;
	}

	/**
	 * Returns only after espera has seen at least one row in the adapter, so callers can look rows
	 * up straight away.
	 */
	private UserAlertActivity abreAlertas() {
		Main main = (Main) entrar();
		main.findViewById(R.id.notifications).performClick();
		Notification avisos = abreProxima(main);
		((LinearLayout) avisos.findViewById(R.id.layoutMenu)).getChildAt(0).performClick();
		UserAlertActivity tela = abreProxima(avisos);
		espera(() -> tela.adapter.getCount() > 0);
		return tela;
	}

	/** The row of the alert, bound as the list binds it. */
	private static View linha(UserAlertActivity tela, Alertas.Alerta alerta) {
		ListView lista = (ListView) ((ViewGroup) tela.findViewById(R.id.activityUserAlertLayout)).getChildAt(0);
		for (int i = 0; i < tela.adapter.getCount(); i++) {
			// Matches the row by its trade-system id against the server alert's id, so the row's
			// position does not matter. An id that is not found ends in the AssertionError below.
			if (((UserAlertVO) tela.adapter.getItem(i)).getIdTradeSystem() == alerta.id) {
				View v = tela.adapter.getView(i, null, lista);
				ShadowLooper.idleMainLooper();
				return v;
			}
		}
		throw new AssertionError("alerta ausente: " + alerta.id);
	}

	private static String texto(View linha, int id) {
		return ((TextView) linha.findViewById(id)).getText().toString();
	}

	@Test
	public void listaOsAlertasECancelaUmAtivo() throws Exception {
		// The value 900 comes back in the row as "900.0", printed as a floating-point number.
		Alertas.Alerta alerta = Alertas.de(servidor).novo("VALE3", "Preço", ">=", 900, false, true);
		UserAlertActivity tela = abreAlertas();
		foto(tela, "alertas");
		View linha = linha(tela, alerta);
		assertEquals("VALE3 - Preço >=", texto(linha, R.id.txtUserAlertConfig));
		assertEquals("900.0", texto(linha, R.id.txtUserAlertValue));

		linha.findViewById(R.id.btnUserAlertCancelar).performClick();
		// Cancelling is checked three ways: on the row, whose Cancelar button goes away; on the
		// server, where the status becomes INACTIVE; and below, on a new screen.
		espera(() -> texto(linha, R.id.txtStatus).equals("Status:\nInativa"));
		assertEquals(View.GONE, linha.findViewById(R.id.btnUserAlertCancelar).getVisibility());
		assertEquals("INACTIVE", alerta.status);

		// Builds a new activity directly, so the inactive status must come from the server again
		// and not from the old row's views.
		UserAlertActivity reaberta = Robolectric.buildActivity(UserAlertActivity.class).setup().get();
		espera(() -> reaberta.adapter.getCount() > 0);
		assertEquals("Status:\nInativa", texto(linha(reaberta, alerta), R.id.txtStatus));
	}

	@Test
	public void alertaAtingidoApareceCompletadoSemCancelar() throws Exception {
		// The stub server moves this variation >= -50 alert to COMPLETED. espera watches for that
		// change before the screen is opened.
		Alertas.Alerta atingido = Alertas.de(servidor).novo("ITUB4", "Variação", ">=", -50, false, true);
		espera(() -> atingido.status.equals("COMPLETED"));
		UserAlertActivity tela = abreAlertas();

		View linha = linha(tela, atingido);
		assertEquals("Status:\nCompletada", texto(linha, R.id.txtStatus));
		assertEquals(View.GONE, linha.findViewById(R.id.btnUserAlertCancelar).getVisibility());
	}
}
