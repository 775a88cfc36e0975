package br.com.calveria.boletagem;

import android.content.DialogInterface;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.stubserver.GatewayOrdens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The VendaXP form of contract 2 and the VendaCoin form of contract 17: a sell order from the toolbar of Ordens. */
public class BoletaXPCoinTest extends TesteBoleta {

	@Test
	public void enviaStopSoDeLossPelaBoletaXP() throws Exception {
		ValeMobiApplication.ID_CONTRATO = 2;
		abreBoletaClassica(1);
		Boleta stop = escolhe(aba(boletagem, "Stop"), "VALE3");
		// the box shows the simultaneous Gain/Loss that VendaXP starts in; unchecked, only the loss leg goes
		CheckBox simultaneo = stop.findViewById(R.id.simultaneo);
		assertTrue(simultaneo.isChecked());
		simultaneo.performClick();
		String ultimo = ((TextView) stop.findViewById(R.id.ultimo)).getText().toString();
		((EditText) stop.findViewById(R.id.lossDisparo)).setText(ultimo);
		((EditText) stop.findViewById(R.id.lossLimite)).setText(ultimo);
		assertEquals("VALE3:S:200:4", envia(stop));
	}

	@Test
	public void enviaOrdemLimitadaPelaBoletaCoin() throws Exception {
		ValeMobiApplication.ID_CONTRATO = 17;
		Boleta boleta = escolhe(abreBoletaClassica(1), "VALE3");
		foto(boleta, "boleta-17");
		assertEquals("VALE3:S:200:2", envia(boleta));
	}

	/** Picks the first investor, sends 200 and confirms; returns the order the server took. */
	private String envia(Boleta boleta) {
		investidor(boleta, 1);
		((EditText) boleta.findViewById(R.id.qtde)).setText("200");
		boleta.findViewById(R.id.enviar).performClick();
		responde(DialogInterface.BUTTON_POSITIVE);
		esperaDialogo("Ordem enviada");
		GatewayOrdens.Ordem o = GatewayOrdens.de(servidor).ordens.get(GatewayOrdens.de(servidor).ordens.size() - 1);
		return o.papel + ":" + o.side + ":" + o.qtde + ":" + o.tipo;
	}
}
