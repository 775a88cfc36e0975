/*
 * Opens the analyses panel, whose list first shows three categories. Choosing the first swaps in
 * its two sub-groups and fills the grid with two documents whose thumbnails load as bitmaps.
 * Tapping the second document starts a chooser whose wrapped intent must view a PDF with read
 * permission granted. The file read back must be a PDF holding the expected title, and the back
 * arrow restores the three categories.
 */
package br.com.calveria.menusTablet;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import br.com.calveria.R;
import br.com.calveria.activities.tablet.TesteTablet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Analysis documents by category and sub-group, thumbnails and the PDF download. */
public class AnalisesTest extends TesteTablet {

	@Test
	public void escolheCategoriaSubgrupoEAbreOPdf() throws Exception {
		Analises analises = abrePainel(R.id.btAnalises);
		ListView lista = analises.findViewById(R.id.listaAnalises);
		GridView grade = analises.findViewById(R.id.gridAnalises);
		espera(() -> lista.getCount() == 3 && lista.getChildCount() == 3);
		lista.performItemClick(lista.getChildAt(0), 0, 0);
		assertEquals("Análise Técnica", ((TextView) analises.findViewById(R.id.tituloListAnalises)).getText().toString());
		assertEquals(2, lista.getCount());
		espera(() -> grade.getChildCount() == 2 && ((ImageView) grade.getChildAt(1).findViewById(R.id.imagemDoArquivo)).getDrawable()
				instanceof BitmapDrawable);
		foto(painel, "tab09-analises");

		grade.performItemClick(grade.getChildAt(1), 1, 1);
		espera(() -> shadowOf(painel).peekNextStartedActivity() != null);
		Intent escolha = shadowOf(painel).getNextStartedActivity();
		// The started intent is a chooser; the intent that views the file sits in its
		// EXTRA_INTENT.
		Intent ver = escolha.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("application/pdf", ver.getType());
		assertTrue((ver.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
		byte[] pdf = lePdf(ver.getData());
		// ISO-8859-1 maps each byte to one char, so the binary file can be searched as text.
		assertTrue(new String(pdf, "ISO-8859-1").startsWith("%PDF") && new String(pdf, "ISO-8859-1").contains("Petrobras: rompimento de topo"));

		analises.findViewById(R.id.setaVoltar).performClick();
		assertEquals(3, lista.getCount());
	}
}
