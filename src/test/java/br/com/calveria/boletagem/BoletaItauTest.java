/*
 * Tests the order ticket of contract 7, which asks for an iToken or SMS code before the form can
 * be used. Each test opens the ticket with abreBoletaItau and gets through that step. It then
 * fills paper, investor, price and quantity, sends, and answers the dialogs. Last, it checks the
 * orders the GatewayOrdens stub of servidor recorded. Order counts are read before sending, so
 * checks look only at the new entries.
 */
package br.com.calveria.boletagem;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.List;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.stubserver.GatewayOrdens;
import br.com.calveria.stubserver.TokenItau;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The VendaItau form of contract 7: iToken step-up, split order, dated validity, suitability, custody sale. */
public class BoletaItauTest extends TesteBoleta {

	@Override
	protected int contrato() {
		return 7;
	}

	/**
	 * Waits for headerAplicativo, the iToken section, to exist so callers can click it right away.
	 */
	private Boleta abreBoletaItau(int botao) {
		Boleta boleta = abreBoletaClassica(botao);
		espera(() -> boletagem.findViewById(R.id.headerAplicativo) != null);
		return boleta;
	}

	/**
	 * Opens the given header, dismisses the dialog shown after that click, types the code and
	 * confirms with the given button.
	 */
	private void digitaToken(int cabecalho, int campo, int ok, String codigo) {
		boletagem.findViewById(cabecalho).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		((EditText) boletagem.findViewById(campo)).setText(codigo);
		boletagem.findViewById(ok).performClick();
	}

	@Test
	public void iTokenEOrdemComLoteFracionario() throws Exception {
		Boleta boleta = abreBoletaItau(0);
		foto(boletagem, "itoken");
		// 000000 must be refused, and the refusal arrives as a dialog rather than a toast.
		digitaToken(R.id.headerAplicativo, R.id.txtAplicativo, R.id.btnOKAplicativo, "000000");
		espera(() -> ultimoDialogo().equals("Código do iToken inválido."));
		// The SMS stub keys its codes by this session token, so the token is read before the SMS
		// is requested.
		String sessao = ((ValeMobiApplication) RuntimeEnvironment.getApplication()).CFToken.getValue();
		boletagem.findViewById(R.id.headerSMS).performClick();
		ShadowDialog.getLatestDialog().dismiss();
		// Polls until the stub has issued a code for this session, then types that exact code.
		espera(() -> TokenItau.SMS.containsKey(sessao));
		((EditText) boletagem.findViewById(R.id.txtSMS)).setText(TokenItau.SMS.get(sessao));
		boletagem.findViewById(R.id.btnOKSMS).performClick();
		// The iToken header is removed once the SMS code is accepted, which ends the step-up.
		espera(() -> boletagem.findViewById(R.id.headerAplicativo) == null);

		escolhe(boleta, "PETR4");
		investidor(boleta, 1);
		((EditText) boleta.findViewById(R.id.preco)).setText(((TextView) boleta.findViewById(R.id.venda)).getText().toString());
		((EditText) boleta.findViewById(R.id.qtde)).setText("150");
		// Counted before sending, so the two parts of the split are at antes and antes + 1.
		int antes = GatewayOrdens.de(servidor).ordens.size();
		boleta.findViewById(R.id.enviar).performClick();
		// 150 is not a multiple of the lot of 100, so the ticket says it will send 100 as a full
		// lot and 50 as a fractional one.
		assertTrue(ultimoDialogo(), ultimoDialogo().contains("uma com lote cheio (100) e outra com lote fracionário (50)"));
		// Two positive answers: the split notice, then the dialog that follows it.
		responde(DialogInterface.BUTTON_POSITIVE);
		responde(DialogInterface.BUTTON_POSITIVE);
		esperaDialogo("Nova ordem enviada com sucesso");
		List<GatewayOrdens.Ordem> ordens = GatewayOrdens.de(servidor).ordens;
		assertEquals(antes + 2, ordens.size());
		// Only the sum is checked, so the order in which the two parts were recorded does not
		// matter.
		assertEquals(150, ordens.get(antes).qtde + ordens.get(antes + 1).qtde);
	}

	@Test
	public void validadeDatadaEDesenquadramento() throws Exception {
		Boleta boleta = abreBoletaItau(0);
		// 246810 is accepted as the iToken code, unlike 000000 in the first test.
		digitaToken(R.id.headerAplicativo, R.id.txtAplicativo, R.id.btnOKAplicativo, "246810");
		espera(() -> boletagem.findViewById(R.id.headerAplicativo) == null);
		escolhe(boleta, "MGLU3");
		investidor(boleta, 1);
		((EditText) boleta.findViewById(R.id.preco)).setText(((TextView) boleta.findViewById(R.id.venda)).getText().toString());
		((EditText) boleta.findViewById(R.id.qtde)).setText("100");

		Spinner validade = boleta.findViewById(R.id.validade);
		// Position 2 is refused: once the looper runs the listener, the spinner is back at 0.
		validade.setSelection(2);
		ShadowLooper.idleMainLooper();
		assertEquals(0, validade.getSelectedItemPosition());
		// Position 1 opens a DatePickerDialog, read back below from ShadowDialog.
		validade.setSelection(1);
		ShadowLooper.idleMainLooper();
		DatePickerDialog data = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// 40 days ahead is past the 30-day limit, which is checked only when the order is sent.
		LocalDate longe = LocalDate.now().plusDays(40);
		data.updateDate(longe.getYear(), longe.getMonthValue() - 1, longe.getDayOfMonth());
		data.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		boleta.findViewById(R.id.enviar).performClick();
		assertEquals("Validade não pode ultrapassar 30 dias", ShadowToast.getTextOfLatestToast());

		// Back to validity 0, the order is sent, and the later unsuitability warning must be
		// accepted as well.
		validade.setSelection(0);
		ShadowLooper.idleMainLooper();
		boleta.findViewById(R.id.enviar).performClick();
		responde(DialogInterface.BUTTON_POSITIVE);
		esperaDialogo("Esta ordem não está adequada");
		responde(DialogInterface.BUTTON_POSITIVE);
		esperaDialogo("Nova ordem enviada com sucesso");
		// Accepting the unsuitability warning must leave tcdAssinado set on the stub's investor
		// profile.
		assertTrue(GatewayOrdens.de(servidor).perfil.tcdAssinado);
	}

	@Test
	public void vendeDaCustodia() throws Exception {
		// Opened from button 1, the sale whose search field lists the custody positions.
		Boleta boleta = abreBoletaItau(1);
		digitaToken(R.id.headerAplicativo, R.id.txtAplicativo, R.id.btnOKAplicativo, "246810");
		AutoCompleteTextView busca = boletagem.findViewById(R.id.autoComp);
		espera(() -> busca.getAdapter().getCount() > 0);
		// Before a pick the field holds eight spaces, not an empty text.
		assertEquals("        ", busca.getText().toString());
		// Each entry reads code(account) - quantity; the first is PETR4 in account 123457 with
		// 500.
		assertEquals("PETR4(123457) - 500", busca.getAdapter().getItem(0));
		// The listener is called directly with null views and position 0, so it must work from the
		// position alone.
		busca.getOnItemClickListener().onItemClick(null, null, 0, 0);
		// Waits until the buy quote holds a non-zero digit, meaning the picked paper's quote has
		// loaded.
		espera(() -> ((TextView) boleta.findViewById(R.id.compra)).getText().toString().matches(".*[1-9].*"));
		investidor(boleta, 1);
		((EditText) boleta.findViewById(R.id.preco)).setText(((TextView) boleta.findViewById(R.id.compra)).getText().toString());
		((EditText) boleta.findViewById(R.id.qtde)).setText("200");
		int antes = GatewayOrdens.de(servidor).ordens.size();
		boleta.findViewById(R.id.enviar).performClick();
		responde(DialogInterface.BUTTON_POSITIVE);
		esperaDialogo("Nova ordem enviada com sucesso");
		GatewayOrdens.Ordem ordem = GatewayOrdens.de(servidor).ordens.get(antes);
		// Side S and account 123457 come from the picked custody entry, not from anything typed.
		assertEquals("PETR4 S 123457 200", ordem.papel + " " + ordem.side + " " + ordem.conta + " " + ordem.qtde);
		// Robolectric's removeDialog only forgets the dialog (Android's also dismisses it)
		assertNull(Shadows.shadowOf(boletagem).getDialogById(Boletagem.GET_STOCK_WAIT_DIALOG_ID));
	}
}
