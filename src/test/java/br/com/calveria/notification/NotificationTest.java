/*
 * Robolectric tests of the notification inbox against the stub server's Avisos store. Each test
 * seeds notices with Avisos.novo and logs in through entrar. It then checks both the list in
 * ValeMobiApplication.notificationControl's adapter and the server-side flags apagado and lido
 * after each user action. Notices added while the app is open arrive as pushes at the top of the
 * list, so results are polled with espera rather than asserted at once. The last test builds the
 * screen with no session and checks that it hands its payload on to Login.
 */
package br.com.calveria.notification;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.Login;
import br.com.calveria.stubserver.Avisos;
import br.com.calveria.vo.NotificationVO;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The inbox, one notification, the unread badge and the urgent pop-up. */
public class NotificationTest extends TesteApp {

	@Override
	protected int contrato() {
		// This selects contract 1 for the login done by the base class.
		return 1;
	}

	private static long visiveis(Avisos avisos) {
		// The count runs under the store's own lock, so it does not interleave with other code
		// that changes the list under that lock.
		synchronized (avisos) {
			return avisos.avisos.stream().filter(a -> !a.apagado).count();
		}
	}

	/**
	 * The inbox is opened from Main's notifications button. The method returns only once the list
	 * view exists and the adapter holds a row, so callers can read rows right away.
	 */
	private Notification abreAvisos(Main main) {
		main.findViewById(R.id.notifications).performClick();
		Notification tela = abreProxima(main);
		espera(() -> tela.findViewById(R.id.listView) != null && controle().adapter.getCount() > 0);
		return tela;
	}

	private static NotificationControl controle() {
		return ValeMobiApplication.notificationControl;
	}

	/**
	 * This builds a fake menu item whose menu info names the given row, with the id equal to the
	 * position and a null view. Passing it to onContextItemSelected acts like the delete entry of
	 * that row's context menu.
	 */
	private static RoboMenuItem apagarLinha(int posicao) {
		return new RoboMenuItem(Menu.NONE) {
			@Override
			public ContextMenu.ContextMenuInfo getMenuInfo() {
				return new AdapterView.AdapterContextMenuInfo(null, posicao, posicao);
			}
		};
	}

	@Test
	public void caixaDeAvisosPaginaCarregaMaisApagaUmETodos() throws Exception {
		Avisos avisos = Avisos.de(servidor);
		// The server is topped up to at least 12 visible notices so the inbox has more than one
		// page of 10.
		while (visiveis(avisos) < 12)
			avisos.novo(4, 4, "Aviso", "Aviso administrativo.");
		long total = visiveis(avisos);
		Notification tela = abreAvisos((Main) entrar());
		espera(() -> controle().adapter.getCount() == 10);
		foto(tela, "avisos");

		ListView lista = tela.findViewById(R.id.listView);
		// Position 10 is the row after the first page, and clicking it loads more. The count
		// becomes min(20, total); with 12 notices that is 12.
		lista.getAdapter().getView(10, null, lista).performClick();
		espera(() -> controle().adapter.getCount() == Math.min(20, total));

		NotificationVO primeiro = (NotificationVO) controle().adapter.getItem(0);
		// Deleting row 0 through the context menu must remove it from the adapter and mark exactly
		// one notice deleted on the server.
		tela.onContextItemSelected(apagarLinha(0));
		espera(() -> !controle().adapter.notificationList.contains(primeiro));
		assertEquals(total - 1, visiveis(avisos));

		// The unread badge lives in the second row of the drawer's list and must match the
		// server's unread count.
		TextView gaveta = ((ListView) tela.findViewById(R.id.drawerPane).findViewById(R.id.listView)).getChildAt(1).findViewById(R.id.unreadCount);
		espera(() -> gaveta.getText().toString().trim().equals(String.valueOf(avisos.naoLidos())) && gaveta.getVisibility() == View.VISIBLE);

		LinearLayout menu = tela.findViewById(R.id.layoutMenu);
		// The second bottom-menu button deletes everything, which empties the list, hides the
		// badge and leaves the server with nothing visible or unread.
		menu.getChildAt(1).performClick();
		espera(() -> controle().adapter.getCount() == 0 && gaveta.getVisibility() == View.INVISIBLE);
		assertEquals(0, visiveis(avisos));
		assertEquals(0, avisos.naoLidos());
	}

	@Test
	public void lerUmAvisoMarcaComoLidoEApagarFechaATela() throws Exception {
		Avisos.Aviso aviso = Avisos.de(servidor).novo(2, 1, "Ordem executada", "Sua ordem de compra de 100 VALE3 foi executada.");
		Notification tela = abreAvisos((Main) entrar());
		ListView lista = tela.findViewById(R.id.listView);
		Thread.sleep(1500);
		// Clicking row 0 (the seeded notice) starts the detail. The detail activity is built only
		// after the push check below.
		lista.performItemClick(lista.getAdapter().getView(0, null, lista), 0, 0);
		// a push that comes before the detail opens goes to the top of the list
		Avisos.Aviso outro = Avisos.de(servidor).novo(3, 3, "Radar", "PETR4 entrou no radar.");
		// The push must be at row 0 before the detail is opened, which shows it was inserted at
		// the top.
		espera(() -> ((NotificationVO) controle().adapter.getItem(0)).id_notification == outro.id);
		NotificationDetail detalhe = abreProxima(tela);
		foto(detalhe, "aviso-detalhe");
		// The detail title has some prefix followed by " - " and the notice title.
		assertTrue(((TextView) detalhe.findViewById(R.id.titulo)).getText().toString().endsWith(" - Ordem executada"));
		assertEquals(aviso.corpo, ((TextView) detalhe.findViewById(R.id.body)).getText().toString());
		// Opening the notice must set lido on the server and dh_read to "recent" in the adapter's
		// copy.
		espera(() -> !aviso.lido.isEmpty() && controle().adapter.notificationList.stream().anyMatch(n -> n.id_notification == aviso.id && "recent".equals(n.dh_read)));

		((LinearLayout) detalhe.findViewById(R.id.layoutMenu)).getChildAt(0).performClick();
		// The first bottom-menu button of the detail deletes the notice and closes the screen.
		espera(detalhe::isFinishing);
		assertTrue(aviso.apagado);
	}

	@Test
	public void contadorDeNaoLidosEAvisoUrgenteChegamPeloPush() throws Exception {
		Avisos avisos = Avisos.de(servidor);
		avisos.novo(3, 3, "Radar", "PETR4 entrou no radar.");
		Main main = (Main) entrar();
		TextView contador = main.findViewById(R.id.unreadCount);
		// The badge on Main follows the server's unread count.
		espera(() -> contador.getText().toString().trim().equals(String.valueOf(avisos.naoLidos())));
		assertTrue(contador.isShown());
		espera(() -> controle().adapter.getCount() > 0);
		Thread.sleep(1500);

		// This notice arrives while Main is open. It must go to the top of the list, update the
		// badge and show a pop-up whose message is its body.
		Avisos.Aviso urgente = avisos.novo(1, 1, "Ordem rejeitada", "Sua ordem de venda de 100 PETR4 foi rejeitada.");
		espera(() -> ((NotificationVO) controle().adapter.getItem(0)).id_notification == urgente.id);
		espera(() -> contador.getText().toString().trim().equals(String.valueOf(avisos.naoLidos())));
		AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(popup.isShowing());
		assertEquals(urgente.corpo, Shadows.shadowOf(popup).getMessage().toString());
		foto(main, "avisos-badge");
	}

	@Test
	public void soUrgenteOuAltaDeOrdemSobeNaTelaELeituraRecusadaNaoMarca() throws Exception {
		Avisos avisos = Avisos.de(servidor);
		avisos.novo(4, 4, "Boas-vindas", "Bem-vinda ao aplicativo.");
		Main main = (Main) entrar();
		espera(() -> controle().adapter.getCount() > 0);
		Thread.sleep(1500);
		// Dialogs are cleared so the null check below only sees dialogs raised by the following
		// pushes.
		ShadowAlertDialog.reset();
		Avisos.Aviso oportunidade = avisos.novo(2, 2, "Oportunidade", "VALE3 próxima do suporte.");
		avisos.novo(3, 1, "Ordem cancelada", "Ordem cancelada a pedido.");
		// Both new notices must be in the list before checking for a pop-up, so the absence of a
		// dialog does not just mean the pushes are still on the way.
		espera(() -> controle().adapter.notificationList.stream().filter(n -> n.id_notification >= oportunidade.id).count() == 2);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// Unlike the two above, this notice must raise the pop-up.
		Avisos.Aviso altaDeOrdem = avisos.novo(2, 1, "Ordem executada", "Ordem executada.");
		espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(altaDeOrdem.corpo, Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		Notification tela = abreAvisos(main);
		ListView lista = tela.findViewById(R.id.listView);
		// The notice is marked deleted on the server before it is tapped, so its read is refused.
		// It must then stay unread both locally and on the server.
		oportunidade.apagado = true;
		// Rows are found by id, because pushes can shift positions.
		for (Avisos.Aviso tocado : new Avisos.Aviso[] {oportunidade, altaDeOrdem})
			for (int i = 0; i < controle().adapter.getCount(); i++)
				if (((NotificationVO) controle().adapter.getItem(i)).id_notification == tocado.id)
					lista.performItemClick(lista.getAdapter().getView(i, null, lista), i, i);
		espera(() -> !altaDeOrdem.lido.isEmpty() && controle().adapter.notificationList.stream()
				.anyMatch(n -> n.id_notification == altaDeOrdem.id && "recent".equals(n.dh_read)));
		assertTrue(controle().adapter.notificationList.stream().anyMatch(n -> n.id_notification == oportunidade.id && n.dh_read == null));
		assertTrue(oportunidade.lido.isEmpty());
	}

	@Test
	public void avisoAbertoSemSessaoVaiParaOLoginComOPayload() {
		// Only create() runs and no login happens. The screen must start Login and pass the
		// "payload" extra along unchanged.
		Notification tela = Robolectric.buildActivity(Notification.class, new Intent().putExtra("payload", "aviso-42")).create().get();
		Intent login = Shadows.shadowOf(tela).getNextStartedActivity();
		assertEquals(Login.class.getName(), login.getComponent().getClassName());
		assertEquals("aviso-42", login.getStringExtra("payload"));
	}
}
