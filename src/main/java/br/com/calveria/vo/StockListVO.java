/*
 * Holds the user's stock lists as StockListItemVO objects, built either from a JSON array of list
 * arrays or from a Gson copy kept in obscured preferences, and serves them by list index for the
 * BasicListVO interface. Most accessors look a list up by position in items and delegate to it, so
 * callers must pass an index in range. updatePapeis hands each streaming update to every list.
 */
package br.com.calveria.vo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.util.ObscuredSharedPreferences;
import br.com.calveria.util.ValeLog;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lightstreamer.client.ItemUpdate;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class StockListVO implements BasicListVO {

	/**
	 * Final, and returned directly by getItems, so callers share and can change this same list.
	 */
	public final ArrayList<StockListItemVO> items = new ArrayList<StockListItemVO>();

	public StockListVO(String JSONBodyString) {

		try {
			JSONArray lists = new JSONArray(JSONBodyString);
			

			for (int i = 0; i < lists.length(); i++) {

				// Each element must itself be an array; a JSONException at element i stops parsing
				// but keeps the i lists already added, and a body that is not an array leaves
				// items empty.
				JSONArray jsonArrItem = lists.getJSONArray(i);

				items.add(new StockListItemVO(jsonArrItem));
			}

		} catch (JSONException e) {
			ValeLog.e("StockListVO", e.getMessage());
			e.printStackTrace();
		}

	}
	
	/**
	 * Rebuilds the lists from the Gson JSON stored under "resultStockList" in the obscured default
	 * preferences. When no list is stored, no lists are loaded.
	 */
	public StockListVO(Context pContext) {
		
		final SharedPreferences prefs = new ObscuredSharedPreferences(
                pContext, PreferenceManager.getDefaultSharedPreferences(pContext));
		prefs.edit();
		
		// The anonymous TypeToken subclass keeps the generic element type, so Gson builds
		// StockListItemVO objects instead of generic maps.
		Type type = new TypeToken<ArrayList<StockListItemVO>>() {
        }.getType();

        Gson gson = new Gson();

        ArrayList<StockListItemVO> resultStockListVO = gson
                .fromJson(prefs.getString("resultStockList",
                        ""), type);
		
		if (resultStockListVO != null) {
			for(int i = 0; i < resultStockListVO.size(); i++){
				items.add(resultStockListVO.get(i));
			}
		}
			
	}
		
	public void addListItemVO(StockListItemVO pStockListItemVO) {
		items.add(pStockListItemVO);
	}
	
	@Override
	public void reorderList(int listToReorder,
			ArrayList<PapeisVO> papelParaOrdenar) {

		items.get(listToReorder).reorderList(papelParaOrdenar);
	}

	@Override
	public String[] getListsNames() {

		String[] listNames = new String[items.size()];

		for (int i = 0; i < items.size(); i++) {
			listNames[i] = items.get(i).listName;
		}

		return listNames;
	}

	@Override
	public String getTitle(int posicao) {

		// Builds the whole names array on every call and then picks one entry.
		return this.getListsNames()[posicao];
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
	public String[] getBovespaItemsString(int pPosicao) {
		String[] str=new String[0];
		// With no lists an empty array comes back for any position; with at least one list the
		// position must be in range.
		if(items.size()>0){
			str = this.items.get(pPosicao).getCodigoPapelBovespaDDSArray();
		}
		return str;
	}


	@Override
	public String[] getBmfItemsString(int pPosicao) {
		String[] str = new String[0];
		if(items.size()>0){
			str = this.items.get(pPosicao).getCodigoPapelBmfDDSArray();
		}
		return str;
	}

	@Override
	public String[] getDisplayItems(int pPosicao) {
		return this.items.get(pPosicao).getCodigoPapelArray();
	}

	@Override
	public ArrayList<PapeisVO> getPapeisFromItem(int pPosicao) {
		return this.items.get(pPosicao).getPapeis();
	}

	@Override
	public int getListaIdForItem(int pPosicao) {
		return this.items.get(pPosicao).idLista;
	}

	@Override
	public boolean getListInvisibility(int pPosicao) {

		return this.items.get(pPosicao).visible;
	}

	@Override
	public boolean removeItem(int pListIndex, int pPapelIndex) {
		return this.items.get(pListIndex).removeItem(pPapelIndex);
	}
	
	@Override
	public boolean removeItem(int pListIndex, PapeisVO pPapel){
		return this.items.get(pListIndex).removeItem(pPapel);
	}

	@Override
	public String[] getstockIdForItem(int pPosicao) {

		return this.items.get(pPosicao).getPapeisIdArray();

	}

	@Override
	public String toString(int pIndice) {
		// For index 2 this gives "2 - " followed by that list's own toString.
		return pIndice + " - " + this.items.get(pIndice).toString();
	}

	@Override
	public void addItem(int pIndice, PapeisVO pPapel) {
		this.items.get(pIndice).addItem(pPapel);
	}


	public void updatePapeis(ItemUpdate updateInfo) {
		// Every list receives the same update object, in list order.
		for (StockListItemVO vo :items){
			vo.updatePapeis( updateInfo);
		}
		
	}

}
