/*
 * Supplies one list view per entry of a StockDynamicListVO. StockListItemVO entries get a
 * stock-list view and adapter, and all other entries get a dynamic-list pair. Adapters are cached
 * in itemMap by position. onSwitched stops the updates of the position being left and starts those
 * of the new one. Both adapter kinds read their data back through getBaseListStockDynamic, so they
 * share one list.
 */
package br.com.calveria.coloredDesign.trade;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentManager;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dynamicList.DynamicListAdapter;
import br.com.calveria.dynamicList.DynamicListView;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.lists.BasicAdapter;
import br.com.calveria.lists.BasicListAdapter;
import br.com.calveria.lists.BasicListView;
import br.com.calveria.lists.StockListAdapter;
import br.com.calveria.lists.StockListView;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.StockListItemVO;

public class StockAdapterGuide extends BasicAdapter
{

	private BasicListVO stockDynamicList;
	
	public StockAdapterGuide(Context context, FragmentManager fragmentManager, int listPosition, Activity mainActivity)
	{
		super(context, fragmentManager, listPosition, mainActivity);

		// Stays null if building the list fails.
		stockDynamicList = null;
		
		fieldsBmf = FIELDS_BMF;
		fieldsBovespa = FIELDS_BOVESPA;
		
		// An IllegalStateException from the list constructor sends the user to login and closes
		// the activity.
		try 
		{
			stockDynamicList = new StockDynamicListVO();
		} 
		catch (IllegalStateException ex) 
		{
	    	((ValeMobiApplication) listActivity.getApplication()).goToLogin(this.getClass().getSimpleName());
	    	listActivity.finish();
		}		
		
	}

	public BasicListVO getBaseListStockDynamic()
	{
		return stockDynamicList;
	}
	
	public BasicListVO getBaseList()
	{
		return getBaseListStockDynamic();
	}
	
	@Override
	public BasicListView createTable(final int pos) 
	{
		BasicListView list;

		// The exact class decides the view kind, so a subclass of StockListItemVO would get the
		// dynamic view.
		if(getBaseListStockDynamic().getItems().get(pos).getClass().equals(StockListItemVO.class))
		{
			list = StockListView.newInstance(listActivity, null);
		}
		else{			
			list = DynamicListView.newInstance(listActivity);
		}
		
		// A fresh adapter is built on each call and then stored in itemMap, replacing any earlier
		// adapter for that position.
		adapter = getAdapter(pos);
		

		list.listPosition = pos;
		list.setAdapter(adapter);
		adapter.list = list;
		itemMap.put(pos, adapter);

		return list;
	}

	private BasicListAdapter getAdapter(final int pos)
	{
		if(getBaseListStockDynamic().getItems().get(pos).getClass().equals(StockListItemVO.class))
		{
			return new StockListAdapter(listActivity, pos, this, "resultStockList") 
			{
				// Overriding getBaseList makes the adapter read this guide's list instead of its
				// own.
				public BasicListVO getBaseList()
				{
					return StockAdapterGuide.this.getBaseListStockDynamic();
				}
			};
		}
		else{
			return new DynamicListAdapter(listActivity, pos, this, listPosition) 
			{
				public BasicListVO getBaseList()
				{
					return StockAdapterGuide.this.getBaseListStockDynamic();
				}
			};
		}
	}

	@Override
	public void onSwitched(int pos) 
	{
		BasicListAdapter ad;

		// The old position is handled before listPosition is overwritten: stock lists pause
		// through onPause, and dynamic lists stop their stock updates.
		ad = itemMap.get(this.listPosition);
		if (ad != null) 
		{
			if(getBaseListStockDynamic().getItems().get(this.listPosition).getClass().equals(StockListItemVO.class))
			{
				ValeLog.e("STOP", "STOCK");
				onPause();
			}
			else
			{
				ValeLog.e("STOP", "DYNAMIC");
				((DynamicListAdapter)ad).stopPapeis();
			}
		}
		this.listPosition = pos;
		ad = itemMap.get(this.listPosition);
		// A cached adapter is restarted for the new position, while an uncached one is only
		// created and stored, without starting updates.
		if (ad != null) 
		{
			if(getBaseListStockDynamic().getItems().get(this.listPosition).getClass().equals(StockListItemVO.class))
			{
				ValeLog.e("CREATE", "STOCK");
				createConnection();
			}
			else
			{
				ValeLog.e("CREATE", "DYNAMIC");
				((DynamicListAdapter)ad).displayedPosition = pos;
				((DynamicListAdapter)ad).initPapeis();
			}
		} 
		else 
		{
			ad = getAdapter(pos);
			itemMap.put(pos, ad);
		}

		ad.notifyDataSetChanged();
	}

	/**
	 * The BOVESPA set holds 25 field names, and FIELDS_BMF has the same names plus
	 * security_sub_type, 26 in all. The constructor hands both arrays to the inherited
	 * fieldsBovespa and fieldsBmf.
	 */
	public static String[] FIELDS_BOVESPA = new String[]{
		"nome", "variacao_dia", "preco_ultimo", "volume", "hora_ultimo",
		"compra_valor1", "compra_qtde1", "venda_valor1", "venda_qtde1", 
		"qtde_negocios", "situacao", "negociacao", "hora_abert_program", 
		"volume_acumulado_uma_hora", "volume_medio_dia", "preco_maximo", 
		"preco_medio", "preco_minimo", "volume_medio_acumulado_uma_hora",
		"tick_size_denominator", "preco_ajuste_ant", 
		"preco_ajuste_dois_dias_ant", "precoDiaAnt", 
		"preco_dois_dias_ant", "preco_abertura"
	};

	public static String[] FIELDS_BMF = new String[]{
		"nome", "variacao_dia", "preco_ultimo", "volume", "hora_ultimo",
		"compra_valor1", "compra_qtde1", "venda_valor1", "venda_qtde1", 
		"qtde_negocios", "situacao", "negociacao", "hora_abert_program", 
		"volume_acumulado_uma_hora", "volume_medio_dia", "preco_maximo", 
		"preco_medio", "preco_minimo", "volume_medio_acumulado_uma_hora",
		"tick_size_denominator", "security_sub_type", "preco_ajuste_ant", 
		"preco_ajuste_dois_dias_ant", "precoDiaAnt", 
		"preco_dois_dias_ant", "preco_abertura"
	};
}
