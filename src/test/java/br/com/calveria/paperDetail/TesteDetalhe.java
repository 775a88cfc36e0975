package br.com.calveria.paperDetail;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.viewpager.widget.ViewPager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Shadows;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.TesteApp;
import br.com.calveria.coloredDesign.trade.StockListColored;
import br.com.calveria.stubserver.Estado;
import br.com.calveria.vo.PapeisVO;
import br.com.calveria.vo.StockListVO;

/** Opens the paper detail as the user does: home screen, then the paper's row. */
public abstract class TesteDetalhe extends TesteApp {

	private Estado.Lista primeira;
	private List<String> papeisDaPrimeira;

	/** Other tests edit the customer's lists: the papers these tests open go back into the first one. */
	@Before
	public void poePapeisNasListas() {
		primeira = servidor.estado.dados.listas.get(0);
		papeisDaPrimeira = new ArrayList<>(primeira.papeis);
		for (String codigo : List.of("IBOV", "PETR4"))
			if (servidor.estado.dados.listas.stream().noneMatch(l -> l.papeis.contains(codigo)))
				primeira.papeis.add(codigo);
	}

	@After
	public void devolveAPrimeiraLista() {
		primeira.papeis = papeisDaPrimeira;
	}

	/** Taps the paper's row in the list shown, or opens the detail as a row of another list does. */
	protected PaperDetail abreDetalhe(String codigo) {
		Activity tela = entrar();
		if (!(tela instanceof StockListColored)) {
			tela.findViewById(R.id.listas).performClick();
			tela = abreProxima(tela);
		}
		Activity lista = tela;
		espera(() -> lista(lista.getWindow().getDecorView()) != null);
		ListView l = lista(lista.getWindow().getDecorView());
		for (int i = 0; i < l.getChildCount(); i++)
			if (codigo.equals(((PapeisVO) l.getItemAtPosition(l.getFirstVisiblePosition() + i)).codigoPapel)) {
				l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
				return abreProxima(lista);
			}
		StockListVO listas = ValeMobiApplication.getStockList();
		for (int p = 0; p < listas.getItemsSize(); p++)
			for (int i = 0; i < listas.getPapeisFromItem(p).size(); i++)
				if (codigo.equals(listas.getPapeisFromItem(p).get(i).codigoPapel)) {
					lista.startActivity(new Intent(lista, PaperDetail.class).putExtra("selectedIndex", i).putExtra("listPosition", p));
					return abreProxima(lista);
				}
		throw new AssertionError(codigo + " em nenhuma lista");
	}

	private static ListView lista(View v) {
		if (v instanceof ListView && v.isShown() && ((ListView) v).getCount() > 0)
			return (ListView) v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			ListView l = lista(((ViewGroup) v).getChildAt(i));
			if (l != null)
				return l;
		}
		return null;
	}

	/** Scrolls the detail to a box of it and saves a picture of the screen. */
	protected static void foto(PaperDetail d, View caixa, String nome) throws Exception {
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		d.findViewById(R.id.sView).scrollTo(0, caixa.getTop());
		foto(d, nome);
	}

	/** The header page of the paper in the detail's pager. */
	protected static DetalhePapelTop topo(PaperDetail d, String codigo) {
		ViewPager pager = d.findViewById(R.id.paperPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			DetalhePapelTop t = (DetalhePapelTop) pager.getChildAt(i);
			if (t.papel.codigoPapel.equals(codigo))
				return t;
		}
		return null;
	}

	/** The view of the class that the detail put in its scrolling column. */
	protected static <T extends View> T filho(PaperDetail d, Class<T> classe) {
		ViewGroup scroll = d.findViewById(R.id.linearScroll);
		for (int i = 0; i < scroll.getChildCount(); i++)
			if (classe.isInstance(scroll.getChildAt(i)))
				return classe.cast(scroll.getChildAt(i));
		return null;
	}
}
