/*
 * Wraps android.util.Log: each public level method drops the call when tag or message is null and
 * passes it to the private Log, which picks the Android method by level code. saveError rebuilds a
 * fixed relative URL into static servURL and sends it with ConnectionAdapter.sendGetWithCookies on
 * a background AsyncTask; the reply is stored in static servResult and logged at verbose level
 * when non-null.
 */
package br.com.calveria.util;

import android.os.AsyncTask;
import android.util.Log;

import br.com.calveria.http.ConnectionAdapter;

/**
 * Logger customizado
 * 
 * Nivel: V->VERBOSE, D->DEBUG, I->INFO, W->WARN, E->ERROR, WTF(WHAT_TERRIBLE_FAILURE)
 * 
 */
public class ValeLog{

	/**
	 * Level codes read only by the switch in Log; a code outside 0..5 logs nothing.
	 */
	private static final int V = 0;
	private static final int D = 1;
	private static final int I = 2;
	private static final int W = 3;
	private static final int E = 4;
	private static final int WTF = 5;
	
	/**
	 * Static state shared by every saveError call; a newer task overwrites servRequest and
	 * servResult.
	 */
	private static String servURL;
	private static String servResult;
	private static ConnectionAdapter servRequest;
	
	private static void Log(int type, String TAG, String msg) {
		if(TAG != null && msg != null){
			switch (type) {
			case V:
				Log.v(TAG, msg);
				break;
			case D:
				Log.d(TAG, msg);
				break;
			case I:
				Log.i(TAG, msg);
				break;
			case W:
				Log.w(TAG, msg);
				break;
			case E:
			   Log.e(TAG, msg);				
				break;
			case WTF:
				Log.wtf(TAG, msg);
				break;
			default:
				break;	
			}			
		}
	}	
	
	/**
	 * Envia o registro de erro ao servidor
	 */
	public static void saveError(){
		// monta a URL do log
		setServUrl();
		// servURL is read when execute is called, so setServUrl has to run first.
		new sendSrevTask().execute(servURL);	

	}

	public static void v(String TAG, String msg) {
		if(TAG != null && msg != null){
		  Log(V, TAG, msg);
		}
	}
	
	public static void d(String TAG, String msg) {
	  if(TAG != null && msg != null){
	    Log(D, TAG, msg);
		}
	}
      
	public static void i(String TAG, String msg) {
	  if(TAG != null && msg != null){
	    Log(I, TAG, msg);
		}
	}	
	public static void w(String TAG, String msg) {
	  if(TAG != null && msg != null){
	  	Log(W, TAG, msg);
        }
	}
	public static void e(String TAG, String msg) {
	  if(TAG != null && msg != null){
	  	Log(E, TAG, msg);
      }      
	}
	public static void wtf(String TAG, String msg) {
	  if(TAG != null && msg != null){
	  	Log(WTF, TAG, msg);
      }      
	}
	
	/**
	 * Rebuilds the URL from scratch each time; every parameter is left empty, so the request
	 * carries only the parameter names.
	 */
	private static void setServUrl(){
		// Monta a URL para o erro
		servURL = "Products/util/ErrorController.cfc?method=remoteHandle";
		servURL = servURL + "&type=";
		servURL = servURL + "&message=";
    	servURL = servURL + "&detail=";
    	servURL = servURL + "&errorCode=";
    	servURL = servURL + "&stackTrace=";
    	servURL = servURL + "&source=";
    	servURL = servURL + "&data=";
	}
	
	private static class sendSrevTask extends AsyncTask<String, Void, String> {	
		/**
		 * Runs off the UI thread; only the first URL argument is used.
		 */
		protected String doInBackground(String... url){
			servRequest = new ConnectionAdapter();
			servResult =  servRequest.sendGetWithCookies(url[0]);
			return servResult;
		}  
    	
	    protected void onPostExecute(String result){	    	
		    // Logs under tag logSaved only when the request returned a non-null reply.
		    if (servResult != null) {
	            v("logSaved", result);
		    }
	    }

	}
}
