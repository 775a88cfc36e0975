package br.com.calveria.vo;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * One stock list read from a positional JSON array: [id, visible flag, name, array of papel
 * arrays].
 */
public class StockListItemVO extends BasicListItemVO {

	// O terceiro item é o nome da lista
	private static final int LISTNAME_POSITION = 2;

	// O quarto item é a sub-lista de atributos dos papéis
	private static final int PAPEIS_POSITION = 3;

	// O primeiro item é o id da lista
	private static final int IDLISTA_POSITION = 0;

	private final static int VISIBLE_POSITION = 1;

	public StockListItemVO(int pListId, String pListName, ArrayList<PapeisVO> pPapeis) {

		idLista = pListId;
		listName = pListName;
		papeis = pPapeis;
		visible = true;
		isEditable = isDinamic = false;
	}

	public StockListItemVO(JSONArray jsonArrItem) {

		idLista = jsonArrItem.optInt(IDLISTA_POSITION);
		listName = jsonArrItem.optString(LISTNAME_POSITION);
		// The list is visible only when the flag is exactly 1. A missing or non-numeric entry
		// gives 0, so the list is hidden.
		visible = jsonArrItem.optInt(VISIBLE_POSITION) == 1;
		PapeisVO papVO = null;
		JSONArray item = jsonArrItem.optJSONArray(PAPEIS_POSITION);

		if (item != null) {

			for (int k = 0; k < item.length(); k++) {
				JSONArray jsonArrPapeis = null;
				try {
					// If an entry is not an array, its stack trace is printed and the entry is
					// skipped. The remaining papeis are still read.
					jsonArrPapeis = item.getJSONArray(k);
				} catch (JSONException e) {
					e.printStackTrace();
				}

				if (jsonArrPapeis != null) {
					papVO = new PapeisVO();
					// Status do papel
					papVO.statusPapel = jsonArrPapeis.optString(1);
					// Segmento do papel
					papVO.segmentoPapel = jsonArrPapeis.optInt(0);
					// Código do papel
					papVO.codigoPapel = jsonArrPapeis.optString(2);
					// Código do papel no servidor
					papVO.codigoPapelServidor = jsonArrPapeis.optString(6);
					// Index 12 is optional and defaults to collapsed.
					papVO.expand = jsonArrPapeis.optBoolean(12, false);
					getPapeis().add(papVO);
				}
			}
		}
	}

	@Override
	public void reorderList(ArrayList<PapeisVO> pPapeis) {

		getPapeis().clear();
		setPapeis(pPapeis);
	}

	public boolean removeItem(PapeisVO pPapel) {
		return getPapeis().remove(pPapel);
	}
	
	public void addItem(PapeisVO pPapel) {
		getPapeis().add(pPapel);
	}
	
	/**
	 * An out-of-range index returns false instead of throwing.
	 */
	public boolean removeItem (int pIndice) {
		boolean removed = false;
		try{
			getPapeis().remove(pIndice);
			removed = true;
		}catch(Exception e){
			removed = false;
		}
		return removed;
		
	}

}
