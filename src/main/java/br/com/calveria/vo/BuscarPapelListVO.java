/*
 * Adapts a single searched paper to the BasicListVO interface. The constructor wraps
 * ValeMobiApplication.papelBuscado in one StockListItemVO named "Papel buscado", and every other
 * method forwards to the StockListItemVO at the given index. Because items has exactly one entry
 * after construction, 0 is the only index for which ArrayList.get does not throw
 * IndexOutOfBoundsException.
 */
package br.com.calveria.vo;

import android.content.Context;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.BasicListVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;

public class BuscarPapelListVO implements BasicListVO{
	
	public final ArrayList<StockListItemVO> items = new ArrayList<StockListItemVO>();
	
	/**
	 * The list holds papelBuscado as it is when this constructor runs; assigning papelBuscado
	 * afterwards does not change this list.
	 */
	public BuscarPapelListVO(Context context) {
		ArrayList<PapeisVO> listPapeis = new ArrayList<PapeisVO>();
		listPapeis.add(ValeMobiApplication.papelBuscado);
		StockListItemVO stockListItemVO = new StockListItemVO(0, "Papel buscado", listPapeis);
		items.add(stockListItemVO);
	}

	@Override
	public void reorderList(int listIndex, ArrayList<PapeisVO> papeis) {
		items.get(listIndex).reorderList(papeis);
	}

	@Override
	public String[] getListsNames() {
		String[] listNames = new String[items.size()];
		for(int i=0;i<listNames.length;i++){
			listNames[i] = items.get(i).listName;
		}
		return listNames;
	}

	@Override
	public String getTitle(int listPosition) {
		// Returns the name at listPosition, "Papel buscado" for position 0.
		return getListsNames()[listPosition];
	}

	@Override
	public int getItemsSize() {
		return items.size();
	}

	@Override
	public ArrayList<StockListItemVO> getItems() {
		return items;
	}

	@Override
	public String[] getBovespaItemsString(int listIndex) {
		// Starts empty so the caller gets a zero-length array, not null, when items is empty.
		String[] papeisKey = new String[]{};
		if(items.size()>0){
			papeisKey = items.get(listIndex).getCodigoPapelBovespaDDSArray();
		}
		return papeisKey;
	}

	@Override
	public String[] getBmfItemsString(int listIndex) {
		String[] papeisKey = new String[]{};
		if(items.size()>0){
			papeisKey = items.get(listIndex).getCodigoPapelBmfDDSArray();
		}
		return papeisKey;
	}

	@Override
	public String[] getDisplayItems(int listIndex) {
		return items.get(listIndex).getCodigoPapelArray();
	}
	
	@Override
	public ArrayList<PapeisVO> getPapeisFromItem(int listIndex) {
		return items.get(listIndex).getPapeis();
	}
	
	@Override
	public int getListaIdForItem(int listIndex) {
		return items.get(listIndex).idLista;
	}

	@Override
	public boolean getListInvisibility(int listIndex) {
		return items.get(listIndex).visible;
	}

	@Override
	public boolean removeItem(int listIndex, int itemIndex) {
		return items.get(listIndex).removeItem(itemIndex);
	}
	
	@Override
	public boolean removeItem(int listIndex, PapeisVO acaoVO) {
		return items.get(listIndex).removeItem(acaoVO);
	}
	
	@Override
	public String[] getstockIdForItem(int listIndex) {
		return items.get(listIndex).getPapeisIdArray();
	}

	@Override
	public String toString(int listIndex) {
		return listIndex + " - "+items.get(listIndex).toString();
	}

	@Override
	public void addItem(int idLista, PapeisVO acao) {
		// idLista is used as a position in items, not matched against an id; here position 0 is
		// the only list.
		items.get(idLista).addItem(acao);
	}

	/**
	 * Forwards each streamed update to every list item, here the single searched paper's item.
	 */
	public void updatePapeis(ItemUpdate newValues) {
		for (StockListItemVO listItem : items) {
			listItem.updatePapeis(newValues);
		}
	}
	
}
