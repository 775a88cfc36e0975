/*
 * Shows, for the selected stock, which brokers bought and sold it, in separate lists, plus a
 * detail panel with pie charts for the broker the user taps. A change of stock, period or
 * net/gross mode calls changePaper. That shows the progress bar and loads the broker table once
 * through CorretorasTask if it is still null, then starts a RankingTask. The task clears both
 * lists, fetches the buy and sell rankings in the background and fills the lists on the UI thread.
 * The carregando, isGettingCorretotras and rankingTaskAtual fields keep overlapping loads from
 * stepping on each other.
 */
package br.com.calveria.ranking_compra_venda;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.BotaoPeriodo;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

import java.util.ArrayList;
import java.util.List;

public class RankingCompraVendaTablet extends LinearLayout{
	
	//tratando papeis
	public String selectedCdStock = "";
	/**
	 * Set only by changePaper(PapeisVO); updateScreen reads its preco_ultimo, so a stock must be
	 * chosen this way before any row is tapped.
	 */
	public PapeisVO papelSelecionado;
	/**
	 * True requests the LIQUIDO rankings, false the BRUTO ones; the toggle button flips it and
	 * each RankingTask copies it when created.
	 */
	public boolean liquido = true;
	
		
	// Preparando para executar em thread
	private boolean carregando = false;
	/**
	 * True while a CorretorasTask is fetching, so a second task started meanwhile skips its own
	 * fetch.
	 */
	private boolean isGettingCorretotras = false;
	/**
	 * Built in the constructor, so it posts to that thread's Looper; every view change queued
	 * through it runs there.
	 */
	private Handler handler;
	/**
	 * The newest RankingTask; only this task may bind its results, so replies from older tasks are
	 * dropped.
	 */
	private RankingTask rankingTaskAtual;
	
	// Print Rankings
	private static final int ID_HOJE = 0;
	/**
	 * These ids are also positions in menu, because the constructor adds the buttons in this
	 * order; the constructor relies on index 0 being ID_HOJE.
	 */
	private static final int ID_ONTEM = 1;
	private static final int ID_1_SEMANA = 2;
	private static final int ID_1_MES = 3;
	private static final int ID_3_MESES = 4;
	private static final int ID_6_MESES = 5;
	/**
	 * Written by RankingTask.doInBackground on a worker thread and read by
	 * bindRankingCompraVendaToTable after onPostExecute.
	 */
	private List<RankingCompraVendaVO> rankingCompra;
	private List<RankingCompraVendaVO> rankingVenda;

	
	/**
	 * One BotaoPeriodo per period, each keeping its TextView so a click can recolour every button.
	 */
	private List<BotaoPeriodo> menu = new ArrayList<BotaoPeriodo>();
	private LinearLayout menuLayout;
	
	private  Context           context;
	private  RankingCompraVendaService rankingCompraVendaService;
	
	
	// Tratando progressBar e Painel
	private  ProgressBar pgbCarregandoRanking;
	private  RelativeLayout painelRankingDetalhe;
	private  Button        btnBrutoOuLiquido;
	private  LinearLayout         liLayCompras;
	private  LinearLayout         liLayVendas;
	private  TextView	txtRankingCorretora;
	private  TextView	txtRankingLucroBruto;
	private  TextView	txtRowRankingCompraNegocios;
	private  TextView	txtRowRankingCompraQtde;
	private  TextView	txtRowRankingCompraPr;
	private  TextView	txtRowRankingCompraTotal;
	private  TextView	txtRowRankingVendaNegocios;
	private  TextView	txtRowRankingVendaQtde;
	private  TextView	txtRowRankingVendaPr;
	private  TextView	txtRowRankingVendaTotal;
	private LinearLayout llRankingGrafCompra;
	private LinearLayout llRankingGrafVenda;
	
	private TextView	txtRankingGrafCompra;
	private TextView	txtRankingGrafVenda;
	
	
	/**
	 * Needs a thread with a Looper, since new Handler() binds to the current one. The button
	 * starts disabled, the progress bar hidden and HJ highlighted until the first load.
	 */
	public RankingCompraVendaTablet(Context context) {
		super(context);
    	this.context = context;
		this.rankingCompraVendaService = new RankingCompraVendaService(context);
		LayoutInflater inflater = (LayoutInflater) 
		context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.ranking_compra_venda_tablet, this);
		
		handler = new Handler();
		painelRankingDetalhe = (RelativeLayout) findViewById(R.id.painelRankingDetalhe);
		pgbCarregandoRanking = (ProgressBar) findViewById(R.id.pgbCarregandoRanking);
		pgbCarregandoRanking.getIndeterminateDrawable().setColorFilter( context.getResources().getColor(R.color.progressBar_pesquisa), PorterDuff.Mode.SRC_IN);
		btnBrutoOuLiquido = (Button) findViewById(R.id.btnBrutoOuLiquido);
		liLayCompras = (LinearLayout) findViewById(R.id.listaCompras);
		
		liLayVendas  = (LinearLayout) findViewById(R.id.listaVendas);
		liLayCompras.setBackgroundColor(ValeMobiApplication.BOOK_BODY_BUY_COLOR);
		liLayVendas.setBackgroundColor(ValeMobiApplication.BOOK_BODY_SELL_COLOR);
		
		txtRankingCorretora = (TextView) findViewById(R.id.txtRankingCorretora);
		txtRankingLucroBruto = (TextView) findViewById(R.id.txtRankingLucroBruto);
		txtRowRankingCompraNegocios = (TextView) findViewById(R.id.txtRowRankingCompraNegocios);
		txtRowRankingCompraQtde = (TextView) findViewById(R.id.txtRowRankingCompraQtde);
		txtRowRankingCompraPr = (TextView) findViewById(R.id.txtRowRankingCompraPr);
		txtRowRankingCompraTotal = (TextView) findViewById(R.id.txtRowRankingCompraTotal);
		txtRowRankingVendaNegocios = (TextView) findViewById(R.id.txtRowRankingVendaNegocios);
		txtRowRankingVendaQtde = (TextView) findViewById(R.id.txtRowRankingVendaQtde);
		txtRowRankingVendaPr = (TextView) findViewById(R.id.txtRowRankingVendaPr);
		txtRowRankingVendaTotal = (TextView) findViewById(R.id.txtRowRankingVendaTotal);
		llRankingGrafCompra = (LinearLayout) findViewById(R.id.llRankingGrafCompra);
		llRankingGrafVenda = (LinearLayout) findViewById(R.id.llRankingGrafVenda);
		
		txtRankingGrafCompra = (TextView) findViewById(R.id.txtRankingGrafCompra);
		txtRankingGrafVenda = (TextView) findViewById(R.id.txtRankingGrafVenda);
		
		
		// Enabled again only at the end of bindRankingCompraVendaToTable, so the mode can't be
		// toggled before a ranking has loaded.
		btnBrutoOuLiquido.setEnabled(false);
		pgbCarregandoRanking.setVisibility(View.GONE);

		
		// Liquido ou bruto
		btnBrutoOuLiquido.setOnClickListener(new OnClickListener() {
			public void onClick(final View v) {
				// Captured before the flip below, because the posted runnable may run after
				// liquido has changed. The label then names the mode just chosen: true here means
				// it switches to bruto and reads "Top Volume Bruto".
				final boolean liquidoProvisorio = liquido;
				
				handler.post(new Runnable(){

					public void run() {
						if( liquidoProvisorio ){
							btnBrutoOuLiquido.setText("Top Volume Bruto");
						}else{
							btnBrutoOuLiquido.setText("Top Volume Líquido");
						}
						
						pgbCarregandoRanking.setVisibility(View.VISIBLE);
						
					}
					
				});

				// Calls the no-argument changePaper, which has no carregando guard, so a toggle
				// always starts a new load.
				liquido = !liquido;
				changePaper();
			}
		});
			
		 
		menuLayout = (LinearLayout) findViewById(R.id.menuPeriodoRanking);
		menu.add(new BotaoPeriodo(ID_HOJE, "HJ"));
		menu.add(new BotaoPeriodo(ID_ONTEM, "1D"));
		menu.add(new BotaoPeriodo(ID_1_SEMANA, "1S"));
		menu.add(new BotaoPeriodo(ID_1_MES, "1M"));
		menu.add(new BotaoPeriodo(ID_3_MESES, "3M"));
		menu.add(new BotaoPeriodo(ID_6_MESES, "6M"));
		// Each label gets weight 1.0, so the six periods split the row width evenly.
		for(int i = 0; i < menu.size(); i++){
			final int selecionado = i;
			TextView t = new TextView(menuLayout.getContext());
			t.setText(menu.get(i).getText());
			t.setLayoutParams(new LinearLayout.LayoutParams(
				    LinearLayout.LayoutParams.MATCH_PARENT, 
				    LinearLayout.LayoutParams.WRAP_CONTENT, 
				    1.0f
				));
			t.setGravity(Gravity.CENTER);
			t.setOnClickListener(new OnClickListener() {
				public void onClick(final View v) {
					
					// The period goes into the application-wide field before the reload that
					// follows.
					ValeMobiApplication.rankingPeriod = menu.get(selecionado).getId();
					
					handler.post(new Runnable(){

						public void run() {
							// Every label goes back to white first, so only the clicked one keeps
							// the highlight colour.
							for(int j = 0; j < menu.size(); j++){
								menu.get(j).getReferencia().setTextColor(Color.WHITE);
							}
							((TextView)v).setTextColor(context.getResources().getColor(R.color.menuSelecionado));
						}
						
					});
					changePaper();
				}
			});
			menu.get(i).setReferencia(t);
			menuLayout.addView(t);
		}
		 
		// Initial state: the HJ period, with its label (index 0) highlighted.
		ValeMobiApplication.rankingPeriod = ID_HOJE;
		menu.get(0).getReferencia().setTextColor(getResources().getColor(R.color.menuSelecionado));
		
	}
	

	/**
	 * Replacing rankingTaskAtual makes any task still running skip its binding. If 1S and then 1M
	 * are tapped quickly, only the 1M result reaches the lists.
	 */
	public void getRanking(String cdPapel, boolean liquido){

		// executa task
		rankingTaskAtual = new RankingTask(liquido);
		rankingTaskAtual.execute();
	}
	
	
	/**
	 * Ignored while carregando is true; the flag is cleared only at the end of
	 * bindRankingCompraVendaToTable.
	 */
	public void changePaper(PapeisVO papel){
		if (carregando)
			return;
		
		carregando = true;
		papelSelecionado = papel;
		changePaper();
		
	}
	
	/**
	 * The spinner is shown and the detail panel hidden through the handler. When hashCorretoras is
	 * null, CorretorasTask loads it and its onPostExecute calls getRanking; otherwise getRanking
	 * runs at once.
	 */
	public void changePaper(){
		
		// Ligando progress
		handler.post( new Runnable(){
			public void run() {
				pgbCarregandoRanking.setVisibility(View.VISIBLE);
				painelRankingDetalhe.setVisibility(View.INVISIBLE);
			}
		});
		
		// Pegando corretoras se necessário	
		if( ValeMobiApplication.hashCorretoras == null )
			new CorretorasTask(this.context).execute();
		else
				getRanking(selectedCdStock, liquido );
	}
	

	/**
	 * Runs on the UI thread from RankingTask.onPostExecute. Headers go in first; rows are queued
	 * on the handler, so they follow the headers in list order.
	 */
	private void bindRankingCompraVendaToTable(boolean liquido){
				    
		// Cabeçalhos das listas de compra e venda.
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		TextView txtCompra = new TextView(context);
		txtCompra.setLayoutParams(params);
		txtCompra.setTextColor(Color.WHITE);
		txtCompra.setText("Compra");
		txtCompra.setGravity(Gravity.CENTER);
		TextView txtVenda = new TextView(context);
		txtVenda.setLayoutParams(params);
		txtVenda.setTextColor(Color.WHITE);
		txtVenda.setText("Venda");
		txtVenda.setGravity(Gravity.CENTER);

		liLayCompras.addView(txtCompra);
		liLayVendas .addView(txtVenda);
		
		RankingCompraVendaVO tmpRankingVO;
		
		// Iterando pelas linhas.
	    for(int i = 0; i < rankingCompra.size(); i++){
	    	
	    	tmpRankingVO = rankingCompra.get(i);
	    	
				// Keeps only entries for the current stock, compared ignoring case, so "petr4"
				// matches "PETR4".
				if( selectedCdStock.equalsIgnoreCase( tmpRankingVO.getCodPapel() )){
   	
		    		final LinhaRankingCompraVenda item = new LinhaRankingCompraVenda(context, "compra"){

						@Override
						public boolean onTouchEvent(MotionEvent event) {
				            // Returns true for every event, so the row keeps receiving the whole
				            // gesture. Only ACTION_UP makes it the current ranking and redraws the
				            // detail panel.
				            if (event.getAction() != MotionEvent.ACTION_UP) {
				               ValeLog.i("Ignorar evento touch: ", event.toString());
				            } else {
				            	ValeMobiApplication.currentRankingVO = ranking;
				            	updateScreen();
				            }
				            return true;
						}
		    		};
					
					item.setRanking(tmpRankingVO, liquido);
					
	                // A zero delay still queues the add behind earlier posts, which keeps the rows
	                // in iteration order.
	                handler.postDelayed( new Runnable(){
	                    public void run() {
	                    	liLayCompras.addView(item);
	                    }
	                }, 0);
					
				}
	    }
	    
	    
	    // Iterando pelas linhas.
	    for(int i = 0; i < rankingVenda.size(); i++){
	    	
	    	tmpRankingVO = rankingVenda.get(i);
	    	
				if( selectedCdStock.equalsIgnoreCase( tmpRankingVO.getCodPapel() )){
   	
		    		final LinhaRankingCompraVenda item = new LinhaRankingCompraVenda(context, "venda"){
		    			
						@Override
						public boolean onTouchEvent(MotionEvent event) {
				            if (event.getAction() != MotionEvent.ACTION_UP) {
				               ValeLog.i("Ignorar evento touch: ", event.toString());
				            } else {
				            	ValeMobiApplication.currentRankingVO = ranking;
				            	updateScreen();
				            }
				            return true;
						}
		    		};
					
					item.setRanking(tmpRankingVO, liquido);
					
	                handler.postDelayed( new Runnable(){
	                    public void run() {
	                    	liLayVendas.addView(item);
	                    }
	                }, 0);
					
				}
	    }   
		
		// Ends the load: hides the spinner, enables the toggle and lets changePaper(PapeisVO) run
		// again.
		pgbCarregandoRanking.setVisibility(View.GONE);
		btnBrutoOuLiquido.setEnabled(true);
		carregando = false;
		
	}
	
	/**
	 * Holds a text and its target view, so a label update can be queued on the handler and applied
	 * on its thread.
	 */
	class MessageRunnable implements Runnable
    {
        private String   message;
        private TextView view;
        MessageRunnable(String message, TextView view)
        {
           this.message = message;
           this.view = view;
        }
        public void run()
        {
        	
           view.setText(message);
           view.invalidate();
            
        }
    }
	
	
		/*
		 * AsyncTask wrapper for getting online Corretoras
		 */
	    private class CorretorasTask extends AsyncTask<Void, Void, Void>{
	        /**
	         * Used to build a separate service instance inside the background thread.
	         */
	        private Context c;
	        
	        public CorretorasTask(Context c){
	            this.c = c;
	        }
	        protected Void doInBackground(Void... unused){
	           try{
	        	   // Stops two fetches of the broker table from running at the same time.
	        	   if (!isGettingCorretotras){
		           	ValeLog.d("getCorretoras", "Buscando corretoras.");

	        		isGettingCorretotras = true;
		        	   ValeMobiApplication.hashCorretoras = new RankingCompraVendaService(c).getCorretoras();
	        	   }else{
	        		   ValeLog.d("getCorretoras", "Já esta sendo executada uma pesquisa por corretoras.");
	        		   // Returns without clearing the flag; the fetch already running clears it
	        		   // when it ends.
	        		   return null;
	        	   }

	           } catch (Exception e) {
	        	   // Failures are only logged; the flag is still reset below and hashCorretoras
	        	   // keeps its earlier value.
	        	   ValeLog.e("Erro CorretorasTask", "" + e);
	        	   e.printStackTrace();
	           }
	           isGettingCorretotras = false;
	           return null;
	        }

	        /**
	         * Starts the ranking load whether or not this task did the fetch.
	         */
	        protected void onPostExecute(Void unused){
	            super.onPostExecute(unused);
	            getRanking(selectedCdStock, liquido );
	        }
	    }
	    
		private class RankingTask extends AsyncTask<Void, Void, Void> {
			
			/**
			 * Copied at creation, so a later toggle does not change what this task fetches or how
			 * it binds.
			 */
			boolean liquido;
			
			public RankingTask(boolean liquido){
				this.liquido = liquido;
			}
			/**
			 * Runs on the UI thread before the fetch, so both lists are empty when the new rows
			 * arrive.
			 */
			protected void onPreExecute() {
				// Limpa as linhas para depos adicionar as novas.
				liLayCompras.removeAllViews();
				liLayVendas.removeAllViews();
			}
	
			/**
			 * Makes two service calls, buy and sell, for selectedCdStock with the net or gross
			 * enum pair, passing 15 and the broker table.
			 */
			protected Void doInBackground(Void... params) {
				if(liquido){
					
					rankingCompra = rankingCompraVendaService.
							getRanking(selectedCdStock, 15, RankingCompraVendaEnum.LIQUIDO_COMPRA, ValeMobiApplication.hashCorretoras);
							
					rankingVenda = rankingCompraVendaService.
							getRanking(selectedCdStock, 15, RankingCompraVendaEnum.LIQUIDO_VENDA, ValeMobiApplication.hashCorretoras);
					
				}else{
					
					rankingCompra = rankingCompraVendaService.
							getRanking(selectedCdStock, 15, RankingCompraVendaEnum.BRUTO_COMPRA, ValeMobiApplication.hashCorretoras);
					
					rankingVenda = rankingCompraVendaService.
							getRanking(selectedCdStock, 15, RankingCompraVendaEnum.BRUTO_VENDA, ValeMobiApplication.hashCorretoras);
				}
				return null;
			}
	
			/**
			 * Results from a task that getRanking has since replaced are dropped.
			 */
			protected void onPostExecute(Void result) {
				if (this == rankingTaskAtual)
					bindRankingCompraVendaToTable(liquido);
			}
		}




		//Updating screen
	public void updateScreen() {
		// Reads currentRankingVO and papelSelecionado, both of which must be set. Sizes come from
		// the panel's current width, and text updates are queued on the handler.
		final PapeisVO papel = papelSelecionado;
		final int width = painelRankingDetalhe.getWidth();
		
		ViewGroup.LayoutParams lp;
		lp = llRankingGrafCompra.getLayoutParams();
		// Each chart box is square at half the panel width: 800 px gives 400 by 400.
		lp.width = width/2;
		lp.height = lp.width;
		llRankingGrafCompra.setLayoutParams(lp);
		
		lp = llRankingGrafVenda.getLayoutParams();
		lp.width = width/2;
		lp.height = lp.width;
		llRankingGrafVenda.setLayoutParams(lp);
		
		ValeLog.i("RANKING C/V -->", String.valueOf(width));
		
		// The brokerage id must be a key of hashCorretoras, since its razao social is read
		// directly.
		handler.postDelayed(new MessageRunnable("Corretora " + ValeMobiApplication.currentRankingVO.getIdBrokerage() + " - " 
													+ ValeMobiApplication.hashCorretoras.get(ValeMobiApplication.currentRankingVO.getIdBrokerage()).getRazaoSocial(), txtRankingCorretora), 0);
		
		
		// Counts are formatted with 0 decimals and average prices with 2.
		handler.postDelayed(new MessageRunnable(PapeisVO.numeroComDigitos(ValeMobiApplication.currentRankingVO.getQttyTradesBuy(), 0), txtRowRankingCompraNegocios), 0);
		handler.postDelayed(new MessageRunnable(PapeisVO.numeroComDigitos(ValeMobiApplication.currentRankingVO.getQttySharesBuy(), 0), txtRowRankingCompraQtde), 0);
		handler.postDelayed(new MessageRunnable(PapeisVO.numeroComDigitos(ValeMobiApplication.currentRankingVO.getVlAvgPriceBuy(), 2), txtRowRankingCompraPr), 0);	
		
		handler.postDelayed(new MessageRunnable(PapeisVO.formataNumeroRealGrande(ValeMobiApplication.currentRankingVO.getVlBuuy().toString()), txtRowRankingCompraTotal), 0);
		
		handler.postDelayed(new MessageRunnable(PapeisVO.numeroComDigitos(ValeMobiApplication.currentRankingVO.getQttyTradesSell(), 0), txtRowRankingVendaNegocios), 0);
		handler.postDelayed(new MessageRunnable(PapeisVO.numeroComDigitos(ValeMobiApplication.currentRankingVO.getQttySharesSell(), 0), txtRowRankingVendaQtde), 0);
		handler.postDelayed(new MessageRunnable(PapeisVO.numeroComDigitos(ValeMobiApplication.currentRankingVO.getVlAvgPriceSell(), 2), txtRowRankingVendaPr), 0);
		
		handler.postDelayed(new MessageRunnable(PapeisVO.formataNumeroRealGrande(ValeMobiApplication.currentRankingVO.getVlSell().toString()), txtRowRankingVendaTotal), 0);
		
		
//		debito	-	vlSell
//		credito	-	vlBuuy
//		#Formula
//		#resultado= vlSell	-	vlBuuy	+	qttySharesNet	*	papelSelecionado.preco_ultimo

		double debito = ValeMobiApplication.currentRankingVO.getVlSell().doubleValue();
		double credito = ValeMobiApplication.currentRankingVO.getVlBuuy().doubleValue();
		// Sell value minus buy value plus net shares at the last price. Sell 10000, buy 12000, net
		// 100 shares at 25 gives 10000 - 12000 + 2500 = 500.
		double resultado = debito - credito + ValeMobiApplication.currentRankingVO.getQttySharesNet().doubleValue()
				* papel.preco_ultimo;

		handler.postDelayed(new MessageRunnable(PapeisVO.numeroComDigitos(resultado, 2), txtRankingLucroBruto), 0);
		
		
		// Each chart has two slices: the rest of the overall volume and this broker's buy (or
		// sell) value. Both are turned into angles by calculateData.
		final float[] values1 = {ValeMobiApplication.currentRankingVO.getVolumeGeral().floatValue() - (float) credito, (float) credito},
				values2 = {ValeMobiApplication.currentRankingVO.getVolumeGeral().floatValue() - (float) debito, (float) debito};
		// Both charts share the same green for the rest of the volume; the broker's slice uses the
		// book buy or sell colour.
		final int[] rgb1 = {Color.rgb(54, 206, 54), ValeMobiApplication.BOOK_BODY_BUY_COLOR},
				rgb2 = {Color.rgb(54, 206, 54), ValeMobiApplication.BOOK_BODY_SELL_COLOR};
				
				
		// The old charts are removed first, so each tap shows exactly one chart in each box.
		handler.postDelayed(new Runnable() {
			
			public void run() {
				
				llRankingGrafVenda.removeAllViews();
				llRankingGrafCompra.removeAllViews();
				
				llRankingGrafVenda.addView(new MyGraphview(context, calculateData(values2), rgb2, width));
				llRankingGrafCompra.addView(new MyGraphview(context, calculateData(values1), rgb1, width));
			}
		}, 0);


		// The broker's share of the overall volume: buy 250 of 1000 shows "Compra 25.00%".
		double percentCompra = (ValeMobiApplication.currentRankingVO.getVlBuuy().floatValue()  / ValeMobiApplication.currentRankingVO.getVolumeGeral().floatValue())*100;
		double percentVenda  = (ValeMobiApplication.currentRankingVO.getVlSell().floatValue() / ValeMobiApplication.currentRankingVO.getVolumeGeral().floatValue())*100;
		
		handler.postDelayed(new MessageRunnable("Compra " + PapeisVO.numeroComDigitos(percentCompra, 2) + "%", txtRankingGrafCompra), 0);
		handler.postDelayed(new MessageRunnable("Venda " + PapeisVO.numeroComDigitos(percentVenda, 2) + "%", txtRankingGrafVenda), 0);
		
		// Labels are set to half the panel width, the same as the chart boxes, so each sits under
		// its chart.
		handler.postDelayed(new Runnable() {
			public void run() {
				txtRankingGrafCompra.setWidth(width / 2);
				txtRankingGrafVenda.setWidth(width / 2);
			}
		}, 0);
		
		// Made visible at once; the queued text and chart updates follow on the handler.
		painelRankingDetalhe.setVisibility(View.VISIBLE);
		this.invalidate();
	}
	
	
	// Converte os valores em ângulos (graus) proporcionais ao total.
	private float[] calculateData(float[] Values){
		// Changes the array in place and returns it. [750, 250] sums to 1000 and becomes [270,
		// 90]; if the values sum to zero, float division makes each result NaN.
		int i, j;
		float total = 0;
		
		for(i = 0; i < Values.length; i++)
			total += Values[i];
		
		for(j = 0; j < Values.length; j++)
			Values[j] = (Values[j] / total) * 360;
			
		return	Values;
	}

}
