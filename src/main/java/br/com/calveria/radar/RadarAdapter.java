/*
 * Pager adapter for the radar screens. Each page is a RadarListView backed by a RadarListAdapter
 * for one radar list item. Switching pages re-subscribes the quote tables for that item's BMF and
 * Bovespa papers, using the field lists declared here. The radar list comes from the application
 * object; if fetching it throws IllegalStateException, the user is sent to login and the activity
 * is finished.
 */
package br.com.calveria.radar;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.lists.BasicAdapter;
import br.com.calveria.lists.BasicListAdapter;
import br.com.calveria.lists.BasicListView;
import br.com.calveria.vo.RadarListItemVO;
import br.com.calveria.vo.RadarListVO;

public class RadarAdapter extends BasicAdapter {
	/**
	 * Fields requested for Bovespa papers. FIELDS_BMF is the same list with security_sub_type
	 * added at the end.
	 */
	public static String[] FIELDS_BOVESPA = { "nome", "variacao_dia", "preco_ultimo", "volume", "hora_ultimo", "compra_valor1", "compra_qtde1", "venda_valor1", "venda_qtde1", "qtde_negocios", "situacao",
			"negociacao", "hora_abert_program", "volume_acumulado_uma_hora", "volume_medio_dia", "preco_maximo", "preco_medio", "preco_minimo", "volume_medio_acumulado_uma_hora", "tick_size_denominator",
			"preco_ajuste_ant" };
	public static String[] FIELDS_BMF = { "nome", "variacao_dia", "preco_ultimo", "volume", "hora_ultimo", "compra_valor1", "compra_qtde1", "venda_valor1", "venda_qtde1", "qtde_negocios", "situacao",
			"negociacao", "hora_abert_program", "volume_acumulado_uma_hora", "volume_medio_dia", "preco_maximo", "preco_medio", "preco_minimo", "volume_medio_acumulado_uma_hora", "tick_size_denominator",
			"preco_ajuste_ant", "security_sub_type" };
	
	public RadarAdapter(Context context, FragmentManager fm, int currentPos, RadarList listActivity) {
		super(context, fm, currentPos, listActivity);
		// Hands both field arrays to the base-class fields that onSwitched passes to changeTable.
		fieldsBmf = FIELDS_BMF;
		fieldsBovespa = FIELDS_BOVESPA;
	}
	
	@Override
	public BasicListVO getBaseList() {
		RadarListVO list = null;
		try {
			list = (RadarListVO) ValeMobiApplication.getRadarList();
		} catch (IllegalStateException e) {
			((ValeMobiApplication) listActivity.getApplication()).goToLogin(this.getClass().getSimpleName());
			listActivity.finish();
		}
		return list;
	}
	
	@Override
	public BasicListView createTable(int position) {
		BasicListView table = RadarListView.newInstance(listActivity);
		table.listPosition = position;
		// The editable flag is copied from the list item at the same position as the page.
		table.isEditable = ((RadarListItemVO) getBaseList().getItems().get(position)).isEditable;
		
		this.adapter = new RadarListAdapter(listActivity, position, this, "resultRadar");
		table.setAdapter(adapter);
		adapter.list = table;
		// itemMap is keyed by page position, so onSwitched can find the adapter of the page it
		// switched to.
		itemMap.put(position, adapter);
		
		return table;
	}
	
	@Override
	public void onSwitched(int position) {
		listPosition = position;
		BasicListAdapter adapter = itemMap.get(listPosition);
		
		// A market is only re-subscribed when the page has papers in it. For example, a page with
		// three Bovespa papers and no BMF papers updates stockTableBovespa only, and the BMF table
		// stays as it was.
		if (getBaseList().getBmfItemsString(listPosition).length > 0) {
			stockTableBmf = ddsConnector.changeTable(getBaseList().getBmfItemsString(listPosition), this.fieldsBmf, stockTableBmf);
		}
		
		if (getBaseList().getBovespaItemsString(listPosition).length > 0) {
			stockTableBovespa = ddsConnector.changeTable(getBaseList().getBovespaItemsString(listPosition), this.fieldsBovespa, stockTableBovespa);
		}
		
		// The adapter can be absent when the page at that position has not been created through
		// createTable yet.
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}
	
}
