/*
 * Holds one OrdemVO and can be given a list of orders. It also takes Lightstreamer item updates
 * that are keyed by position and order id.
 */
package br.com.calveria.interfaces;

import br.com.calveria.vo.OrdemVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;

public interface OrdemDDS {
	public void setOrdem(OrdemVO ordem);
	public OrdemVO getOrdem();
	public void updateLightstreamerItem(int position, String orderId, ItemUpdate event);
	public void setOrdemList(ArrayList<OrdemVO> ordemList);
}
