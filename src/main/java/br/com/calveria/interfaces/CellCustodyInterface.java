/*
 * Contract for a row cell that is refreshed from an arbitrary object, exposes its title view and
 * horizontal scroll row, can hide parts of itself and takes a horizontal position.
 */
package br.com.calveria.interfaces;

import android.widget.TextView;

import br.com.calveria.coloredDesign.products.HorizontalScrollViewRow;

public interface CellCustodyInterface {

	void atualizarCelula(Object object);

	TextView getTitle();

	void hideBackground();

	void hideTitle();

	void setPosX(int positionX);

	HorizontalScrollViewRow getHorizontalScrollView();

}
