/*
 * Holds one PapeisVO and reports its subscribed item codes and a name. It takes Lightstreamer
 * updates keyed by position and subscribed code, and it is told when the connection closes because
 * of a logout.
 */
package br.com.calveria.interfaces;

import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

public interface PapelDDS {
	
	public String[] getSubscribedItems();
	public PapeisVO getPapel();
	public void setPapel(PapeisVO papel);
	public void updateLightstreamerItem(int position, String subscribedCode, ItemUpdate event);
	public String getName();
	public void connectionClosedDueLogout();
}
