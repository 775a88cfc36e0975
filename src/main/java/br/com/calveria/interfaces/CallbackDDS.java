/*
 * Contract with a single no-argument callback method.
 */
package br.com.calveria.interfaces;

public interface CallbackDDS {
	public void callback();
}
