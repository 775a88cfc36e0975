/*
 * Opens the calendar panel and expects four events, the first dated tomorrow. It then taps the
 * second event and builds DetalheEvento from the intent that tap started, checking the title and
 * time it shows.
 */
package br.com.calveria.menusTablet;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import br.com.calveria.R;
import br.com.calveria.activities.tablet.DetalheEvento;
import br.com.calveria.activities.tablet.TesteTablet;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The events calendar and one event. */
public class CalendarioTest extends TesteTablet {

	@Test
	public void listaEventosEAbreUm() throws Exception {
		Calendario calendario = abrePainel(R.id.btCalendario);
		ListView lista = calendario.findViewById(R.id.listaCalendario);
		espera(() -> lista.getCount() == 4 && lista.getChildCount() > 0);
		foto(painel, "tab10-calendario");
		Calendar amanha = Calendar.getInstance();
		amanha.add(Calendar.DAY_OF_MONTH, 1);
		// Adding one day through Calendar rolls over month and year ends; the text uses the
		// default locale's dd/MM/yy form.
		String data = new SimpleDateFormat("dd/MM/yy").format(amanha.getTime());
		assertEquals(data, ((TextView) lista.getChildAt(0).findViewById(R.id.itemData)).getText().toString());

		lista.performItemClick(lista.getChildAt(1), 1, lista.getItemIdAtPosition(1));
		Intent intent = shadowOf(painel).getNextStartedActivity();
		// Robolectric records the started intent without launching it, so the activity is built
		// and set up from that intent.
		DetalheEvento evento = Robolectric.buildActivity(DetalheEvento.class, intent).setup().get();
		assertEquals("Palestra: introdução ao mercado de ações", ((TextView) evento.findViewById(R.id.vlTitulo)).getText().toString());
		assertEquals("Hora: 14:00", ((TextView) evento.findViewById(R.id.vlHora)).getText().toString());
		foto(evento, "tab10-evento");
	}
}
