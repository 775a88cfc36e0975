/*
 * Contract for a receiver that is handed a Consensus object to display.
 */
package br.com.calveria.interfaces;

import br.com.calveria.reuters.vo.Consensus;

public interface ConsensusInterface {

	void showConsensus(Consensus consensus);

}
