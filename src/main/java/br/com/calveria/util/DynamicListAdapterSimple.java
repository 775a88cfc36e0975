/*
 * Keeps a list of entries in step with two streaming subscriptions. One COMMAND-mode subscription
 * on the feed in itens.nmFeed adds, updates and deletes entries by key. A second subscription on
 * each entry's DDS item name requests FIELDS_BOVESPA. updateLightstreamerItem filters updates by
 * nomeDDS and posts them to the handler, so list changes, sorting and notifyDataSetChanged all run
 * on the handler's thread. Each ADD or DELETE drops the field subscription and restarts a 500 ms
 * timer that rebuilds it from the current list. receberDados calls pararReceberDados first, which
 * tears down both subscriptions and the timer.
 */
package br.com.calveria.util;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.vo.DynamicListItemVO;
import br.com.calveria.vo.DynamicPapelVO;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class DynamicListAdapterSimple extends BaseAdapter implements PapelDDS
{
	//Indices Bovespa
	public static String[] FIELDS_BOVESPA      = new String[] {    
    "variacao_dia"
	,			"preco_ultimo"
	,			"volume"
	,			"volume_acumulado_uma_hora"
	,			"volume_medio_dia"
	,			"tick_size_denominator"
	,			"preco_ajuste_ant"
	,			"precoDiaAnt"
	};

	private LayoutInflater inflater;

	private Context context;

	private String nomeDDS;
	
	private DDSConnector ddsConnector;

	private Handler handler;

	/**
	 * Counts ADD commands for the life of the adapter; receberDados does not reset it. Rows are
	 * redrawn only once it reaches 5.
	 */
	private int contagemInicial = 0;
	
	/**
	 * At most one pending rebuild; each ADD or DELETE cancels and replaces it, so a burst of
	 * changes leads to one rebuild 500 ms after the last change.
	 */
	private Timer initPapeisDDsTimer;
	
	/**
	 * A non-null command listener means receiving is active; the rebuild task does nothing when it
	 * is null.
	 */
	private StockTableListener commandStockTableListener;
	private StockTableListener papeisStockTableListener;

	private DynamicListItemVO itens;

	public DynamicListAdapterSimple(Context context, DynamicListItemVO item,String pNameDDS)
	{
		this.nomeDDS = pNameDDS;
		this.itens = item;			
		ddsConnector = ValeMobiApplication.ddsConnector;
		// The constructor replaces the list inside the given item object, so getCount, getView and
		// the updates all share that one list.
		itens.dynamicPapeis = new ArrayList<DynamicPapelVO>();
		// The Handler binds to the Looper of the thread that builds the adapter, and every list
		// change is posted to it.
		handler = new Handler();
		this.context = context;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public int getCount()
	{
		return itens.dynamicPapeis.size();
	}

	public DynamicPapelVO getItem(int pos)
	{
		return itens.dynamicPapeis.get(pos);
	}

	public long getItemId(int position)
	{
		return position;
	}	

	public View getView(int position, View convertView, ViewGroup parent)
	{
		final ViewHolder holder;
		if (convertView == null)
		{
			convertView = inflater.inflate(R.layout.row_dynamic_list_simple, null);
			holder = new ViewHolder();
			holder.txtNome = (TextView) convertView.findViewById(R.id.dynamicRowPapel);
			holder.txtVariacao = (GlowTextView)convertView.findViewById(R.id.dynamicRowVariacao);
			holder.txtVolume = (TextView) convertView.findViewById(R.id.dynamicRowVolume);
			holder.imgArrow = (ImageView) convertView.findViewById(R.id.dynamicRowArrow);
			holder.pbPorcento = (TwoHundredPercentPB)convertView.findViewById(R.id.dynamicRowPorcento);
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		holder.txtVariacao.setText(getPapeisCommand().get(position).variacao_dia, getPapeisCommand().get(position).variacao_diaFormated());
		holder.txtNome.setText(getPapeisCommand().get(position).codigoPapel);
		holder.txtVolume.setText(getPapeisCommand().get(position).volumeFormated());
		holder.pbPorcento.setProgress((int) getPapeisCommand().get(position).getDeltaVolumeIndice());
		// The arrow is hidden only when the variation is exactly zero; any other value shows the
		// arrow image the entry picks.
		if (getPapeisCommand().get(position).variacao_dia == 0)
		    holder.imgArrow.setVisibility(View.INVISIBLE);
		else {
            holder.imgArrow.setVisibility(View.VISIBLE);
            holder.imgArrow.setImageResource(getPapeisCommand().get(position).getArrow());
        }
		return convertView;
	}

	public void receberDados()
	{
		// Starts from an empty list, since the COMMAND subscription replays its entries as ADDs.
		itens.dynamicPapeis = new ArrayList<DynamicPapelVO>();
		pararReceberDados();
		String[] items = {itens.nmFeed};
		String[] tableSchema = {"key", "command","valor"};
		// The schema order defines positions 1 to 3 that updateRunnable reads as key, command and
		// valor.
		commandStockTableListener = ddsConnector.addSubscription(items, tableSchema, "COMMAND", this,true);
		
		initPapeisDDsTimer = new Timer("initPapeisDDs", true);
		// The first rebuild waits 2 s so the initial ADDs have time to arrive; each later ADD also
		// restarts the timer at 500 ms.
		initPapeisDDsTimer.schedule(new initPapeisDDsTimerTask(), 2000);
		
	}

	public void pararReceberDados()
	{
		if(initPapeisDDsTimer != null)
		{
			initPapeisDDsTimer.cancel();
			initPapeisDDsTimer = null;
		}
		
		if(papeisStockTableListener != null)
		{
			// The field subscription was created without this adapter as a listener, so it is
			// disconnected with null. Only the command subscription also calls removeReciver.
			ddsConnector.disconnect(papeisStockTableListener.tableKey, null);
			papeisStockTableListener = null;
		}
		
		if(commandStockTableListener != null)
		{
			ddsConnector.removeReciver(this);
			ddsConnector.disconnect(commandStockTableListener.tableKey, this);
			commandStockTableListener = null;
		}
	}

	/**
	 * Fires on the timer thread and posts the rebuild through the handler. It rebuilds the field
	 * subscription from the list as it stands when the posted work runs.
	 */
	private class initPapeisDDsTimerTask extends TimerTask
	{

		@Override
		public void run()
		{
			ValeLog.d("initPapeisDDsTimerTask", "run()");
			// The timer thread never touches adapter state; the rebuild runs on the handler thread
			// like the list changes.
			handler.post(new Runnable()
			{
				public void run()
				{
					// Receiving may have stopped between scheduling and running; in that case no
					// new subscription is made.
					if(commandStockTableListener == null)
					{
						return;
					}
					if(papeisStockTableListener != null)
					{
						ddsConnector.disconnect(papeisStockTableListener.tableKey, null);
						papeisStockTableListener = null;
					}

					// Item names are taken from the list as it is when this runs, which includes
					// every ADD and DELETE applied so far.
					String[] items = new String[getPapeisCommand().size()];
					for (int i = 0; i < getPapeisCommand().size(); i++)
					{
						items[i] = getPapeisCommand().get(i).getDDSItemName();
					}
					papeisStockTableListener =  ddsConnector.addSubscription(items, FIELDS_BOVESPA);
				}
			});
		}
	}
	
	public ArrayList<DynamicPapelVO> getPapeisCommand()
	{
		return itens.dynamicPapeis;
	}

	/**
	 * Applies one COMMAND update to the list on the handler thread, then sorts the list.
	 */
	class updateRunnable implements Runnable
	{
		private ItemUpdate update;

		public updateRunnable(ItemUpdate pu)
		{
			update = pu;
		}

		public void run()
		{
			String key = update.getValue(1);
			String command = update.getValue(2);
			String valor = update.getValue(3);
			// An UPDATE changes only valor on the first entry with a matching key and leaves the
			// subscriptions alone. An unknown key is ignored.
			if(command.equals("UPDATE"))
			{
				//atualiza o report somente no UPDATE
				for (DynamicPapelVO papeisVO : getPapeisCommand())
				{
					if(papeisVO.key.equals(key))
					{
						papeisVO.command = command;
						papeisVO.valor = Double.parseDouble(valor);
						break;
					}
				}
			}
			else
			{
				// Any command other than UPDATE restarts the debounce timer and drops the field
				// subscription until the rebuild runs.
				if(initPapeisDDsTimer != null)
				{
					initPapeisDDsTimer.cancel();
				}
				initPapeisDDsTimer = new Timer("initPapeisDDs", true);
				initPapeisDDsTimer.schedule(new initPapeisDDsTimerTask(), 500);
				
				if(papeisStockTableListener != null)
				{
					ddsConnector.disconnect(papeisStockTableListener.tableKey, null);
					papeisStockTableListener = null;
				}
				// No check is made for an existing key, so an ADD with a repeated key appends a
				// second entry.
				if(command.equals("ADD"))
				{
					contagemInicial++;
					
					DynamicPapelVO papel = new DynamicPapelVO();
					papel.key = key;
					papel.codigoPapel = key;
					papel.command = command;
					papel.valor = Double.parseDouble(valor);	

                    papel.listType = itens.reportType;
					getPapeisCommand().add(papel);
				}
				else if(command.equals("DELETE"))
				{
					//remove da lista no DELETE
					for (DynamicPapelVO papeisVO : getPapeisCommand())
					{
						if(papeisVO.key.equals(key))
						{
							// The loop breaks right after removing the entry, so the for-each
							// never continues over the changed list.
							getPapeisCommand().remove(papeisVO);
							break;
						}
					}
				}
			}
			//ordenando a lista pelo ranking
			Collections.sort(getPapeisCommand());
			//só da refresh quando importou as 5 primeiras linhas para montar o ranking total
			if(contagemInicial >= 5)
			{
				// For example, the first four ADDs change and sort the list without a redraw; the
				// fifth ADD and every update after it call notifyDataSetChanged.
				notifyDataSetChanged();
			}
		}

	}

	public void updateLightstreamerItem(int pItemPos, String pNameDDS, ItemUpdate pUpdate)
	{
		// pItemPos is not used; updates meant for other DDS names are dropped.
		if (pNameDDS.equals(nomeDDS))
		{
			handler.post(new updateRunnable(pUpdate));
		}
	}

	class ViewHolder
	{
		TextView txtNome;
		GlowTextView txtVariacao;
		TextView txtVolume;
		ImageView imgArrow;
		TwoHundredPercentPB pbPorcento;
		
	}

	/**
	 * These PapelDDS members are empty: they do nothing or return null.
	 */
	@Override
	public void connectionClosedDueLogout()
	{
	}

	@Override
	public String getName()
	{
		return null;
	}

	@Override
	public PapeisVO getPapel()
	{
		return null;
	}

	@Override
	public void setPapel(PapeisVO papel)
	{
	}

	@Override
	public String[] getSubscribedItems()
	{
		return null;
	}
}
