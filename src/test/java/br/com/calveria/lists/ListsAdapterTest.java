/*
 * Drives the stock-list pager adapter directly. It checks that a page view passed back for reuse
 * is refilled with the second list's papers. It also checks that two successive streaming updates
 * for one item leave the latest price in that item's row, with the background for a rise. Updates
 * are built through ItemUpdate's declared constructor with access forced open. The main looper is
 * idled after each update so the posted view work runs.
 */
package br.com.calveria.lists;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lightstreamer.client.ItemUpdate;
import com.lightstreamer.util.ListDescriptor;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;

/** The pager adapter whose pages are tables of the stock lists. */
public class ListsAdapterTest extends TesteListas {

	@Override
	protected int contrato() {
		return 5;
	}

	/** A live update of the item with both fields (variação, preço) changed. */
	private static ItemUpdate atualizacao(String item, String variacao, String preco) throws Exception {
		Constructor<ItemUpdate> c = ItemUpdate.class.getDeclaredConstructor(String.class, int.class, boolean.class, ArrayList.class,
				java.util.SortedSet.class, com.lightstreamer.util.Descriptor.class);
		c.setAccessible(true);
		// Item position 1, with fields 1 and 2 both marked changed and the two values given in the
		// order of ListsAdapter.FIELDS.
		return c.newInstance(item, 1, false, new ArrayList<>(List.of(variacao, preco)), new TreeSet<>(List.of(1, 2)),
				new ListDescriptor(ListsAdapter.FIELDS));
	}

	@Test
	public void paginaReaproveitadaMostraASuaListaEAltaPintaDeVerde() throws Exception {
		abreListas();
		ListsAdapter paginas = new ListsAdapter(RuntimeEnvironment.getApplication());
		View primeira = paginas.getView(0, null, null);
		TableLayout segunda = (TableLayout) paginas.getView(1, primeira, null);
		// Row 1 of the reused table must hold the first paper of list 102, so the old page's
		// content was replaced.
		assertEquals(lista(102).papeis.get(0), ((TextView) ((TableRow) segunda.getChildAt(1)).getChildAt(0)).getText().toString());

		String item = paginas.items[0];
		// The first update sets the base values; the second raises preço from 10.0 to 10.5, which
		// selects the checked background colour.
		paginas.updateLightstreamerItem(1, item, atualizacao(item, "1.0", "10.0"));
		ShadowLooper.idleMainLooper();
		paginas.updateLightstreamerItem(1, item, atualizacao(item, "1.5", "10.5"));
		ShadowLooper.idleMainLooper();
		// Column 2 of the item's row is the price cell.
		TextView preco = (TextView) paginas.itemMap.get(item).getChildAt(2);
		assertEquals("10.5", preco.getText().toString());
		assertEquals(Color.parseColor("#008C00"), ((ColorDrawable) preco.getBackground()).getColor());
	}
}
