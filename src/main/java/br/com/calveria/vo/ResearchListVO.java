/*
 * Adapts a list of Researches into a BasicListVO that has exactly one list, backed by a single
 * ResearchVO. The constructor turns each research into a PapeisVO, hands the collected papers to
 * researchVO and calls subscribe on it. disconnect passes a connector and listener through to that
 * same ResearchVO. Position arguments are ignored, and every add, remove and reorder call leaves
 * the papers unchanged.
 */
package br.com.calveria.vo;

import android.content.Context;

import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.research.vo.Researches;

import java.util.ArrayList;
import java.util.List;

public class ResearchListVO implements BasicListVO {

	private ResearchVO researchVO = new ResearchVO();
	public final ArrayList<String> items = new ArrayList<String>();
	private ArrayList<String> roItem = new ArrayList<String>();

	ArrayList<PapeisVO> vos = new ArrayList<PapeisVO>();

	public ResearchListVO(Context ctx, List<Researches> list) {

		for (int i = 0; i < list.size(); i++) {
			Researches research = list.get(i);
			PapeisVO tmp = new PapeisVO();
			// The numeric stock id is stored as text in codigoPapelServidor, for example id 1234
			// gives "1234", while the stock code becomes the display code.
			tmp.codigoPapelServidor = String.valueOf(research.getIDStock());
			tmp.codigoPapel = research.getCdStock();
			tmp.segmentoPapel = 1;
			vos.add(tmp);
			roItem.add(String.valueOf(research.getCdStock()));
		}
		researchVO.setPapeis(vos);
		
		// subscribe runs only after setPapeis, so it receives the complete paper list.
		researchVO.subscribe();
	}

	public void disconnect(DDSConnector dds, StockTableListener ddsListener) {
		researchVO.disconnect(dds, ddsListener);
	}

	@Override
	public void reorderList(int listID, ArrayList<PapeisVO> papers) {
	}

	@Override
	public ArrayList<ResearchVO> getItems() {
		// A new list is built on each call, but it always wraps the same researchVO.
		ArrayList<ResearchVO> rvo = new ArrayList<ResearchVO>();
		rvo.add(researchVO);
		return rvo;
	}

	@Override
	public boolean removeItem(int itemPosition, PapeisVO pvo) {
		return false;
	}

	@Override
	public void addItem(int itemPosition, PapeisVO pvo) {
	}

	@Override
	public ArrayList<PapeisVO> getPapeisFromItem(int itemPosition) {
		return researchVO.getPapeis();
	}

	@Override
	public String[] getBovespaItemsString(int position) {
		return researchVO.getCodigoPapelBovespaDDSArray();
	}

	@Override
	public String[] getBmfItemsString(int position) {
		return researchVO.getCodigoPapelBmfDDSArray();
	}

	@Override
	public String[] getDisplayItems(int position) {
		return researchVO.getCodigoPapelArray();
	}

	@Override
	public String[] getstockIdForItem(int itemPosition) {
		return researchVO.getPapeisIdArray();
	}

	@Override
	public String[] getListsNames() {

		String listsNames[] = new String[1];
		listsNames[0] = "Research";

		return listsNames;
	}

	@Override
	public String getTitle(int i) {
		return "Research";
	}

	@Override
	public int getItemsSize() {
		return 1;
	}

	@Override
	public boolean getListInvisibility(int itemPosition) {
		return true;
	}

	@Override
	public int getListaIdForItem(int itemPosition) {
		return 0;
	}

	@Override
	public String toString(int position) {
		// Returns null, so callers must check before dereferencing the result.
		return null;
	}

	@Override
	public boolean removeItem(int listPosition, int idPosition) {
		return false;
	}
}
