package br.com.calveria.lists;

import android.app.Activity;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.activities.smartphone.StockList;
import br.com.calveria.stubserver.Estado;
import br.com.calveria.util.ValemobiList;

/** Base of the list tests: each test starts from the seeded stock and radar lists, and the server's lists are put back after it. */
public abstract class TesteListas extends TesteApp {

	/** The editable radar list of listas.json. */
	private static class Semente {
		List<Estado.Lista> radar;
	}

	private List<Estado.Lista> listas, radar;

	@Before
	public void guardaListas() throws Exception {
		listas = new ArrayList<>(servidor.estado.dados.listas);
		radar = new ArrayList<>(servidor.estado.dados.radar);
		Estado.Dados semente = new Estado().dados;
		try (Reader r = new InputStreamReader(TesteListas.class.getResourceAsStream("/listas.json"), StandardCharsets.UTF_8)) {
			semente.radar.addAll(new Gson().fromJson(r, Semente.class).radar);
		}
		repoe(semente.listas, semente.radar);
		ValemobiList.currentPosition = 0;
	}

	@After
	public void restauraListas() {
		repoe(listas, radar);
	}

	private static void repoe(List<Estado.Lista> listas, List<Estado.Lista> radar) {
		synchronized (servidor.estado.dados) {
			servidor.estado.dados.listas.clear();
			servidor.estado.dados.listas.addAll(listas);
			servidor.estado.dados.radar.clear();
			servidor.estado.dados.radar.addAll(radar);
		}
	}

	/** Logs in and taps the Listas tile of the classic home screen. */
	protected StockList abreListas() {
		Activity home = entrar();
		home.findViewById(R.id.listas).performClick();
		return abreProxima(home);
	}

	/** The stock or radar list the server holds under this id. */
	protected static Estado.Lista lista(int id) {
		List<Estado.Lista> todas = new ArrayList<>(servidor.estado.dados.listas);
		todas.addAll(servidor.estado.dados.radar);
		return todas.stream().filter(l -> l.id == id).findFirst().orElse(null);
	}

	/** Codes on the rows of the pager's page; "?" follows a code whose price has not arrived. */
	protected static List<String> linhas(int pagina) {
		List<String> r = new ArrayList<>();
		ListView lista = ValemobiList.adapter.itemMap.get(pagina).list.getListView();
		for (int i = 0; i < lista.getChildCount(); i++) {
			View linha = lista.getChildAt(i);
			String preco = ((TextView) linha.findViewById(R.id.paperPreco)).getText().toString();
			r.add(((TextView) linha.findViewById(R.id.paperId)).getText() + (preco.matches(".*[1-9].*") ? "" : "?"));
		}
		return r;
	}

	/** True once the page shows these codes (the first rows, as many as fit), each with its price. */
	protected static boolean mostra(int pagina, List<String> codigos) {
		ShadowLooper.idleMainLooper();
		if (ValemobiList.adapter == null || ValemobiList.adapter.itemMap.get(pagina) == null
				|| ValemobiList.adapter.itemMap.get(pagina).list.getView() == null)
			return false;
		List<String> vistas = linhas(pagina);
		return !vistas.isEmpty() && vistas.equals(codigos.subList(0, Math.min(codigos.size(), vistas.size())));
	}

	/** Touches the view id of a row of a list that reads the touches itself, and lifts the finger over row ate. */
	protected static void arrasta(ListView lista, int linha, int id, int ate) {
		View alvo = lista.getChildAt(linha).findViewById(id);
		Rect r = new Rect();
		alvo.getDrawingRect(r);
		lista.offsetDescendantRectToMyCoords(alvo, r);
		int y = ate == linha ? r.centerY() : lista.getChildAt(ate).getTop() + 1;
		long t = SystemClock.uptimeMillis();
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, r.centerX(), r.centerY(), 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, r.centerX(), y, 0));
		lista.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, r.centerX(), y, 0));
		ShadowLooper.idleMainLooper();
	}
}
