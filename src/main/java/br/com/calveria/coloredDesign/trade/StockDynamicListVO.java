/*
 * Presents the stock lists followed by the dynamic lists as one indexed collection of
 * BasicListItemVO, so a caller can reach either kind by a single listIndex. Every method rebuilds
 * that combined list through getItems and then reads or changes the item at the given index. The
 * new ArrayList holds the same item objects, so edits made through removeItem, addItem or
 * reorderList reach the items held by the application-wide lists.
 */
package br.com.calveria.coloredDesign.trade;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.vo.BasicListItemVO;
import br.com.calveria.vo.DynamicListItemVO;
import br.com.calveria.vo.PapeisVO;
import br.com.calveria.vo.StockListItemVO;

import java.util.ArrayList;

public class StockDynamicListVO implements BasicListVO {

	@Override
	public ArrayList<BasicListItemVO> getItems() {		
		// A fresh list is built on each call. Stock lists take the first indexes and dynamic lists
		// follow, so with 2 stock lists and 3 dynamic ones, index 2 is the first dynamic list.
		ArrayList<BasicListItemVO> lists = new ArrayList<BasicListItemVO>();
		// Any exception is swallowed. A failure in the first call yields an empty list, and a
		// failure in the second yields only the stock lists.
		try{
			lists.addAll(ValeMobiApplication.getStockList().items);
			lists.addAll(ValeMobiApplication.getDynamicList().items);
		}catch(Exception e){  }
		
		return lists;
	}

	@Override
	public String[] getListsNames() {
		// getItems runs again on every loop test and every element read, rebuilding the combined
		// list each time.
		String[] names = new String[getItems().size()];		
		for(int i = 0 ; i < getItems().size() ; i++) names[i] = getItems().get(i).listName;	
		return names;
	}

	@Override
	public String getTitle(int i) {
		return getListsNames()[i];		
	}

	@Override
	public int getItemsSize() {
		return getItems().size();
	}

	@Override
	public ArrayList<PapeisVO> getPapeisFromItem(int i) {
		return getItems().get(i).getPapeis();
	}

	@Override
	public String[] getBmfItemsString(int listIndex) {
		String[] array = new String[0];
		// The guard covers only an empty combined list; a listIndex past the end still throws
		// IndexOutOfBoundsException.
		return (getItems().size() > 0)?getItems().get(listIndex).getCodigoPapelBmfDDSArray(): array;
	}

	@Override
	public String[] getBovespaItemsString(int listIndex) {
		String[] array = new String[0];
		return (getItems().size() > 0)?getItems().get(listIndex).getCodigoPapelBovespaDDSArray(): array;
	}

	@Override
	public String[] getDisplayItems(int listIndex) {
		return getItems().get(listIndex).getCodigoPapelArray();
	}

	@Override
	public boolean getListInvisibility(int listIndex) {
		// Returns the item's visible flag unchanged.
		return getItems().get(listIndex).visible;
	}

	@Override
	public boolean removeItem(int listIndex, int item) {
		BasicListItemVO list = getItems().get(listIndex);
		// Dispatch checks the exact runtime class, not instanceof, and every other item is cast to
		// DynamicListItemVO.
		if(list.getClass().equals(StockListItemVO.class))
			return ((StockListItemVO)list).removeItem(item);
		else return ((DynamicListItemVO)list).removeItem(item);
	}

	@Override
	public boolean removeItem(int listIndex, PapeisVO value) {
		BasicListItemVO list = getItems().get(listIndex);
		if(list.getClass().equals(StockListItemVO.class))
			return ((StockListItemVO)list).removeItem(value);
		else return ((DynamicListItemVO)list).removeItem(value);
	}

	@Override
	public void addItem(int listIndex, PapeisVO value) {
		BasicListItemVO list = getItems().get(listIndex);
		// Only items whose exact class is StockListItemVO accept additions; for any other item the
		// call does nothing.
		if(list.getClass().equals(StockListItemVO.class))
			((StockListItemVO)list).addItem(value);
	}

	@Override
	public int getListaIdForItem(int listIndex) {
		return getItems().get(listIndex).idLista;
	}

	@Override
	public String[] getstockIdForItem(int listIndex) {
		return getItems().get(listIndex).getPapeisIdArray();
	}

	@Override
	public String toString(int listIndex) {
		// Prefixes the index, giving for example "3 - " followed by the item's own toString.
		return listIndex + " - " + getItems().get(listIndex).toString();
	}

	@Override
	public void reorderList(int listIndex, ArrayList<PapeisVO> papeis) {
		getItems().get(listIndex).reorderList(papeis);		
	}

}
