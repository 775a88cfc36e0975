/*
 * Contract with a single no-argument click method.
 */
package br.com.calveria.interfaces;

public interface OnClickButtonVale {
	public void clicar();
}
