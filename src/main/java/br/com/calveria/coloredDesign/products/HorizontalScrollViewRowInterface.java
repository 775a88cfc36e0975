/*
 * Callback for a row's new scroll offsets, used to mirror them elsewhere.
 */
package br.com.calveria.coloredDesign.products;

public interface HorizontalScrollViewRowInterface {

    public void hasScrolled(HorizontalScrollViewRow senderScrollViewRow, Class<?> classCell, int x, int y);
}
