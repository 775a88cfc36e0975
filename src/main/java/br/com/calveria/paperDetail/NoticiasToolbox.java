/*
 * Inflates a layout holding a DetalhesPapelNoticias panel and sets it up as a fixed news box for
 * one stock. The panel is initialised first, then its dynamic, radar and research flags are
 * cleared, its header is hidden and its box is shown.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import br.com.calveria.R;

/**
 * NoticiasToolbox - Gerencia a exibicao de uma caixa que mostra uma noticia sobre um papel especifico.
 *
 */
public class NoticiasToolbox extends RelativeLayout 
{
	public DetalhesPapelNoticias noticias;

	/**
	 * Construtor padrao
	 */
	public NoticiasToolbox(Context context) 
	{
		super(context);
		
		String infService = Context.LAYOUT_INFLATER_SERVICE;
		LayoutInflater inflater = (LayoutInflater)context.getSystemService(infService);
		inflater.inflate(R.layout.noticias_toolbox, this);
		
		// The cast assumes the layout's painelNoticias view is a DetalhesPapelNoticias.
		noticias = (DetalhesPapelNoticias)findViewById(R.id.painelNoticias);
		noticias.init();
		// The flags are set after init() returns, so init() runs with the values they held before.
		noticias.isDynamic = false;
		noticias.isRadar = false;
		noticias.isResearch = false;
		noticias.header.setVisibility(View.GONE);
		noticias.box.setVisibility(View.VISIBLE);
		
	}
}
