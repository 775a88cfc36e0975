/*
 * Contract with a single start method.
 */
package br.com.calveria.interfaces;

public interface StocksInterface {

	void start();

}
