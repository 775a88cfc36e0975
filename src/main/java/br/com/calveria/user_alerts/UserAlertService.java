/*
 * Fetches a list of alerts from a server service and cancels one alert by id, both through GET
 * requests sent by a ConnectionAdapter with its cookies. getUserAlerts reads the JSON reply's
 * SUCCESS flag and turns its RESULT array into UserAlertVO objects, while cancelUserAlert returns
 * that flag. Both methods catch every exception and report failure only through their return value
 * and the log.
 */
package br.com.calveria.user_alerts;

import android.content.Context;

import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.user_alerts.vo.UserAlertVO;
import br.com.calveria.util.ValeLog;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserAlertService {

	/**
	 * One adapter instance serves both methods, so every request from this service goes through
	 * the same object.
	 */
	ConnectionAdapter client;

	private final String URL_GET_ALERTS = "Products/tradeSystem/TradeSystemService.cfc?method=getUsersAlerts";
	/**
	 * The path ends with the id parameter so the alert id can be appended directly.
	 */
	private final String URL_CANCEL_ALERTS = "Products/tradeSystem/TradeSystemService.cfc?method=cancelAlert&idTradeSystem=";
	
	public UserAlertService(Context context){
		 client = new ConnectionAdapter();
	}
	/**
	 * Returns an empty list when SUCCESS is false or when the request or parsing fails before the
	 * first item. If a later item lacks a key or has a wrong type, the items parsed before it are
	 * still returned. It never returns null, since the list is created first inside the try.
	 */
	public ArrayList<UserAlertVO> getUserAlerts (){
		
		ArrayList<UserAlertVO> alertList = null;
		
		try {
			
			alertList = new ArrayList<UserAlertVO>();
			
			ValeLog.d("getUserAlerts", "Start");
			
			String result = client.sendGetWithCookies(URL_GET_ALERTS);
			ValeLog.d("Requisição", "Resposta do Servidor: "+result);
			
			// A reply that is not a JSON object, or that lacks SUCCESS, throws JSONException and
			// ends with the empty list.
			JSONObject rootJsonObj = new JSONObject(result);

			boolean success = rootJsonObj.getBoolean("SUCCESS");
			if (success) {
				ValeLog.i("getUserAlerts", "A pesquisa foi executada com sucesso");
				JSONArray resultArray = rootJsonObj.getJSONArray("RESULT");
				ValeLog.i("getUserAlerts", "Total itens: "+resultArray.length());
				for(int i = 0; i < resultArray.length(); i++){
					UserAlertVO vo = new UserAlertVO();
					JSONObject objJSON = resultArray.getJSONObject(i);
					ValeLog.d("Objeto JSON {"+i+"}", "Objeto: "+objJSON);
					
					// Each get call throws when its key is missing, so all fifteen keys are
					// required for every item; numeric fields go through getLong or getInt.
					vo.setCdStatus(objJSON.getString("CDSTATUS"));
					vo.setCdStock(objJSON.getString("CDSTOCK"));
					vo.setCdStrategyPeriod(objJSON.getString("CDSTRATEGYPERIOD"));
					vo.setCdType(objJSON.getString("CDTYPE"));
					vo.setCondition(objJSON.getString("CONDITION"));
					vo.setDhInsert(objJSON.getLong("DHINSERT"));
					vo.setDsStatus(objJSON.getString("DSSTATUS"));
					vo.setDsStrategy(objJSON.getString("DSSTRATEGY"));
					vo.setDsType(objJSON.getString("DSTYPE"));
					vo.setIdMenu(objJSON.getInt("IDMENU"));
					vo.setIdStock(objJSON.getInt("IDSTOCK"));
					vo.setIdTradeSystem(objJSON.getLong("IDTRADESYSTEM"));
					vo.setIsJustOneHit(objJSON.getString("ISJUSTONEHIT"));
					vo.setSeqMenu(objJSON.getInt("SEQMENU"));
					vo.setValue(objJSON.getString("VALUE"));
					ValeLog.d("Objeto VO{"+i+"}", "VO Objeto: "+vo);
					alertList.add(vo);
				}
			}else{
				ValeLog.i("getUserAlerts", "A pesquisa não foi executada com sucesso");
			}	
		} catch (JSONException e) {
			e.printStackTrace();
			ValeLog.e("JSON Exception.", ""+e);
		} catch (Exception e) {
			e.printStackTrace();
			ValeLog.e("Generic Exception.", ""+e);
		}
		return alertList;
	}
	
	
	/**
	 * A null id is turned into an exception so it falls into the same catch as a failed request
	 * and yields false without sending anything. Example: id 42 sends the cancel path ending in
	 * idTradeSystem=42.
	 */
	public boolean cancelUserAlert(Long idTradeSystem){
		boolean canceledWithSucess = false;
		try {
			
			 if(idTradeSystem == null){
				 throw new Exception("Não foi informado o IDTRADESYSTEM.");
			 }
			
			String result = client.sendGetWithCookies(URL_CANCEL_ALERTS+idTradeSystem);
			ValeLog.d("Cancel Alert", "Response: "+result);
			JSONObject obj = new JSONObject(result);
			// The result is the server's SUCCESS flag; if parsing throws first, the value stays
			// false.
			canceledWithSucess = obj.getBoolean("SUCCESS");
			if (canceledWithSucess) {
				ValeLog.d("", "Cancelamento do alerta " + idTradeSystem + " executado com sucesso." );
			} else {
				ValeLog.d("", "Não foi possível cancelar o alerta: " + idTradeSystem );
			}
		} catch (JSONException e) {
			e.printStackTrace();
			ValeLog.e("cancelAlert", ""+e);
		} catch (Exception e){
			ValeLog.e("cancelAlert", ""+e);
		}
		return canceledWithSucess;
	}
}
