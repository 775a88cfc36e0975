/*
 * Receives the risk panel's outcome: accepted, declined, or failed to load.
 */
package br.com.calveria.util;

public interface CienciaRiscoInterface {
    public void aceitarTermo();
    public void rejeitarTermo();
    public void erroTermo();
}
