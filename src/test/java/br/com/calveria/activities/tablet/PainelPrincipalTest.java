package br.com.calveria.activities.tablet;

import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;

import br.com.calveria.R;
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
		Cotacoes cotacoes = abrePainel(R.id.btCotacoes);
		TextView hora = painel.findViewById(R.id.hora_servidor), usuario = painel.findViewById(R.id.dados_usuario);
		espera(() -> hora.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d") && usuario.getText().length() > 0);
		assertEquals("12345678909", usuario.getText().toString());
		assertTrue(((TextView) painel.findViewById(R.id.status_bolsa_text)).getText().length() > 0);
		foto(painel, "tab01-painel");

		Mercado mercado = abrePainel(R.id.btMercado);
		Contato contato = abrePainel(R.id.btContato);
		assertTrue(mercado != null && contato != null);
		painel.findViewById(R.id.btCotacoes).performClick();
		ViewGroup conteudo = painel.findViewById(R.id.painelConteudo);
		espera(() -> conteudo.getChildAt(0) instanceof Cotacoes);
		assertSame(cotacoes, conteudo.getChildAt(0));

		painel.onKeyDown(android.view.KeyEvent.KEYCODE_BACK, new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN,
				android.view.KeyEvent.KEYCODE_BACK));
		assertEquals("Para sair da aplicação clique novamente em voltar", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		assertTrue(!painel.isFinishing());
	}
}
