/*
 * Holds every saved radar list, parsed at construction from the preference key resultRadar, and
 * implements BasicListVO by index into items. Each accessor takes a list position, looks up that
 * RadarListItemVO and delegates to it, so positions must lie within items. updatePapeis fans one
 * streaming update out to every list.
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

public class RadarListVO implements BasicListVO {

	private JSONArray jsonList;
	private JSONArray jsonItem;
	public final ArrayList<RadarListItemVO> items = new ArrayList<RadarListItemVO>();
	private SharedPreferences settings;

	public RadarListVO(Context ctx) {

		try {

			settings = new ObscuredSharedPreferences(ctx, PreferenceManager.getDefaultSharedPreferences(ctx));
			settings.edit();

			// If the stored value is absent or not a JSON array, a JSONException is thrown and
			// logged, and items stays empty; a failure on a later row keeps the lists parsed
			// before it.
			jsonList = new JSONArray(settings.getString("resultRadar", ""));

			for (int i = 0; i < jsonList.length(); i++) {
				jsonItem = jsonList.getJSONArray(i);
				items.add(new RadarListItemVO(jsonItem));
			}
		} catch (JSONException e) {
			ValeLog.e("RadarListVO", e.getMessage());
		}
	}

	@Override
	public void reorderList(int listID, ArrayList<PapeisVO> papers) {
		items.get(listID).reorderList(papers);
	}

	public String[] getListsNames() {

		// Names come out in the same order as items, so index i of the result matches list
		// position i.
		String names[] = new String[items.size()];

		for (int i = 0; i < items.size(); i++) {
			names[i] = items.get(i).listName;
		}

		return names;
	}

	/**
	 * @param i
	 *            : Position in the array
	 * @return the list name.
	 */
	public String getTitle(int i) {

		String name;

		// Any failure, such as an index outside the names array, is caught and yields an empty
		// title instead of an exception.
		try {
			name = getListsNames()[i];
		} catch (Exception e) {
			name = "";
		}

		return name;
	}

	public int getItemsSize() {
		return items.size();
	}

	public ArrayList<RadarListItemVO> getItems() {
		return items;
	}

	public String[] getBovespaItemsString(int position) {

		String result[] = new String[0];

		// The size check only guards an empty items list; with a non-empty list, an out-of-range
		// position still throws IndexOutOfBoundsException.
		if (items.size() > 0) {
			return items.get(position).getCodigoPapelBovespaDDSArray();
		} else
			return result;

	}

	public String[] getBmfItemsString(int position) {

		String result[] = new String[0];

		if (items.size() > 0) {
			return items.get(position).getCodigoPapelBmfDDSArray();
		} else
			return result;

	}

	/**
	 * Returns the names without codes (BMF. prefix)
	 */
	public String[] getDisplayItems(int position) {

		return items.get(position).getCodigoPapelArray();

	}

	public ArrayList<PapeisVO> getPapeisFromItem(int itemPosition) {

		return items.get(itemPosition).getPapeis();
	}

	public int getListaIdForItem(int itemPosition) {

		return items.get(itemPosition).idLista;
	}

	public boolean getListInvisibility(int itemPosition) {

		return items.get(itemPosition).visible;
	}

	public boolean removeItem(int listPosition, int idPosition) {

		return items.get(listPosition).removeItem(idPosition);
	}

	@Override
	public boolean removeItem(int listPosition, PapeisVO pvo) {

		return items.get(listPosition).removeItem(pvo);
	}

	public String[] getstockIdForItem(int itemPosition) {
		return items.get(itemPosition).getPapeisIdArray();
	}

	public String toString(int position) {
		return position + " - " + items.get(position).toString();
	}

	@Override
	public void addItem(int listPosition, PapeisVO pvo) {

		items.get(listPosition).addItem(pvo);

	}

	/**
	 * Every list receives the same update, in the order of items.
	 */
	public void updatePapeis(ItemUpdate update) {
		for (RadarListItemVO l : items) {
			l.updatePapeis(update);
		}
	}
}
