/*
 * Streams one page of the dynamic list in two stages through the shared DDSConnector. initPapeis
 * subscribes this page's feed in COMMAND mode with key, command and valor. Each ADD or DELETE
 * changes the page's papers list and re-arms a one-second timer whose task subscribes
 * FIELDS_BOVESPA for the papers present at that time, while UPDATE only changes valor. Updates
 * reach updateLightstreamerItem and are posted to the handler, so list changes and the timer task
 * run on one thread. The static timer and the two listeners in DynamicList are shared by all
 * pages, so starting one page cancels another page's pending timer.
 */
package br.com.calveria.dynamicList;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.lists.BasicAdapter;
import br.com.calveria.lists.BasicListAdapter;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.DynamicListItemVO;
import br.com.calveria.vo.DynamicListVO;
import br.com.calveria.vo.DynamicPapelVO;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicListAdapter extends BasicListAdapter implements PapelDDS {
	/**
	 * Each assignment follows a cancel of the previous timer, so at most one delayed subscription
	 * is pending across all pages.
	 */
	public static Timer initPapeisDDsTimer;

	/** Lightstreamer DDS connector **/
	private DDSConnector ddsConnector;

	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the adapter.
	 */
	private Handler handler;

	public DynamicListAdapter(Activity a, int position, BasicAdapter mainAdapter,
			int displayedPosition) {
		super(a, position, mainAdapter, "resultReport");
		this.position = position;
		this.displayedPosition = displayedPosition;
		this.handler = new Handler();
		this.ddsConnector = ValeMobiApplication.ddsConnector;
		initPapeis();
	}

	@Override
	public BasicListVO getBaseList() {
		DynamicListVO myList = null;
		try {
			myList = ValeMobiApplication.getDynamicList();
		} catch (IllegalStateException e) {
			((ValeMobiApplication) listActivity.getApplication()).goToLogin(getClass().getSimpleName());
			listActivity.finish();
		}
		return myList;
	}

	/** Lightstreamer fields subscribed for the list's items **/
	public static String[] FIELDS_BOVESPA = new String[] { "nome",
			"variacao_dia", "preco_ultimo", "volume", "hora_ultimo",
			"compra_valor1", "compra_qtde1", "venda_valor1", "venda_qtde1",
			"qtde_negocios", "situacao", "negociacao", "hora_abert_program",
			"volume_acumulado_uma_hora", "volume_medio_dia", "preco_maximo",
			"preco_medio", "preco_minimo", "volume_medio_acumulado_uma_hora",
			"tick_size_denominator", "preco_ajuste_ant" };
	protected int position;
	public int displayedPosition;

	public void initPapeis() {

		ValeLog.i("position", ""+position);
		ValeLog.i("displayedPosition", ""+displayedPosition);
		
		// Example: the adapter for page 2, while page 0 is shown, does nothing here until
		// onSwitched sets displayedPosition to 2.
		if (position == displayedPosition) {
			BasicListVO baseList = getBaseList();
			// A null result means getBaseList has already sent the user to login.
			if (baseList == null)
				return;
			if (initPapeisDDsTimer!=null)
			{
				initPapeisDDsTimer.cancel();
				initPapeisDDsTimer = null;
			}	
						
			// Only the reference is dropped here; onSwitched disconnects the previous page's table
			// through stopPapeis before calling this.
			DynamicList.papeisStockTableListener = null;

			// The page's feed name is the single item of the COMMAND table.
			String[] dataAdapter = {((DynamicListItemVO) baseList.getItems().get(position)).nmFeed};
			// This order fixes the 1-based indexes read in updateRunnable: key is 1, command is 2
			// and valor is 3.
			String[] fields = {"key", "command", "valor"};
			ddsConnector.addReciver(this);
			DynamicList.commandStockTableListener = ddsConnector.addSubscription(dataAdapter, fields, "COMMAND", this, true);
			
			// A daemon timer that fires once after 1000 ms. Because every ADD or DELETE re-arms
			// it, commands at 0, 300 and 600 ms lead to a single papers subscription near 1600 ms.
			initPapeisDDsTimer = new Timer("initPapeisDDs", true);
	        initPapeisDDsTimer.schedule(new initPapeisDDsTimerTask(), 1000);
		}
	}

	/**
	 * Called by onSwitched on the page being left: it removes this receiver and disconnects both
	 * shared tables, passing this.
	 */
	public void stopPapeis() {
		ddsConnector.removeReciver(this);
		if (DynamicList.papeisStockTableListener != null)
			ddsConnector.disconnect(DynamicList.papeisStockTableListener.tableKey, this);
		if (DynamicList.commandStockTableListener != null)
			ddsConnector.disconnect(DynamicList.commandStockTableListener.tableKey, this);
	}

	private class initPapeisDDsTimerTask extends TimerTask
    {
        /**
         * Fires on the Timer's background thread and posts the work to the handler's thread.
         */
        public void run () {
        	// The timer thread only posts; the disconnect, list reads and subscribe run on the
        	// handler's thread, taking turns with updateRunnable.
        	handler.post(new Runnable() {
        	public void run() {
   
        	ValeLog.d("initPapeisDDsTimerTask", "run()");
        	
        	// The old papers table is dropped first, so only the latest set of papers stays
        	// subscribed.
        	if (DynamicList.papeisStockTableListener!=null)
        	{
        		ddsConnector.disconnect(DynamicList.papeisStockTableListener.tableKey, null);
        		DynamicList.papeisStockTableListener = null;
        	}

			for (int i=0; i < getBaseList().getBovespaItemsString(position).length; i++)
			{
				String item = ((String) getBaseList().getBovespaItemsString(position)[i]);
				ValeLog.i("TIMER "+ i + "--->", item);
			}
			// Items come from getBovespaItemsString for this page at the moment the task runs, not
			// at the moment the timer was armed.
			DynamicList.papeisStockTableListener = ddsConnector.addSubscription(getBaseList().getBovespaItemsString(position), FIELDS_BOVESPA);
        	}
        	});
        } 
    }	

	@Override
	public int getCount() {
		int itemCount = super.getCount();
		// Rows are capped at five: 8 papers give 5 rows, and 3 papers give 3 rows.
		return itemCount > 5 ? 5 : itemCount;
	}

	class updateRunnable implements Runnable {

		private ItemUpdate update;

		public updateRunnable(ItemUpdate update) {
			this.update = update;
		}

		public void run() {
			
			// The flag stays true across the whole change and the sort, and goes back to false
			// only at the end.
			ValeMobiApplication.isDynamicCommanding = true;
			
			// positions of the "key", "command" and "valor" fields
			String r_key = update.getValue(1);
			String r_command = update.getValue(2);
			String r_valor = update.getValue(3);
			
			ValeLog.d("-----------> KEY", r_key); 
			ValeLog.d("-----------> COMMANDO", r_command);
			ValeLog.d("-----------> VALOR", r_valor);
			
			// UPDATE changes only the valor of the first paper with that key and leaves
			// subscriptions alone; an unknown key changes nothing.
			if (r_command.equals("UPDATE")) {

				for (DynamicPapelVO papelDyn : getPapeis()) {
					if (papelDyn.key.equals(r_key)) {
						papelDyn.command = r_command;
						// parseDouble throws NumberFormatException on a non-numeric valor.
						papelDyn.valor = Double.parseDouble(r_valor);
						break;
					}
				}
			} 
			else {
									
				// Any command other than UPDATE changes membership, so the delayed papers
				// subscription is re-armed and the current papers table is dropped.
				initPapeisDDsTimer.cancel();
            	initPapeisDDsTimer = null;
            	initPapeisDDsTimer = new Timer("initPapeisDDs", true);
                initPapeisDDsTimer.schedule(new initPapeisDDsTimerTask(), 1000);				

                if (DynamicList.papeisStockTableListener != null)
                {
                	ddsConnector.disconnect(DynamicList.papeisStockTableListener.tableKey, null);
                	DynamicList.papeisStockTableListener = null;
                }
                
				if (r_command.equals("ADD")) {
					DynamicPapelVO novoPapel = new DynamicPapelVO();
					novoPapel.key = r_key;
					novoPapel.codigoPapel = r_key;
					novoPapel.command = r_command;
					ValeLog.d("isAllExpanded", isAllExpanded().toString());
					// A new paper takes the page's expand-all state so it matches the rows already
					// shown.
					novoPapel.expand = isAllExpanded();
					novoPapel.valor = Double.parseDouble(r_valor);
					novoPapel.listType = getDynamicItem().reportType;
					
					boolean existe = false;
					
					// An ADD for a key that is already present is ignored here.
					for (DynamicPapelVO ecp : getPapeis()) 
					{
						if (ecp != null && ecp.key != null && ecp.key.equals(novoPapel.key))
						{
							existe = true;
						}
					}
					if(!existe)
					{
						getPapeis().add(novoPapel);
					}

				}

				else if (r_command.equals("DELETE")) {
					for (DynamicPapelVO papelDyn : getPapeis()) {
						if (papelDyn.key.equals(r_key)) {
							// Breaking right after remove stops the for-each before it touches the
							// changed list, which would otherwise throw
							// ConcurrentModificationException.
							getPapeis().remove(papelDyn);
							break;
						}
					}
				}			
				
			}
			
			// The list is re-sorted after every command, using DynamicPapelVO's own ordering.
			Collections.sort(getPapeis());
			ValeMobiApplication.isDynamicCommanding = false;
			
			notifyDataSetChanged();
		}

	}

	@Override
	public void updateLightstreamerItem(int itemPos, String itemName,
			final ItemUpdate update) {
		// Only posts, so the list is changed on the handler's thread and not on the caller's.
		handler.post(new updateRunnable(update));
	}
	
	private DynamicListItemVO getDynamicItem() {
		return (DynamicListItemVO) getBaseList().getItems().get(position);
	}
	
	/**
	 * Returns the item's own list, so changes made through it alter the shared dynamic list.
	 */
	private java.util.ArrayList<DynamicPapelVO> getPapeis() {
		return getDynamicItem().dynamicPapeis;
	}

	@Override
	public String[] getSubscribedItems() {
		String[] items;
		items = new String[] { getDynamicItem().nmFeed };
		return items;
	}

	@Override
	public View getView(final int position_, View convertView, ViewGroup parent_) {

		DynamicListRow listRow;

		// For ID_CONTRATO 8 or 15, rows read their list through this adapter and get alternating
		// backgrounds: even rows get the first color and odd rows the second.
		if ((ValeMobiApplication.ID_CONTRATO == 8)
				|| (ValeMobiApplication.ID_CONTRATO == 15)) {
			listRow = new DynamicListRow(listActivity, position_, basePosition) {
				@Override
				public BasicListVO getList() {
					return DynamicListAdapter.this.getBaseList();
				}
			};
		} else {
			listRow = new DynamicListRow(listActivity, position_, basePosition);
		}
		listRow.position = position_;
		listRow.setIsExpandAllOn(isAllExpanded());
		listRow.setPapelReference(position_, basePosition);

		if ((ValeMobiApplication.ID_CONTRATO == 8)
				|| (ValeMobiApplication.ID_CONTRATO == 15)) {
			int alternate_Color;
			if (position_ % 2 == 0) {
				alternate_Color = R.color.colored_papel_bg_first;
			} else {
				alternate_Color = R.color.colored_papel_bg_second;
			}
			listRow.setBackgroundColor(((ValeMobiApplication) listActivity.getApplication()).getResources().getColor(alternate_Color));
		}
		return listRow;
	}

	@Override
	public void connectionClosedDueLogout() {
		// Logs the feed and each paper code, then subscribes again through initPapeis, which acts
		// only if this page is the one shown.
		ArrayList arr = new ArrayList(); 
		
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		
		ValeLog.i("DynamicListAdapter", ((DynamicListItemVO) getBaseList().getItems().get(position)).nmFeed);
		for (int i=0; i < getPapeis().size(); i++)
		{
			ValeLog.i("Parada", getPapeis().get(i).codigoPapel.toString());
			arr.add(getPapeis().get(i).codigoPapel.toString());
		}
		
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");

		
		
		initPapeis();
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public void setPapel(PapeisVO papel) {
		
	}

	@Override
	public PapeisVO getPapel() {
		return null;
	}

}
