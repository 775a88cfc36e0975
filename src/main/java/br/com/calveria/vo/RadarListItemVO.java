/*
 * Builds an editable watch list from the same positional JSON layout and fills the paper list held
 * by BasicListItemVO. Its add, remove and reorder operations act directly on that inherited list.
 */
package br.com.calveria.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class RadarListItemVO extends BasicListItemVO {

	/** JSON Structure */
	/*
	 * {"im":[0,"y" ,"Dolar Viv",35543912,false,true,"Dolar Viv",[[9999,"M"
	 * ,"DOLV15" ,43225998,"Dolar Viv","",346343780]]],
	 */

	private static final int ININDEX_POSITION = 4;
	private static final int IDMARKETSECTOR_POSITION = 0;
	private static final int VISIBLE_POSITION = 5;
	private static final int IDLISTA_POSITION = 3;
	private static final int LISTNAME_POSITION = 6;
	private static final int PAPEIS_POSITION = 7;

	public RadarListItemVO(JSONArray json) {

		super();

		idLista = json.optInt(IDLISTA_POSITION);
		listName = json.optString(LISTNAME_POSITION);
		visible = json.optBoolean(VISIBLE_POSITION);
		final int marketSector = json.optInt(IDMARKETSECTOR_POSITION);
		final boolean isIn = json.optBoolean(ININDEX_POSITION);

		// A list with a positive slot 0 or a true slot 4 is marked not editable; otherwise
		// isEditable keeps whatever value the superclass set.
		if (marketSector > 0 || isIn) {
			isEditable = false;
		}

		JSONArray paperList;

		paperList = json.optJSONArray(PAPEIS_POSITION);

		if (paperList != null) {

			JSONArray pos;
			for (int i = 0; i < paperList.length(); i++) {
				pos = null;
				try {
					// getJSONArray throws for a row that is not an array; the trace is printed and
					// the row is skipped, so one bad row does not drop the rest.
					pos = paperList.getJSONArray(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (pos != null) {

					final PapeisVO tmp = new PapeisVO();

					tmp.statusPapel = pos.optString(1);
					tmp.segmentoPapel = pos.optInt(0);
					tmp.codigoPapel = pos.optString(2);
					tmp.codigoPapelServidor = pos.optString(6);
					tmp.expand = pos.optBoolean(12, false);
					

					getPapeis().add(tmp);
				}

			}
		}

	}

	@Override
	public void reorderList(ArrayList<PapeisVO> papers) {
		super.setPapeis(papers);
	}

	public boolean removeItem(PapeisVO pvo) {
		return super.getPapeis().remove(pvo);
	}

	public void addItem(PapeisVO pvo) {
		super.getPapeis().add(pvo);
	}

	/**
	 * An invalid index makes remove throw; the exception is swallowed and false is returned, while
	 * true means one element was removed and the later ones shifted down.
	 */
	public boolean removeItem(int idPosition) {
		try {
			super.getPapeis().remove(idPosition);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

}
