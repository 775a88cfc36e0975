/*
 * Hosts a tablet market screen as a RelativeLayout that its owner drives through the ViewValemobi
 * lifecycle calls. onCreate inflates the layout and builds the indices, IBOV, dynamic-list,
 * external-page and news panels, so it must run before onStart or onPause, and only the
 * two-argument constructor sets the context and activity it needs. The indices and IBOV panels
 * stop the dynamic-list updates while their dialogs are open and restart them on close. Two
 * buttons switch between the news and external-page tabs through carregarPagina, and a security
 * picked from a list, the IBOV chart or the search screen always ends in carregarDetalhesPapel.
 */
package br.com.calveria.menusTablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.tablet.BuscarPapelPorNome;
import br.com.calveria.activities.tablet.DetalhesPapelMercado;
import br.com.calveria.interfaces.ViewValemobi;
import br.com.calveria.util.PainelDynamicLists;
import br.com.calveria.util.PainelIbov;
import br.com.calveria.util.PainelIndices;
import br.com.calveria.util.PainelNoticias;
import br.com.calveria.util.PainelPaginaExterna;

public class Mercado extends RelativeLayout implements ViewValemobi{
	private PainelIndices painelIndices;  
	private PainelIbov painelIbov;
	private PainelDynamicLists painelDynamicLists;
	private RelativeLayout layoutPaginaExterna;
	private RelativeLayout layoutPainelNoticias;
	private PainelPaginaExterna painelPaginaExterna;
	private PainelNoticias painelNoticias;
	private ImageView btnInvesting;
	private ImageView btnNoticias;
	/**
	 * Key of the visible tab, "investing" or "noticias"; it is null until the first carregarPagina
	 * call, so that first call is never skipped as a repeat.
	 */
	private String painelSelecionado;
	private Button btnSelecionarPapel;
	private ProgressBar pgBarNews;
	private Context context;
	private Activity activity;
	private int corBackgroundPainel;
    /**
     * Set to false by onCreate and onActivityResult and reported by janelaAberta(); this class
     * never sets it to true.
     */
    public boolean janelaAberta;

    public Mercado(Context context) {
		super(context);
	}

    /**
     * Stores the context used for inflating and building panels, and the activity used to start
     * the search screen for a result.
     */
    public Mercado(Context context, Activity activity) {
		super(context);
		this.context = context;
		this.activity = activity;
	}

	/**
	 * Builds the whole view tree and must be called once before onStart, since onStart and onPause
	 * use the panels created here.
	 */
	public void onCreate() {
		LayoutInflater inflater = (LayoutInflater)
				context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_mercado, this);
		janelaAberta = false;
		btnInvesting = (ImageView)findViewById(R.id.btnInvesting);
		btnNoticias = (ImageView)findViewById(R.id.btnNoticias);
		pgBarNews = (ProgressBar)findViewById(R.id.pgBarNews);
		pgBarNews.setProgress(1);
		layoutPaginaExterna = (RelativeLayout)findViewById(R.id.painelPaginaExterna);
		layoutPainelNoticias = (RelativeLayout)findViewById(R.id.painelNoticias);	

		btnInvesting.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				carregarPagina("investing");

			}
		});

		btnNoticias.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				carregarPagina("noticias");

			}
		});
		
		btnSelecionarPapel = (Button) findViewById(R.id.btnSelecionarPapel);
		btnSelecionarPapel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
                // Opens the search screen with an empty current code; the answer comes back
                // through onActivityResult under request code 601, so it is started from the host
                // activity.
                Intent intent = new Intent(getActivity().getApplicationContext(), BuscarPapelPorNome.class);
                Bundle bundle = new Bundle();
                bundle.putString("papelAtual", "");
                intent.putExtras(bundle);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                getActivity().startActivityForResult(intent, 601);
			}
		});

		corBackgroundPainel = Color.rgb(45, 45, 45);
		
		// While an index chart dialog is open the dynamic lists stop receiving data, and closing
		// the dialog restarts them; the IBOV panel below does the same around its period dialog.
		// painelDynamicLists is assigned later in this method but is only read when a dialog opens
		// or closes.
		painelIndices = new PainelIndices(context){
			@Override
			public void fecharDialogo() {
				painelDynamicLists.receberDados();
			}
			
			@Override
			public void showDialogGrafico() {
				painelDynamicLists.pararReceberDados();
				super.showDialogGrafico();
			}
		};  	
		painelIndices.setBackgroundColor(corBackgroundPainel);
		((RelativeLayout) findViewById(R.id.painelIndices)).addView(painelIndices);

		painelIbov = new PainelIbov(context){
			@Override
			public void fecharDialogo() {
				painelDynamicLists.receberDados();
			}

			@Override
			public void showDialogPeriodo() {
				painelDynamicLists.pararReceberDados();
				super.showDialogPeriodo();
			}
		};	
		// Tapping the IBOV chart opens the detail screen for the code IBOV.
		painelIbov.graficoIbov.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				carregarDetalhesPapel("IBOV");
			}
		});
		painelIbov.setBackgroundColor(corBackgroundPainel);
		((RelativeLayout) findViewById(R.id.painelIbov)).addView(painelIbov);

		painelDynamicLists = new PainelDynamicLists(context){
			@Override
			public void clickListagem(String codigoPapel) {
				carregarDetalhesPapel(codigoPapel);
			}
		};
		painelDynamicLists.setBackgroundColor(corBackgroundPainel);
		((RelativeLayout) findViewById(R.id.painelIDynamicLists)).addView(painelDynamicLists);

		painelPaginaExterna = new PainelPaginaExterna(context);
		// The web view is hidden while a page loads and the shared news progress bar is shown
		// instead, then the two swap back when loading ends.
		painelPaginaExterna.setWebViewClient(new WebViewClient(){
			@Override
			public void onPageStarted(WebView webview, String url, Bitmap favicon) {
				webview.setVisibility(View.GONE);
				pgBarNews.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView webview, String url){
				webview.setVisibility(View.VISIBLE);
				pgBarNews.setVisibility(View.GONE);
			}
		});
		// Inserted at index 0, so it is drawn beneath any children the layout already holds.
		layoutPaginaExterna.addView(painelPaginaExterna, 0);
		
		painelNoticias = new PainelNoticias(context);
		// The news panel gets the same progress bar the external page uses, plus a reference to
		// this view.
		painelNoticias.pgBar = pgBarNews;
		painelNoticias.referenciaPai = this;
		layoutPainelNoticias.addView(painelNoticias);
		
	}

	@Override
	public void onStart() {
		// Starts the IBOV and dynamic-list updates; the index selection is posted so it runs on
		// the UI thread after the current message.
		painelIbov.receberAtualizacao();
		painelDynamicLists.receberDados();
		painelIndices.post(new Runnable() {
			public void run() {
				painelIndices.selecionarPapel();
			}
		});
		// Shows the news tab; if news is already selected, for example on a second onStart,
		// carregarPagina returns early and no new fetch happens.
		carregarPagina("noticias");
	}

	@Override
	public void onPause() {
		// Stops all three streaming panels; carregarDetalhesPapel also calls this before leaving
		// the screen.
		painelIndices.pararReceberIndices();
		painelIbov.pararAtualizacao();
		painelDynamicLists.pararReceberDados();
	}

	@Override
	public void onStop() {

	}

	@Override
	public void onResume() {
		
	}
	
	/**
	 * Stops the live updates first, then starts the detail activity for the given code; NEW_TASK
	 * is added because the start goes through a plain Context rather than the activity.
	 */
	public void carregarDetalhesPapel(String codigoPapel){
		onPause();
		try {
			Intent intent = new Intent(context, DetalhesPapelMercado.class);
			Bundle bundle = new Bundle();
			bundle.putString("codigoPapel",codigoPapel);
			intent.putExtras(bundle);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {}
	}
	
	public void carregarPagina(String painelSelecionado){
		
		// Selecting the visible tab again does nothing, so it neither reloads the page nor
		// refetches news.
		if(painelSelecionado.equals(this.painelSelecionado)){
			return;
		}
		
		this.painelSelecionado = painelSelecionado;
		layoutPainelNoticias.setVisibility((painelSelecionado.equals("noticias") ? View.VISIBLE : View.GONE));
		layoutPaginaExterna.setVisibility((painelSelecionado.equals("investing") ? View.VISIBLE : View.GONE));
		
		// The selected button is fully opaque with a highlight color; the other gets alpha 125 and
		// background 0, which is transparent.
		btnNoticias.setAlpha((painelSelecionado.equals("noticias") ? 255 : 125));
		btnNoticias.setBackgroundColor((painelSelecionado.equals("noticias") ? getResources().getColor(R.color.list_detail_grafico_background_1) : 0));

		btnInvesting.setAlpha((!painelSelecionado.equals("investing") ? 125 : 255));
		btnInvesting.setBackgroundColor((painelSelecionado.equals("investing") ? getResources().getColor(R.color.list_detail_grafico_background_1) : 0));
		
		// The external page URL is set and loaded again each time this tab becomes selected.
		if(painelSelecionado.equals("investing")){
			painelPaginaExterna.setUrlDestino("http://ec.br.forexprostools.com/?columns=exc_flags,exc_currency,exc_importance,exc_actual,exc_forecast,exc_previous&features=datepicker,timezone&countries=110,17,29,25,32,6,37,36,5,26,22,39,14,48,10,35,7,43,38,4,12,72&calType=week&timeZone=12&lang=12");
			painelPaginaExterna.carregarConteudo();
		} else if(painelSelecionado.equals("noticias")){
			painelNoticias.getNoticias();
		}
	} 
	
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		janelaAberta = false;
		// 601 matches the search request; on success the chosen code is read from the
		// application's static papelBuscado and its details opened.
		if (requestCode == 601 && resultCode == Activity.RESULT_OK) {
			carregarDetalhesPapel(ValeMobiApplication.papelBuscado.codigoPapel);
		}
	}

	public Activity getActivity() {
		return activity;
	}

    @Override
    public boolean janelaAberta() {
        return janelaAberta;
    }
}
