/*
 * Tests a TED withdrawal to the customer's bank account from the Transferências tab of the
 * Carteira. abreTed opens that tab, taps the external transfer button of the first row and waits
 * until the ticket can be submitted. One test sends 1250.50 and checks the total with the fee, the
 * balance, and the new transfer in both the stub and the list. The other test checks that a zero
 * value and the whole balance are each refused before the confirmation panel opens.
 */
package br.com.calveria.coloredDesign.transferencia;

import android.content.DialogInterface;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import java.util.Locale;

import br.com.calveria.R;
import br.com.calveria.coloredDesign.TesteCarteira;
import br.com.calveria.coloredDesign.custodia.Custodia;
import br.com.calveria.stubserver.Carteira;
import br.com.calveria.util.EditTextMoney;
import br.com.calveria.util.FormaterValues;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A TED withdrawal to the customer's bank account, from the Transferências tab of the Carteira. */
public class SolicitarTransferenciaTest extends TesteCarteira {

	private SolicitarTransferenciaObj abreTed(Custodia custodia) {
		custodia.findViewById(R.id.btnTransferencia).performClick();
		ListView lista = custodia.findViewById(R.id.mainListView);
		linha(lista, 0).findViewById(R.id.btnExterna).performClick();
		SolicitarTransferenciaObj ted = painel(custodia);
		// The ticket's continue button becomes enabled only after the ticket is loaded, so callers
		// can submit straight away.
		espera(() -> ted.findViewById(R.id.btnBoletaSim).isEnabled());
		return ted;
	}

	@Test
	public void tedSaiDoSaldoEApareceNasTransferencias() throws Exception {
		Custodia custodia = abreCarteira();
		double saldo = conta().saldo, tarifa = Carteira.de(servidor).tarifaTed;
		int teds = conta().transferencias.size();
		SolicitarTransferenciaObj ted = abreTed(custodia);
		((EditTextMoney) ted.findViewById(R.id.txtBoletaValor)).setText("125050");
		foto(custodia, "transferencia");
		ted.findViewById(R.id.btnBoletaSim).performClick();
		foto(custodia, "transferencia-confirmacao");
		// The confirmation total is the value plus the fee taken from the stub, formatted the way
		// the app formats money.
		assertEquals(FormaterValues.numeroComDigitos(1250.50 + tarifa), ((TextView) ted.findViewById(R.id.txtConfirmarValorTotal)).getText().toString());

		assertEquals("Operação efetuada.", dialogo(ted.findViewById(R.id.btnConfirmarSim)::performClick));
		toca(DialogInterface.BUTTON_NEGATIVE);
		passa(400);
		espera(() -> custodia.findViewById(R.id.mainListView).getVisibility() == View.VISIBLE);

		// The balance drops by the value and the fee together.
		assertEquals(saldo - 1250.50 - tarifa, conta().saldo, 0.001);
		// The new transfer is appended, so it sits at the old count's index.
		Carteira.Ted nova = conta().transferencias.get(teds);
		assertEquals("Solicitada", nova.status);
		assertEquals(1250.50, nova.valor, 0.001);
		// The list shows one entry more than there are transfers, counted after the new one is
		// added.
		assertEquals(teds + 2, ((ListView) custodia.findViewById(R.id.mainListView)).getAdapter().getCount());
	}

	@Test
	public void valorZeroOuAcimaDoSaldoNaoSegue() throws Exception {
		Custodia custodia = abreCarteira();
		SolicitarTransferenciaObj ted = abreTed(custodia);
		assertEquals("O valor não pode ser 0 (zero) ou vazio.", dialogo(ted.findViewById(R.id.btnBoletaSim)::performClick));

		((EditTextMoney) ted.findViewById(R.id.txtBoletaValor)).setFormattedValue(String.format(Locale.US, "%.2f", conta().saldo));
		assertEquals("Saldo insuficiente para realizar essa operação.", dialogo(ted.findViewById(R.id.btnBoletaSim)::performClick));
		// After a refusal the confirmation panel stays hidden.
		assertTrue(ted.findViewById(R.id.layoutConfirmarTransferencia).getVisibility() != View.VISIBLE);
	}
}
