/*
 * List adapter for one radar page that lays papers out two per row. getCount halves the paper
 * count, rounding up, and getView builds a new RelativeLayout holding a left RadarListRow and,
 * when one exists, a right one. Both methods re-read the papers of the radar item at basePosition
 * from the application's radar list on every call. The PapelDDS methods here do nothing or return
 * null.
 */
package br.com.calveria.radar;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.lists.BasicAdapter;
import br.com.calveria.lists.BasicListAdapter;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;
import br.com.calveria.vo.RadarListVO;

public class RadarListAdapter extends BasicListAdapter implements PapelDDS {
	
	public RadarListAdapter(Activity listActivity, int basePosition, BasicAdapter adapter, String Key) {
		super(listActivity, basePosition, adapter, Key);
	}
	
	@Override
	public BasicListVO getBaseList() {
		// Same fallback as RadarAdapter: it redirects to login, finishes the activity and returns
		// null.
		RadarListVO list = null;
		try {
			list = (RadarListVO) ValeMobiApplication.getRadarList();
		} catch (IllegalStateException e) {
			((ValeMobiApplication) listActivity.getApplication()).goToLogin(null);
			listActivity.finish();
		}
		return list;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is not reused; every call builds a new container and new rows.
		RelativeLayout container = new RelativeLayout(listActivity);
		RelativeLayout.LayoutParams layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		
		RadarListRow row;
		PapeisVO papel;
		
		// Each row shows two papers: left one at position * 2, right one right after it
		int calc = position * 2;
		
		// Left cell. With 5 papers, row 2 gives calc 4, and 4 < 5, so the left cell is drawn.
		if (calc < getBaseList().getPapeisFromItem(basePosition).size()) {
			row = new RadarListRow(listActivity, calc, basePosition);
			papel = (PapeisVO) getBaseList().getPapeisFromItem(basePosition).get(calc);
			row.setPapelReference(calc, basePosition);
			row.papelIdView.setText(papel.codigoPapel);
			row.papelPercentView.setText(papel.variacao_diaFormated());
			row.papelArrow.setImageResource(papel.getArrow());
			
			// -1 is RelativeLayout.TRUE, which switches the alignment rule on.
			layout.addRule(RelativeLayout.ALIGN_PARENT_LEFT, -1);
			row.setLayoutParams(layout);
			container.addView(row);
		}
		
		// Right cell index. In the same example, row 2 gives 5, which is not < 5, so the last row
		// holds only a left cell.
		calc += 1;
		
		if (calc < getBaseList().getPapeisFromItem(basePosition).size()) {
			
			row = new RadarListRow(listActivity, calc, basePosition);
			papel = (PapeisVO) getBaseList().getPapeisFromItem(basePosition).get(calc);
			row.setPapelReference(calc, basePosition);
			row.papelIdView.setText(papel.codigoPapel);
			row.papelPercentView.setText(papel.variacao_diaFormated());
			row.papelArrow.setImageResource(papel.getArrow());
			
			// Fresh params are needed because the left row still holds the first object; adding
			// ALIGN_PARENT_RIGHT to that object would also align the left row right.
			layout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			layout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, -1);
			row.setLayoutParams(layout);
			container.addView(row);
		}
		return container;
	}
	
	@Override
	public int getCount() {
		// Dividing as a double lets ceil round up: 5 papers gives 2.5 and then 3 rows, 4 papers
		// give 2 rows, and 0 papers give 0 rows.
		double i = getBaseList().getPapeisFromItem(basePosition).size();
		i /= 2;
		return (int) Math.ceil(i);
	}
	
	@Override
	public void setPapel(PapeisVO papel) {
		
	}
	
	@Override
	public void connectionClosedDueLogout() {
		
		// Only logs a marker block; no connection state changes here.
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("RADAR LISTADAPTER", "RADAR LISTADAPTER");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
	}
	
	@Override
	public PapeisVO getPapel() {
		// getPapel, getName and getSubscribedItems all return null for this adapter.
		return null;
	}
	
	@Override
	public String getName() {
		return null;
	}
	
	@Override
	public String[] getSubscribedItems() {
		return null;
	}
	
}
