/*
 * Robolectric tests of the order screens backed by the stub GatewayOrdens. abreOrdens logs in and
 * opens the list, lista and posicao find a row by stock code, abreDetalhe opens that row's detail,
 * and ordem reads the server's copy so each test can compare the app with the server. The tests
 * cover the status column, cancelling from the detail and from a row's context menu, a second
 * cancel being refused, and editing a limit order, including the lot check on quantity.
 */
package br.com.calveria.ordens;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.ColoredActionbar;
import br.com.calveria.stubserver.GatewayOrdens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The orders list, detail, cancel, edit and the refused change, from the tab bar of contract 8. */
public class OrdensTest extends TesteApp {

	private Ordens abreOrdens() {
		Activity home = entrar();
		home.findViewById(R.id.btnOrdens).performClick();
		Ordens ordens = abreProxima(home);
		// The method waits for at least three orders, the number the later tests pick from.
		espera(() -> lista(ordens).getCount() >= 3);
		return ordens;
	}

	private static ListView lista(Ordens ordens) {
		// The orders ListView is the first child of the layout container.
		return (ListView) ((LinearLayout) ordens.findViewById(R.id.layout)).getChildAt(0);
	}

	/**
	 * This is a linear scan by cd_stock. It throws an AssertionError naming the code when no row
	 * matches, so the failing code shows in the report.
	 */
	private static int posicao(Ordens ordens, String papel) {
		ListView l = lista(ordens);
		for (int i = 0; i < l.getCount(); i++) {
			if (((br.com.calveria.vo.OrdemVO) l.getItemAtPosition(i)).cd_stock.equals(papel)) {
				return i;
			}
		}
		throw new AssertionError(papel);
	}

	private static GatewayOrdens.Ordem ordem(String papel) {
		// This takes the first server order with that code. get() throws when there is none.
		return GatewayOrdens.de(servidor).ordens.stream().filter(o -> o.papel.equals(papel)).findFirst().get();
	}

	private OrdemDetalhe abreDetalhe(Ordens ordens, String papel) {
		ListView l = lista(ordens);
		int i = posicao(ordens, papel);
		// The row view from the adapter is passed to performItemClick so the item-click listener
		// receives a real row.
		l.performItemClick(l.getAdapter().getView(i, null, l), i, i);
		return abreProxima(ordens);
	}

	@Test
	public void listaAsOrdensComStatus() throws Exception {
		Ordens ordens = abreOrdens();
		foto(ordens, "ordens");
		// Every order held by ordensControl must appear as a row.
		assertEquals(ValeMobiApplication.ordensControl.getOrdens().size(), lista(ordens).getCount());
		ListView l = lista(ordens);
		android.view.View linha = l.getAdapter().getView(posicao(ordens, "ITUB4"), null, l);
		// The main looper is run so any work posted while building the row finishes before its
		// status is read.
		org.robolectric.shadows.ShadowLooper.idleMainLooper();
		assertEquals("Executada", ((TextView) linha.findViewById(R.id.ordemStatus)).getText().toString());
	}

	@Test
	public void detalheECancelamentoComRecusaDaSegundaVez() throws Exception {
		OrdemDetalhe detalhe = abreDetalhe(abreOrdens(), "WEGE3");
		foto(detalhe, "ordem-detalhe");
		// WEGE3 starts as a stop loss order that is still waiting, which is why it can be
		// cancelled.
		assertEquals("Stop LOSS", ((TextView) detalhe.findViewById(R.id.ordemTipoTxt)).getText().toString());
		assertEquals("Aguardando", ((TextView) detalhe.findViewById(R.id.ordemSituacaoTxt)).getText().toString());

		ColoredActionbar barra = detalhe.findViewById(R.id.guide_action_bar);
		// The right action-bar button asks to cancel, and the positive button of the confirmation
		// sends the request.
		barra.btnRight.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		espera(() -> "Cancelada".equals(((TextView) detalhe.findViewById(R.id.ordemSituacaoTxt)).getText().toString()));
		assertEquals("Solicitação de cancelamento enviada com sucesso!", ShadowToast.getTextOfLatestToast());
		// The server's status code for the order must be CANC.
		assertEquals("CANC", ordem("WEGE3").status);

		// A second cancel of the same order must come back refused, shown in a dialog whose
		// message holds "Motivo" and the server's reason.
		barra.btnRight.performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		espera(() -> ShadowAlertDialog.getLatestDialog() != null && ShadowAlertDialog.getLatestDialog().isShowing()
				&& String.valueOf(org.robolectric.Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage()).contains("Motivo"));
		String msg = org.robolectric.Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
		assertTrue(msg, msg.contains("Ordem cancelada não pode ser cancelada."));
	}

	@Test
	public void cancelaPeloMenuDaLinha() throws Exception {
		Ordens ordens = abreOrdens();
		ListView l = lista(ordens);
		// ITUB4 is already executed, so its context menu holds only a notice that it cannot be
		// changed.
		l.showContextMenuForChild(l.getChildAt(posicao(ordens, "ITUB4")));
		assertEquals("Ordem não pode ser alterada", itensDoMenu().get(0).getTitle().toString());
		// The menu is dismissed so the next getLatestDialog returns the new menu.
		ShadowDialog.getLatestDialog().dismiss();

		l.showContextMenuForChild(l.getChildAt(posicao(ordens, "BBDC4")));
		java.util.List<MenuItem> itens = itensDoMenu();
		// A pending order gets three entries in this order, and entry 0 cancels.
		assertEquals("[Cancelar Ordem, Editar Ordem, Voltar]", itens.stream().map(i -> i.getTitle().toString()).toList().toString());
		ordens.onContextItemSelected(itens.get(0));
		// The app's copy is looked up by the server id and must show Cancelada.
		espera(() -> "Cancelada".equals(ValeMobiApplication.ordensControl.getOrdemById(String.valueOf(ordem("BBDC4").id)).ds_order_status));
		assertEquals("CANC", ordem("BBDC4").status);
		assertEquals("Solicitação de cancelamento enviada com sucesso!", ShadowToast.getTextOfLatestToast());
	}

	private static java.util.List<MenuItem> itensDoMenu() {
		// The context menu is shown as an AlertDialog list whose adapter items are the MenuItems.
		ListView menu = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
		java.util.List<MenuItem> itens = new java.util.ArrayList<>();
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			itens.add((MenuItem) menu.getAdapter().getItem(i));
		return itens;
	}

	@Test
	public void editaOrdemLimitada() throws Exception {
		OrdemDetalhe detalhe = abreDetalhe(abreOrdens(), "BBAS3");
		((ColoredActionbar) detalhe.findViewById(R.id.guide_action_bar)).btnRightSecond.performClick();
		OrdemEdit edita = abreProxima(detalhe);
		EditText qtde = edita.findViewById(R.id.qtde), preco = edita.findViewById(R.id.preco);
		espera(() -> qtde.getText().length() > 0);
		foto(edita, "ordem-edita");
		// The price is prefilled from the order as 21.5.
		assertEquals("21.5", preco.getText().toString());
		// 250 is not a multiple of 100, so sending is refused with a toast.
		qtde.setText("250");
		edita.findViewById(R.id.enviar).performClick();
		assertEquals("Quantidade tem que ser multiplo de: 100", ShadowToast.getTextOfLatestToast());

		// 400 is four lots of 100, so it passes. The new price is then confirmed in a dialog.
		qtde.setText("400");
		preco.setText("21.80");
		edita.findViewById(R.id.enviar).performClick();
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		espera(() -> "Operação executada com sucesso!".equals(String.valueOf(
				org.robolectric.Shadows.shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage())));
		GatewayOrdens.Ordem o = ordem("BBAS3");
		// The server must hold the new quantity and price, and the app's copy must move to status
		// ALTE.
		assertEquals(400, o.qtde);
		assertEquals(21.8, o.preco, 0.001);
		espera(() -> "ALTE".equals(ValeMobiApplication.ordensControl.getOrdemById(String.valueOf(o.id)).cd_order_status));
	}

	@Test
	public void ordemQueChegouSemTipoEditaComoLimitada() throws Exception {
		OrdemDetalhe detalhe = abreDetalhe(abreOrdens(), "BBAS3");
		((ColoredActionbar) detalhe.findViewById(R.id.guide_action_bar)).btnRightSecond.performClick();
		// ord_type is cleared on the selected order before the edit screen is built. The screen
		// must still treat it as a limit order and fill the price.
		ValeMobiApplication.ordensControl.getSelectedOrdem().ord_type = null;
		OrdemEdit edita = abreProxima(detalhe);
		EditText qtde = edita.findViewById(R.id.qtde);
		espera(() -> qtde.getText().length() > 0);
		assertEquals("21.5", ((EditText) edita.findViewById(R.id.preco)).getText().toString());
	}
}
