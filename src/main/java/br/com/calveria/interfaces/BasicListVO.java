/*
 * Contract for a collection of lists of PapeisVO, each list addressed by its position. Callers
 * read a list's title, id, visibility flag and item codes, add, remove or reorder its papers, and
 * get all items or all names. AddPapel uses it through either the radar list or the stock list.
 */
package br.com.calveria.interfaces;

import br.com.calveria.vo.PapeisVO;

import java.util.ArrayList;

public interface BasicListVO {
	public int getItemsSize();
	public boolean getListInvisibility(int position);
	public String getTitle(int position);
	public int getListaIdForItem(int position);
	public void reorderList(int positionOfList, ArrayList<PapeisVO> papelArray);
	public void addItem(int positionOfList, PapeisVO papel);
	public String toString(int positionOfList);
	public String[] getstockIdForItem(int position);
	public String[] getDisplayItems(int position);
	public String[] getBmfItemsString(int positionInTheList);
	public String[] getBovespaItemsString(int i);
	public boolean removeItem(int positionOfList, int positionOfPapelOnTheList);
	public boolean removeItem(int positionOfList, PapeisVO papel);
	public ArrayList<PapeisVO> getPapeisFromItem(int positionOfList);
	public ArrayList<?> getItems();
	public String[] getListsNames();
}
