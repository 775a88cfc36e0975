/*
 * Wraps HttpRequestController so callers pass paths relative to
 * ValeMobiApplication.BASE_URL_FOR_SERVICES and get the response back as a String, Bitmap or File.
 * Each method chooses the controller's cookie flags. Some send the shared stored cookies,
 * sendGetForCookies stores cookies the server sets, and the full-URL variants skip the base
 * prefix. Every call blocks except LogoffService, which runs its GET on an AsyncTask.
 */
package br.com.calveria.http;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.vo.PapeisVO;

import java.io.File;

import org.json.JSONObject;

public class ConnectionAdapter {
	
	
	private HttpRequestController controller;
	
	
	public PapeisVO papel;
	public String nome;
	
	/**
	 * The context argument is not kept; both constructors build the same controller.
	 */
	public ConnectionAdapter(Context mContext){
		controller = new HttpRequestController();
	}
	
	public ConnectionAdapter(){
		controller = new HttpRequestController();
	}
	
	/**
	 * Turns a GET-style URL into a POST. For example, "quote?id=5&x" posts {"id":"5"} to the base
	 * URL plus "quote". Pairs that do not split into exactly two parts on "=" are dropped, and
	 * values are not URL-decoded.
	 */
	public String sendGetChangingForPostRequest(String url){
		
		JSONObject object = new JSONObject();
		
		String[] urls = url.split("\\?");
		try {
			// With no "?" in url, urls[1] throws; the catch swallows it and an empty JSON body is
			// posted.
			String[] params = urls[1].split("&");
			for(String param : params) {
				String[] valores = param.split("=");
				if (valores != null && valores.length == 2) {
					object.put(valores[0], valores[1]);
				}
			}
		} catch (Exception e) {
		}
		
		String realPath = ValeMobiApplication.BASE_URL_FOR_SERVICES + urls[0];		
		return sendPost(realPath, object, true);		
	}

	/**
	 * Parameters always go in the form-encoded body. The boolean is forwarded as the controller's
	 * isCookiesCall, so passing true sends the stored cookies.
	 */
	public String sendPost(String path, JSONObject params, boolean parameterInPath) {
		
		String result = controller.sendPost(
											path, 
											params, 
											false, 
											parameterInPath);	
		
		return result;
		
	}

	/**
	 * Stores any Set-Cookie headers from the response but sends no cookies.
	 */
	public String sendGetForCookies(String path) {
		
		String result = controller.sendGet( ValeMobiApplication.BASE_URL_FOR_SERVICES + path,
											 new JSONObject(), 
											 true, 
											 false);	
		
		return result;
	}
	
	public String sendGet(String path) {
		
		String result = controller.sendGet( ValeMobiApplication.BASE_URL_FOR_SERVICES + path,
											 new JSONObject(), 
											 false, 
											 false);	
		
		return result;
	}

	public Bitmap sendGetBitmap(String path) {

		return sendGetBitmapFullUrl(ValeMobiApplication.BASE_URL_FOR_SERVICES + path);		
	}

	public Bitmap sendGetBitmapFullUrl(String path) {
		
		Bitmap result = controller.sendGetBitmap( path);			
		return result;
	}
	
	public String sendGetWithCookies(String path) {
		return sendGetWithCookies(path, 30000);
	}
	/**
	 * Sends the stored cookies but does not store new ones; the connection timeouts are the
	 * controller's own.
	 */
	public String sendGetWithCookies(String path, int timeout) {
		String result = controller.sendGet( ValeMobiApplication.BASE_URL_FOR_SERVICES + path,
											 new JSONObject(), 
											 false, 
											 true);	
		
		return result;
	}
	
	public String sendGetWithFullUrlCookies(String path){
		String result = controller.sendGet( path,
				new JSONObject(), 
				false, 
				true);	
		
		return result;
	}
	
	/**
	 * Returns null at once. The logout GET runs in the background with the stored cookies, and its
	 * result is dropped by the empty onPostExecute.
	 */
	public String LogoffService(String path){
		
		new logoutTask().execute(path);
		
		return null;
	}
	
	protected class logoutTask extends AsyncTask<String, Void, String>{		

		@Override
		protected String doInBackground(String... params) {
			
			String result = controller.sendGet( ValeMobiApplication.BASE_URL_FOR_SERVICES + params[0],
					 new JSONObject(), 
					 false,
					 true);	 
	
			return result;
			
		}
		
		@Override
		protected void onPostExecute(String result) {
			
	        
		}
		
	}

	/**
	 * Saves the response in the Download directory under a generated research_ file name, or
	 * returns null on failure.
	 */
	public File sendFullPathGetWithCookiesAndHeader(String path) {
		File result = controller.getPdfFromUrl(path, null);
		return result;
	}
	
	public File getPdfFromUrl(String path, String filename) {
		return controller.getPdfFromUrl(path, filename);
	}
}
