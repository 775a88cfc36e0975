/*
 * Configures a WebView that, on creation, clears its cache and history and enables JavaScript,
 * then loads whatever URL was stored through setUrlDestino when carregarConteudo is called.
 */
package br.com.calveria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class PainelPaginaExterna extends WebView {

	private String urlDestino;

	public PainelPaginaExterna(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		ajustes();
	}

	public PainelPaginaExterna(Context context, AttributeSet attrs) {
		super(context, attrs);
		ajustes();
	}

	public PainelPaginaExterna(Context context) {
		super(context);
		ajustes();
	}

	/**
	 * Runs from every constructor; clearCache(true) removes disk files as well as memory.
	 */
	public void ajustes() {
		clearCache(true);
		clearHistory();
		WebSettings webSettings = this.getSettings();
		webSettings.setJavaScriptEnabled(true);
	}

	public String getUrlDestino() {
		return urlDestino;
	}

	public void setUrlDestino(String urlDestino) {
		this.urlDestino = urlDestino;
	}

	/**
	 * setUrlDestino must be called first; any exception from loadUrl is caught, leaving the view
	 * as it was.
	 */
	public void carregarConteudo() {
		try {
			loadUrl(urlDestino);
		} catch (Exception erro) {
			// FALHA CCHAMAR O URL de destino
		}
	}

}
