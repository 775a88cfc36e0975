/*
 * Callbacks a transfer view uses to report a cancelled or completed transfer.
 */
package br.com.calveria.coloredDesign.transferencia;

public interface SolicitarTransferenciaInterface {
	public void cancelarTransferencia();
	public void finalizarTransferencia();
}
