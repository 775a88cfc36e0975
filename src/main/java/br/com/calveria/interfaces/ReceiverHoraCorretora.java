/*
 * Contract that receives a string parameter through updateHora.
 */
package br.com.calveria.interfaces;

public interface ReceiverHoraCorretora {
	public void updateHora(String params);
}
