/*
 * Exercises the tablet PainelPrincipal through TesteTablet.abrePainel. The first call sets painel,
 * and later calls reuse it. The first test opens Cotacoes and checks the status bar. It then
 * switches panels from the menu, comes back to the same Cotacoes view, and checks that one back
 * press only warns. The second test cuts the services once Cotacoes is up, then checks that
 * Analises, Calendario, Alertas and Mercado each hide their progress view and stay empty.
 */
package br.com.calveria.activities.tablet;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;

import br.com.calveria.R;
import br.com.calveria.menusTablet.Alertas;
import br.com.calveria.menusTablet.Analises;
import br.com.calveria.menusTablet.Calendario;
import br.com.calveria.menusTablet.Contato;
import br.com.calveria.menusTablet.Cotacoes;
import br.com.calveria.menusTablet.Mercado;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** The tablet main panel, its menu and its status bar. */
public class PainelPrincipalTest extends TesteTablet {

	@Test
	public void abreCotacoesEAlternaOsPaineisPeloMenu() throws Exception {
		// Logs in, stores the activity in painel and returns the Cotacoes view already in
		// painelConteudo; the painel lookups below need this first call.
		Cotacoes cotacoes = abrePainel(R.id.btCotacoes);
		TextView hora = painel.findViewById(R.id.hora_servidor), usuario = painel.findViewById(R.id.dados_usuario);
		// The clock must match HH:MM:SS and the user line must not be empty; both may still be
		// unfilled right after login, so the test polls.
		espera(() -> hora.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d") && usuario.getText().length() > 0);
		assertEquals("12345678909", usuario.getText().toString());
		assertTrue(((TextView) painel.findViewById(R.id.status_bolsa_text)).getText().length() > 0);
		foto(painel, "tab01-painel");

		Mercado mercado = abrePainel(R.id.btMercado);
		Contato contato = abrePainel(R.id.btContato);
		assertTrue(mercado != null && contato != null);
		// btCotacoes is clicked by hand because abrePainel never clicks that button.
		painel.findViewById(R.id.btCotacoes).performClick();
		ViewGroup conteudo = painel.findViewById(R.id.painelConteudo);
		espera(() -> conteudo.getChildAt(0) instanceof Cotacoes);
		// assertSame requires the panel to show the first Cotacoes instance again, not a new one.
		assertSame(cotacoes, conteudo.getChildAt(0));

		// One back press must only show the exit toast and leave the activity running.
		painel.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_BACK));
		assertEquals("Para sair da aplicação clique novamente em voltar", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(!painel.isFinishing());
	}

	/** With the services out of reach, each panel's load gives up after its tries and leaves its list empty. */
	@Test
	public void semServidorOsPaineisParamDeCarregar() throws Exception {
		abrePainel(R.id.btCotacoes);
		// Cut only after Cotacoes is open, so login and the first panel still load normally.
		servicosForaDoAr();
		Analises analises = abrePainel(R.id.btAnalises);
		// Each wait ends when the progress view turns GONE, after the loads have given up; the
		// empty list then shows nothing arrived.
		espera(() -> analises.findViewById(R.id.progressLista).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) analises.findViewById(R.id.listaAnalises)).getCount());
		Calendario calendario = abrePainel(R.id.btCalendario);
		espera(() -> calendario.findViewById(R.id.progressCalendario).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) calendario.findViewById(R.id.listaCalendario)).getCount());
		Alertas alertas = abrePainel(R.id.btAlertas);
		espera(() -> alertas.findViewById(R.id.progressAlertas).getVisibility() == View.GONE);
		assertEquals(0, ((ListView) alertas.findViewById(R.id.listaAlertas)).getCount());
		Mercado mercado = abrePainel(R.id.btMercado);
		// The indices block is the first child of painelIndices; with no data its nenhumIndice
		// view must turn visible and its progress view gone.
		View indices = ((ViewGroup) mercado.findViewById(R.id.painelIndices)).getChildAt(0);
		espera(() -> indices.findViewById(R.id.nenhumIndice).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, indices.findViewById(R.id.progressIndices).getVisibility());
	}
}
