/*
 * Shows the full text of the news item held in ValeMobiApplication.currentNewsBovespa, putting its
 * headline and date/time in text views and its HTML body in a WebView. If the shared object
 * already has a body, it is rendered at once. Otherwise a progress dialog is shown and
 * BovespaGetNewsBody fetches the body by news number, wraps it in styled HTML, caches it on the
 * shared object, then renders it and dismisses the dialog on the UI thread. The colours used in
 * that HTML switch to a light pair for contract 15 before the fetch starts.
 */
package br.com.calveria.paperDetail;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.ColoredActionbar;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetalhesPapelNoticiasCompleta extends ValemobiActivity 
{
	
	/** Identificador do dialog de carregamento */
	static final int CARREGANDO_PROGRESS_ID = 0;

	
	 /**
	  * These views belong to this instance. Each onCreate binds them to its own layout.
	  */
	 private WebView webViewDetailBovespa; 
	 private TextView txtHoraBovespa; 
	 private TextView txtHeadlineBovespa; 
	 private ImageView imgLogo;
	
	/**
	 * Static, so the light pair set in onCreate for contract 15 stays for later instances in the
	 * same process; the background task reads these when it builds the HTML.
	 */
	private static String bgColor = "#2B2628";
	private static String textColor = "#FFFFFF";
	
	 
	
	 @Override
	public void onCreate (Bundle savedInstanceState)
	 {
		 super.onCreate(savedInstanceState);
		 
		 // Keeps the display from sleeping while this activity's window is visible.
		 this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		 
		 setContentView (R.layout.reutersdetailnews);
		 
		 // Tablets are locked to landscape and phones to portrait, whatever the device's rotation.
		 if(ValeMobiApplication.isTablet)
		 {
			 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		 } else {
			 this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		 }
		 
		 txtHeadlineBovespa = (TextView) findViewById(R.id.txtReutersDetailHeadline); 
		 txtHoraBovespa = (TextView) findViewById(R.id.txtReutersDetailTime); 
		 webViewDetailBovespa = (WebView) findViewById(R.id.webReutersNewsDetails); 
		 imgLogo = (ImageView)findViewById(R.id.imgLogoReuters);
		 
		 // The layout carries a logo view that this screen keeps hidden.
		 imgLogo.setVisibility(View.GONE);

		 // Caso seja o contrato 15, utilizar o tema CLARO:
		 if(ValeMobiApplication.ID_CONTRATO == 15)
		 {

			bgColor = "#F4F4F4";
			textColor = "#444444";
			
			ColoredActionbar guideActionBar = (ColoredActionbar)findViewById(R.id.guide_action_bar);
			if(guideActionBar!=null)
			{
				guideActionBar.fatherActivity = this;
				guideActionBar.btnLeft.setVisibility(View.VISIBLE);	
			}
			
		 }
		 
		 txtHeadlineBovespa.setText(ValeMobiApplication.currentNewsBovespa.getHeadline());
		 // Date and time are joined with one space, in the form "<date> <time>".
		 txtHoraBovespa.setText(ValeMobiApplication.currentNewsBovespa.getData_noticia()+" "+ValeMobiApplication.currentNewsBovespa.getHora_noticia());
		 
		 
		 		 
		 // A null body means it was never fetched or the last fetch failed; a cached body skips
		 // the request and the dialog entirely.
		 if(ValeMobiApplication.currentNewsBovespa.getBody()!=null)
		 {
			 showNewsBody();
		 } else {
			 // The dialog is shown before the task starts so the task's dismissDialog has a dialog
			 // to close.
			 this.showDialog(CARREGANDO_PROGRESS_ID);
			 new BovespaGetNewsBody().execute();
		 }
		 
	 }
	 
	 
	 
	 /**
	  * Only CARREGANDO_PROGRESS_ID builds a dialog here; any other id falls through to the
	  * superclass.
	  */
	 @Override
	 protected Dialog onCreateDialog(int id) 
	 {
		 switch (id) 
		 {
			case CARREGANDO_PROGRESS_ID:
				ProgressDialog progress = new ProgressDialog(this);
				progress.setMessage("Carregando, aguarde...");
				return progress;
			default:
				break;
		}
	 
	 	return super.onCreateDialog(id);
	 }

	 private void showNewsBody() 
	 {
		ValeLog.i("Corpo da Noticia: ", ValeMobiApplication.currentNewsBovespa.getBody());
		// The base and history URLs are empty, so the HTML string is the whole page, read as
		// UTF-8.
		webViewDetailBovespa.loadDataWithBaseURL("", ValeMobiApplication.currentNewsBovespa.getBody(), "text/html", "utf-8", "");
	}

	private class BovespaGetNewsBody extends AsyncTask<Void, Void, String>
	 {
		@Override
		protected String doInBackground(Void... params) 
		{
			// The news number is appended as the idNews query parameter of a relative service
			// path.
			String url = "Products/news/NewsService.cfc?method=getNewsBody&idNews="+ValeMobiApplication.currentNewsBovespa.getNu_noticia();
			ConnectionAdapter adapter = new ConnectionAdapter();
			
			String json = adapter.sendGetWithCookies(url);
			
			// The body stays "" when SUCCESS is false or the parse fails. It is then not stored, so
			// reopening the item fetches it again.
			String body = "";
			
			try 
			{
				JSONObject objJson = new JSONObject (json);
				
				// A missing SUCCESS key makes getBoolean throw JSONException, handled below, so
				// body stays "".
				if (objJson.getBoolean("SUCCESS")) // Testa se a requisicao funcionou
				{
					JSONArray resultadoJsonArray = objJson.getJSONArray("RESULT");
					
					String news="";
					// Only the first RESULT element is read; an empty array still yields a
					// non-empty wrapper page, which then gets cached.
					if(resultadoJsonArray.length() > 0)
					{
						news += resultadoJsonArray.getJSONObject(0).getString("DSBODY");
					}
					
					// TAGS HTML
					
					body = "<HTML><HEAD/><BODY style=\"background-color:"+bgColor+"; font-family:helvetica; color:"+textColor+";font-size:15px;\">" +
							"<p>" +
								news +
							"</p>" +
							"</BODY></HTML>";						
				}
				
			} catch (JSONException e) {
				ValeLog.e("Erro fazendo o parse do retorno: "+json, e.getLocalizedMessage());
				e.printStackTrace();
			}
			
			
			
			// Caches a fetched body on the shared news object so later opens skip the request.
			if(!body.equals(""))
			{
				ValeMobiApplication.currentNewsBovespa.setBody(body);
			}
		
			// Views may only be touched on the UI thread, while this method runs on a worker
			// thread. The body is checked again because a failed fetch leaves it null.
			DetalhesPapelNoticiasCompleta.this.runOnUiThread(new Runnable() 
			{
				@Override
				public void run() 
				{
					if(ValeMobiApplication.currentNewsBovespa.getBody()!=null)
					{
						showNewsBody();
					}
					// dismissDialog throws if no dialog with that id was shown; any exception here
					// is ignored.
					try
					{
						DetalhesPapelNoticiasCompleta.this.dismissDialog(CARREGANDO_PROGRESS_ID);	
					} catch(Exception e) {}
				}
			});
			
			
			return "OK";
		}
		
	 	@Override
	 	protected void onPostExecute(String result) 
	 	{
	 		
	 	}
	 }

}
