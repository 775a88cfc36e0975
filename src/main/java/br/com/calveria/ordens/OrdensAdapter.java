/*
 * Backs the orders ListView with its own copy of the list given to setOrdemList. Each row is an
 * OrdemItem that fills itself from setOrdem. The constructor also loads trade colors from obscured
 * shared preferences into colors. Ordens refills it through setOrdemList on each reload, and its
 * context menu reads orders by position through getItem.
 */
package br.com.calveria.ordens;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.interfaces.OrdemDDS;
import br.com.calveria.util.ObscuredSharedPreferences;
import br.com.calveria.util.OrdensPref;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.OrdemVO;
import br.com.calveria.vo.OrdensColor;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class OrdensAdapter extends BaseAdapter implements OrdemDDS {

	static class ViewHolder {
		TextView ordemPapel;
		TextView ordemTipo;
		TextView ordemValor;
		TextView ordemQtdExec;
		TextView ordemQtdPend;
		TextView ordemStatus;
		TextView ordemSide;
		TextView ordemDataCreation;
		TextView ordemHoraCreation;
	}

	/**
	 * The rows shown. This list object is kept for the adapter's lifetime and is cleared and
	 * refilled in place.
	 */
	private ArrayList<OrdemVO> list = new ArrayList<OrdemVO>();
	/**
	 * Reference to the last list passed to setOrdemList; rows are always read from list, not from
	 * this.
	 */
	private ArrayList<OrdemVO> tempList = new ArrayList<OrdemVO>();
	private ArrayList<OrdensColor> colors = new ArrayList<OrdensColor>();
	
	private Context context;
	private OrdensPref ordensPref;
	
	public OrdensAdapter(Context context) {
		this.context = context;
		this.ordensPref = new OrdensPref(context);
		
		SharedPreferences p = new ObscuredSharedPreferences(context, PreferenceManager.getDefaultSharedPreferences(context));
		try {
			// Each element of the stored array is itself an array that becomes one OrdensColor. On
			// a JSONException the error is logged, and colors keeps only the entries added before
			// it.
			JSONArray ja =  new JSONArray(p.getString("resultOrdersTradeColors", ""));
			for (int i = 0 ; i < ja.length(); i++) 
				colors.add(new OrdensColor(ja.getJSONArray(i)));
		} catch (JSONException e) {
			ValeLog.e("OrdensAdapter", e.getMessage());
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever the list is refilled.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		OrdemItem view;
		ViewHolder holder;

		// A recycled row is reused as an OrdemItem with a fresh Handler. A new row is built with
		// the shared ordensPref and tagged with its holder.
		if (null != convertView) {
			view = (OrdemItem) convertView;
			view.handler = new Handler();
			holder = (ViewHolder) convertView.getTag();
		} else {
			holder = new ViewHolder();

			view = new OrdemItem(context, ordensPref);
			
			holder.ordemPapel = (TextView) view.findViewById(R.id.ordemPapel);
			holder.ordemTipo = (TextView) view.findViewById(R.id.ordemTipo);
			holder.ordemQtdExec = (TextView) view.findViewById(R.id.ordemQtdExec);
			holder.ordemQtdPend = (TextView) view.findViewById(R.id.ordemQtdPend);
			holder.ordemValor = (TextView) view.findViewById(R.id.ordemValor);
			holder.ordemStatus = (TextView) view.findViewById(R.id.ordemStatus);
			holder.ordemSide = (TextView) view.findViewById(R.id.ordemSide);
			holder.ordemDataCreation = (TextView) view.findViewById(R.id.ordemDataCreation);
			holder.ordemHoraCreation = (TextView) view.findViewById(R.id.ordemHoraCreation);
			
			view.setTag(holder);
		}
		
		// Every row, new or recycled, gets its content from setOrdem with the order at this
		// position.
		view.setOrdem(list.get(position));
		
		return view;
	}

	public void setOrdemList(ArrayList<OrdemVO> list) {
		this.tempList = list;
		
		// Copying into the existing list means later changes to the caller's list reach the rows
		// only on the next setOrdemList call.
		this.list.clear();
		this.list.addAll(tempList);
		notifyDataSetChanged();
	}

	/**
	 * Single-order OrdemDDS members: getOrdem returns null and the other two do nothing.
	 */
	@Override
	public OrdemVO getOrdem() {
		return null;
	}

	@Override
	public void setOrdem(OrdemVO ordem) {
		
	}

	@Override
	public void updateLightstreamerItem(int itemPos, String itemName, ItemUpdate update) {
		
	}
}
