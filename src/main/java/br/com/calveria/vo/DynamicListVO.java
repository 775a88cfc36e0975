/*
 * Loads every dynamic list from the "resultReport" preference, a JSON array of arrays read through
 * ObscuredSharedPreferences, and turns each inner array into a DynamicListItemVO. Most list
 * methods take a group position and forward to the item at that index, so positions follow the
 * stored order. Streamed updates are passed to every list, and each list applies them to its own
 * papers.
 */
package br.com.calveria.vo;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.util.ObscuredSharedPreferences;
import br.com.calveria.util.ValeLog;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class DynamicListVO implements BasicListVO {

    private SharedPreferences settings;
    private JSONArray jsonList;
    /**
     * Holds only the inner array most recently parsed in the constructor loop.
     */
    private JSONArray jsonItem;

    public final ArrayList<DynamicListItemVO> items = new ArrayList<DynamicListItemVO>();
	
	public DynamicListVO(Context context){
		super();

		try{
		    settings = new ObscuredSharedPreferences(context, PreferenceManager.getDefaultSharedPreferences(context));
            settings.edit();

            // An absent key yields "", which the JSONArray constructor rejects with a
            // JSONException; the exception is logged and the object keeps no items.
            jsonList = new JSONArray(settings.getString("resultReport", ""));

            // A malformed inner entry throws JSONException, which ends the loop; lists added
            // before it are kept.
            for(int index = 0; index < jsonList.length(); index++) {
                jsonItem = jsonList.getJSONArray(index);
                DynamicListItemVO item = new DynamicListItemVO(jsonItem);
                items.add(item);
            }
        }catch(JSONException e){
            ValeLog.e("DynamicListVO", e.getMessage());
        }

	}
	
	@Override
	public String[] getListsNames() {
        String[] result = new String[items.size()];
        for(int i = 0 ; i< items.size() ; ++i){
            result[i] = items.get(i).listName;
        }
        return result;
    }

    @Override
    public String getTitle(int position) {
        // Rebuilds the full names array on each call, then indexes it; a position out of range
        // throws.
        return getListsNames()[position];
    }

    @Override
    public int getItemsSize() {
        return items.size();
    }

    @Override
    public ArrayList<DynamicListItemVO> getItems() {
        return items;
    }

    @Override
    public String[] getBovespaItemsString(int position){
        // With no lists loaded this returns an empty array without indexing; once lists exist,
        // position must be in range.
        String[] bovespaItems = {};
        if(items.size()>0){
            DynamicListItemVO listItem = items.get(position);
            bovespaItems = listItem.getCodigoPapelBovespaDDSArray();
        }

        return bovespaItems;
    }

    @Override
    public String[] getBmfItemsString(int position){
        // Uses the same empty-list guard as getBovespaItemsString.
        String[] bovespaItems = {};
        if(items.size()>0){
            DynamicListItemVO listItem = items.get(position);
            bovespaItems = listItem.getCodigoPapelBmfDDSArray();
        }

        return bovespaItems;
    }

    @Override
    public String[] getDisplayItems(int groupPosition) {
        return items.get(groupPosition).getCodigoPapelArray();
    }

    @Override
    public ArrayList<PapeisVO> getPapeisFromItem(int groupPosition) {
        return items.get(groupPosition).getPapeis();
    }

    @Override
    public int getListaIdForItem(int groupPosition) {
        return items.get(groupPosition).idLista;
    }

    @Override
    public boolean getListInvisibility(int groupPosition) {
        // Returns the item's visible field unchanged.
        return items.get(groupPosition).visible;
    }

    @Override
    public boolean removeItem(int groupPosition, int position) {
        return items.get(groupPosition).removeItem(position);
    }
    @Override
    public boolean removeItem(int groupPosition, PapeisVO papel) {
        return items.get(groupPosition).removeItem(papel);
    }

    @Override
    public void addItem(int groupPosition, PapeisVO papel) {
    }

    @Override
    public String[] getstockIdForItem(int groupPosition) {
        return items.get(groupPosition).getPapeisIdArray();
    }

    @Override
    public String toString(int groupPosition) {
        // Position 2 holding codes A and B gives "2 - A,B".
        return groupPosition + " - " + items.get(groupPosition).toString();
    }

    public void updatePapeis(ItemUpdate updateInfo) {
        // Every list receives the update, so a code held in several lists is updated in each one.
        for (DynamicListItemVO item : items) {
            item.updatePapeis(updateInfo);
        }
    }

    @Override
    public void reorderList(int groupPosition, ArrayList<PapeisVO> orderedPapeis){
        items.get(groupPosition).reorderList(orderedPapeis);
    }
}
