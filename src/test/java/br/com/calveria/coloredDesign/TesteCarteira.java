package br.com.calveria.coloredDesign;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.coloredDesign.custodia.Custodia;
import br.com.calveria.coloredDesign.products.ProductsNegotiation;
import br.com.calveria.stubserver.Carteira;

/** Base of the custody and product tests: the tabs Carteira and Produtos reached from the home screen, and their panels and dialogs. */
public abstract class TesteCarteira extends TesteApp {

	protected static Carteira.Conta conta() {
		return Carteira.de(servidor).conta("123457");
	}

	/** Logs in, taps the Carteira tab and waits for the portfolio. */
	protected Custodia abreCarteira() {
		Activity home = entrar();
		home.findViewById(R.id.btnCarteira).performClick();
		Custodia custodia = abreProxima(home);
		espera(() -> custodia.findViewById(R.id.mainListView).getVisibility() == View.VISIBLE);
		return custodia;
	}

	/** Logs in, taps the Produtos tab and waits for the shelves. */
	protected ProductsNegotiation abreProdutos() {
		Activity home = entrar();
		home.findViewById(R.id.btnProdutos).performClick();
		ProductsNegotiation produtos = abreProxima(home);
		espera(() -> produtos.findViewById(R.id.btnTesouroDireto).getVisibility() == View.VISIBLE
				&& ((ListView) produtos.findViewById(R.id.listViewProdutos)).getAdapter() != null);
		return produtos;
	}

	/** The view last put over the screen's box (the sale, purchase and transfer panels). */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T painel(Activity tela) {
		ViewGroup box = tela.findViewById(R.id.box);
		return (T) box.getChildAt(box.getChildCount() - 1);
	}

	/** The row the Carteira list shows for the first item that matches. */
	protected static View celula(Custodia custodia, Predicate<Object> item) {
		ListView lista = custodia.findViewById(R.id.mainListView);
		for (int i = 1; i < lista.getAdapter().getCount(); i++)
			if (item.test(lista.getAdapter().getItem(i)))
				return linha(lista, i);
		throw new AssertionError("item ausente da carteira");
	}

	/** Taps a group button of the Produtos screen (fund class, bond type or indexer). */
	protected static void grupo(ProductsNegotiation produtos, String nome) {
		ViewGroup barra = produtos.findViewById(R.id.barraGrupos);
		for (int i = 0; i < barra.getChildCount(); i++)
			if (((TextView) barra.getChildAt(i)).getText().toString().equals(nome))
				barra.getChildAt(i).performClick();
	}

	/** The shelf row whose text in the given column starts with the given text. */
	protected static View produto(ProductsNegotiation produtos, int idTexto, String inicio) {
		ListView lista = produtos.findViewById(R.id.listViewProdutos);
		for (int i = 1; i < lista.getAdapter().getCount(); i++) {
			View linha = linha(lista, i);
			if (((TextView) linha.findViewById(idTexto)).getText().toString().startsWith(inicio))
				return linha;
		}
		throw new AssertionError("produto ausente: " + inicio);
	}

	/** The row view the list's adapter builds for a position, as the list shows it. */
	protected static View linha(ListView lista, int posicao) {
		return lista.getAdapter().getView(posicao, null, lista);
	}

	/** Does the action, waits for the dialog it opens (at once or after a request) and returns its message. */
	protected static String dialogo(Runnable acao) {
		Dialog anterior = ShadowDialog.getLatestDialog();
		acao.run();
		espera(() -> ShadowDialog.getLatestDialog() != anterior && ShadowDialog.getLatestDialog().isShowing());
		TextView texto = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
		return texto == null ? null : texto.getText().toString();
	}

	/** Taps a button of the dialog on screen. */
	protected static void toca(int botao) {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(botao).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Lets the fades (300 ms) and the tasks they post run. */
	protected static void passa(int milissegundos) {
		ShadowLooper.idleMainLooper(milissegundos, TimeUnit.MILLISECONDS);
	}
}
