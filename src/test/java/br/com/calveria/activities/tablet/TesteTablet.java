package br.com.calveria.activities.tablet;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;

import br.com.calveria.R;
import br.com.calveria.TesteApp;

import static org.junit.Assert.assertTrue;

/** Base of the tablet tests: contract 13 on a landscape tablet, logged in on PainelPrincipal. */
@Config(qualifiers = "sw800dp-w1280dp-h800dp-land-mdpi")
public abstract class TesteTablet extends TesteApp {

	protected PainelPrincipal painel;

	@Override
	protected int contrato() {
		return 13;
	}

	/** A new process starts without the panels and positions an earlier PainelPrincipal kept in statics. */
	@Before
	public void limpaPaineis() throws Exception {
		for (Class<?> c : new Class<?>[] {PainelPrincipal.class, br.com.calveria.menusTablet.Cotacoes.class})
			for (Field f : c.getDeclaredFields()) {
				if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())) {
					f.setAccessible(true);
					f.set(null, f.getType() == int.class ? (Object) 0 : null);
				}
			}
	}

	/** Stops the push and lets what it already sent run, before the next test drops the session. */
	@org.junit.After
	public void paraPush() {
		if (br.com.calveria.ValeMobiApplication.ddsConnector != null) {
			br.com.calveria.ValeMobiApplication.ddsConnector.logOff();
			aguarda(500);
		}
	}

	/** Logs in, taps the menu button and returns the panel it shows once loaded. */
	@SuppressWarnings("unchecked")
	protected <T extends View> T abrePainel(int botao) {
		if (painel == null) {
			painel = (PainelPrincipal) entrar();
		}
		ViewGroup conteudo = painel.findViewById(R.id.painelConteudo);
		espera(() -> conteudo.getChildCount() == 1);
		if (botao != R.id.btCotacoes) {
			painel.findViewById(botao).performClick();
			espera(() -> conteudo.getChildCount() == 1 && painel.referenciaTela != null && !(painel.referenciaTela
					instanceof br.com.calveria.menusTablet.Cotacoes));
		}
		assertTrue(conteudo.getChildAt(0) == painel.referenciaTela);
		return (T) conteudo.getChildAt(0);
	}

	/** Answers the BuscarPapelPorNome the panel opened: types the text and picks the row whose code is codigo. */
	protected void buscaPapel(String texto, String codigo) {
		android.content.Intent pedido = org.robolectric.Shadows.shadowOf(painel).getNextStartedActivity();
		BuscarPapelPorNome busca = org.robolectric.Robolectric.buildActivity(BuscarPapelPorNome.class, pedido).setup().get();
		android.widget.ListView lista = busca.findViewById(R.id.listView);
		// As a user would, lets the search for the current paper, started in onCreate, show its rows before typing.
		if (pedido.getStringExtra("papelAtual").length() >= 2)
			espera(() -> lista.getChildCount() > 0);
		((android.widget.EditText) busca.findViewById(R.id.autoComp)).setText(texto);
		espera(() -> linhaDe(lista, codigo) >= 0);
		int linha = linhaDe(lista, codigo);
		lista.performItemClick(lista.getChildAt(linha), linha, linha);
		assertTrue(busca.isFinishing());
		org.robolectric.Shadows.shadowOf(painel).receiveResult(pedido, android.app.Activity.RESULT_OK, new android.content.Intent());
	}

	private static int linhaDe(android.widget.ListView lista, String codigo) {
		for (int linha = 0; linha < lista.getChildCount(); linha++)
			if (String.valueOf(lista.getItemAtPosition(linha)).startsWith(codigo + " "))
				return linha;
		return -1;
	}

	/** Idles the main looper for the given time, letting pushed quotes and background loads arrive. */
	protected static void aguarda(long ms) {
		long fim = System.currentTimeMillis() + ms;
		espera(() -> System.currentTimeMillis() >= fim);
	}
}
