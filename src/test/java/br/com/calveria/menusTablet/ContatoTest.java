/*
 * Sends a contact message from the tablet. A blank text is refused by a dialog. A real message
 * must then reach the stub server's list of contact messages, and the text field must be emptied.
 */
package br.com.calveria.menusTablet;

import android.app.AlertDialog;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import br.com.calveria.R;
import br.com.calveria.activities.tablet.TesteTablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A message to the exchange through Contato. */
public class ContatoTest extends TesteTablet {

	@Test
	public void enviaMensagemEORecusaEmBranco() throws Exception {
		Contato contato = abrePainel(R.id.btContato);
		EditText texto = contato.findViewById(R.id.txtContato);
		// Spaces alone must be refused like an empty field.
		texto.setText("   ");
		contato.findViewById(R.id.btnEnviar).performClick();
		assertEquals("É obrigatório o preenchimento de alguma mensagem!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Counted after the refusal, so the checks below prove the new text was stored at index
		// antes and nothing else was added.
		int antes = servidor.estado.mensagensContato.size();

		texto.setText("Gostaria de saber o horário do pregão de sexta-feira");
		foto(painel, "tab11-contato");
		contato.findViewById(R.id.btnEnviar).performClick();
		espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				&& "Sua mensagem foi enviada com sucesso!".contentEquals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()));
		assertEquals(antes + 1, servidor.estado.mensagensContato.size());
		assertEquals("Gostaria de saber o horário do pregão de sexta-feira", servidor.estado.mensagensContato.get(antes));
		assertTrue(texto.getText().length() == 0);
	}
}
