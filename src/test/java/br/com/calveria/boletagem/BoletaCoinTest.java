package br.com.calveria.boletagem;

import android.content.DialogInterface;
import android.widget.EditText;

import org.junit.Test;

import br.com.calveria.R;
import br.com.calveria.stubserver.GatewayOrdens;

import static org.junit.Assert.assertEquals;

/** BOL-02 with the VendaCoin form of contract 17: a sell order from the toolbar of Ordens. */
public class BoletaCoinTest extends TesteBoleta {

	@Override
	protected int contrato() {
		return 17;
	}

	@Test
	public void enviaOrdemLimitada() throws Exception {
		Boleta boleta = escolhe(abreBoletaClassica(1), "VALE3");
		foto(boleta, "boleta-17");
		investidor(boleta, 1);
		((EditText) boleta.findViewById(R.id.qtde)).setText("200");
		boleta.findViewById(R.id.enviar).performClick();
		responde(DialogInterface.BUTTON_POSITIVE);
		esperaDialogo("Ordem enviada");
		GatewayOrdens.Ordem o = GatewayOrdens.de(servidor).ordens.get(GatewayOrdens.de(servidor).ordens.size() - 1);
		assertEquals("VALE3:S:200:2", o.papel + ":" + o.side + ":" + o.qtde + ":" + o.tipo);
	}
}
