/*
 * Fetches research consensus data and document lists over HTTP through a ConnectionAdapter and
 * turns each JSON reply into value objects. Every JSON call expects an object with a boolean
 * success and a result array, and maps each item field by field into Researches or
 * ResearchDocuments. Parse errors are logged and swallowed, so callers get whatever was built
 * before the failure instead of an exception. The three JSON requests pass relative paths to
 * sendGetWithCookies. The PDF download prefixes BASE_URL_FOR_SERVICES and goes through a full-path
 * call that returns a File.
 */
package br.com.calveria.reseach;

import android.content.Context;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.research.vo.ResearchDocuments;
import br.com.calveria.research.vo.Researches;
import br.com.calveria.util.ValeLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResearchServices {
	
	/**
	 * Relative service paths; the ones ending in '=' expect an identifier appended directly, with
	 * no encoding applied.
	 */
	private static String URL_GET_RESEARCH = "Products/consensobtg/ConsensoBTGService.cfc?method=getConsenso";
	private static String URL_GET_RESEARCH_DOCS = "Products/consensobtg/ConsensoBTGService.cfc?method=getBTGResearchDocs&idCompany="; 
	private static String URL_GET_RESEARCH_DOCS_PDF = "Products/consensobtg/ConsensoBTGDownload.cfm?id_document=";
	private static String URL_GET_RESEARCH_stock = "Products/consensobtg/ConsensoBTGService.cfc?method=getConsenso&cd_stock=";
   
    /**
     * One adapter per service instance, reused by every request this object makes.
     */
    ConnectionAdapter client = new ConnectionAdapter();
    
    public ResearchServices(Context context)
    {
    }
    
    /**
     * Returns five display strings for one stock: rating, 12-month target, previous rating,
     * company id and stock name. Only the first result item is read. If the reply fails to parse,
     * success is false or the result is empty (get(0) then throws JSONException), the list stays
     * empty. The fallback then fills indices 0 to 2 only, leaving 3 and 4 null.
     */
    public String[] getResearchesDS(String cd_stock){
    	
    	String urlConstructor = URL_GET_RESEARCH_stock + cd_stock;
    	String response = client.sendGetWithCookies(urlConstructor);
        ArrayList<Researches> list = new ArrayList<Researches>();
        try {
        	JSONObject obj = new JSONObject(response);
        	
        	if(obj.getBoolean("success")){
        		
        		JSONArray array = obj.getJSONArray("result");
        		
        		ValeLog.i("RESEARCH RESULT: ", array.toString());
        		
        		JSONObject jsonItem = (JSONObject) array.get(0);
    			Researches research = new Researches();
    			int Int_id_stock = jsonItem.getInt("id_stock");
    			research.setIDStock(Int_id_stock);
    			int Int_id_company = jsonItem.getInt("id_company");
    			research.setIDCompany(Int_id_company);
    			research.setCdStock(jsonItem.getString("cd_stock"));
    			research.setCurrency(jsonItem.getString("currency"));
    			double double_vl_12_month_target= jsonItem.getDouble("vl_12_month_target");
    			research.setVlMonthTarget(double_vl_12_month_target);
    			research.setDsRating(jsonItem.getString("ds_rating"));
    			research.setPreviousRating(jsonItem.getString("tx_previous_rating"));
    			research.setNameStock(jsonItem.getString("nm_stock"));
    			double double_vl_previous_close= jsonItem.getDouble("vl_previous_close");
    			research.setVlPreviousClose(double_vl_previous_close);
    			double double_pc_variation = jsonItem.getDouble("pc_variation");
    			research.setPcVariation(double_pc_variation);    			
    			list.add(research); 
        	}
        } catch (JSONException e) {
        	ValeLog.e("Erro fazendo o parse do retorno: " + response, e.getLocalizedMessage());
            e.printStackTrace();
        }
        String[] array = new String[5];
        
        // The list holds at most one item here, and any missing key above aborts before add.
        // Locale.US in the target format keeps a dot separator whatever the device locale, e.g.
        // "25.50" rather than "25,50".
        if (list.size() != 0) {
				
        	array[0] = list.get(0).getDsRating();
        	// Two decimals, as the placeholder: 25.5 becomes "25.50" and a zero target "0.00".
        	array[1] = String.format(Locale.US, "%.2f", list.get(0).getVlMonthTarget());
        	array[2] = list.get(0).getPreviousRating();
        	array[3] = String.valueOf(list.get(0).getIDCompany());
        	array[4] = list.get(0).getNameStock();
		} else {
			
			array[0] = "---";
			array[1] = "0.00";
			array[2] = "---";
		}
        
        return array;
    }
    
    /**
     * Loads the consensus for every stock the service returns, one Researches per result item in
     * reply order. A missing or mistyped key in item i throws out of the loop, so items before i
     * are returned and the rest are dropped. An unsuccessful or unparsable reply gives an empty
     * list.
     */
    public ArrayList<Researches> getResearches() {
        String response = client.sendGetWithCookies(URL_GET_RESEARCH);
        
        ValeLog.i("RESEARCH SERVICE -- > Retorno do Servi\u00e7o: ", response);        
        
        ArrayList<Researches> list = new ArrayList<Researches>();
 
        try {
        	JSONObject obj = new JSONObject(response);
        	
        	if(obj.getBoolean("success")){
        		
        		JSONArray array = obj.getJSONArray("result");
        		
        		for (int i = 0; i < array.length(); i++) {
        			JSONObject jsonItem = (JSONObject) array.get(i);
        			Researches research = new Researches();        			
        			int Int_id_stock = jsonItem.getInt("id_stock");
        			research.setIDStock(Int_id_stock);
        			int Int_id_company = jsonItem.getInt("id_company");
        			research.setIDCompany(Int_id_company);
        			research.setCdStock(jsonItem.getString("cd_stock"));
        			research.setCurrency(jsonItem.getString("currency"));
        			double double_vl_12_month_target= jsonItem.getDouble("vl_12_month_target");
        			research.setVlMonthTarget(double_vl_12_month_target);
        			research.setDsRating(jsonItem.getString("ds_rating"));
        			research.setPreviousRating(jsonItem.getString("tx_previous_rating"));
        			research.setNameStock(jsonItem.getString("nm_stock"));
        			double double_vl_previous_close= jsonItem.getDouble("vl_previous_close");
        			research.setVlPreviousClose(double_vl_previous_close);
        			double double_pc_variation = jsonItem.getDouble("pc_variation");
        			research.setPcVariation(double_pc_variation);    			
        			list.add(research); 
				}
        	}        
  
        } catch (JSONException e) {
        	ValeLog.e("Erro fazendo o parse do retorno: " + response, e.getLocalizedMessage());
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Lists the research documents for a company id, appended to the query as given. It keeps the
     * same envelope and failure rules as getResearches: a bad item ends parsing, and the documents
     * already mapped are returned.
     */
    public ArrayList<ResearchDocuments> getResearchesDocs(String idCompany) {
    	
    	
    	String urlConstructor = URL_GET_RESEARCH_DOCS + idCompany;
        String response = client.sendGetWithCookies(urlConstructor);
        ArrayList<ResearchDocuments> list = new ArrayList<ResearchDocuments>();
 
        try {
        	JSONObject obj = new JSONObject(response);
        	
        	if(obj.getBoolean("success")){
        		
        		JSONArray array = obj.getJSONArray("result");
        		
        		for (int i = 0; i < array.length(); i++) {
        			JSONObject jsonItem = (JSONObject) array.get(i);
        			ResearchDocuments documents = new ResearchDocuments();
        			documents.setNmMainAnalyst(jsonItem.getString("nm_main_analyst"));
        			documents.setDhPublished(jsonItem.getString("dh_published"));
        			documents.setNmCompany(jsonItem.getString("nm_company"));
        			documents.setNmDocument(jsonItem.getString("nm_document"));
        			// id_document is read as an int here, while getResearchesDocPDF takes the id
        			// as a String, so it must be converted back before a download.
        			int idDocument = jsonItem.getInt("id_document");
        			documents.setIdDocument(idDocument);
        			documents.setTitle(jsonItem.getString("title"));
        			list.add(documents);        			
				}
        	}
        	
  
        } catch (JSONException e) {
        	ValeLog.e("Erro fazendo o parse do retorno: " + response, e.getLocalizedMessage());
            e.printStackTrace();
        }
        return list;
    }
    
    /**
     * Downloads one document as a File from a full URL: base URL plus download path plus the id,
     * unencoded. What the File holds, and whether it can be null, is up to ConnectionAdapter.
     */
    public File getResearchesDocPDF(String idDocument) {
    	
    	String url = ValeMobiApplication.BASE_URL_FOR_SERVICES + URL_GET_RESEARCH_DOCS_PDF + idDocument;
    	
    	File response = client.sendFullPathGetWithCookiesAndHeader(url);

        return response;
    }
}
