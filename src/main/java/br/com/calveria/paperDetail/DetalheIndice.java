/*
 * Shows the makeup of a selected index as a table of its member stocks, and keeps a live header
 * figure: how far the weighted sum of their daily changes differs from the index's own change.
 * init finds the index in the active list and fetches its composition in a background task, which
 * parses it into listaComposicao. MessageRunnable then builds the rows on the UI thread and calls
 * connect to subscribe every member to the streaming connector. Each streamed update goes through
 * updateLightstreamerItem, which refreshes the shared stock object, recomputes the difference and
 * forwards the update to the matching row. listaComposicao is shared by the background task and
 * the streaming callback, so reads and writes of it lock on this view.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;
import br.com.calveria.vo.StockListItemVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetalheIndice extends LinearLayout implements PapelDDS{
	/**
	 * Expand states: 0 hides the table and drops the subscription, 1 shows at most QTDE_NORMAL
	 * rows, and 2 shows a row for every member.
	 */
	private static int MAXIMIZADO = 2;
	private static int NORMAL = 1;
	private static int MINIMIZADO = 0;
	private static int QTDE_NORMAL = 10;
	
	private int currentExpandState;
	private int selectedIndex = -1;
	private int selectedList  = -1;
	
	private StockTableListener stockTable;
	private ArrayList<PapeisVO> listaComposicao;
	private ArrayList<String> items;
	private ArrayList<DetalheIndiceRow> listRows;
	private ConnectionAdapter request;
	
	private LinearLayout compTable;
	private LinearLayout compExpand;
	private ImageView compExpandImg;
	private TextView compHeader;
	
	private LayoutInflater inflater;
	private String compositionURL;
	
	/**
	 * Sum of member contributions, each participacao times variacao_dia divided by 100; it is
	 * rebuilt from zero on every streamed update.
	 */
	private double sum = 0;
	/**
	 * Sum minus the index's own daily change, shown in the header with four digits.
	 */
	private Double diferenca = 0.0;
	private Context context;
	private DDSConnector ddsConnector;
	
	/**
	 * These flags choose which application list getList reads the index from, checked in the order
	 * dynamic, radar, research, with the stock list as the fallback.
	 */
	private final boolean isResearch,isDynamic, isRadar;
	
	public DetalheIndice(Context context, AttributeSet attrs, boolean isDynamic, boolean isRadar, boolean isReearch) {
		super(context, attrs);
		currentExpandState = NORMAL;
		this.isDynamic = isDynamic;
		this.isRadar = isRadar;
		this.isResearch = isReearch;
		this.context = context;
	}
	
	public DetalheIndice(Context context, boolean isDynamic, boolean isRadar, boolean isReearch) {
		super(context);
		currentExpandState = NORMAL;
		this.isDynamic = isDynamic;
		this.isRadar = isRadar;
		this.isResearch = isReearch;
		this.context = context;
	}

	public void init(int selectedList, int selectedIndex)
	{
		// Skips the rebuild if both the list and the index equal the previous call. The first
		// call always passes because both fields start at -1.
		if(selectedList == this.selectedList && selectedIndex == this.selectedIndex)
			return;
		this.selectedList = selectedList;
		this.selectedIndex = selectedIndex;
		inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Clears the previous layout so that a repeated init with a new selection does not stack
		// inflated views.
		removeAllViews();
		inflater.inflate(R.layout.detalhe_indice, this);
		ddsConnector = ValeMobiApplication.ddsConnector;
		compTable = (LinearLayout) findViewById(R.id.compTable);
		compExpand = (LinearLayout) findViewById(R.id.compExpand);
		compHeader = (TextView) findViewById(R.id.compHeader);
		// Queued on the view's message loop; diferenca still holds the last computed value here,
		// zero before any update has arrived.
		post(new SetHeaderRunnable());
		compExpandImg = (ImageView) findViewById(R.id.compExpandImg);
		compExpand.setLongClickable(true);
		compExpandImg.setImageResource(R.drawable.expand_all);
		// Long press toggles only between NORMAL and MINIMIZADO, and from MAXIMIZADO it does
		// nothing but still consumes the event. Minimizing unsubscribes from the feed, and
		// restoring resubscribes through connect.
		OnLongClickListener longListener = new OnLongClickListener()
		{
			@Override
			public boolean onLongClick(View element)
			{
				if(currentExpandState == NORMAL)
				{
					element.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					compTable.setVisibility(View.GONE);
					disconnect();
					compExpandImg.setImageResource(R.drawable.collapsed_item);
					currentExpandState = MINIMIZADO;
				}
				else if(currentExpandState == MINIMIZADO)
				{
					element.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					compTable.setVisibility(View.VISIBLE);
					compExpandImg.setImageResource(R.drawable.expand_all);
					currentExpandState = NORMAL;
					connect();
				}
				return true;
			}
		};

		// Short click toggles between NORMAL and MAXIMIZADO and posts MessageRunnable to rebuild
		// the rows under the new row limit, which also resubscribes. It is ignored while
		// minimized.
		OnClickListener clickListener = new OnClickListener()
		{
			@Override
			public void onClick(View element)
			{
				if(currentExpandState == NORMAL)
				{
					element.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					currentExpandState = MAXIMIZADO;
					compExpandImg.setImageResource(R.drawable.collapse_all);
					post(new MessageRunnable());
				}
				else if(currentExpandState == MAXIMIZADO)
				{
					element.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					currentExpandState = NORMAL;
					compExpandImg.setImageResource(R.drawable.expand_all);
					post(new MessageRunnable());
				}
			}
		};

		// For contract 8 the toggles are not installed: the box stays MAXIMIZADO with its expand
		// controls hidden, so every member gets a row.
		if(ValeMobiApplication.ID_CONTRATO != 8){
			compExpand.setOnLongClickListener(longListener);
			compExpand.setOnClickListener(clickListener);
		} else {
			LinearLayout main = (LinearLayout)findViewById(R.id.mainLayout);
			main.setBackgroundColor(this.getResources().getColor(R.color.colored_light_color));
			this.currentExpandState =  MAXIMIZADO;
			this.compExpandImg.setVisibility(View.GONE);
			TextView compExpandText = (TextView)findViewById(R.id.compExpandText);
			compExpandText.setVisibility(View.GONE);
			// The composition is usually still loading at this point; the full row set comes from
			// the MessageRunnable that compTask posts when it finishes.
			post(new MessageRunnable());
		}
		compTable.removeAllViews();
		// The list is replaced under the lock because the streaming callback and a running
		// background parse may be using the old one.
		synchronized (this) {
			listaComposicao = new ArrayList<PapeisVO>();
		}
		listRows = new ArrayList<DetalheIndiceRow>();
		// The index is identified by the server code of the paper picked by selectedList and
		// selectedIndex.
		compositionURL = "Products/stock/StockService.cfc?method=getIndexComposition&idIndex=" + getPapel().codigoPapelServidor;
		compTask dTask = new compTask();
		dTask.execute(compositionURL);
	}
	
	public void disconnect()
	{
		// Acts only once connect has created a subscription; before that stockTable is null and
		// nothing happens.
		if(ddsConnector != null && stockTable != null) {
			ddsConnector.removeReciver(this);
			ddsConnector.disconnect(stockTable.tableKey, this);
		}
	}
	
	/**
	 * Applies the update to the member whose DDS name matches the key, then recomputes sum over
	 * all members, with nulls counted as zero. For example, participacao 10 and variacao_dia 2
	 * give 0.1 * 0.02 * 100 = 0.2. If contributions total 1.3 and the index moved 1.0, diferenca
	 * becomes 0.3.
	 */
	@Override
	public void updateLightstreamerItem(int arg0, String key, ItemUpdate arg2)
	{
		synchronized (this) {
		sum = 0;
		for(int i = 0; i < listaComposicao.size(); i ++){
			if(listaComposicao.get(i).getDDSItemName().equals(key))
				listaComposicao.get(i).updateFromDDS(arg2);
			PapeisVO p = listaComposicao.get(i);
			Double var = p.variacao_dia != null ? p.variacao_dia : 0.0;
			Double part = p.participacao != null ? p.participacao : 0.0;
			var = var/100.0;
			part = part/100.0;
			sum = sum + (part*var*100.0);
		}
		}
		Double varPapel = getPapel().variacao_dia != null ? getPapel().variacao_dia : 0.0;  
		diferenca = sum - varPapel;
		// Forwards to the first row with the same key only. Members beyond the shown rows have no
		// row but still count in sum.
		for(int i = 0; i < listRows.size(); i++){
			if(listRows.get(i).getPapel().getDDSItemName().equals(key)) {
				listRows.get(i).updateLightstreamerItem(arg0, key, arg2);
				break;
			}
		}		
		post(new SetHeaderRunnable());
	}
	
	/**
	 * Runs on the background thread and appends one PapeisVO per RESULT entry; variacao_dia is not
	 * set here and arrives later from the stream. A missing RESULT array or malformed JSON is
	 * logged, and the list keeps whatever was parsed before the failure.
	 */
	private void processCompResult(String result)
	{
		JSONObject jsonResult;
		JSONArray array;
		try
		{
			PapeisVO tempPapelVO;
			JSONObject tempObj;
			jsonResult = new JSONObject(result);
			array = jsonResult.getJSONArray("RESULT");
			for (int i = 0; i < array.length(); i++)
			{
				tempPapelVO = new PapeisVO();
				tempObj = array.getJSONObject(i);
				tempPapelVO.segmentoPapel = tempObj.optInt("CDSEGMENT");
				tempPapelVO.codigoPapel = tempObj.optString("CDSTOCK");
				tempPapelVO.subSetorPapel = tempObj.optString("IDMARKETSECTOR");
				tempPapelVO.tipoSubSetorPapel = tempObj.optString("IDMARKETSECTORTYPE");
				tempPapelVO.codigoPapelServidor = tempObj.optString("IDSTOCK");
				tempPapelVO.nomeEmpresa = tempObj.optString("NMCOMPANY");
				tempPapelVO.nomePapel = tempObj.optString("TPSPECIFICATION");
				tempPapelVO.participacao = tempObj.optDouble("PCCOMPOSITION");
				tempPapelVO.lotePadrao = tempObj.optInt("STANDARDLOT");
				tempPapelVO.tick_size_denominator = tempObj.optInt("TICKSIZEDENOMINATOR");
				synchronized (this) {
					listaComposicao.add(tempPapelVO);
				}
			}
		}
		catch (JSONException e)
		{
			ValeLog.e("processCompResult", e.getMessage());
		}
	}
	/**
	 * Subscribes every member name collected by MessageRunnable to the last price and daily change
	 * fields. Does nothing until items exists, and removes any earlier subscription first so a row
	 * rebuild does not leave a second feed running.
	 */
	private void connect() {
		String[] fields = {"preco_ultimo", "variacao_dia"};
		if(items != null) {
			if(ddsConnector != null && stockTable != null){
				ddsConnector.removeReciver(this);
				ddsConnector.disconnect(stockTable.tableKey, this);
			}
			ddsConnector.addReciver(this);
			stockTable = ddsConnector.addSubscription(this.getItems(), fields);
		}
	}
	
	private String[] getItems(){
		return items.toArray(new String[items.size()]);
	}
	
	/**
	 * Rebuilds the rows on the UI thread. items gets every member name, but rows are made only for
	 * the first size entries: for example 10 of 60 in NORMAL state, or all 60 otherwise. Each row
	 * holds the same PapeisVO object as listaComposicao, so updates applied to it show in the row.
	 */
	class MessageRunnable implements Runnable
	{
		@Override
		public void run()
		{
			items = new ArrayList<String>();
			compTable.removeAllViews();
			listRows = new ArrayList<DetalheIndiceRow>();
			synchronized (DetalheIndice.this) {
			int size = currentExpandState == NORMAL ?  listaComposicao.size() <= QTDE_NORMAL ? listaComposicao.size() : QTDE_NORMAL : listaComposicao.size();
			for (int i = 0; i < listaComposicao.size(); i++)
			{
				items.add(listaComposicao.get(i).getDDSItemName());
				if(i < size)
				{
					DetalheIndiceRow row = new DetalheIndiceRow(context, listaComposicao.get(i));
					listRows.add(row);
					compTable.addView(row);					
				}
			}
			}
			compTable.invalidate();
			connect();
		}
	}
	
	class SetHeaderRunnable implements Runnable
	{
		@Override
		public void run()
		{
			compHeader.setText(getPapel().codigoPapel + " Dif: " + PapeisVO.numeroComDigitos(diferenca, 4) + "%");
		}
	}
	
	@Override
	public String[] getSubscribedItems() {
		return this.getItems();
	}
	
	@Override
	public void connectionClosedDueLogout() {
		
	}
	
	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}
	
	/**
	 * Fetches the composition off the UI thread. The selected paper is stored on the request and
	 * compared again by reference after the call and in onPostExecute, so a response for an old
	 * selection is neither parsed nor shown. A fresh empty PapeisVO from getPapel never matches.
	 */
	private class compTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected synchronized void onPostExecute(String result)
		{
			if(request.papel == getPapel())
				try
				{
					post(new MessageRunnable());
				} catch (Exception e) {
				}
		}

		@Override
		protected synchronized String doInBackground(String... coisas)
		{
			request = new ConnectionAdapter();
			request.papel = getPapel();
			String result = request.sendGetWithCookies(coisas[0]);
			// Only use the result if the selected paper is still the same
			if(request.papel == getPapel())
				processCompResult(result);
			return result;
		}
	}
	
	
	/**
	 * When the chosen application getter throws IllegalStateException, goToLogin is called and
	 * null is returned.
	 */
	private BasicListVO getList() {
		if(isDynamic){
			try {
				return ValeMobiApplication.getDynamicList();
			} catch (IllegalStateException e) {
				((ValeMobiApplication)context.getApplicationContext()).goToLogin(getClass().getSimpleName());
				return null;
			}
		} else if(isRadar) {
			try {
				return ValeMobiApplication.getRadarList();
			} catch (IllegalStateException e) {
				((ValeMobiApplication)context.getApplicationContext()).goToLogin(getClass().getSimpleName());
				return null;
			}
		} else if (isResearch){
			try {
			return ((ValeMobiApplication)context.getApplicationContext()).getLResearchListVO();
			} catch (IllegalStateException e) { 
				((ValeMobiApplication)context.getApplicationContext()).goToLogin(getClass().getSimpleName());
				return null;
			}
		} else { 
			try{
				return ValeMobiApplication.getStockList();
			}catch (IllegalStateException e) { 
				((ValeMobiApplication)context.getApplicationContext()).goToLogin(getClass().getSimpleName());
				return null;
			}
		}
	}
	
	/**
	 * Any failure, including a null list or an out-of-range selectedList, is printed and turns
	 * into null.
	 */
	private StockListItemVO getCurrentList(){
		StockListItemVO r = null;
		try {
			r = (StockListItemVO)getList().getItems().get(selectedList);
		} catch( Exception e) {
			e.printStackTrace();
		}
		return r;
	}
	
	private ArrayList<PapeisVO> getListaPapeis() {
		if (getCurrentList() != null)
			return getCurrentList().getPapeis();
		else
			return null;
	}
	
	/**
	 * Falls back to a new empty PapeisVO when no list is available, so callers always get an
	 * object; selectedIndex itself is not range-checked.
	 */
	@Override
	public PapeisVO getPapel() {
		if (getListaPapeis() != null)
			return getListaPapeis().get(selectedIndex);
		else
			return new PapeisVO();
	}
	
	@Override
	public void setPapel(PapeisVO papel) {
	}
}
