/*
 * Parses one saved watch list, given as a positional JSON array, into its id, name, visibility, a
 * dynamic flag and a list of PapeisVO. It then turns those papers into code arrays for display or
 * for subscription. The constructor does all the parsing once, and the two array methods only read
 * its result.
 */
package br.com.calveria.vo;

import java.util.ArrayList;

import org.json.JSONArray;

public class RadarItemVO {

	/** JSON Structure */
	/*
	 * {"im":[0,"y" ,"Dolar Viv",35543912,false,true,"Dolar Viv",[[9999,"M" ,"DOLV15"
	 * ,43225998,"Dolar Viv","",346343780]]],
	 */

	private static final int ININDEX_POSITION = 4;
	/**
	 * These are positions in the outer list array; each paper row inside PAPEIS_POSITION uses its
	 * own fixed indexes 0, 1, 2 and 6.
	 */
	private static final int IDMARKETSECTOR_POSITION = 0;
	private static final int VISIBLE_POSITION = 5;
	private static final int IDLISTA_POSITION = 3;
	private static final int LISTNAME_POSITION = 6;
	private static final int PAPEIS_POSITION = 7;

	ArrayList<PapeisVO> papeis = new ArrayList<PapeisVO>();
	int idLista;
	String listName;
	Boolean visible;
	Boolean isDinamic = false;

	public RadarItemVO(JSONArray json) {
		//Create Lista data
		
		idLista = json.optInt(IDLISTA_POSITION);
		listName = json.optString(LISTNAME_POSITION);
		visible = json.optBoolean(VISIBLE_POSITION);
		// The opt readers do not throw: a missing or mistyped slot gives 0, false or an empty
		// string, so a short array still builds an object.
		Boolean isIn = json.optBoolean(ININDEX_POSITION);
		int marketSector = json.optInt(IDMARKETSECTOR_POSITION);
		
		// A list counts as dynamic when slot 0 is positive or slot 4 is true; for example, slot 0
		// = 0 with slot 4 = false keeps isDinamic false.
		if(marketSector > 0 || isIn){
			isDinamic = true;
		}
		
		JSONArray paperList;

		paperList = json.optJSONArray(PAPEIS_POSITION);
		JSONArray pos;
		for (int i = 0; paperList != null && i < paperList.length(); i++) {

			pos = paperList.optJSONArray(i);
			// A paper row that is not itself an array is skipped, so the index in papeis can
			// differ from the row index in the JSON.
			if (pos == null) {
				continue;
			}

			PapeisVO tmp = new PapeisVO();
			tmp.statusPapel = pos.optString(1);
			tmp.segmentoPapel = pos.optInt(0);
			tmp.codigoPapel = pos.optString(2);
			tmp.codigoPapelServidor = pos.optString(6);

			papeis.add(tmp);
		}
	}

	/**
	 * Returns the stock codes, with the prefix BMF. added to the codes of the
	 * BMF segment (9999).
	 * 
	 * @return Array with the stock names.
	 */
	public String[] getCodigoPapelDDSArray() {
		String[] itens = new String[papeis.size()];
		for (int i = 0; i < papeis.size(); i++) {
			if (papeis.get(i).segmentoPapel == 9999) {
				itens[i] = "BMF." + papeis.get(i).codigoPapel;
			} else {
				itens[i] = papeis.get(i).codigoPapel;
			}
		}
		return itens;
	}
	
	/**
	 * Return the array of codigoPapeis
	 */
	public String[] getCodigoPapelArray(){
		String[] itens = new String[papeis.size()];
		for (int i = 0; i < papeis.size(); i++) {
				itens[i] = papeis.get(i).codigoPapel;
		}
		return itens;
	}


}
