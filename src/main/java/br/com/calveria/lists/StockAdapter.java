/*
 * Supplies the stock lists to the shared adapter base and keeps two market subscriptions in step
 * with the list on screen. createTable builds a StockListView with its own StockListAdapter for
 * each index and records that adapter in itemMap. onSwitched stores the new position, subscribes
 * or re-targets the BMF and Bovespa tables through ddsConnector with the codes of that list, and
 * then refreshes that page's adapter.
 */
package br.com.calveria.lists;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.StockListItemVO;
import br.com.calveria.vo.StockListVO;

public class StockAdapter extends BasicAdapter {

	/**
	 * The two arrays match except that FIELDS_BMF adds security_sub_type after
	 * tick_size_denominator, so every later field sits one index further on in the BMF array.
	 */
	public static String[] FIELDS_BOVESPA = {
		"nome",
		"variacao_dia",
		"preco_ultimo",
		"volume",
		"hora_ultimo",
		"compra_valor1",
		"compra_qtde1",
		"venda_valor1",
		"venda_qtde1",
		"qtde_negocios",
		"situacao",
		"negociacao",
		"hora_abert_program",
		"volume_acumulado_uma_hora",
		"volume_medio_dia",
		"preco_maximo",
		"preco_medio",
		"preco_minimo",
		"volume_medio_acumulado_uma_hora",
		"tick_size_denominator",
		"preco_ajuste_ant",
		"preco_ajuste_dois_dias_ant",
		"precoDiaAnt",
		"preco_dois_dias_ant",
		"preco_abertura"		
	};

	public static String[] FIELDS_BMF = {
		"nome",
		"variacao_dia",
		"preco_ultimo",
		"volume",
		"hora_ultimo",
		"compra_valor1",
		"compra_qtde1",
		"venda_valor1",
		"venda_qtde1",
		"qtde_negocios",
		"situacao",
		"negociacao",
		"hora_abert_program",
		"volume_acumulado_uma_hora",
		"volume_medio_dia",
		"preco_maximo",
		"preco_medio",
		"preco_minimo",
		"volume_medio_acumulado_uma_hora",
		"tick_size_denominator",
		"security_sub_type",
		"preco_ajuste_ant",
		"preco_ajuste_dois_dias_ant",
		"precoDiaAnt",
		"preco_dois_dias_ant",
		"preco_abertura"
	};

	public StockAdapter(Context context, FragmentManager fragmentManager,
			int position,Activity listActivity) {
		super(context, fragmentManager, position, listActivity);
		
		// Hands both field arrays to the base-class fields that onSwitched passes when
		// subscribing.
		this.fieldsBmf = FIELDS_BMF;
		this.fieldsBovespa = FIELDS_BOVESPA;

	}
	
	public BasicListVO getBaseList() {
		StockListVO list = null;
		try {
			list = ValeMobiApplication.getStockList();
		} catch (IllegalStateException e) {
			// Without a stock list the user goes to login, this activity finishes, and null is
			// returned.
			ValeMobiApplication application = (ValeMobiApplication)(listActivity.getApplication());
			application.goToLogin(getClass().getSimpleName());
			listActivity.finish();
		}
		return list;
	}
	
	public BasicListView createTable(int index) {

		BasicListView stockListView = StockListView.newInstance(listActivity, null);
		stockListView.listPosition = index;
		
		// The adapter field is overwritten on each call, so it holds the page built last, while
		// itemMap keeps each page's adapter by index.
		adapter = new StockListAdapter(listActivity,index,this,"resultStockList");
        stockListView.setAdapter(adapter);
        adapter.list = stockListView;
        
        itemMap.put(index, adapter);

		return stockListView;
		
	}

	@Override
	public void onSwitched(int position) {
		String log = String.valueOf(position);
		ValeLog.e("Switch list", log);
		
		this.listPosition = position;
		BasicListAdapter stockListAdapter = itemMap.get(listPosition);
		StockListItemVO item = ((StockListItemVO)ValeMobiApplication.getStockList().getItems().get(this.listPosition));

		// A market is subscribed only if this list has codes for it and its item has non-empty
		// text; the first time creates the table, later switches change the existing one, and a
		// list with no codes leaves the old table as it is.
		if(getBaseList().getBmfItemsString(listPosition).length > 0 && !item.toString().isEmpty()) {
			if(this.stockTableBmf == null){
				this.stockTableBmf = ddsConnector.addSubscription(getBaseList().getBmfItemsString(listPosition), fieldsBmf);
			} else {
				this.stockTableBmf = ddsConnector.changeTable(getBaseList().getBmfItemsString(listPosition), fieldsBmf, this.stockTableBmf);
			}
		}
		if(getBaseList().getBovespaItemsString(listPosition).length > 0 && !item.toString().isEmpty()) {
			if(this.stockTableBovespa == null){
				this.stockTableBovespa = ddsConnector.addSubscription(getBaseList().getBovespaItemsString(listPosition), fieldsBovespa);
			} else {
				this.stockTableBovespa = ddsConnector.changeTable(getBaseList().getBovespaItemsString(listPosition), fieldsBovespa, this.stockTableBovespa);
			}
		}
		
		if(stockListAdapter != null) {
		       stockListAdapter.notifyDataSetChanged();
		}
		
	}
	
}
