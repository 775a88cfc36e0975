package br.com.calveria.boletagem;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.stubserver.GatewayOrdens;

import static org.junit.Assert.assertEquals;

/** BOL-02 with the VendaXP form of contract 2 and the VendaCoin form of contract 17: a sell order from the toolbar of Ordens. */
public class BoletaXPCoinTest extends TesteBoleta {

	@Test
	public void enviaOrdemLimitadaPelaBoletaXP() throws Exception {
		enviaVenda(2);
	}

	@Test
	public void enviaOrdemLimitadaPelaBoletaCoin() throws Exception {
		enviaVenda(17);
	}

	private void enviaVenda(int contrato) throws Exception {
		ValeMobiApplication.ID_CONTRATO = contrato;
		Boleta boleta = escolhe(abreBoletaClassica(1), "VALE3");
		foto(boleta, "boleta-" + contrato);
		investidor(boleta, 1);
		((EditText) boleta.findViewById(R.id.qtde)).setText("200");
		boleta.findViewById(R.id.enviar).performClick();
		responde(DialogInterface.BUTTON_POSITIVE);
		esperaDialogo("Ordem enviada");
		GatewayOrdens.Ordem o = GatewayOrdens.de(servidor).ordens.get(GatewayOrdens.de(servidor).ordens.size() - 1);
		assertEquals("VALE3:S:200:2", o.papel + ":" + o.side + ":" + o.qtde + ":" + o.tipo);
	}
}
