/*
 * Shows one news item held in the application-wide current news object: headline, time, agency
 * logo and an HTML body in a WebView. onCreate reads that object, which the list screen sets
 * before starting this activity, and applies per-contract styling. It then either renders the
 * stored body at once or starts ReutersGetNewsBody to fetch it. The fetch writes the body back
 * onto the shared object and calls showNewsBody on the UI thread, so both paths end in the same
 * rendering method.
 */
package br.com.calveria.reuters;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.content.pm.ActivityInfo;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.ColoredActionbar;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;

public class ReutersDetailNews extends ValemobiActivity {
	private WebView webViewDetail;
	private TextView txtHeadline;
	private TextView txtHora;
	private ImageView imgLogo;
	static final int CARREGANDO_PROGRESS_ID = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.reutersdetailnews);
		// Tablets are locked to landscape and phones to portrait.
		if(ValeMobiApplication.isTablet){
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}else{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		//##### Inicia os componentes visuais
		this.txtHeadline = (TextView) this.findViewById(R.id.txtReutersDetailHeadline);
		this.txtHora = (TextView) this.findViewById(R.id.txtReutersDetailTime);
		this.webViewDetail = (WebView) this.findViewById(R.id.webReutersNewsDetails);
		this.imgLogo = (android.widget.ImageView) this.findViewById(R.id.imgLogoReuters);
		//##### Trata o tema de acordo com o cliente
		if(ValeMobiApplication.ID_CONTRATO != 8) {
			this.txtHeadline.setTextColor(Color.rgb(255, 255, 255));
			this.txtHora.setTextColor(ValeMobiApplication.MAIN_TEXT_COLOR);
		}else{
			int dpi;
			ColoredActionbar actionbar = findViewById(R.id.guide_action_bar);
			float scale = getResources().getDisplayMetrics().density;;
			// The density is truncated to an int before scaling, so a density of 2.75 gives 2 and
			// a top padding of 24 pixels rather than 33.
			dpi = (int) (scale);
			actionbar.titleNavigation.setPadding(0,12*dpi,0,0);
			actionbar.titleNavigation.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
			actionbar.mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colored_navigationbar_bg_second));
			actionbar.btnLeft.setVisibility(View.VISIBLE);
			actionbar.titleNavigation.setText(ValeMobiApplication.currentNews.getDsAgency());
			actionbar.logo.setVisibility(View.GONE);
			actionbar.fatherActivity = this;

			// Only the three listed guide clients set a colour here; any other value keeps the
			// layout's default text colour.
			if(ValeMobiApplication.CLIENTE_GUIDE == ValeMobiApplication.clientesGuide.FATOR){
				this.txtHeadline.setTextColor(Color.parseColor("#596974"));
				this.txtHora.setTextColor(Color.parseColor("#596974"));
			}else if(ValeMobiApplication.CLIENTE_GUIDE == ValeMobiApplication.clientesGuide.SICREDI){
				this.txtHeadline.setTextColor(Color.parseColor("#5a645a"));
				this.txtHora.setTextColor(Color.parseColor("#5a645a"));
			}else if(ValeMobiApplication.CLIENTE_GUIDE == ValeMobiApplication.clientesGuide.GUIDE){
				this.txtHeadline.setTextColor(Color.parseColor("#163a3b"));
				this.txtHora.setTextColor(Color.parseColor("#163a3b"));
			}
		}

		//#### Seta o Headline e a hora da noticia selecionada no textview
		this.txtHeadline.setText(ValeMobiApplication.currentNews.getDsHeadline());
		this.txtHora.setText(ValeMobiApplication.currentNews.getDhNews());

		//##### Define o logo da agencia de noticias
		if(ValeMobiApplication.ID_CONTRATO == 13){
			this.imgLogo.setImageResource(R.drawable.logo_infomoney);
		}else{
			this.imgLogo.setImageResource(R.drawable.logo_reuters_2);
		}

		//##### Se o body não estiver no objeto atual, devemos ir na web busca-lo
		if( ValeMobiApplication.currentNews.getDsBody() == null){
			new ReutersGetNewsBody().execute();
		}else{
			//### Carrega e mostra o conteúdo da matéria no objeto de visualização
			showNewsBody();
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Only CARREGANDO_PROGRESS_ID gets a custom "loading" dialog; other ids fall through to
		// the default handling.
		switch (id) {
			case (CARREGANDO_PROGRESS_ID):
				ProgressDialog pd = new ProgressDialog(this);
				pd.setMessage("Carregando, aguarde...");
				return pd;
			default:
				return super.onCreateDialog(id);
		}
	}

	private void showNewsBody(){
		// For contract 8, getNewsBody has set the text to "color:black;", and this swaps that
		// declaration for the current guide client's colour before loading. The final else covers
		// every client other than the first two.
		if(ValeMobiApplication.ID_CONTRATO == 8) {
			//##### Invertendo a cor do texto para o cliente guide
			if(ValeMobiApplication.CLIENTE_GUIDE == ValeMobiApplication.clientesGuide.FATOR) {
				this.webViewDetail.loadDataWithBaseURL("", ValeMobiApplication.currentNews.getDsBody().replace("color:black;", "color:#596974;"), "text/html", "utf-8", "");
			}else if(ValeMobiApplication.CLIENTE_GUIDE == ValeMobiApplication.clientesGuide.GUIDE){
				this.webViewDetail.loadDataWithBaseURL("", ValeMobiApplication.currentNews.getDsBody().replace("color:black;", "color:#163a3b;"), "text/html", "utf-8", "");
			}else{
				this.webViewDetail.loadDataWithBaseURL("", ValeMobiApplication.currentNews.getDsBody().replace("color:black;", "color:#5a645a;"), "text/html", "utf-8", "");
			}
		}else{
			ValeLog.i("Corpo da Noticia: ", ValeMobiApplication.currentNews.getDsBody());
			this.webViewDetail.loadDataWithBaseURL("",ValeMobiApplication.currentNews.getDsBody(), "text/html", "utf-8", "");
		}
	}

	private class ReutersGetNewsBody extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			ReutersServices serviceCall = new ReutersServices(getApplicationContext());
			// Stores the fetched body on the shared news object so later opens of this item find
			// it already loaded.
			ValeMobiApplication.currentNews.setDsBody(
					serviceCall.getNewsBody( ValeMobiApplication.currentNews.getIdNews(), ValeMobiApplication.currentNews.getIdAgency()));

			// WebView calls must run on the UI thread, so rendering is posted there instead of
			// being done in this background method.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showNewsBody();
				}
			});

			return "OK";
		}

		@Override
		protected void onPostExecute(final String result) {
		}
	}
}
