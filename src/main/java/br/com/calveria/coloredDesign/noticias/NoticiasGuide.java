/*
 * Builds a news screen that merges the headlines of every news agency into one date-sorted list.
 * getNoticias first loads the agency list in the background when it is missing, then starts one
 * background news fetch per agency. Each finished fetch calls procAllNews, which rebuilds the
 * shared listaNews and refreshes GuideReutersAdapter. The progress bar and the reload button in
 * the action bar swap visibility as data arrives. Tapping a row stores the chosen News in a static
 * application field and opens ReutersDetailNews.
 */
package br.com.calveria.coloredDesign.noticias;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.ColoredActionbar;
import br.com.calveria.coloredDesign.ColoredTabbar;
import br.com.calveria.reuters.ReutersDetailNews;
import br.com.calveria.reuters.ReutersServices;
import br.com.calveria.reuters.vo.News;
import br.com.calveria.reuters.vo.NewsAgency;
import br.com.calveria.util.ValemobiActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class NoticiasGuide extends ValemobiActivity {

	private Context context;

	/**
	 * Set by the first back press and never cleared, so every later back press logs out.
	 */
	private boolean isSecondBackPress = false;

	private ColoredActionbar guideAction;
	private ListView listViewNoticias;
	private List<String> listaCabecalhos;
	private List<News> listaNews;
	private GuideReutersAdapter adapterList;
	private ProgressBar progressBar;
	private TextView txtSessao;

	private ColoredTabbar guideTab;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.colored_layout_noticias);

		// Keeps the screen awake and locks the screen to portrait while the news list is shown.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

		context = this;

		guideAction = (ColoredActionbar) findViewById(R.id.guide_action_bar);

		guideAction.titleNavigation.setText("Notícias");

		txtSessao = (TextView) findViewById(R.id.txtSessao);

		// Only the GUIDE client gets these light background and dark text colours on the fixed
		// date header; other clients keep the layout's colours.
		if (ValeMobiApplication.CLIENTE_GUIDE == ValeMobiApplication.clientesGuide.GUIDE) {
			txtSessao.setBackgroundColor(Color.parseColor("#f9fbf5"));
			txtSessao.setTextColor(Color.parseColor("#163a3b"));

		}

		listaNews = new ArrayList<News>();
		listaCabecalhos = new ArrayList<String>();

		listViewNoticias = (ListView) findViewById(R.id.listViewNoticias);
		listViewNoticias.setDivider(null);
		listViewNoticias.setDividerHeight(0);

		// The fixed txtSessao above the list shows the date of the top row, while each NewsRow's
		// own separator marks date changes further down.
		listViewNoticias.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Section header follows the date of the first visible news item
				if (listaNews.size() > 0)
					txtSessao.setText(listaNews.get(firstVisibleItem).getDateNews());
			}

		});

		guideTab = (ColoredTabbar) findViewById(R.id.guideTabbar);
		guideTab.setActivity(this);
		guideTab.setVisibility(View.VISIBLE);

		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		adapterList = new GuideReutersAdapter();
		listViewNoticias.setAdapter(adapterList);
		listViewNoticias.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {

				// The selected News is handed to the detail screen through the static
				// ValeMobiApplication.currentNews, not through intent extras, so it must be set
				// before startActivity.
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

				ValeMobiApplication.currentNews = adapterList.getItem(position);
				Intent LIntent = new Intent(v.getContext(), ReutersDetailNews.class);
				LIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(LIntent);
			}
		});

		getNoticias();

		// The reload button stays hidden until procAllNews or an empty agency result shows it.
		// Pressing it runs the same fetch path as the first load.
		guideAction.btnRight.setVisibility(View.GONE);
		guideAction.btnRight.setText("");
		Drawable d = ContextCompat.getDrawable(NoticiasGuide.this, R.drawable.icon_reload);
		guideAction.btnRight.setBackground(d);
		guideAction.btnRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getNoticias();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:

			// On the first press, super.onKeyDown is skipped and false is returned. The box view
			// shakes and a toast asks for a second press. On the second press, the app logs out
			// and goes to the login screen, and then the key still reaches super.onKeyDown.
			if (isSecondBackPress) {
				((ValeMobiApplication) this.getApplication()).logoutGeral();
				ValeMobiApplication.logoutAndGoToLogin(this);
			} else {
				final Animation shake = AnimationUtils.loadAnimation(NoticiasGuide.this, R.anim.shake);
				View v = NoticiasGuide.this.findViewById(R.id.box);
				v.startAnimation(shake);
				Toast.makeText(this, "Para sair da aplicação clique novamente em voltar", Toast.LENGTH_SHORT).show();
				isSecondBackPress = true;
				return false;
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Row view for one headline. It inflates cell_reuters_guide into itself and caches its child
	 * views. Its txtSessao is the row's own date separator and hides the activity field of the
	 * same name.
	 */
	public class NewsRow extends RelativeLayout {

		private TextView txtNoticiaHora;
		private TextView txtNoticiaHeader;
		private TextView txtAgencia;
		private ImageView imgAgencia;

		private TextView txtSessao;

		public NewsRow(Context context) {

			super(context);

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.cell_reuters_guide, this);

			txtNoticiaHora = (TextView) findViewById(R.id.txtNoticiaHora);
			txtNoticiaHeader = (TextView) findViewById(R.id.txtNoticiaHeader);
			txtAgencia = (TextView) findViewById(R.id.txtAgencia);
			imgAgencia = (ImageView) findViewById(R.id.imgAgencia);
			txtSessao = (TextView) findViewById(R.id.txtSessao);
		}

		public TextView getTxtNoticiaHora() {
			return this.txtNoticiaHora;
		}

		public void setTxtNoticiaHora(TextView txtNoticiaHora) {
			this.txtNoticiaHora = txtNoticiaHora;
		}

		public TextView getTxtNoticiaHeader() {
			return this.txtNoticiaHeader;
		}

		public void setTxtNoticiaHeader(TextView txtNoticiaHeader) {
			this.txtNoticiaHeader = txtNoticiaHeader;
		}

		public TextView getTxtAgencia() {
			return txtAgencia;
		}

		public void setTxtAgencia(TextView txtAgencia) {
			this.txtAgencia = txtAgencia;
		}

		public ImageView getImgAgencia() {
			return imgAgencia;
		}

		public void setImgAgencia(ImageView imgAgencia) {
			this.imgAgencia = imgAgencia;
		}

		public TextView getTxtSessao() {
			return txtSessao;
		}

		public void setTxtSessao(TextView txtSessao) {
			this.txtSessao = txtSessao;
		}

	}

	/**
	 * Adapter that reads listaNews directly, so procAllNews must finish refilling that list before
	 * calling notifyDataSetChanged.
	 */
	private class GuideReutersAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return listaNews.size();
		}

		@Override
		public News getItem(int position) {
			return listaNews.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row id is the news id read as a long, so getIdNews is expected to hold a numeric
			// string.
			return Long.parseLong(getItem(position).getIdNews());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			News n = getItem(position);
			NewsRow row;
			if (convertView == null) {
				row = new NewsRow(listViewNoticias.getContext());
			} else {
				row = (NewsRow) convertView;
			}

			// Show a date separator when the date changes from the previous item
			row.txtSessao.setVisibility(View.GONE);
			if (position > 0) {
				if (!n.getDateNews().equals(getItem(position - 1).getDateNews())) {
					row.txtSessao.setVisibility(View.VISIBLE);
					row.txtSessao.setText(n.getDateNews());
				}
			}

			row.getTxtNoticiaHora().setText(n.getTimeNews());
			row.getTxtNoticiaHeader().setText(n.getDsHeadline());
			row.getTxtAgencia().setText(n.getDsAgency());
			// For agency id "1", the image is shown in place of the agency name. The name is made
			// INVISIBLE rather than GONE, so it still takes up its space in the row layout.
			row.getImgAgencia().setVisibility(n.getIdAgency().equals("1") ? View.VISIBLE : View.GONE);
			row.getTxtAgencia().setVisibility(n.getIdAgency().equals("1") ? View.INVISIBLE : View.VISIBLE);

			// Even positions use custodia_header_bg and odd positions use branco, giving
			// alternating row shading.
			row.setBackgroundColor(getResources().getColor(position % 2 == 0 ? R.color.custodia_header_bg : R.color.branco));

			return row;
		}
	}

	/**
	 * Rebuilds the list from scratch out of every agency's current news. Clearing first means
	 * repeated calls, one per finished fetch, never duplicate items. Every agency's getNews must
	 * be non-null here, which getNoticias ensures before starting the fetches.
	 */
	public void procAllNews() {
		listaNews.clear();
		listaCabecalhos.clear();

		for (NewsAgency na : ValeMobiApplication.newsAgencies) {
			for (News n : na.getNews()) {

				// listaCabecalhos keeps each distinct date once, in the order the dates are first
				// met.
				if (!listaCabecalhos.contains(n.getDateNews()))
					listaCabecalhos.add(n.getDateNews());

				listaNews.add(n);
			}
		}

		// Sorting uses News's own Comparable ordering, and the list is sorted before the adapter
		// is notified.
		Collections.sort(listaNews);

		adapterList.notifyDataSetChanged();

		// With no news yet, the spinner stays visible and the reload button stays hidden.
		if (listaNews.size() > 0) {
			progressBar.setVisibility(View.GONE);
			guideAction.btnRight.setVisibility(View.VISIBLE);
			txtSessao.setText(listaNews.get(0).getDateNews());
		}

	}

	/**
	 * On the first call, with no agencies, only the agency fetch starts; its onPostExecute calls
	 * this method again with the list filled in. procAllNews runs at once to show any news already
	 * held, then the trailing lines show the spinner again until a fetch completes.
	 */
	private void getNoticias() {
		if (ValeMobiApplication.newsAgencies == null) {
			new ReutersGetListAgencies().execute();
		} else {

			for (NewsAgency na : ValeMobiApplication.newsAgencies) {
				// A missing news list is replaced by an empty one, so procAllNews can iterate over
				// every agency before its fetch returns.
				if (na.getNews() == null)
					na.setNews(new ArrayList<News>());

				new ReutersGetListNews().execute(na);
			}

			procAllNews();
		}

		guideAction.btnRight.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
	}

	/**
	 * Fetches one agency's news off the UI thread and stores it on that agency object. The field
	 * agencia is set in doInBackground and read in onPostExecute, which AsyncTask runs afterwards
	 * on the UI thread.
	 */
	private class ReutersGetListNews extends AsyncTask<NewsAgency, Void, String> {

		private NewsAgency agencia;

		@Override
		protected String doInBackground(NewsAgency... params) {

			agencia = params[0];

			ReutersServices RS = new ReutersServices(context);
			agencia.setNews(RS.getNews(null, agencia.getIdAgency(), null, null, null, 200, null));

			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			// Redraw as each agency returns; one without news stops the spinner and offers a reload
			procAllNews();
			// An agency that returned nothing also stops the spinner and shows reload, even if
			// other agencies are still loading.
			if (agencia.getNews().size() == 0) {
				progressBar.setVisibility(View.GONE);
				guideAction.btnRight.setVisibility(View.VISIBLE);
			}
		}
	}

	private class ReutersGetListAgencies extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			ReutersServices RS = new ReutersServices(context);
			// Stores the agencies in the static ValeMobiApplication.newsAgencies, which lets the
			// follow-up getNoticias take its per-agency branch.
			ValeMobiApplication.newsAgencies = RS.getAgencies();
			return null;
		}

		@Override
		protected void onPostExecute(String response) {
			getNoticias();
		}
	}
}
