/*
 * Fetches a broker buy/sell ranking for one stock, plus the list of brokers, from a server
 * service, and turns the JSON replies into value objects. getCorretoras builds a map from broker
 * id to CorretoraVO, and getRanking needs that map to fill each row's broker mnemonic, so the
 * brokers are fetched first. getRanking builds the query URL and may add a date range taken from
 * the application's ranking period and server time. It keeps its result list in a field that
 * getRankingCDPapel reads back. Both requests go through one shared ConnectionAdapter, which is
 * created again if it is null.
 */
package br.com.calveria.ranking_compra_venda;

import android.content.Context;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.CorretoraVO;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RankingCompraVendaService {

	private ConnectionAdapter client; 
	
	private Context context;
			
	public RankingCompraVendaService(Context ctx){

		context = ctx;
		client = new ConnectionAdapter();
				
	}
	
	private final String URL_GET_RANKING = "Products/brokerage/BrokerageService.cfc?method=getBrokerageTop";
	private final String PAPEL = "&papel=";
	private final String LIMIT = "&limit=";
	private final String TIPO = "&tipo=";
	
	/**
	 * Positions in the broker reply array: index 0 holds the broker list as a JSON string, index 1
	 * holds the success flag.
	 */
	private final int CORRETORAS_RETORNADO = 0;
	private final int RESULTADO_BUSCA_CORRETORAS	 = 1;
	
	/**
	 * Last ranking URL built; each getRanking call overwrites it.
	 */
	private String urlDefinitiva;
	
	private final String URL_GET_CORRETORAS = "Products/brokerage/BrokerageService.cfc?method=getAllBrokerageWithJson&idBolsa=1";
	
	/**
	 * Result of the latest getRanking call, replaced when that call starts and read by
	 * getRankingCDPapel.
	 */
	ArrayList<RankingCompraVendaVO> rankingVOList;
	
	public List<RankingCompraVendaVO> getRanking(String cdPapel, int limit, RankingCompraVendaEnum rcve,
			Map<Integer, CorretoraVO> corretoras) {
		
		// Reset before any check, so a failed call leaves an empty list and getRankingCDPapel then
		// returns null.
		rankingVOList = new ArrayList<RankingCompraVendaVO>();
		
		try {
			// This exception is caught by the generic catch below, so the caller gets an empty
			// list instead of an exception.
			if (cdPapel == null) {
				throw new Exception("Não foi informado o código do papel.");
			}

			ValeLog.d("get RankingCompraVenda", "Start cdStock: " + cdPapel + "limit: " + limit + " tipo: " + rcve.getTIPO());

			if (client == null) {
				client = new ConnectionAdapter();
			}

			// Example: cdPapel "ABC" and limit 10 give the base URL followed by
			// "&papel=ABC&limit=10&tipo=" and the enum's type.
			urlDefinitiva = URL_GET_RANKING + PAPEL + cdPapel + LIMIT + limit + TIPO + rcve.getTIPO();
			
			// Zero means no date range. Values 1 to 5 step back from server time; any other
			// nonzero value leaves the calendar unchanged, so start and end are both the server
			// date.
			if (ValeMobiApplication.rankingPeriod != 0) {
				Calendar cal = Calendar.getInstance();
				cal.setTime(ValeMobiApplication.horarioServidor);
				Date dataAtualAux = new Date(ValeMobiApplication.horarioServidor.getTime());
				switch(ValeMobiApplication.rankingPeriod){
				case 1:
					// Date.getDay counts Sunday as 0 and Monday as 1, so Monday steps back three
					// days and Sunday two, both landing on Friday.
					if (dataAtualAux.getDay() == 1) { // se for segunda-feira, então a data inicial vai ser uma sexta
						cal.add(Calendar.DATE, - 3);
					} else if (dataAtualAux.getDay() == 0) { // se for domingo, então a data inicial vai ser uma sexta
						cal.add(Calendar.DATE, - 2);
					}else{
						cal.add(Calendar.DATE, - 1); // vai pegar um dia anterior a data a atual
					}
					break;
				case 2:
					cal.add(Calendar.DATE, -7); // vai pegar uma semana de dados
					break;
				case 3:
					cal.add(Calendar.MONTH, -1); // vai pegar um mes de dados
					break;
				case 4:
					cal.add(Calendar.MONTH, -3); // vai pegar três meses de dados
					break;
				case 5:
					cal.add(Calendar.MONTH, -6); // vai pegar seis meses de dados
				}

				Date dataInicio = cal.getTime();
				
				// For period 1 the end equals the start, so the range is that single day: on a
				// Monday both dt_inicio and dt_fim are the previous Friday. Other periods end at
				// the server date.
				Date dataAtual = (ValeMobiApplication.rankingPeriod == 1) ? dataInicio : dataAtualAux;
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				urlDefinitiva += "&dt_inicio=" + sdf.format(dataInicio.getTime()) + "&dt_fim=" + sdf.format(dataAtual.getTime());
			}
			
			ValeLog.d("get RankingCompraVenda", "urlDefinitiva: " + urlDefinitiva);
			
			String result = client.sendGetWithCookies(urlDefinitiva);
			
			ValeLog.d("get RankingCompraVenda", "Resposta do Servidor: " + result);

			JSONObject json = new JSONObject(result);
			
			if(json.getBoolean("SUCCESS")){
				ValeLog.i("get RankingCompraVenda", "A pesquisa foi executada com sucesso");
			
				JSONArray jsonArray = json.getJSONArray("RESULT");	

				ValeLog.i("get RankingCompraVenda", "jsonArray: " + jsonArray);
				
				if(jsonArray!=null){
					// QUOTATION_FORM and VOLUME are read once from the top level and copied into
					// every row.
					Integer quotationForm = Integer.valueOf(json.getString("QUOTATION_FORM"));
					BigDecimal volume = new BigDecimal(json.getString("VOLUME"));
					for (int i = 0; i < jsonArray.length(); i++) {
						JSONObject object = jsonArray.getJSONObject(i);
						
						RankingCompraVendaVO rcvVO = new RankingCompraVendaVO();

						rcvVO.setRankingCompraVendaEnum(rcve);
						rcvVO.setCodPapel(cdPapel);
						
						ValeLog.i("RANKING C/V SERVICE -->", cdPapel.toString());
						
						rcvVO.setIdBrokerage(Integer.valueOf(object.getString("ID_BROKERAGE")));
						// If the id is not in the map, get returns null and this call throws. The
						// catch below then ends the loop, and the rows added so far are still
						// returned.
						rcvVO.setMnemonicoCorretora(corretoras.get(rcvVO.getIdBrokerage()).getMnemonico());
						rcvVO.setQuotationForm(quotationForm);
						rcvVO.setVolumeGeral(volume);
						rcvVO.setVlTotal(new BigDecimal(object.getString("VL_TOTAL")));
						rcvVO.setVlNet(new BigDecimal(object.getString("VL_NET")));
						rcvVO.setQttySharesBuy(new BigDecimal(object.getString("QTTY_SHARES_BUY")));
						rcvVO.setQttyTradesSell(new BigDecimal(object.getString("QTTY_TRADES_SELL")));
						// DT_REFERENCE may fail to parse without losing the row. Every other field
						// must parse.
						try{
							rcvVO.setDtReference(Integer.valueOf(object.getString("DT_REFERENCE")));
						}catch(Exception e) {}
						rcvVO.setQttyTradesNet(new BigDecimal(object.getString("QTTY_TRADES_NET")));
						rcvVO.setVlAvgPriceSell(new BigDecimal(object.getString("VL_AVG_PRICE_SELL")));
						rcvVO.setQttySharesSell(new BigDecimal(object.getString("QTTY_SHARES_SELL")));
						rcvVO.setQttyTradesBuy(new BigDecimal(object.getString("QTTY_TRADES_BUY")));
						rcvVO.setVlBuuy(new BigDecimal(object.getString("VL_BUUY")));
						rcvVO.setQttySharesNet(new BigDecimal(object.getString("QTTY_SHARES_NET")));
						rcvVO.setVlSell(new BigDecimal(object.getString("VL_SELL")));
						rcvVO.setIdStock(Integer.valueOf(object.getString("ID_STOCK")));
						rcvVO.setVlProfit(new BigDecimal(object.getString("VL_PROFIT")));
						rcvVO.setVlAvgPriceBuy(new BigDecimal(object.getString("VL_AVG_PRICE_BUY")));
						
						rankingVOList.add(rcvVO);

					}
				}

			}else{
				
				ValeLog.i("get RankingCompraVenda", "A pesquisa não foi executada.");
				
			}
			
			
		}catch(JSONException jE){
			jE.printStackTrace();
			ValeLog.e("RankingCompraVenda - JSON Exception.", jE+"");
		}catch(Exception e) {
			e.printStackTrace();
			ValeLog.e("RankingCompraVenda - Generic Exception.", e+"");
		}

		return rankingVOList;
	}
	
	/**
	 * Unlike getRanking, parse and connection errors reach the caller here.
	 */
	public HashMap<Integer, CorretoraVO> getCorretoras() throws Exception {

		HashMap<Integer, CorretoraVO> corretoras = new HashMap<Integer, CorretoraVO>();
		
		if (client == null) {
			client = new ConnectionAdapter();
		}

		String result = client.sendGetWithCookies(URL_GET_CORRETORAS);

		ValeLog.d("getCorretoras", "Resultado: " + result);

		// The reply is a top-level JSON array of at least two items, checked below.
		JSONArray jsonArray = new JSONArray(result);  

		// Verifica se o array possui pelo menos 2 elementos, do contrário, houve algum erro
		if(jsonArray.length() < 2){
			throw new Exception("O array de corretoras retornou menos que dois itens.");			
		}
		
		if(jsonArray.getBoolean(RESULTADO_BUSCA_CORRETORAS)){

			// The item at index 0 is a string that is parsed again as a JSON array.
			JSONArray jsonArrayResposta = new JSONArray(jsonArray.getString(CORRETORAS_RETORNADO));
			
			ValeLog.d("getCorretoras", "Retornado " + jsonArrayResposta.length() + " corretoras.");

			for(int i = 0; i < jsonArrayResposta.length(); i++){

				// Each broker is itself a JSON array string holding id, mnemonic, legal name and
				// trade name, in that order.
				JSONArray object = new JSONArray(jsonArrayResposta.getString(i)); 

				CorretoraVO cVO = new CorretoraVO();

				cVO.setCodValemobi(object.getInt(0));
				cVO.setMnemonico(object.getString(1));
				cVO.setRazaoSocial(object.getString(2));
				cVO.setNomeFantazia(object.getString(3));

				// A repeated id replaces the earlier broker.
				corretoras.put(cVO.getCodValemobi(), cVO);
				
			}
	
		}else{
			// A false flag returns an empty map instead of throwing.
			ValeLog.d("getCorretoras", "A pesquisa por corretoras falhou.");
		}


		return corretoras;
	}

	
	/**
	 * Every row carries the same cdPapel, so the first row is enough. Returns null before any call
	 * and after a call that produced no rows.
	 */
	public String getRankingCDPapel(){
		if (rankingVOList == null || rankingVOList.isEmpty()) {
			return null;
		}
		return rankingVOList.get(0).getCodPapel();
	}
	
}
