/*
 * Drives the two paper-search activities as a logged-in user. The by-name search gets an unknown
 * text and then a known one, and its single row is picked. The by-index search is started with a
 * current paper, so its list fills without typing. Each pick must end with RESULT_OK and leave the
 * chosen code in the static ValeMobiApplication.papelBuscado.
 */
package br.com.calveria.activities.tablet;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Finding a paper by name; BuscarPapelPorIndice, which nothing opens, as the manifest declares it. */
public class BuscarPapelTest extends TesteTablet {

	@Test
	public void buscaPorNomeEPelaCopiaQueNadaAbre() throws Exception {
		entrar();
		// An empty papelAtual gives no rows before typing; TesteTablet.buscaPapel waits for rows
		// only when papelAtual has two or more characters.
		Intent pedido = new Intent().putExtra("papelAtual", "");
		BuscarPapelPorNome porNome = Robolectric.buildActivity(BuscarPapelPorNome.class, pedido).setup().get();
		EditText texto = porNome.findViewById(R.id.autoComp);
		texto.setText("XYZW");
		// espera polls until the toast for an unknown text shows, before the known text is typed.
		espera(() -> "Sua busca não retornou nenhum papel".equals(ShadowToast.getTextOfLatestToast()));
		texto.setText("ITAUSA");
		ListView lista = porNome.findViewById(R.id.listView);
		// Exactly one row must match ITAUSA, because the click below takes index 0.
		espera(() -> lista.getChildCount() == 1);
		foto(porNome, "tab12-busca");
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(porNome).getResultCode());
		assertEquals("ITSA4", ValeMobiApplication.papelBuscado.codigoPapel);

		// Nothing is typed here, so the single row can only come from the papelAtual value BBAS.
		BuscarPapelPorIndice porIndice = Robolectric.buildActivity(BuscarPapelPorIndice.class,
				new Intent().putExtra("papelAtual", "BBAS")).setup().get();
		ListView outra = porIndice.findViewById(R.id.listView);
		espera(() -> outra.getChildCount() == 1);
		outra.performItemClick(outra.getChildAt(0), 0, 0);
		assertEquals(Activity.RESULT_OK, shadowOf(porIndice).getResultCode());
		// papelBuscado must now hold BBAS3, which shows the second pick overwrote the first pick's
		// ITSA4.
		assertEquals("BBAS3", ValeMobiApplication.papelBuscado.codigoPapel);
	}
}
