/*
 * Shows a list of news items fetched in the background and opens a detail screen when one is
 * tapped. The constructors inflate the layout, wire the list to its adapter and install the click
 * handler. getNoticias starts ReutersGetListNews, whose result is stored in the news field and
 * handed to the adapter, so list positions and news indexes match. The owner must assign pgBar
 * before any fetch and referenciaPai before the list is tapped, since both are dereferenced
 * without checks.
 */
package br.com.calveria.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.menusTablet.Mercado;
import br.com.calveria.reuters.ReutersDetailNews;
import br.com.calveria.reuters.ReutersListNewsAdapter;
import br.com.calveria.reuters.ReutersServices;
import br.com.calveria.reuters.vo.News;

import java.util.List;

public class PainelNoticias extends LinearLayout {

	/**
	 * Kept for starting the detail activity and for building ReutersServices inside the background
	 * tasks.
	 */
	private Context context;
	private ListView listaNoticias;
	private RelativeLayout detalheNoticia;
	private ReutersListNewsAdapter adapterList;
	/**
	 * Result of the last list fetch; the click handler indexes it by list position, so it must
	 * hold the same list the adapter shows.
	 */
	private List<News> news;
	/**
	 * Assigned from outside; every fetch shows it first and each task hides it on completion.
	 */
	public ProgressBar pgBar;
	/**
	 * Assigned from outside; each item click writes janelaAberta on it.
	 */
	public Mercado referenciaPai = null;
	/**
	 * Carries the item from carregarDetalheNoticia into ReutersGetNewsBody, which reads and
	 * updates it instead of taking a parameter.
	 */
	private News noticiaAtual;

	public PainelNoticias(Context context, AttributeSet attrs) {
		super(context, attrs);
		create(context);
	}

	public PainelNoticias(Context context) {
		super(context);
		create(context);
	}

	/**
	 * Shared by both constructors; inflating with this as root lets the findViewById calls below
	 * search this panel's own children.
	 */
	private void create(Context context) {
		this.context = context;		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.painel_noticias, this);

		listaNoticias = (ListView) this.findViewById(R.id.listaNoticias);
		detalheNoticia = (RelativeLayout) this.findViewById(R.id.detalheNoticias);

		adapterList = new ReutersListNewsAdapter(context);

		listaNoticias.setAdapter(adapterList);

		listaNoticias.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				referenciaPai.janelaAberta = true;
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				// The chosen item reaches the detail screen through a static field on the
				// application object, not through intent extras.
				ValeMobiApplication.currentNews = news.get(position);
				Intent detail = new Intent(view.getContext(), ReutersDetailNews.class);
				detail.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				context.startActivity(detail);
			}
		});
	}

	/**
	 * Returns at once; the list fills later, when onPostExecute runs on the UI thread.
	 */
	public void getNoticias() {
		pgBar.setVisibility(View.VISIBLE);
		new ReutersGetListNews().execute();
	}
	
	/**
	 * Sets the target item before starting the task, because the task reads noticiaAtual instead
	 * of taking an argument.
	 */
	private void carregarDetalheNoticia(News noticia) {
		pgBar.setVisibility(View.VISIBLE);
		noticiaAtual = noticia;
		new ReutersGetNewsBody().execute();
	}

	private class ReutersGetListNews extends AsyncTask<Void, Void, List<News>> {
		@Override
		protected List<News> doInBackground(Void... params) {
			ReutersServices rs = new ReutersServices(context);			
			// Runs on a background thread. The result is handed to onPostExecute, which stores
			// it in the field on the UI thread.
			return rs.getNews(null, "3", null, null, null, 1000, null);
		}

		@Override
		protected void onPostExecute(List<News> result) {
			// Runs on the UI thread, so replacing news and the adapter's list together keeps click
			// positions aligned with the rows shown.
			pgBar.setVisibility(View.GONE);
			news = result;
			adapterList.setNewsList(news);
		}
	}
	
	/**
	 * Fetches the body of noticiaAtual off the UI thread and stores it on that same object; the
	 * returned "OK" is ignored by onPostExecute.
	 */
	private class ReutersGetNewsBody extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... arg0) {
			ReutersServices rs = new ReutersServices(context);			
			// The body is written into the shared News object from the background thread, before
			// onPostExecute reads it.
			noticiaAtual.setDsBody(rs.getNewsBody(noticiaAtual.getIdNews(), noticiaAtual.getIdAgency()));
			return "OK";
		}
		
		@Override
		protected void onPostExecute(String s) {
			pgBar.setVisibility(View.GONE);
			
			ValeLog.e("Pag", noticiaAtual.getDsBody());
		}


	}	

}
