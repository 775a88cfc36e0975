package br.com.calveria.dynamicList;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;

import java.util.Comparator;
import java.util.List;

import br.com.calveria.activities.smartphone.StockList;
import br.com.calveria.lists.TesteListas;
import br.com.calveria.stubserver.Mercado;

import static org.junit.Assert.assertEquals;

/** Indicator lists: the pages the server ranks from its quotes, five rows each with live quotes. */
public class DynamicListTest extends TesteListas {

	@Override
	protected int contrato() {
		return 5;
	}

	/** The five cash papers of highest (or lowest) change the server holds now. */
	private static List<String> ranking(boolean altas) {
		Comparator<Mercado.Papel> variacao = Comparator.comparingDouble(p -> p.preco / p.fechamento);
		return servidor.mercado.papeis().stream().filter(p -> p.segmento == Mercado.SEGMENTO_ACAO)
				.sorted(altas ? variacao.reversed() : variacao).limit(5).map(p -> p.codigo).toList();
	}

	@Test
	public void indicadoresMostramOsCincoQueOServidorClassifica() throws Exception {
		StockList listas = abreListas();
		listas.onOptionsItemSelected(new RoboMenuItem(1));
		DynamicList indicadores = abreProxima(listas);
		assertEquals("Maiores Altas", indicadores.toolbarTitle.getText().toString());
		espera(() -> mostra(0, ranking(true)) && linhas(0).size() == 5);
		foto(indicadores, "indicadores");

		indicadores.pager.setCurrentItem(1);
		espera(() -> mostra(1, ranking(false)) && linhas(1).size() == 5);
		assertEquals("Maiores Baixas", indicadores.toolbarTitle.getText().toString());
	}
}
