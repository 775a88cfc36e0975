/*
 * Builds a screen that charts several stocks and sectors against each other for one chosen metric,
 * with a second "SEP" mode that charts one stock against companion series returned by the server.
 * onCreate inflates the layout and wires the metric buttons, the search buttons and the mode
 * toggle. Adding or removing a stock or sector updates parallel selection lists and coloured label
 * rows, then calls getChart. getChart builds service URLs from the selection and the shared
 * ValeMobiApplication.chartPeriod and starts chartTaskPapel and/or chartTaskSetor; once both
 * report done, ajustarDadosGraficos either drops empty series and fetches again, or hands the
 * merged series and colours to graficoComparacao. Chart touches go through a GestureDetector to a
 * SurfaceView thread that draws a crosshair and updates the label rows; the visible progress bar
 * doubles as the "loading" flag.
 */
package br.com.calveria.menusTablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.tablet.BuscarPapelPorNome;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.OnClickButtonVale;
import br.com.calveria.interfaces.ViewValemobi;
import br.com.calveria.util.BuscarPapelPorIndiceButton;
import br.com.calveria.util.BuscarSetorButton;
import br.com.calveria.util.ButtonVale;
import br.com.calveria.util.ExportarGraficoTool;
import br.com.calveria.util.GraficoComparacao;
import br.com.calveria.util.GroupButton;
import br.com.calveria.util.NumberFormatCorrect;
import br.com.calveria.util.ResultTrades;
import br.com.calveria.util.SubSetor;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Both mode-specific and shared state live in fields, so every handler reads whichever mode isSep
 * currently selects; the lifecycle-style overrides come from ViewValemobi.
 */
public class Comparacao extends RelativeLayout implements ViewValemobi {
	
	/**
	 * Each selection list is paired with a colour list at the same index. In the label panel,
	 * paper rows come first, then SEP rows, then sector rows, and index arithmetic in several
	 * methods depends on that order. All six lists are null until zerarTela creates them, so
	 * onStart must run before any selection or toggle.
	 */
	private List<PapeisVO> listaPapeis;
	private List<String> listaPapeisSEP;
	private List<SubSetor> listaSetores;
	private List<Integer> listaCoresPapeis;
	private List<Integer> listaCoresSEP;
	private List<Integer> listaCoresSetores;
	
	/**
	 * Merged series handed to the chart: paper results (including SEP entries), then sector
	 * results; entry i describes label row i of painelPapeisSelecionados.
	 */
	private List<ResultTrades> jsonComparacao;
	private List<ResultTrades> jsonComparacaoPapeis; 
	private List<ResultTrades> jsonComparacaoSetores;
	
	
	/**
	 * Request code used to start the search activity and matched again in onActivityResult.
	 */
	private static final int BUSCAR_PAPEL_POR_NOME_REQUEST = 800;
	private Activity activity;
	private Context context;
	
	private GroupButton groupButton;
	private GroupButton groupButtonCapital;
	private ButtonVale btnVariacao;
	private ButtonVale btnVolume;
	private ButtonVale btnMCAP;
	private ButtonVale btnPrecoLucro;
	private ButtonVale btnDividend;
	private ButtonVale btnPrecoPL;
	
	private ButtonVale btnSepExcl;
	private ButtonVale btnSepDividendYield;
	private ButtonVale btnSepIqPbv;
	private ButtonVale btnSepPayoutRatio;
	private ButtonVale btnSepPeNormalized;
	
	private ImageButton btnSepCapital;
	private Button btnPorCodigo;
	private ProgressBar progressBar;
	private BuscarPapelPorIndiceButton btnPorIndice;
	private BuscarSetorButton btnPapelPorSetor;
	private BuscarSetorButton btnPorSetor;

	/**
	 * Crosshair state: written by the gesture listener on the UI thread and read by the drawing
	 * thread in MySurfaceView.
	 */
	private Double valorTool;
	/**
	 * When true the drawing thread draws the crosshair; most selection and reload paths set it to
	 * false so a stale crosshair is not drawn over new data.
	 */
	public boolean showToolTip;
	private int touchPointX;
	private int touchPointY;
	/**
	 * Index into the first series' values for the touched x position, clamped to that series'
	 * range in setTouchPointIndex.
	 */
	private int touchPointIndex;
	private String dataHoraTool;

	private MySurfaceView mySurfaceView;
	
	private Button exportarGrafico;

	private GestureDetector mGestureDetector;
	private View.OnTouchListener chartTouchListener;
 
	private LinearLayout painelPapeisSelecionados;
	private RelativeLayout painelPapeisPadrao;
	private RelativeLayout painelPapeisSEP;
	
	private RelativeLayout painelPorIndice;
	private RelativeLayout painelPorSetor;
	private RelativeLayout painelPapelPorSetor;

	private RelativeLayout painelGroupButton;
	private RelativeLayout painelCapital;
	
	private RelativeLayout espacoPorIndice;
	private RelativeLayout espacoPorSetor;
	private GraficoComparacao graficoComparacao;
	
	private ConnectionAdapter client;
	private LayoutInflater inflater;
	
	private TextView nenhumaInformacao;
	private TextView txtCopyrightSep;

	/**
	 * Cached raw server responses; a null value makes the next task fetch again, a non-null one is
	 * parsed again without a request. Every change to the selection or data type sets both back to
	 * null.
	 */
	private String retornoDadosKeepPapeis;
	private String retornoDadosKeepSetores;
	
	/**
	 * Data type currently shown: -1 none, 1 variation, 2 volume, 3 fundamentals, 4 SEP
	 * fundamentals. Switching between buttons that share a type keeps the cached responses and
	 * only parses them again for the newly selected button.
	 */
	private int tipoDados = -1;
	
	/**
	 * Set before the search activity opens so the next onStart keeps the current selection instead
	 * of clearing it.
	 */
	private boolean janelaAberta = false;
	
	/**
	 * Five density-independent pixels converted to pixels for button padding.
	 */
	private int vlPadding = (int) (5.0 * ValeMobiApplication.dp);
	
	/**
	 * Only stores the references; no views exist until onCreate inflates the layout.
	 */
	public Comparacao(Context context, Activity activity) {
		super(context);
		showToolTip = true;
		touchPointIndex = 0;
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onCreate() {
		// Inflates into this view, so every findViewById below must run after this line.
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_comparacao, this);
		
		// isSep is a Boolean object; every handler unboxes it, so it must be set here before any
		// click can arrive.
		isSep = false;
		txtCopyrightSep = (TextView) this.findViewById(R.id.txtCopyright);
		txtCopyrightSep.setText(Html.fromHtml("Para conhecer os produtos S&#38;P Capital IQ e acessar a plataforma completa, entre em <u>contato</u>. Copyright © 2015, S&#38;P Capital IQ (and its affiliates, as applicable). All rights reserved."));
		txtCopyrightSep.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				try {
					Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("http://profile.standardandpoors.com/BOVESPA_SPCIQ"));
					activity.startActivity(i);
				} catch(ActivityNotFoundException ex){
				}	
			}
		});
		
		btnSepCapital = (ImageButton) this.findViewById(R.id.sepCapital);
		groupButtonCapital = (GroupButton) this.findViewById(R.id.groupButtonComparacaoSEPCapital);
		btnSepExcl = (ButtonVale) this.findViewById(R.id.btnSEPpeExcl);
		btnSepIqPbv = (ButtonVale) this.findViewById(R.id.btnSEPiqPbv);
		btnSepPeNormalized = (ButtonVale) this.findViewById(R.id.btnSEPpeNormalized);
		btnSepPayoutRatio = (ButtonVale) this.findViewById(R.id.btnSEPpayoutRatio);
		btnSepDividendYield = (ButtonVale) this.findViewById(R.id.btnSEPdividendYield);
		painelCapital = (RelativeLayout) this.findViewById(R.id.painelSEPCapital);
		painelGroupButton = (RelativeLayout) this.findViewById(R.id.painelGroupButton);
		
		groupButton = (GroupButton) this.findViewById(R.id.groupButtonComparacao);
		btnVariacao = (ButtonVale) this.findViewById(R.id.btnVariacao);
		btnVolume = (ButtonVale) this.findViewById(R.id.btnVolume);
		btnMCAP = (ButtonVale) this.findViewById(R.id.btnMCAP);
		btnPrecoLucro = (ButtonVale) this.findViewById(R.id.btnPrecoLucro);
		btnDividend = (ButtonVale) this.findViewById(R.id.btnDividend);
		btnPrecoPL = (ButtonVale) this.findViewById(R.id.btnPrecoPL);
		painelPapeisSelecionados = (LinearLayout) this.findViewById(R.id.painelPapeisSelecionados);
		nenhumaInformacao = (TextView) this.findViewById(R.id.txtNenhumaInformacao);

		painelPorSetor = (RelativeLayout) this.findViewById(R.id.painelPorSetor);
		painelPapelPorSetor = (RelativeLayout) this.findViewById(R.id.painelPapelPorSetor);
		
		painelPapeisSEP = (RelativeLayout) this.findViewById(R.id.painelPapeisSEP);
		painelPapeisPadrao = (RelativeLayout) this.findViewById(R.id.painelPapeisPadrao);
		
		espacoPorIndice = (RelativeLayout) this.findViewById(R.id.espacoBtnIndice);
		espacoPorSetor = (RelativeLayout) this.findViewById(R.id.espacoBtnPapelPorSetor);
		
		painelPorIndice = (RelativeLayout) this.findViewById(R.id.painelPorIndice);

		btnSepCapital.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View arg0) {
				// SEP mode holds at most one stock and no sectors, so the sector and SEP lists are
				// emptied before the mode flips.
				listaSetores.clear();
				listaCoresSetores.clear();
				listaPapeisSEP.clear();
				listaCoresSEP.clear();
				
				isSep = !isSep;
				// Periods 0 to 4 are not offered in SEP mode, so the period is moved to 5 before
				// the paper is re-added and its data requested.
				if (isSep && ValeMobiApplication.chartPeriod >= 0 && ValeMobiApplication.chartPeriod <= 4) {
					ValeMobiApplication.chartPeriod = 5;
				}
				// Only the first selected stock survives the switch; it is re-added through
				// selecionarPapel so its colour, label row and request follow the new mode.
				if (listaPapeis.size() > 0) {
					PapeisVO papel = listaPapeis.get(0); 
					listaPapeis.clear();
					listaCoresPapeis.clear();
					
					painelPapeisSelecionados.removeAllViews();
					
					selecionarPapel(papel);
				}
				
				txtCopyrightSep.setVisibility(isSep ? View.VISIBLE : View.GONE);
				
				RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) ((RelativeLayout) findViewById(R.id.graficoComparacaoPainel)).getLayoutParams();				
				pm.setMargins(0, 0, 0, isSep ? 35 : 0);
				((RelativeLayout) findViewById(R.id.graficoComparacaoPainel)).setLayoutParams(pm);

				
				btnSepCapital.setBackgroundDrawable(getResources().getDrawable(isSep ? R.drawable.logo_sep_capital : R.drawable.logo_sep_capital_inatv));
				painelPorIndice.setVisibility(isSep ? View.GONE : View.VISIBLE);
				painelPapelPorSetor.setVisibility(isSep ? View.GONE : View.VISIBLE);
				painelPorSetor.setVisibility(isSep ? View.GONE : View.VISIBLE);
				painelGroupButton.setVisibility(isSep ? View.GONE : View.VISIBLE);
				painelCapital.setVisibility(isSep ? View.VISIBLE : View.GONE);
				painelPapeisPadrao.setVisibility(isSep ? View.GONE : View.VISIBLE);
				painelPapeisSEP.setVisibility(isSep ? View.VISIBLE : View.GONE);
				
				((RelativeLayout) painelPapeisSelecionados.getParent()).removeView(painelPapeisSelecionados);
				if(isSep){
					painelPapeisSEP.addView(painelPapeisSelecionados);
					// Programmatically clicks the default metric of the new mode.
					btnSepExcl.performClick();
				}else{
					painelPapeisPadrao.addView(painelPapeisSelecionados);
					btnVariacao.performClick();
				}
			}
        });
 		
 		exportarGrafico = (Button) this.findViewById(R.id.exportarGrafico);
 		exportarGrafico.setOnClickListener(new View.OnClickListener() {
 			@Override
 			public void onClick(View v) {
 				// Exports the whole comparison layout, with the given file name prefix.
 				new ExportarGraficoTool(context, "calveria_comparacao_", (RelativeLayout) findViewById(R.id.layoutCompleto)).exportarGrafico();
 			}
 		});

 		// Handler for variation: clears caches only when the data type actually changes, refetches
 		// only if a chart is already showing, and restores the first five period options that the
 		// fundamentals handlers hide.
 		OnClickButtonVale setVariacao = new OnClickButtonVale() { 			
			public void clicar() {
				if (tipoDados != 1) {
					tipoDados = 1;
					retornoDadosKeepPapeis = null;
					retornoDadosKeepSetores = null;
				}
				// Before any chart is visible there is nothing to refresh; adding a stock or
				// sector calls getChart on its own.
				if (graficoComparacao.getGrafico().getVisibility() == View.VISIBLE) {
					getChart();
				}
				for (int i=0; i<5; i++) {
					graficoComparacao.menuPeriodos.get(i).getReferencia().setVisibility(VISIBLE);
				}
				// Sector series are not fetched for variation, so the sector search panel and
				// sector label rows are hidden.
				painelPorSetor.setVisibility(GONE);
				hideSetores();
			}
		};
		
		// Same flow as the variation handler, for volume (type 2).
		OnClickButtonVale setVolume = new OnClickButtonVale() { 			
			public void clicar() {
				if (tipoDados != 2) {
					tipoDados = 2;
					retornoDadosKeepPapeis = null;
					retornoDadosKeepSetores = null;
				}
				if (graficoComparacao.getGrafico().getVisibility() == View.VISIBLE) {
					getChart();
				}
				for (int i=0; i<5; i++) {
					graficoComparacao.menuPeriodos.get(i).getReferencia().setVisibility(VISIBLE);
				}
				painelPorSetor.setVisibility(GONE);
				hideSetores();
			}
		};
		
		// Shared by the four fundamental buttons (type 3); which indicator is meant is read later
		// from groupButton's selection.
		OnClickButtonVale setFundamentals = new OnClickButtonVale() { 			
			public void clicar() {
				if (tipoDados != 3) {
					tipoDados = 3;
					retornoDadosKeepPapeis = null;
					retornoDadosKeepSetores = null;
				}
				
				// Periods 0 to 4 are hidden for fundamentals, so a period in that range is moved
				// to 5 before any request is built.
				if (ValeMobiApplication.chartPeriod == 0 ||
					ValeMobiApplication.chartPeriod == 1 ||
					ValeMobiApplication.chartPeriod == 2 ||	
					ValeMobiApplication.chartPeriod == 3 ||
					ValeMobiApplication.chartPeriod == 4) {
					
					ValeMobiApplication.chartPeriod = 5;
				}
				
				if (graficoComparacao.getGrafico().getVisibility() == View.VISIBLE) {
					getChart();
				}
				for (int i=0; i<5; i++) {
					graficoComparacao.menuPeriodos.get(i).getReferencia().setVisibility(GONE);
				}
				// Fundamentals can include sector series, so the sector panel and rows are shown
				// again.
				painelPorSetor.setVisibility(VISIBLE);
				showSetores();
				
			}
		};
		
		// Same as the fundamentals handler but for SEP buttons (type 4); it leaves the sector
		// panel alone because the toggle already hides it.
		OnClickButtonVale setFundamentalsSEP = new OnClickButtonVale() { 			
			public void clicar() {
				if (tipoDados != 4) {
					tipoDados = 4;
					retornoDadosKeepPapeis = null;
					retornoDadosKeepSetores = null;
				}
				
				if (ValeMobiApplication.chartPeriod == 0 ||
					ValeMobiApplication.chartPeriod == 1 ||
					ValeMobiApplication.chartPeriod == 2 ||	
					ValeMobiApplication.chartPeriod == 3 ||
					ValeMobiApplication.chartPeriod == 4) {
					
					ValeMobiApplication.chartPeriod = 5;
				}
				
				if (graficoComparacao.getGrafico().getVisibility() == View.VISIBLE) {
					getChart();
				}
				for (int i=0; i<5; i++) {
					graficoComparacao.menuPeriodos.get(i).getReferencia().setVisibility(GONE);
				}
			}
		};
		
		// Buttons of one data type share one handler; getURLPapeis and processarDados tell them
		// apart by the selected button.
		btnVariacao.setOnClickButtonVale(setVariacao);		
		btnVolume.setOnClickButtonVale(setVolume);		
		btnMCAP.setOnClickButtonVale(setFundamentals);
		btnPrecoLucro.setOnClickButtonVale(setFundamentals);
		btnDividend.setOnClickButtonVale(setFundamentals);
		btnPrecoPL.setOnClickButtonVale(setFundamentals);
		
		btnSepExcl.setOnClickButtonVale(setFundamentalsSEP);
		btnSepDividendYield.setOnClickButtonVale(setFundamentalsSEP);
		btnSepIqPbv.setOnClickButtonVale(setFundamentalsSEP);
		btnSepPayoutRatio.setOnClickButtonVale(setFundamentalsSEP);
		btnSepPeNormalized.setOnClickButtonVale(setFundamentalsSEP);
		
		// When the chart asks for new data, both caches are dropped so the tasks hit the server
		// instead of parsing old responses.
		graficoComparacao = new GraficoComparacao(context) {
			
			@Override
			public void solicitarAtualizacaoDados() {
				retornoDadosKeepPapeis = null;
				retornoDadosKeepSetores = null;
				getChart();
				
			}
		};
		
		((RelativeLayout)findViewById(R.id.graficoComparacaoPainel)).addView(graficoComparacao);
		// Overlay for the crosshair; it is attached to the chart only after data has been drawn.
		mySurfaceView = new MySurfaceView(context);
		mGestureDetector = new GestureDetector(context, new ValeGestureListener());

		
		chartTouchListener = new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Returning the detector's result means the chart consumes the touch only when the
				// gesture listener handled it.
				if (mGestureDetector.onTouchEvent(event)) {
					return true;
				}

				return false;
			}

		};
		
		graficoComparacao.setOnTouchListener(chartTouchListener);
				
		btnPorCodigo = (Button) this.findViewById(R.id.btnPorCodigo);
		
		progressBar = (ProgressBar) this.findViewById(R.id.progress);
		client = new ConnectionAdapter();

		// Btn por indice
		btnPorIndice = new BuscarPapelPorIndiceButton(context) {
			@Override
			public void onSelecionarPapel(PapeisVO papel) {
				selecionarPapel(papel);
			}
		};
		btnPorIndice.setWidth((int) (100 * ValeMobiApplication.dp));
		espacoPorIndice.addView(btnPorIndice);
		
		// btn papel por setor
		btnPapelPorSetor = new BuscarSetorButton(context) {
			@Override
			public void onSelecionarSubSetor(final List<PapeisVO> listaPapeis, String nomeSubSetor) {
				dialogoSelecionar(listaPapeis, "Selecionar papel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int index) {
						PapeisVO papel = listaPapeis.get(index);
						selecionarPapel(papel);
					}
				});
			}
		};
		btnPapelPorSetor.setWidth((int) (100 * ValeMobiApplication.dp));
		espacoPorSetor.addView(btnPapelPorSetor);

		// btn por setor
		btnPorSetor = new BuscarSetorButton(context, "Setor") {
			@Override
			public void onSelecionarSubSetor(SubSetor subSetor) {
				selecionarSetor(subSetor);
			}
		};
		// This button adds a whole sector as a series instead of listing its stocks.
		btnPorSetor.onlySetor = true;
		btnPorSetor.setWidth((int) (100 * ValeMobiApplication.dp));
		((RelativeLayout) this.findViewById(R.id.espacoBtnSetor)).addView(btnPorSetor);
		
		btnPorCodigo.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View arg0) {
				// Marks the trip so onStart, which runs again when the search activity returns,
				// does not clear the selection.
				janelaAberta = true;
				Intent intent = new Intent(getActivity().getApplicationContext(), BuscarPapelPorNome.class);
				Bundle b = new Bundle();
				b.putString("papelAtual", "");
				intent.putExtras(b);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// The chosen stock comes back through onActivityResult, which reads it from
				// ValeMobiApplication.papelBuscado.
				getActivity().startActivityForResult(intent, BUSCAR_PAPEL_POR_NOME_REQUEST);
			}
        });

		setButtonBlue(btnPorIndice);
		setButtonBlue(btnPapelPorSetor);
		setButtonBlue(btnPorSetor);
	}

	/**
	 * Makes every row visible, then hides the last listaSetores.size() rows, because sector rows
	 * are always at the end. Example: two stock rows and one sector row give 3 children, so only
	 * child 2 is hidden.
	 */
	private void hideSetores() {
		showSetores();
		int qtd =  painelPapeisSelecionados.getChildCount();
		for(int i=0; i < listaSetores.size(); i++) {
			painelPapeisSelecionados.getChildAt(qtd-i-1).setVisibility(View.GONE);
		}
	}

	/**
	 * Makes every label row visible.
	 */
	private void showSetores() {
		int qtd =  painelPapeisSelecionados.getChildCount();
		for(int i=0; i < qtd; i++) {
			painelPapeisSelecionados.getChildAt(i).setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Styles a button as active: blue background, padding and a shadowed text style.
	 */
	public void setButtonBlue(Button b) {
		b.setBackgroundDrawable(getResources().getDrawable(R.drawable.vale_blue_button));
		b.setPadding(vlPadding, vlPadding, vlPadding, vlPadding);// left,top,right,bottom
		b.setTextAppearance(context, R.style.ButtonText);
		b.setShadowLayer(2, 1, 1, Color.BLACK);
	}

	/**
	 * Styles a button as inactive: grey background, unchecked text style and no shadow.
	 */
	public void setButtonWhite(Button b) {
		b.setBackgroundDrawable(getResources().getDrawable(R.drawable.vale_grey_button));
		b.setPadding(vlPadding, vlPadding, vlPadding, vlPadding);// left,top,right,bottom
		b.setTextAppearance(context, R.style.ButtonTextUnchecked);
		b.setShadowLayer(0, 0, 0, Color.BLACK);
	}
	
	/**
	 * In SEP mode everything is cleared first, so the new stock always replaces the previous one.
	 * A code already in listaPapeis only shows a toast and sends no request.
	 */
	private void selecionarPapel(PapeisVO papel) {
		if(isSep){
			// Limpa setores SEP
			listaSetores.clear();
			listaCoresSetores.clear();
			listaPapeisSEP.clear();
			listaCoresSEP.clear();
			// Limpa Lista de papeis para add so um papel no MCAP SEP
			listaPapeis.clear();
			listaCoresPapeis.clear();
			
			painelPapeisSelecionados.removeAllViews();
		}
		
		this.showToolTip = false;
		for (PapeisVO vo : listaPapeis) {
			if (vo.codigoPapel.equals(papel.codigoPapel)) {
				Toast.makeText(context, "Papel já adicionado anteriormente!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		
		// The colour is chosen before the stock is added, so the first series in an empty
		// selection gets the fixed resource colour.
		Integer cor = getRandomColor();
		
		listaPapeis.add(papel);
		listaCoresPapeis.add(cor);
		int idxPapel = listaPapeis.size() - 1;
		// Inserts the stock row before the SEP and sector rows. Example: two stocks and one sector
		// give 3 children, so the new row goes to position 2, just ahead of the sector.
		int posicao = painelPapeisSelecionados.getChildCount() - listaSetores.size() - listaPapeisSEP.size();
		painelPapeisSelecionados.addView(getViewPapel(papel.codigoPapel, cor, idxPapel, true), posicao);
		retornoDadosKeepPapeis = null;
		retornoDadosKeepSetores = null;
		getChart();

	}
	
	// Usado pelo SEP
	private void selecionarPapelSEP(String papel) {
		this.showToolTip = false;		
		Integer cor = getRandomColor();	
		listaPapeisSEP.add(papel);
		listaCoresSEP.add(cor);
		int idxPapel = listaPapeisSEP.size() - 1;
		View v_papel = getViewPapel(papel, cor, idxPapel, false);
		((TextView) v_papel.findViewById(R.id.txtExcluirPapel)).setVisibility(View.GONE);
		painelPapeisSelecionados.addView(v_papel);
	}
	
	/**
	 * Rejects a sub-sector whose code is already selected; otherwise appends its row at the end
	 * and reloads.
	 */
	private void selecionarSetor(SubSetor subSetor) {
		this.showToolTip = false;
		for (SubSetor setor : listaSetores) {
			if (setor.getCodigoSubSetor() == subSetor.getCodigoSubSetor()) {
				Toast.makeText(context, "Setor já adicionado anteriormente!", Toast.LENGTH_SHORT).show();
				return;
			}
		}
		Integer cor = getRandomColor();
		listaSetores.add(subSetor);
		listaCoresSetores.add(cor);
		int idxSetor = listaSetores.size() - 1;
		painelPapeisSelecionados.addView(getViewPapel(subSetor.getNomeSubSetor(), cor, idxSetor, false));
		retornoDadosKeepPapeis = null;
		retornoDadosKeepSetores = null;
		getChart();
	}

	/**
	 * Returns the fixed resource colour while no stock colour and no sector exist, otherwise an
	 * opaque colour with each RGB channel drawn from 0 to 255, so two series can get the same
	 * colour.
	 */
	private Integer getRandomColor() {
		Random rnd = new Random();
		Integer cor = listaCoresPapeis.size() == 0 && listaSetores.size() == 0 ?  
				getResources().getColor(R.color.detalhe_papel_graf_text_title_bovespa) :
				Color.argb(255, rnd.nextInt(256), rnd.nextInt(256), rnd.nextInt(256));
		
		return cor;
	}
	
	/**
	 * Builds one label row whose name, price, value and delete texts all use the series colour.
	 * indexListagem is captured, but excluirItemPainel locates the row by its current child index.
	 */
	private RelativeLayout getViewPapel(String nome, final int cor, final int indexListagem, final boolean isPapel) {
		final RelativeLayout itemPainel = new RelativeLayout(context);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		itemPainel.setLayoutParams(lp);
		inflater.inflate(R.layout.comparacao_item_painel_papeis, itemPainel);
		TextView txtNomePapel = (TextView) itemPainel.findViewById(R.id.txNomePapel);
		txtNomePapel.setTextColor(cor);
		
		((TextView)itemPainel.findViewById(R.id.txPrecoPapel)).setTextColor(cor);
		((TextView)itemPainel.findViewById(R.id.txValorPapel)).setTextColor(cor);
		TextView btnExcluir = (TextView) itemPainel.findViewById(R.id.txtExcluirPapel);
		btnExcluir.setTextColor(cor);
		btnExcluir.setOnClickListener(new View.OnClickListener() {
			@Override
            public void onClick(View v) {
				excluirItemPainel(itemPainel, indexListagem, isPapel);
			}
        });

		txtNomePapel.setText(nome);
		return itemPainel;
	}

	/**
	 * Ignored while loading so the lists do not change under a running task. Stock rows are first,
	 * so their child index is their list index; a sector's list index is its child index minus the
	 * stock count. Example: stocks A, B and sectors S1, S2; deleting S2 at child 3 removes sector
	 * index 3 - 2 = 1.
	 */
	private void excluirItemPainel(View v, int index, boolean isPapel) {
		if (isCarregando()) {
			Toast.makeText(context, "Aguarde o final do processamento.", Toast.LENGTH_SHORT).show();
			return;
		}
		this.showToolTip = false;
		int indexRelativeLayout = painelPapeisSelecionados.indexOfChild(v);
		painelPapeisSelecionados.removeView(v);
		if (isPapel) {
			listaPapeis.remove(indexRelativeLayout);
			listaCoresPapeis.remove(indexRelativeLayout);
		}
		else {
			listaSetores.remove(indexRelativeLayout-listaPapeis.size());
			listaCoresSetores.remove(indexRelativeLayout-listaPapeis.size());
		}
		retornoDadosKeepPapeis = null;
		retornoDadosKeepSetores = null;
		
		// An empty selection resets the whole screen instead of requesting an empty chart.
		if (listaPapeis.size() == 0 && listaSetores.size() == 0) {
			zerarTela();
		} else {
			getChart();
		}
	}
	
	/**
	 * Done flags for the two tasks; each onPostExecute sets its own flag, and the results are only
	 * merged when both are true. Both are read and written on the UI thread.
	 */
	boolean papeisConcluido;
	boolean setoresConcluido;
	private Boolean isSep;
	
	/**
	 * All work runs on the UI thread. If a load is already in progress (progress bar visible) the
	 * call returns at once, so that request is dropped.
	 */
	public void getChart() {

		getActivity().runOnUiThread(new Runnable() {
            public void run() {
        		if (isCarregando()) {
        			return;
        		}
        		progressBar.setVisibility(View.VISIBLE);
        		jsonComparacaoPapeis = new ArrayList<ResultTrades>();
        		jsonComparacaoSetores = new ArrayList<ResultTrades>();
        		
        		graficoComparacao.menorValor = null;
        		graficoComparacao.maiorValor = null;
        		
        		showToolTip = false;
				// Resuming before pausing ensures the drawing thread exists, because
				// onPauseMySurfaceView joins the thread field, which is null until the first
				// resume.
				mySurfaceView.onResumeMySurfaceView();
				mySurfaceView.onPauseMySurfaceView();    		
    			graficoComparacao.removeView(mySurfaceView);

				// SEP requests only the first stock; sectors are marked done because this mode
				// never fetches them.
				if(isSep){    		        		
    	    		setoresConcluido = true;
    		        if(listaPapeis.size()==0){				
    	    			papeisConcluido = true;    				
    		        }else{				
    		        	papeisConcluido = false;
    		        	String URL_FINAL_PAPEIS = "Products/fundamental/FundamentalService.cfc?method=getIndicatorCapitalIQJson";
    					String stocksParameter =  "&cd_stock=" + listaPapeis.get(0).codigoPapel; 
    					String periodsParameter =  "&period=" + ValeMobiApplication.chartPeriodlist[ValeMobiApplication.chartPeriod];
    					final String urlPapeis = URL_FINAL_PAPEIS + stocksParameter + periodsParameter;
    					ValeLog.e("Servico", urlPapeis);
    					try {
							// The paper task starts 150 ms later, posted through a Handler on the
							// UI thread.
							new Handler().postDelayed(new Runnable() {
 							    public void run() {
							        new chartTaskPapel().execute(urlPapeis);
							    }	
							}, 150);
						} catch (Exception e) {
							
						}
					}    		        	
    			} else{	
    				String URL_FINAL_PAPEIS = "";
    				String URL_FINAL_SETORES = "";
    				
    				ButtonVale currentButton = groupButton.getSelecionado();
    				
    				// Stock codes are joined with commas, e.g. codes X1 and X2 give "X1,X2".
    				if (listaPapeis.size() == 0) {
    					papeisConcluido = true;    					
    				} else {    						
    					
    					String stocksParameter = "";
    					for (int i=0; i<listaPapeis.size(); i++) {
    						if (i > 0) {
    							stocksParameter += ",";
    						}
    						stocksParameter += listaPapeis.get(i).codigoPapel;
    					}

    					URL_FINAL_PAPEIS = getURLPapeis(currentButton, stocksParameter);
    					
    					papeisConcluido = false;
    				}

    				// Variation and volume never fetch sector series, so sectors count as done for
    				// them.
    				if (listaSetores.size() == 0 || currentButton.equals(btnVariacao) || currentButton.equals(btnVolume)) {
    					setoresConcluido = true;
    				} else {
    					setoresConcluido = false;

    					String stocksParameter = "";
    					for (int i=0; i<listaSetores.size(); i++) {
    						if (i > 0) {
    							stocksParameter += ",";
    						}
    						stocksParameter += listaSetores.get(i).getCodigoSubSetor();
    					}

    					URL_FINAL_SETORES = getURLSetores(currentButton, stocksParameter);
					}
    					
					if (!setoresConcluido) {
						try {
							final String URL_FINAL_FINAL_SETORES = URL_FINAL_SETORES;
							new chartTaskSetor().execute(URL_FINAL_FINAL_SETORES);						
				        } catch(Exception e) {
				        }
					}
					
					if (!papeisConcluido) {						
						try {
							final String URL_FINAL_FINAL_PAPEIS = URL_FINAL_PAPEIS;
							new Handler().postDelayed(new Runnable() {
							    public void run() {
							        new chartTaskPapel().execute(URL_FINAL_FINAL_PAPEIS);
							    }	
							}, 150);
	    				} catch (Exception e) {
	    					
	    				}
					}
    			}				
				// When nothing needs fetching the progress bar is hidden here; otherwise it stays
				// visible until ajustarDadosGraficos.
				if(papeisConcluido&&setoresConcluido){
					progressBar.setVisibility(View.GONE);
				}
            }
		});
	}	
	
	/**
	 * Variation and volume use the chart service and fundamentals use the fundamental service; the
	 * period label comes from chartPeriodlist indexed by chartPeriod, and volume adds the
	 * bringVolume flag.
	 */
	private String getURLPapeis(ButtonVale button, String stocksParameter) {
		String URL_FINAL = "Products/fundamental/FundamentalService.cfc?method=getIndicatorFundamentalJson" + "&tipo=ANUAL&cd_stock=";
		if (button.equals(btnVariacao) || button.equals(btnVolume)) {
			URL_FINAL = "Products/chart/ChartService.cfc?method=compareDataPointsWithJson&cdStocks=";

		}
		String periodsParameter =  "&period=" + ValeMobiApplication.chartPeriodlist[ValeMobiApplication.chartPeriod];
		URL_FINAL = URL_FINAL + stocksParameter + periodsParameter;	
		if (button.equals(btnVolume)) {
			URL_FINAL += "&bringVolume=true";
		}

		
		return URL_FINAL;
	}
	
	/**
	 * Builds the sector request from the comma-joined sub-sector codes and the current period
	 * label.
	 */
	private String getURLSetores(ButtonVale button, String stocksParameter) {
		String URL_FINAL = "Products/fundamental/FundamentalService.cfc?method=getIndicatorFundamentalSectorJson" + "&id_sector=";
		String periodsParameter =  "&period=" + ValeMobiApplication.chartPeriodlist[ValeMobiApplication.chartPeriod];
		URL_FINAL = URL_FINAL + stocksParameter + periodsParameter;	
		
		return URL_FINAL;
	}
	
	/**
	 * Fetches sector series: the chart is hidden before the request, the response is fetched only
	 * when no cached copy exists, and parsing runs on the background thread.
	 */
	private class chartTaskSetor extends AsyncTask<String, Void, Void> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		graficoComparacao.getGrafico().setVisibility(View.GONE);
    		progressBar.setVisibility(View.VISIBLE);            
    	}
    			
    	@Override
    	protected Void doInBackground(String...  params) {
    		if(retornoDadosKeepSetores == null) {
    			retornoDadosKeepSetores = client.sendGetWithCookies(params[0]);
    		}
			jsonComparacaoSetores = processarDados(retornoDadosKeepSetores);				

    		return null;
    	}
    	
    	@Override
    	protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		// The flag is set on the UI thread; whichever task finishes second triggers the merge.
    		setoresConcluido = true;		
			if(papeisConcluido && setoresConcluido){
				ajustarDadosGraficos();
			}    			
    	}
	}
		
	/**
	 * Same fetch-and-parse flow for stocks; in SEP mode the first parsed result is the stock
	 * itself and the rest are companion series.
	 */
	private class chartTaskPapel extends AsyncTask<String, Void, Void> {
    	@Override
    	protected void onPreExecute() {
    		super.onPreExecute();
    		graficoComparacao.getGrafico().setVisibility(View.GONE);
    		progressBar.setVisibility(View.VISIBLE);            
    	}

    	@Override
		protected Void doInBackground(String... params) {
    		if(retornoDadosKeepPapeis == null) {
    			retornoDadosKeepPapeis = client.sendGetWithCookies(params[0]);
    		}
			jsonComparacaoPapeis = processarDados(retornoDadosKeepPapeis);
    		return null;
    	}

    	@Override
		protected void onPostExecute(Void result) {
    		super.onPostExecute(result);
    		if(isSep){
    			// Keeps only the stock's row, then adds one SEP row per extra result. Example: 4
    			// results give 3 SEP rows named from nomePapelSEP.
    			View one_papelSEP = painelPapeisSelecionados.getChildAt(0);
    			painelPapeisSelecionados.removeAllViews();
    			painelPapeisSelecionados.addView(one_papelSEP);
    			listaPapeisSEP.clear();
    			listaCoresSEP.clear();
	    		for(int i = 1; i < jsonComparacaoPapeis.size(); i++) {
	    			selecionarPapelSEP(jsonComparacaoPapeis.get(i).nomePapelSEP);
	    		}
    		}
    		papeisConcluido = true;
    		if(papeisConcluido&&setoresConcluido){
    			ajustarDadosGraficos();
    		}    		
    	}
	}
	
	/**
	 * Drops every stock or sector whose series has no values and fetches again, or, when none are
	 * empty, merges the results and draws them.
	 */
	private void ajustarDadosGraficos() {
		List<View> listaExcluir = new ArrayList<View>();
		String papeisRemovidos = "";
		// listas encolhem a cada remocao; o deslocamento mantem os indices alinhados aos resultados
		int removidos = 0;
		// The loop bound leaves out the SEP entries at the end of the paper results. Example:
		// results A with data, B empty, C empty; i = 1 removes list index 1 (B), then i = 2 also
		// removes list index 1, which is now C.
		for (int i=0; i<jsonComparacaoPapeis.size()-listaPapeisSEP.size(); i++) {
			if (jsonComparacaoPapeis.get(i).valores.size() == 0) {
				PapeisVO papelRemover = listaPapeis.get(i - removidos);
				papeisRemovidos += (papeisRemovidos.equals("") ? "" : ", ") + papelRemover.codigoPapel;
				listaPapeis.remove(papelRemover);
				listaCoresPapeis.remove(i - removidos);
				removidos++;
				// Rows are only collected here and removed after both loops, so the child indexes
				// used in the loops stay valid.
				listaExcluir.add(painelPapeisSelecionados.getChildAt(i));
			}
		}
		
		removidos = 0;
		for (int i=0; i<jsonComparacaoSetores.size(); i++) {
			if (jsonComparacaoSetores.get(i).valores.size() == 0) {
				SubSetor setorRemover = listaSetores.get(i - removidos);
				papeisRemovidos += (papeisRemovidos.equals("") ? "" : ", ") + setorRemover.getNomeSubSetor();
				listaSetores.remove(setorRemover);
				listaCoresSetores.remove(i - removidos);
				removidos++;
				listaExcluir.add(painelPapeisSelecionados.getChildAt(jsonComparacaoPapeis.size()+i));
			}
		}
		
		
		if(!papeisRemovidos.equals("")) {
			// getChart returns early while the progress bar is visible, so it is hidden before the
			// reload.
			progressBar.setVisibility(View.GONE);
			Toast.makeText(context, "Não há informação histórica para: " + papeisRemovidos, Toast.LENGTH_LONG).show();
			for (View v : listaExcluir) {
				painelPapeisSelecionados.removeView(v);
			}
			retornoDadosKeepPapeis = null;
			retornoDadosKeepSetores = null;
			getChart();
		} else {
			// Colours are appended in the same order as the series: stocks, SEP companions, then
			// sectors. A result list whose first entry has no menorValor is left out.
			List<Integer> cores = new ArrayList<Integer>();
			jsonComparacao.clear();
			if (jsonComparacaoPapeis.size() > 0 && jsonComparacaoPapeis.get(0).menorValor != null) {
				jsonComparacao.addAll(jsonComparacaoPapeis);
				cores.addAll(listaCoresPapeis);
				if(isSep){
					cores.addAll(listaCoresSEP);
				}
			}
			if (jsonComparacaoSetores.size() > 0 && jsonComparacaoSetores.get(0).menorValor != null) {
				jsonComparacao.addAll(jsonComparacaoSetores);
				cores.addAll(listaCoresSetores);
			}				
			if(jsonComparacao.size()>0){
				// The overlay is attached once and stays attached between reloads.
				if (mySurfaceView.getParent() == null) {
					graficoComparacao.addView(mySurfaceView);
				}
				graficoComparacao.getGrafico().setVisibility(View.VISIBLE);
    			graficoComparacao.atualizarGrafico(jsonComparacao, cores);
    			nenhumaInformacao.setVisibility(View.GONE);
    			
    			ajustarPainelPapeis();
			}else{
				nenhumaInformacao.setVisibility(View.VISIBLE);
			}
        	progressBar.setVisibility(View.GONE);			
		}
		
	}
	
	/**
	 * Fills every label row with the last price and value of its series.
	 */
	private void ajustarPainelPapeis() {
		for (int i=0; i<jsonComparacao.size(); i++) {
			ResultTrades item = jsonComparacao.get(i);
			ajustarPainelPapeis(i, item.ultimoPreco, item.ultimoValor, item.ultimoNotMatter);
		}
	}
	
	/**
	 * Returns without effect when the index has no matching row or series. SEP rows show only the
	 * value, in the large-number format. Other rows show the price, plus the value as "N/M", with
	 * an "x" suffix for precolucro and precopl, plain for dividendyield, as a signed percentage
	 * for variation (a "+" only above zero), or in the large-number format otherwise.
	 */
	private void ajustarPainelPapeis(int idxResultado, Double preco, Double valor, Boolean notMatter) {
		if (idxResultado < 0 || idxResultado > painelPapeisSelecionados.getChildCount()-1 || idxResultado > jsonComparacao.size()-1) {
			return;
		}
		ResultTrades resultados = jsonComparacao.get(idxResultado);
		RelativeLayout item = (RelativeLayout) painelPapeisSelecionados.getChildAt(idxResultado);
		
		NumberFormatCorrect format = new NumberFormatCorrect();
		format.setMinimumFractionDigits(2);
		format.setMaximumFractionDigits(2);
		
		String valorPreco = format.format(preco);
		String valorValor;
		
		if(isSep){
			valorValor = PapeisVO.formataNumeroRealGrande(String.valueOf(valor));
			((TextView) item.findViewById(R.id.txValorPapel)).setText(valorValor);
			((TextView)item.findViewById(R.id.txPrecoPapel)).setVisibility(View.GONE);
    	} else {
			((TextView)item.findViewById(R.id.txPrecoPapel)).setVisibility(View.VISIBLE);
			valorValor = notMatter ? "N/M" : 
					(resultados.tipoRetorno.equals("precolucro") || resultados.tipoRetorno.equals("precopl")) ? format.format(valor) + "x" :
					resultados.tipoRetorno.equals("dividendyield") ? format.format(valor) :
					resultados.isVariacao ? (valor > 0.0 ? "+" : "") + format.format(valor) + "%" : 
					PapeisVO.formataNumeroRealGrande(String.valueOf(valor));					
			((TextView)item.findViewById(R.id.txPrecoPapel)).setText(valorPreco);
			((TextView)item.findViewById(R.id.txValorPapel)).setText(valorValor);
		}
	}
		
	/**
	 * U+FFFD replacement characters are turned into "0.0" before parsing. The action name comes
	 * from the selected button of the current mode and tells ResultTrades which field to read.
	 */
	public List<ResultTrades> processarDados(String result) {
		String jsonString = result.replace("\ufffd", "0.0");

		List<ResultTrades> listaTemp = new ArrayList<ResultTrades>();
		String acao = "";
		if(isSep){
			
			if (groupButtonCapital.getSelecionado().equals(btnSepDividendYield))
				acao = "sepDividend";
			else if (groupButtonCapital.getSelecionado().equals(btnSepExcl))
				acao = "sepExcl";
			else if (groupButtonCapital.getSelecionado().equals(btnSepIqPbv))
				acao = "sepIqpbv";
			else if (groupButtonCapital.getSelecionado().equals(btnSepPayoutRatio))
				acao = "sepPayout";
			else if (groupButtonCapital.getSelecionado().equals(btnSepPeNormalized))
				acao = "sepNormalized";
			
		}else{
			if (groupButton.getSelecionado().equals(btnMCAP))
				acao = "mcap";
			else if (groupButton.getSelecionado().equals(btnPrecoLucro))
				acao = "precolucro";
			else if (groupButton.getSelecionado().equals(btnDividend))
				acao = "dividendyield";
			else if (groupButton.getSelecionado().equals(btnPrecoPL))
				acao = "precopl";
			else if (groupButton.getSelecionado().equals(btnVariacao))
				acao = "variacao";
			else if (groupButton.getSelecionado().equals(btnVolume))
				acao = "volume";
		}
		JSONArray arrayTemp;

		try {
			boolean success;
			JSONArray results;
			
			// Variation and volume answer with a JSON array whose last element is the success flag
			// and whose first element holds the results; the other requests answer with an object
			// holding SUCCESS and RESULT.
			if (!isSep && (acao.equals("variacao") || acao.equals("volume"))) {
				arrayTemp = new JSONArray(jsonString);
				
				success = arrayTemp.getBoolean(arrayTemp.length()-1);
				if(success) {
					results = arrayTemp.getJSONArray(0);
				} else {
					results = new JSONArray();
				}
			} else {
				JSONObject jObj = new JSONObject(jsonString);
				
				success = jObj.getBoolean("SUCCESS");
				if(success) {
					results = jObj.getJSONArray("RESULT");
				} else {
					results = new JSONArray();
				}
			}
			if(success) {
				// Each result entry is itself a JSON array and becomes one series.
				for(int i = 0; i < results.length(); i++) {
					if (!isSep && (acao.equals("variacao") || acao.equals("volume"))) {
						listaTemp.add(new ResultTrades(results.getJSONArray(i))); 
					} else {
						listaTemp.add(new ResultTrades(results.getJSONArray(i), acao)); 
					}
				}				
			} else {
				ValeLog.e("Retorno", jsonString);
			}
		} catch (Exception e) {
			// On any parse error the chart is hidden and the series parsed so far, possibly none,
			// are returned.
			graficoComparacao.getGrafico().setVisibility(View.GONE);
		}	

		return listaTemp;
	}	
			
	/**
	 * Shows the stock codes as a list; the listener's index is the position in the given list.
	 */
	private void dialogoSelecionar(final List<PapeisVO> listaPapeis, String tituloDialogo, DialogInterface.OnClickListener listener) {

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(tituloDialogo).setItems(getListCodigos(listaPapeis), listener);
		AlertDialog alert = builder.create();

		alert.show();
	}
	
	/**
	 * Returns the codes in list order, so dialog indexes map back to list positions.
	 */
	private String[] getListCodigos(List<PapeisVO> listaPapeis) {
		String[] nomeCodigos = new String[listaPapeis.size()];

		for (int i = 0; i < listaPapeis.size(); i++) {
			nomeCodigos[i] = listaPapeis.get(i).codigoPapel;
		}

		return nomeCodigos;
	}	

	/**
	 * Stops the drawing overlay, creates every selection and colour list anew and clears the
	 * caches, the rows and the chart. It then sets period 5 in SEP mode or 0 otherwise and clicks
	 * the default metric button.
	 */
	public void zerarTela() {
		showToolTip = false;
		mySurfaceView.onResumeMySurfaceView();
		mySurfaceView.onPauseMySurfaceView();    		
		graficoComparacao.removeView(mySurfaceView);
		
		listaSetores = new ArrayList<SubSetor>();
		listaPapeis = new ArrayList<PapeisVO>();
		listaPapeisSEP = new ArrayList<String>();

		listaCoresPapeis = new ArrayList<Integer>();
		listaCoresSetores = new ArrayList<Integer>();
		listaCoresSEP = new ArrayList<Integer>();
		
		jsonComparacao = new ArrayList<ResultTrades>();
		
		painelPapeisSelecionados.removeAllViews();
		
		retornoDadosKeepPapeis = null;
		retornoDadosKeepSetores = null;
		
		graficoComparacao.getGrafico().setVisibility(View.GONE);
		if(isSep){
			ValeMobiApplication.chartPeriod = 5;
			btnSepExcl.performClick();
		}else{
			ValeMobiApplication.chartPeriod = 0;
			btnVariacao.performClick();
		}
		// The range is cleared last, after the metric click.
		graficoComparacao.menorValor = null;
		graficoComparacao.maiorValor = null;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// A result code of 0 (Activity.RESULT_CANCELED) leaves the selection unchanged.
		if (resultCode == 0) {
			return;
		}
		switch (requestCode) {
		case BUSCAR_PAPEL_POR_NOME_REQUEST:
			if(resultCode == Activity.RESULT_OK){
				// The chosen stock is read from the shared application field, not from the
				// returned intent.
				PapeisVO papel = ValeMobiApplication.papelBuscado;
				selecionarPapel(papel);
			}
			break;
		}
	}
	
	public Activity getActivity() {
		return activity;
	}

	@Override
	public void onStart() {
		// Returning from the search activity keeps the selection; any other start clears the
		// screen.
		if (janelaAberta) {
			janelaAberta = false;
		} else {
			zerarTela();
		}
	}

	@Override
	public boolean janelaAberta() {
		return false;
	}

	@Override
	public void onPause() {
		// Stops the drawing thread while the screen is away.
		if (mySurfaceView.running) {
			mySurfaceView.onPauseMySurfaceView();
		}
	}

	@Override
	public void onResume() {
		// Drawing restarts if the crosshair was showing when the screen paused.
		if (showToolTip) {
			mySurfaceView.onResumeMySurfaceView();
		}
	}

	@Override
	public void onStop() {
	}

	/**
	 * Turns chart gestures into crosshair state: a press or scroll moves and shows the crosshair,
	 * and a single tap hides it and stops drawing.
	 */
	class ValeGestureListener extends GestureDetector.SimpleOnGestureListener {


		@Override
		public boolean onDown(MotionEvent e) {
			// Starts the drawing thread at the start of every gesture. Returning true makes the
			// touch listener consume ACTION_DOWN, so the chart keeps receiving the rest of the
			// gesture.
			mySurfaceView.onResumeMySurfaceView();
			return true;
		}

		@Override
		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			return true; 
		}

		@Override
		public void onShowPress(MotionEvent event) {
			showToolTip = true;
			touchPointX = (int)event.getX();
			touchPointY = (int)event.getY();						
			setTouchPointIndex();
		}

		@Override
		public boolean onSingleTapUp(MotionEvent event) {
			showToolTip = false;
			mySurfaceView.onPauseMySurfaceView();
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			showToolTip = true;
			touchPointX = (int)e2.getX();
			touchPointY = (int)e2.getY();
			setTouchPointIndex();
			
			// Returning false lets chartTouchListener report the scroll as not consumed.
			return false;
		}
	}
	
	/**
	 * Maps the touch point to a data index, a value and a date label, using the first series and
	 * the chart's grid rectangle.
	 */
	private void setTouchPointIndex() {
		if (jsonComparacao.size() == 0) {
			return;
		}
		int tamanhoDados = jsonComparacao.get(0).valores.size();
		int graphWidth = (int)graficoComparacao.getGrafico().getGraphWidget().getGridRect().width();
		int graphHeight = (int)graficoComparacao.getGrafico().getGraphWidget().getGridRect().height();

		// The index is computed in integer arithmetic, then clamped. Example: grid left 40, width
		// 400, 100 values, x = 240 gives 200 * 100 / 400 - 1 = 49.
		int publicationIndex = Double.valueOf((touchPointX - getEspacoEsquerdo()) * tamanhoDados / graphWidth).intValue() - 1;
		
		if (publicationIndex >= tamanhoDados) {
			publicationIndex = tamanhoDados-1;
		} else if (publicationIndex < 0) {
			publicationIndex = 0;
		}
		touchPointIndex = publicationIndex;

		if (touchPointY < getEspacoSuperior()) {
			valorTool = graficoComparacao.maiorValor;
		} else if (touchPointY > getEspacoSuperior() + graphHeight) {
			valorTool = graficoComparacao.menorValor;
		} else {
			// The value is interpolated linearly from maiorValor at the top of the grid down to
			// menorValor at the bottom. Example: top 20, height 200, range 0 to 10, y = 70 gives
			// 10 - 50 * 0.05 = 7.5.
			int lt = (touchPointY - getEspacoSuperior());
			Double amplitude = (graficoComparacao.maiorValor - graficoComparacao.menorValor) / graphHeight;
			valorTool = graficoComparacao.maiorValor - (lt * amplitude);
		}
		
		Date dateTool = new Date(); 
		Date[] listaDatas = jsonComparacao.get(0).getDtTrade();
		
		SimpleDateFormat sdf;
		// Periods 0 and 1 show a time interpolated between the first and the second-to-last date;
		// other periods show the date stored at the touched index.
		if (ValeMobiApplication.chartPeriod == 1 || ValeMobiApplication.chartPeriod == 0) {
			sdf = new SimpleDateFormat("HH:mm");
			if (touchPointX < getEspacoEsquerdo()) {
				dateTool = listaDatas[0];
			} else if (touchPointX > getEspacoEsquerdo() + graphWidth) {
				dateTool = listaDatas[listaDatas.length-2];
			} else {
				int lt = (touchPointX - getEspacoEsquerdo());
				Long amplitude = (listaDatas[listaDatas.length-2].getTime() - listaDatas[0].getTime()) / graphWidth;
				long dateDiff = lt * amplitude;
				dateTool = new Date(listaDatas[0].getTime() + dateDiff);
			}
		} else {
			dateTool = listaDatas[publicationIndex];
			sdf = new SimpleDateFormat("dd/MM/yy");
		}
		dataHoraTool = sdf.format(dateTool);
	}

	/**
	 * Pixel offset of the chart grid from the top of the chart view.
	 */
	private int getEspacoSuperior() {
		return (int) graficoComparacao.getGrafico().getGraphWidget().getGridRect().top;
	}
	
	/**
	 * Pixel offset of the chart grid from the left of the chart view.
	 */
	private int getEspacoEsquerdo() {
		return (int) graficoComparacao.getGrafico().getGraphWidget().getGridRect().left;
	}

	/**
	 * The progress bar's visibility is the single "loading" flag used by getChart and
	 * excluirItemPainel.
	 */
	private boolean isCarregando() {
		return progressBar.getVisibility() == View.VISIBLE;
	}
	
	/**
	 * Transparent surface drawn on top of the chart by its own thread; running is volatile because
	 * the UI thread changes it while the drawing thread loops on it.
	 */
	class MySurfaceView extends SurfaceView implements Runnable {
		Thread thread = null;
		volatile boolean running = false;
		SurfaceHolder surfaceHolder = getHolder();
		Random rnd = new Random();

		public MySurfaceView(Context context) {
			super(context);

			setZOrderOnTop(true);
			surfaceHolder.setFormat(PixelFormat.TRANSPARENT);
		}

		public void onResumeMySurfaceView() {
			if (running == false) {
				running = true;
				thread = new Thread(this);
				thread.start();
			}
		}

		/**
		 * Blocks the UI thread until the drawing loop ends, retrying the join if interrupted; the
		 * thread must have been started once before, since join is called on the field.
		 */
		public void onPauseMySurfaceView() {
			boolean retry = true;
			running = false;
			while (retry) {
				try {
					thread.join();
					retry = false;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		public void run() {
			// Redraws every frame while running, not only after a touch; each frame first clears
			// the surface to fully transparent.
			while (running) {
				if (surfaceHolder.getSurface().isValid()) {
					Canvas canvas = surfaceHolder.lockCanvas();
					
					double dp = ValeMobiApplication.dp;
					
					final Paint linegrid = new Paint();
					linegrid.setColor(getResources().getColor(R.color.grafico_horizontal_info_text_top));
					linegrid.setTextSize((float) (9));
					linegrid.setTextAlign(Paint.Align.CENTER);
					
					final Paint lineText = new Paint();
					lineText.setColor(getResources().getColor(R.color.grafico_horizontal_info_text_top));
					lineText.setTextSize((float) (9));
					lineText.setTextAlign(Paint.Align.RIGHT);
					
					if (canvas != null) {
						canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						
						if (showToolTip) {
							final int graphWidth = (int)graficoComparacao.getGrafico().getGraphWidget().getGridRect().width();
							final int graphHeight = (int)graficoComparacao.getGrafico().getGraphWidget().getGridRect().height();

							// The crosshair is clamped to the grid rectangle, so a touch outside
							// still draws on its edge.
							int pontoX = touchPointX < getEspacoEsquerdo() ? getEspacoEsquerdo() : touchPointX;
							pontoX = pontoX > getEspacoEsquerdo() + graphWidth ? getEspacoEsquerdo() + graphWidth : pontoX;
							int pontoY = touchPointY < getEspacoSuperior() ? getEspacoSuperior() : touchPointY;
							pontoY = pontoY > getEspacoSuperior() + graphHeight ? getEspacoSuperior() + graphHeight : pontoY;

							final int index = touchPointIndex;
							if (-1 != index) {
								// Label rows are views, so their update is posted to the UI
								// thread, once per frame.
								getActivity().runOnUiThread(new Runnable() {
						            public void run() {
										for (int i=0; i<jsonComparacao.size(); i++) {
											ResultTrades item = jsonComparacao.get(i);
											// The index is clamped separately for each series.
											// When the two clamped indexes differ (e.g. 40 values,
											// 45 points, index 42 gives 39 and 42), the row falls
											// back to the series' last values.
											int itemIndex = touchPointIndex;
											int vlGraficoIndex = touchPointIndex;
											if (itemIndex >= item.valores.size()) {
												itemIndex = item.valores.size() - 1;
											}
											if (vlGraficoIndex >= item.vlGrafico.length) {
												vlGraficoIndex = item.vlGrafico.length - 1;
											}
											if (item.vlGrafico[vlGraficoIndex] != null && item.valores.get(itemIndex) != null && vlGraficoIndex == itemIndex) {
												ajustarPainelPapeis(i, Double.valueOf(item.vlGrafico[vlGraficoIndex]), Double.valueOf(item.valores.get(itemIndex).doubleValue()), item.notMatter[vlGraficoIndex]);
											} else {
												ajustarPainelPapeis(i, item.ultimoPreco, item.ultimoValor, item.ultimoNotMatter);
											}
										}
						            }
								});

							}
							NumberFormatCorrect format = new NumberFormatCorrect();
							format.setMinimumFractionDigits(2);
							format.setMaximumFractionDigits(2);

							
							// The unit and format follow the first series, with the same rules as
							// the label rows.
							String unidadeMedida = jsonComparacao.get(0).tipoRetorno.equals("precolucro") ||
												   jsonComparacao.get(0).tipoRetorno.equals("precopl") ? "x" :
												   jsonComparacao.get(0).tipoRetorno.equals("dividendyield") ? "" : 
												   jsonComparacao.get(0).isVariacao ? "%" : "";
							String strValue = (jsonComparacao.get(0).tipoRetorno.equals("precolucro") ||
											   jsonComparacao.get(0).tipoRetorno.equals("precopl")) ? 
											   format.format(valorTool) + unidadeMedida :
												jsonComparacao.get(0).tipoRetorno.equals("dividendyield") ? 
											   format.format(valorTool) : 
												jsonComparacao.get(0).isVariacao ? (valorTool > 0.0 ? "+" : "") + format.format(valorTool) + unidadeMedida : 
									          PapeisVO.formataNumeroRealGrande(String.valueOf(valorTool));
							canvas.drawLine(pontoX, getEspacoSuperior(), pontoX, getEspacoSuperior() + graphHeight, linegrid);
							canvas.drawLine(getEspacoEsquerdo(), pontoY, getEspacoEsquerdo() + graphWidth, pontoY, linegrid);
							// The value is right-aligned just left of the grid at the crosshair
							// height; the date is centred under the grid at the crosshair x.
							canvas.drawText(strValue, (float)(getEspacoEsquerdo() - (5.0 * dp)), (float)(pontoY + dp), lineText);
							canvas.drawText(dataHoraTool, pontoX, (float)(getEspacoSuperior() + graphHeight + 11 * dp), linegrid);
						}

						// Publishes the frame; a frame whose canvas could not be locked is
						// skipped.
						surfaceHolder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}

}
