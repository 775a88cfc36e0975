/*
 * Defines a callback that receives a chosen Conta and supplies the Context to work in.
 */
package br.com.calveria.util;

import android.content.Context;

public interface SelecionarContaInterface {
	public void selecionarConta(Conta conta);
	public Context getContext();
}
