/*
 * A collapsible DetalhePapelBox that lists news for the current paper. init must run first to
 * inflate the layout and bind the views. onNormalize then starts ListOfNews, which requests page 0
 * with up to 20 items for the stock code through a GET that carries cookies, and hands the JSON to
 * processNews on the UI thread. processNews appends one DetalhesPapelNoticiasItem per entry,
 * onMinimize removes them, and changeStock clears and reloads only in the NORMAL state.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.NoticiasBovespaVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DetalhesPapelNoticias extends DetalhePapelBox {
	
	private ConnectionAdapter client;

	private TextView ttxtHeaderNoticiasTitulo;
	private TextView txtHeaderNoticiasData;
	private LinearLayout listViewNoticias;
	private RelativeLayout layoutHeaderList;
	private ProgressBar progressNoticias;
	
	public DetalhesPapelNoticias(Context context) {
		super(context);
		this.context = context;
	}
	
	public DetalhesPapelNoticias(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	public void init() {
		super.init(R.layout.detalhespapelnoticias, this);
		
		client = new ConnectionAdapter();
		
		txtHeaderNoticiasData = (TextView)findViewById(R.id.txtHeaderNoticiasData);
		ttxtHeaderNoticiasTitulo = (TextView)findViewById(R.id.ttxtHeaderNoticiasTitulo);
		listViewNoticias = (LinearLayout)findViewById(R.id.listViewNoticias);
		layoutHeaderList = (RelativeLayout) findViewById(R.id.layoutHeaderList);
		progressNoticias = (ProgressBar)findViewById(R.id.progressNoticias);
	}
	
	protected void onMaximaze() {

	}

	public void onMinimize() {
		listViewNoticias.removeAllViews();
	}
	
	public void onNormalize() {
		getNews();
	}	
	
	protected void getNews() {		
		progressNoticias.setVisibility(View.VISIBLE);
		progressNoticias.getIndeterminateDrawable().setColorFilter(
			getResources().getColor(R.color.progressBar_pesquisa), PorterDuff.Mode.SRC_IN);
		
		// The code is passed along with the request so the response can be checked against the
		// paper that is current when it arrives.
		new ListOfNews().execute(getCurrentPapel().codigoPapel);
	}
	
	private void processNews(String codigoPapel, String json) {
		// A response for a paper that is no longer current is dropped entirely, progress bar
		// included, and the newer request handles them.
		if(codigoPapel.equals(getCurrentPapel().codigoPapel)){
			
			List<NoticiasBovespaVO> listaNoticias = new ArrayList<NoticiasBovespaVO>();
			
			try {

				JSONObject jsonObject = new JSONObject(json);
				
				// When SUCCESS is false nothing is added, but the spinner still hides. A JSON
				// error stops partway through the list, and items already added stay.
				if (jsonObject.getBoolean("SUCCESS")) {
					
					JSONArray jsonArray = jsonObject.getJSONArray("RESULT");
					
					for (int i = 0; i < jsonArray.length(); i++) {
						NoticiasBovespaVO vo = new NoticiasBovespaVO();

						jsonObject = jsonArray.getJSONObject(i);

						vo.setCodigoAgencia(jsonObject.getString("IDNEWSAGENCY"));
						vo.setNu_noticia(jsonObject.getString("IDNEWS"));
						String newDate = jsonObject.getString("DTNEWS");					
						// DTNEWS is read as an eight-digit yyyyMMdd value; the substrings at 6-8,
						// 4-6 and 2-4 give dd/MM/yy.
						vo.setData_noticia(newDate.substring(6,8)+"/"+newDate.substring(4,6)+"/"+newDate.substring(2,4));
						String newTime = jsonObject.getString("HRNEWS");
						// HRNEWS is HHmmss with leading zeros dropped: "93000" becomes "093000"
						// and shows "09:30". Shorter values are padded with zeros the same way
						// up to six digits.
						while(newTime.length() < 6) newTime = "0"+newTime;
						vo.setHora_noticia(newTime.substring(0,2)+":"+newTime.substring(2,4));
						vo.setHeadline(jsonObject.getString("DSHEADLINE"));

						listaNoticias.add(vo);
						
						DetalhesPapelNoticiasItem newsItem = new DetalhesPapelNoticiasItem(context);
						newsItem.setNews(vo);
						
						// Items are appended to what is already there, so callers clear first
						// through onMinimize, as changeStock does.
						listViewNoticias.addView(newsItem);

					}
				}
			} catch (JSONException e) {
				ValeLog.i("Erro ao fazer parse das noticias Bovespa: ", e.getLocalizedMessage());
				e.printStackTrace();
			}
			
			progressNoticias.setVisibility(View.GONE);
			listViewNoticias.invalidate();
			
		}
		
		
	}

	private class ListOfNews extends AsyncTask<String, Void, String> {
		private String codigoPapel;
		protected String doInBackground(String... params) {
			codigoPapel = params[0];
			String url = "Products/news/NewsService.cfc?method=getNewsByParmsWithJson&cdStock="+codigoPapel+"&page=0&pageSize=20";
			
			return client.sendGetWithCookies(url);
		}
		
		protected void onPostExecute(String response) {
			processNews(codigoPapel, response);
		}		
	}

	public void changeStock() {
		// Outside the NORMAL state the list is left alone; onNormalize fetches for the new paper
		// when the box returns to NORMAL.
		if(currentExpandState == NORMAL){
			onMinimize();
			onNormalize();
		}
	}
	
}
