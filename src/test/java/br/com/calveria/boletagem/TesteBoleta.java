package br.com.calveria.boletagem;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import br.com.calveria.R;
import br.com.calveria.TesteApp;
import br.com.calveria.coloredDesign.ColoredActionbar;
import br.com.calveria.ordens.Ordens;

/** Opening the order ticket and answering its dialogs, shared by the ticket tests. */
public abstract class TesteBoleta extends TesteApp {

	protected Boletagem boletagem;

	/** Opens the ticket from the "C" button of Ordens and returns its first tab, still without a paper. */
	protected Boleta abreBoleta(Activity home) {
		home.findViewById(R.id.btnOrdens).performClick();
		Ordens ordens = abreProxima(home);
		((ColoredActionbar) ordens.findViewById(R.id.guide_action_bar)).btnRightSecond.performClick();
		boletagem = abreProxima(ordens);
		return aba(boletagem, "Limitada");
	}

	/** Main tile "Ordens" of the classic dashboard, then the toolbar's buy (0) or sell (1) button. */
	protected Boleta abreBoletaClassica(int botao) {
		Activity main = entrar();
		main.findViewById(R.id.icon_ordens).performClick();
		Ordens ordens = abreProxima(main);
		((ViewGroup) Ordens.layoutMenu).getChildAt(botao).performClick();
		boletagem = abreProxima(ordens);
		return aba(boletagem, "Limitada");
	}

	/** Types the code in the search and picks the first suggestion; returns once the first quote filled the form. */
	protected Boleta escolhe(Boleta boleta, String codigo) {
		AutoCompleteTextView busca = boletagem.findViewById(R.id.autoComp);
		busca.setText(codigo.toLowerCase());
		espera(() -> busca.getAdapter().getCount() > 0);
		busca.getOnItemClickListener().onItemClick(null, null, 0, 0);
		espera(() -> ((TextView) boleta.findViewById(R.id.ultimo)).getText().toString().matches(".*[1-9].*"));
		return boleta;
	}

	/** Builds the tab's Boleta from the intent Boletagem gave the tab and makes it the current one, as the tab host does. */
	protected Boleta aba(Boletagem boletagem, String titulo) {
		TabHost abas = boletagem.findViewById(android.R.id.tabhost);
		Boleta boleta = constroi(Boleta.class, Shadows.shadowOf(Shadows.shadowOf(abas).getSpecByTag(titulo)).getContentAsIntent());
		Shadows.shadowOf(boletagem).setCurrentActivity(boleta);
		return boleta;
	}

	/** Picks the investor in the tab's spinner (0 is the prompt row). */
	static void investidor(Boleta boleta, int posicao) {
		Spinner s = boleta.findViewById(R.id.investidor);
		s.setSelection(posicao);
		ShadowLooper.idleMainLooper();
	}

	static String ultimoDialogo() {
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		return d == null || !d.isShowing() ? "" : String.valueOf(Shadows.shadowOf(d).getMessage());
	}

	/** Waits for a dialog whose message starts with the text. */
	static void esperaDialogo(String texto) {
		try {
			espera(() -> ultimoDialogo().startsWith(texto));
		} catch (AssertionError e) {
			throw new AssertionError("diálogo: " + ultimoDialogo() + " / aviso: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
		}
	}

	static void responde(int botao) {
		((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(botao).performClick();
		ShadowLooper.idleMainLooper();
	}
}
