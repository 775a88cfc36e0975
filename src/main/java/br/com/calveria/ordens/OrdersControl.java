/*
 * Keeps the app's list of orders and passes changes to registered OrdemDDS receivers. The
 * constructor and reloadConnections load the full list over HTTP in compTask. They also register
 * this object with the shared DDSConnector and start a chain of two AsyncTasks: the first
 * subscribes ORDEM.PAI items per broker/account, the second subscribes ORDEM.CANCELAMENTO.
 * Streamed updates go through handleOrderUpdate under this object's lock. It updates the order
 * with the same id or appends a new one, forwards the update to a copy of the receiver list, and
 * shows a message on running screens when a rejection reason is present. When the HTTP result
 * arrives, processCompResult replaces ordemList with a new list, and compTask hands that new
 * reference to every receiver.
 */
package br.com.calveria.ordens;

import android.content.Context;
import android.os.AsyncTask;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.OrdemDDS;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.interfaces.ValemobiScreen;
import br.com.calveria.util.Conta;
import br.com.calveria.util.Investidor;
import br.com.calveria.util.Investidores;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.OrdemVO;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrdersControl implements PapelDDS {
	
	private DDSConnector ddsConnector;
	private ConnectionAdapter request;
	/**
	 * Shared by reference with receivers through setOrdemList, so the in-place sort in getOrdens
	 * also reorders what they hold.
	 */
	private ArrayList<OrdemVO> ordemList = new ArrayList<OrdemVO>();
	/**
	 * Guarded by its own monitor; loops over it work on a copy so a receiver can register or
	 * unregister during a callback.
	 */
	private ArrayList<OrdemDDS> ordemReciver = new ArrayList<OrdemDDS>();
	private String ordensURL;
	private Context context;
	private Investidores investidores;
	private OrdemVO selectedOrdem;
	/**
	 * Position and name of the last update, stored by handleOrderUpdate and read by
	 * sendToRecivers.
	 */
	private int itemPos;
	private String itemName;
	private String errorMessage;
	
	public static final int CANCEL_ERROR_DIALOG_ID = 20;
		
	public OrdersControl(Context c) {
		context = c;
		ddsConnector = ValeMobiApplication.ddsConnector;
		investidores = new Investidores(context);
		ordensURL = "Products/orsGateway/orsGatewayService.cfc?method=getAllOrders";	
		new compTask().execute(new String[]{ordensURL});
		ddsConnector.addReciver(this);
		new addSubscriptionOrdemPaiTask().execute();
	}
	
	public void reloadConnections(){
		new compTask().execute(new String[]{ordensURL});
		// Reads the connector again before registering, so this object attaches to whichever
		// instance the application holds at this moment.
		ddsConnector = ValeMobiApplication.ddsConnector;
		ddsConnector.addReciver(this);
		new addSubscriptionOrdemPaiTask().execute();
	}
	
	/**
	 * Sorts newest first: T2 is compared to T1, so an order created at 11:00 comes before one
	 * created at 10:00.
	 */
	class ordemComparator implements Comparator<OrdemVO>{

		@Override
		public int compare(OrdemVO paramT1, OrdemVO paramT2) {
			return paramT2.dh_creation_timeDate.compareTo(paramT1.dh_creation_timeDate);
		}
	}

	/**
	 * Holds the same lock as handleOrderUpdate and the list swap in compTask, sorts the live list
	 * in place and returns it, not a copy.
	 */
	public synchronized ArrayList<OrdemVO> getOrdens(){
		ordemComparator  orderComp = new ordemComparator();	
		Collections.sort(ordemList,orderComp);
		return ordemList;
	}
	
	/**
	 * Stores the list's own instance that has the same id, not the argument; if no id matches, the
	 * previous selection stays.
	 */
	public void setSelectedOrdem(OrdemVO ordem){
		for(int i = 0; i < ordemList.size(); i++){
			if(ordemList.get(i).id_order.equals(ordem.id_order)){
				selectedOrdem = ordemList.get(i);
				break;
			}
		}
	}
	
	/**
	 * Looks the id up again because the list may have been replaced since selection; falls back to
	 * the stored object when no entry matches.
	 */
	public OrdemVO getSelectedOrdem(){
		for(int i = 0; i < ordemList.size(); i++){
			if(ordemList.get(i).id_order.equals(selectedOrdem.id_order)){
				return ordemList.get(i);
			}
		}
		return selectedOrdem;
	}
	
	/**
	 * Positions follow the current order of the list, so they match the order getOrdens produces
	 * only after a sort.
	 */
	public OrdemVO getOrdembyPosition(int pos){
		return ordemList.get(pos);
	}

	public void addReciver(OrdemDDS obj){
		synchronized (ordemReciver) {
			if(!ordemReciver.contains(obj)){
				ordemReciver.add(obj);
			}
		}
		// The list is handed over on every call, even when the receiver was already registered.
		obj.setOrdemList(ordemList);
	}
	
	public void removeReciver(OrdemDDS obj){
		synchronized (ordemReciver) {
			ordemReciver.remove(obj);
		}
	}
	
	private void processCompResult(String result){
		// A new list object replaces the old one, so receivers keep the previous reference until
		// setOrdemList is called again. On a request or parse error the current list is kept.
		ArrayList<OrdemVO> novaLista = new ArrayList<OrdemVO>();
		try {
			JSONObject json = new JSONObject(result);
			JSONArray resultado;
			// The array may come as "RESULT" or "result". If neither exists, optJSONArray gives
			// null, length() throws, and the current list is kept.
			if(json.has("RESULT")){
				resultado = json.optJSONArray("RESULT");
			} else {
				resultado = json.optJSONArray("result");
			}
			for(int i =0; i < resultado.length(); i ++){
				JSONObject object = resultado.getJSONObject(i);
				OrdemVO ordem = new OrdemVO(object);
				novaLista.add(ordem);
			}
			ordemList = novaLista;
		} catch (Exception e) {
			ValeLog.e("processCompResult", e.getMessage());
		}
	}

	/**
	 * Runs on an AsyncTask thread; a broker 7 with account 123 gives "ORDEM.PAI=7_123", and the
	 * local name list makes an account that appears twice (both markets or two investors)
	 * subscribe once.
	 */
	private void subscribeOrdemPai(){
		ArrayList<String> subscriptionsNames = new ArrayList<String>();
		for(Investidor investidor : investidores.investorList){
			for(Conta conta: investidor.bmfAccounts){
				String[] subscriptionName = {"ORDEM.PAI=" + conta.idBroker + "_" + conta.accountNumber};
				if(!subscriptionsNames.contains(subscriptionName[0])){
					ddsConnector.addSubscription(subscriptionName, 
							OrdemVO.FIELDS, "RAW", this);
					ValeLog.d("subscribeOrdemPai", subscriptionName[0]);
					subscriptionsNames.add(subscriptionName[0]);
				}
			}
			for(Conta conta: investidor.bovespaAccounts){
				String[] subscriptionName = {"ORDEM.PAI=" + conta.idBroker + "_" + conta.accountNumber};
				if(!subscriptionsNames.contains(subscriptionName[0])){
					ddsConnector.addSubscription(subscriptionName, 
							OrdemVO.FIELDS, "RAW", this);
					ValeLog.d("subscribeOrdemPai", subscriptionName[0]);
					subscriptionsNames.add(subscriptionName[0]);
				}
			}
		}
	}
	
	private void subscribeCancela(){
		String[] subscriptionName = {"ORDEM.CANCELAMENTO"};
		// Order id and rejection reason, the two values cancelErrorDialog reads.
		String[] fields = {"id_ordem", "ds_reject_reason"};
		ddsConnector.addSubscription(subscriptionName, fields, "RAW", this);
	}
	
	public OrdemVO getOrdemById(String id){
		for (int i = 0; i < ordemList.size(); i++){
			if (ordemList.get(i).id_order.equals(id)){
				return ordemList.get(i);
			}
		}
		return null;
	}
	
	/**
	 * @return index 0 - buybook; index 1 - sellbook;
	 */
	public Integer[] getOpenOrdersForStock(String stockCode){
		Integer []buyBook = {0,0};
		for (int i = 0; i < ordemList.size(); i++){
			OrdemVO ordemVO = ordemList.get(i);
			if (ordemVO.cd_stock.equals(stockCode)){
				if (ordemVO.cd_order_status.equals("AGUA") ||
					ordemVO.cd_order_status.equals("ALTE") ||
					ordemVO.cd_order_status.equals("PARC") ||
					ordemVO.cd_order_status.equals("PEND") ||
					ordemVO.cd_order_status.equals("PROC") ||
					ordemVO.cd_order_status.equals("SALT") ||
					ordemVO.cd_order_status.equals("SCAN")){
					if (ordemVO.side.equals("B")){
						buyBook[0] ++;
					} else if (ordemVO.side.equals("S")){
						buyBook[1] ++;
					}
				}
			}
		}
		return buyBook;
	}

	/**
	 * Copies broker name and account type from the first existing order on the same account; if
	 * there is none, the values from the update stay.
	 */
	private void getOrdemConta(OrdemVO ordem){
		for(int i = 0; i < ordemList.size(); i++ ){
			if(ordemList.get(i).account.equals(ordem.account)){
				ordem.nm_broker = ordemList.get(i).nm_broker;
				ordem.ds_account_type = ordemList.get(i).ds_account_type;
				break;
			}
		}
	}
	
	private void addOrdem(OrdemVO ordem, ItemUpdate update){
		getOrdemConta(ordem);
		ordemList.add(ordem);
		ValeLog.i("ordem adicionada", ordem.id_order);
	}
	
	/**
	 * Copies under the receiver lock and calls out after releasing it, passing the position and
	 * name stored by handleOrderUpdate.
	 */
	private void sendToRecivers(ItemUpdate update){
		ArrayList<OrdemDDS> recivers;
		synchronized (ordemReciver) {
			recivers = new ArrayList<OrdemDDS>(ordemReciver);
		}
		for(OrdemDDS obj: recivers){
			obj.updateLightstreamerItem(itemPos, itemName, update);
		}
	}
	
	private void cancelErrorDialog(ItemUpdate update){
		if (update.getValue("ds_reject_reason") != null){
			// The message uses the stored order's ds_order_reject_reason, not the update's value;
			// an unknown id leaves ordem null, and the caller swallows the resulting exception.
			OrdemVO ordem = getOrdemById(update.getValue("id_ordem"));
			this.errorMessage = "Sua solicitação de Alteração da Ordem não pode ser completada.\n\n" +
					"Alteração " + ordem.id_order + "\n\nMotivo: " +
							ordem.ds_order_reject_reason;
			for (ValemobiScreen activity : ValeMobiApplication.runingActivity){
				activity.showOrderFeed(errorMessage);
			}
		}
	}
	
	/**
	 * Atualiza a ordem existente (por id da ordem) ou adiciona a ordem nova
	 */
	@Override
	public void updateLightstreamerItem(int itemPos, String itemName,
			ItemUpdate update) {
		ValeLog.d("Ordens", update.toString());
		// Updates on the item named "erro" are only logged.
		if(!itemName.equals("erro")){
			handleOrderUpdate(itemPos, itemName, update);
		}
	}
	
	//evita que mais de uma mensagem trate e mande os updates na memsma hora causando
	//possibilidade de adicionar duas ordens iguais caso as duas nao "enxerguem" que o
	//OrdemVO ja exista. 
	private synchronized void handleOrderUpdate(int itemPos, String itemName, ItemUpdate update){
		// Stored before dispatch so sendToRecivers forwards this update's position and name.
		this.itemName = itemName;
		this.itemPos = itemPos;
		boolean add = false;
		for(OrdemVO ordem : ordemList){
			try{
				// If updateOrdemVO throws, add is already true, so no duplicate is appended, but
				// the scan goes on past the break.
				if(ordem.id_order.equals(update.getValue("id_ordem"))){
					add = true;
					ordem.updateOrdemVO(update);
					break;
				}
			} catch (Exception ex){
				//do nothing	
			}
		}		
		if(!add){
			try{
				// If building the order fails, nothing is added, yet receivers still get the
				// update below.
				OrdemVO ordem = new OrdemVO(update);
				addOrdem(ordem, update);
			} catch (Exception ex){
				//do nothing
			}
		}
		sendToRecivers(update);
		
		try{
			cancelErrorDialog(update);
		} catch (Exception e){
			//do nothing
		}
	}
	
	/**
	 * Calls addOrdem directly, with no id check and without the lock handleOrderUpdate holds.
	 */
	class addOrderRunnable implements Runnable{
		
		ItemUpdate update;
		public addOrderRunnable(ItemUpdate update){
			this.update = update;
		}

		@Override
		public void run() {
			addOrdem(new OrdemVO(update), update);
		}
		
	}

	@Override
	public void connectionClosedDueLogout() {
		//do nothing
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	@Override
	public String[] getSubscribedItems() {
		return new String[]{"ORDEM.PAI", "ORDEM.CANCELAMENTO"};
	}

	@Override
	public PapeisVO getPapel() {
		//do nothing, this reciver isnt related to a specific papel
		return null;
	}

	@Override
	public void setPapel(PapeisVO papel) {
		//do nothing		
	}
	
	
	
	private class compTask extends AsyncTask<String, Void, String>{

		@Override
		protected synchronized String doInBackground(String... params) {
			request = new ConnectionAdapter();
			String result = request.sendGetWithCookies(params[0]);
			ValeLog.i("ORDERS CONTROL -->", result);
			return result;
		}
		
		@Override
		protected synchronized void onPostExecute(String result){
			ArrayList<OrdemDDS> recivers;
			// Same lock as handleOrderUpdate, so the list is never replaced while an update is
			// being applied.
			synchronized (OrdersControl.this) {
				processCompResult(result);
			}
			synchronized (ordemReciver) {
				recivers = new ArrayList<OrdemDDS>(ordemReciver);
			}
			for(OrdemDDS obj: recivers){
				// Read after the lock is released; on a failed parse this is the unchanged old
				// list.
				obj.setOrdemList(ordemList);
			}
		}
		
	}	

	/**
	 * Subscriptions for cancellations start only after every ORDEM.PAI subscription has been
	 * added, because the next task is launched from onPostExecute on the UI thread.
	 */
	private class addSubscriptionOrdemPaiTask
		extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			subscribeOrdemPai();
			return null;
		}
		
		protected synchronized void onPostExecute(String result){
			new addSubscriptionCancelaTask().execute();
		}
	}	
	
	private class addSubscriptionCancelaTask
		extends AsyncTask<Void, Void, String>{
		@Override
		protected synchronized String doInBackground(Void... params) {
			subscribeCancela();
			return null;
		}
		
		protected synchronized void onPostExecute(String result){
			
		}
	}	

	
}
