/*
 * Shows the top buying and selling brokers for the selected stock inside an expandable detail box,
 * in gross (BRUTO) or net (LIQUIDO) mode. onNormalize drives a refresh: it clears the tables,
 * makes sure the shared broker map in ValeMobiApplication.hashCorretoras exists, fetching it with
 * CorretorasTask when absent, and then starts RankingTask. RankingTask fetches five entries per
 * side in the background, and its onPostExecute builds the table rows. Tapping a row opens a
 * details activity with the chosen ranking and stock stored in application statics, and the toggle
 * button flips the mode and repeats the refresh.
 */
package br.com.calveria.ranking_compra_venda;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.paperDetail.DetalhePapelBox;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

import java.util.List;

import org.json.JSONException;

public class RankingCompraVenda extends DetalhePapelBox {
	private LinearLayout liLayCompras;
	private LinearLayout liLayVendas;
	private ProgressBar pgbCarregandoRanking;
	public String selectedCdStock = "";
	private Button btnBrutoOuLiquido;
	private List<RankingCompraVendaVO> rankingCompra;
	private List<RankingCompraVendaVO> rankingVenda;
	/**
	 * While this stays empty, the toggle does nothing and RankingTask fetches no lists, since both
	 * only act on "LIQUIDO" or "BRUTO".
	 */
	public String tipoBrutoOuLiquido = "";
	public PapeisVO papelSelecionado;
	/**
	 * Guards CorretorasTask so that a task started while another is fetching returns without a
	 * request; fim clears it.
	 */
	private boolean isGettingCorretotras = false;


	private RankingCompraVendaService rankingCompraVendaService;


	public RankingCompraVenda(Context context) {
		super(context);
		this.context = context;
		this.rankingCompraVendaService = new RankingCompraVendaService(this.context);
	}

	public RankingCompraVenda(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.rankingCompraVendaService = new RankingCompraVendaService(this.context);
	}



	/**
	 * Must run before the other methods here, because it looks up the progress bar, toggle button
	 * and both table layouts that they use without null checks. The button and the progress bar
	 * start hidden.
	 */
	public void init() throws JSONException, InterruptedException {

		int layoutID = R.layout.ranking_compra_venda;
		super.init(layoutID, this);

		this.pgbCarregandoRanking = (ProgressBar)this.findViewById(R.id.pgbCarregandoRanking);
		this.pgbCarregandoRanking.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progressBar_pesquisa), PorterDuff.Mode.SRC_IN);
		this.pgbCarregandoRanking.setVisibility(View.GONE);

		this.btnBrutoOuLiquido = (Button)this.findViewById(R.id.btnBrutoOuLiquido);
		this.btnBrutoOuLiquido.setVisibility(View.GONE);
		this.btnBrutoOuLiquido.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label shows the mode being switched to, and onNormalize reloads the ranking
				// in that mode.
				if(tipoBrutoOuLiquido.equals("LIQUIDO")){
					tipoBrutoOuLiquido = "BRUTO";
					btnBrutoOuLiquido.setText("Bruto");
					onNormalize();
				}else if(tipoBrutoOuLiquido.equals("BRUTO")){
					tipoBrutoOuLiquido = "LIQUIDO";
					btnBrutoOuLiquido.setText("Líquido");
					onNormalize();
				}

			}
		});

		((TextView)this.findViewById(R.id.lblRankMaioresComprad)).setBackgroundColor(ValeMobiApplication.BOOK_BODY_BUY_COLOR);
		((TextView)this.findViewById(R.id.lblRankMaioresVendas)).setBackgroundColor(ValeMobiApplication.BOOK_BODY_SELL_COLOR);

		((TextView)this.findViewById(R.id.lblRankMaioresComprad)).setTextColor(ValeMobiApplication.BOOK_TEXT_BUY_COLOR);
		((TextView)this.findViewById(R.id.lblRankMaioresVendas)).setTextColor(ValeMobiApplication.BOOK_TEXT_SELL_COLOR);


		((TextView)this.findViewById(R.id.lblRankNmCorretora)).setTextColor(getResources().getColor(R.color.detalhe_papel_graf_text_title));
		((TextView)this.findViewById(R.id.lblRankQtd)).setTextColor(getResources().getColor(R.color.detalhe_papel_graf_text_title));
		((TextView)this.findViewById(R.id.lblRankVolume)).setTextColor(getResources().getColor(R.color.detalhe_papel_graf_text_title));
		((TextView)this.findViewById(R.id.lblRankPrecoMedio)).setTextColor(getResources().getColor(R.color.detalhe_papel_graf_text_title));



		this.liLayCompras = (LinearLayout)this.findViewById(R.id.liLayCompras);
		this.liLayCompras.setBackgroundColor(ValeMobiApplication.BOOK_BODY_BUY_COLOR);
		this.liLayVendas = (LinearLayout)this.findViewById(R.id.liLayVendas);
		this.liLayVendas.setBackgroundColor(ValeMobiApplication.BOOK_BODY_SELL_COLOR);

	}

	/**
	 * The mode is passed to the task, but the stock code is read from selectedCdStock when the
	 * task runs.
	 */
	public void getRanking(String codPapel, String liquidoOuBruto) {
		RankingTask task = new RankingTask(liquidoOuBruto);
		task.execute();
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();

	}

	@Override
	public void onMinimize(){
		ValeLog.d("RankingCompraVenda", "onMinimize");

		this.btnBrutoOuLiquido.setVisibility(View.GONE);
	}

	public void changePaper(){
		ValeLog.d("RankingCompraVenda", "changePaper. curentExpandState = " + currentExpandState);
		// A paper change refreshes only in the NORMAL state; in other states the tables keep their
		// current rows.
		if(this.currentExpandState == NORMAL ){
			onNormalize();
		}
	}

	/**
	 * Order matters: the table is cleared, and the ranking request runs only once
	 * ValeMobiApplication.hashCorretoras is set, either here or when CorretorasTask finishes.
	 */
	@Override
	public void onNormalize(){
		ValeLog.d("RankingCompraVenda", "onNormalize");


		this.btnBrutoOuLiquido.setVisibility(View.VISIBLE);
		this.btnBrutoOuLiquido.setEnabled(true);

		// Old rows are removed before the map check, so no stale ranking shows while the new one
		// loads.
		clearTableData();
		// Read before getCorretoras, so a task started there does not also trigger getRanking
		// here; that task's onPostExecute requests it instead, and each refresh requests the
		// ranking once.
		boolean corretorasProntas = ValeMobiApplication.hashCorretoras != null;
		try {
			getCorretoras();
		} catch(InterruptedException ie) {
			ValeLog.e("getCorretoras", "Erro ao obter a lista de corretoras: " + ie);
		}

		if (corretorasProntas) {
			getRanking(selectedCdStock, tipoBrutoOuLiquido);
		}

	}



	/**
	 * Builds both tables from rankingCompra and rankingVenda, which RankingTask must have filled
	 * for the same mode. Only rows whose stock code matches selectedCdStock, ignoring case, are
	 * added. In LIQUIDO mode the volume cells show vlNet, negated on the sell side, so a net of
	 * -2000 shows as 2000; in BRUTO mode they show vlBuuy and vlSell.
	 */
	private void bindRankingCompraVendaToTable(String tipoBrutoOuLiquido){
		this.pgbCarregandoRanking.setVisibility(View.VISIBLE);
		clearTableData();

		Long volumeGeral = null;

		if(tipoBrutoOuLiquido.equals("LIQUIDO")){
			ValeLog.d("Tipo de Ranking","Líquido");

			((TextView) findViewById(R.id.lblRankQtd)).setText("Qtde Líquida");
			((TextView) findViewById(R.id.lblRankVolume)).setText("Vol Líquido");

			// Tabela das compras
			for (RankingCompraVendaVO ranking: this.rankingCompra){

				// The total comes from the first entry met, buy list first; if both lists are
				// empty, the label stays blank from clearTableData.
				if ( volumeGeral == null ) {
					volumeGeral = ranking.getVolumeGeral().longValue();
					((TextView) findViewById(R.id.txtRankVolumeGeral)).setText( PapeisVO.formataNumeroRealGrande(volumeGeral.longValue()) );
				}

				TableRow tr = (TableRow) LayoutInflater.from(this.context).inflate(R.layout.ranking_compra_venda_table_row, null);
				((TextView) tr.findViewById(R.id.txtRankNmCorret)).setText(ranking.getMnemonicoCorretora());
				((TextView) tr.findViewById(R.id.txtRankQtdeNeg)).setText(PapeisVO.formataNumeroRealGrande(ranking.getQttySharesBuy().longValue()));
				((TextView) tr.findViewById(R.id.txtRankVolumNeg)).setText(PapeisVO.formataNumeroRealGrande(ranking.getVlNet().longValue()));
				((TextView) tr.findViewById(R.id.txtRankPrecoMed)).setText(PapeisVO.getPriceByBigDecimal(ranking.getVlAvgPriceBuy()));

				// In this loop the cells are filled before the stock check, while the other three
				// loops fill them only for matching rows; in every loop, non-matching rows are not
				// added.
				if (selectedCdStock.equalsIgnoreCase(ranking.getCodPapel())) {
					liLayCompras.addView(tr);
				}

				tr.setOnClickListener(new ClickTR(ranking));
			}

			for (RankingCompraVendaVO ranking: this.rankingVenda){
				if ( volumeGeral == null ) {
					volumeGeral = ranking.getVolumeGeral().longValue();
					((TextView) findViewById(R.id.txtRankVolumeGeral)).setText( PapeisVO.formataNumeroRealGrande(volumeGeral.longValue()) );
				}

				TableRow tr = (TableRow) LayoutInflater.from(this.context).inflate(R.layout.ranking_compra_venda_table_row, null);

				if (selectedCdStock.equalsIgnoreCase(ranking.getCodPapel())) {
					((TextView) tr.findViewById(R.id.txtRankNmCorret)).setText(ranking.getMnemonicoCorretora());
					((TextView) tr.findViewById(R.id.txtRankQtdeNeg)).setText(PapeisVO.formataNumeroRealGrande(ranking.getQttySharesSell().longValue()));
					((TextView) tr.findViewById(R.id.txtRankVolumNeg)).setText(PapeisVO.formataNumeroRealGrande(ranking.getVlNet().longValue() * (-1)));
					((TextView) tr.findViewById(R.id.txtRankPrecoMed)).setText(PapeisVO.getPriceByBigDecimal(ranking.getVlAvgPriceSell()));

					liLayVendas.addView(tr);
				}

				tr.setOnClickListener(new ClickTR(ranking));
			}



		}else if(tipoBrutoOuLiquido.equals("BRUTO")){
			ValeLog.d("Tipo de Ranking","Bruto");

			// Tabela das compras
			for (RankingCompraVendaVO ranking: this.rankingCompra){
				if ( volumeGeral == null ) {
					volumeGeral = ranking.getVolumeGeral().longValue();
					((TextView) findViewById(R.id.txtRankVolumeGeral)).setText( PapeisVO.formataNumeroRealGrande(volumeGeral.longValue()) );
				}


				TableRow tr = (TableRow) LayoutInflater.from(this.context).inflate(R.layout.ranking_compra_venda_table_row, null);
				if (selectedCdStock.equalsIgnoreCase(ranking.getCodPapel())) {
					((TextView) tr.findViewById(R.id.txtRankNmCorret)).setText(ranking.getMnemonicoCorretora());
					((TextView) tr.findViewById(R.id.txtRankQtdeNeg)).setText(PapeisVO.formataNumeroRealGrande(ranking.getQttySharesBuy().longValue()));
					((TextView) tr.findViewById(R.id.txtRankVolumNeg)).setText(PapeisVO.formataNumeroRealGrande(ranking.getVlBuuy().longValue()));
					((TextView) tr.findViewById(R.id.txtRankPrecoMed)).setText(PapeisVO.getPriceByBigDecimal(ranking.getVlAvgPriceBuy()));

					liLayCompras.addView(tr);
				}

				tr.setOnClickListener(new ClickTR(ranking));
			}

			for (RankingCompraVendaVO ranking: this.rankingVenda){
				if ( volumeGeral == null ) {
					volumeGeral = ranking.getVolumeGeral().longValue();
					((TextView) findViewById(R.id.txtRankVolumeGeral)).setText( PapeisVO.formataNumeroRealGrande(volumeGeral.longValue()) );
				}

				TableRow tr = (TableRow) LayoutInflater.from(this.context).inflate(R.layout.ranking_compra_venda_table_row, null);
				if (selectedCdStock.equalsIgnoreCase(ranking.getCodPapel())) {
					((TextView) tr.findViewById(R.id.txtRankNmCorret)).setText(ranking.getMnemonicoCorretora());
					((TextView) tr.findViewById(R.id.txtRankQtdeNeg)).setText(PapeisVO.formataNumeroRealGrande(ranking.getQttySharesSell().longValue()));
					((TextView) tr.findViewById(R.id.txtRankVolumNeg)).setText(PapeisVO.formataNumeroRealGrande(ranking.getVlSell().longValue()));
					((TextView) tr.findViewById(R.id.txtRankPrecoMed)).setText(PapeisVO.getPriceByBigDecimal(ranking.getVlAvgPriceSell()));

					liLayVendas.addView(tr);
				}


				tr.setOnClickListener(new ClickTR(ranking));
			}
		}


		// The bar shown at the start is hidden again before this returns, and RankingTask's
		// onPostExecute also posts a hide.
		this.pgbCarregandoRanking.setVisibility(View.GONE);
	}

	/**
	 * Clears the rows and the total label but leaves the header labels and the cached lists as
	 * they are.
	 */
	private void clearTableData(){

		liLayCompras.removeAllViews();
		liLayVendas.removeAllViews();

		((TextView) findViewById(R.id.txtRankVolumeGeral)).setText( "" );

	}

	/**
	 * CorretorasTask starts only when no map is cached. The calling thread does not wait; the
	 * ranking is requested when the task has set ValeMobiApplication.hashCorretoras.
	 */
	private void getCorretoras() throws InterruptedException{
		// If a task starts, the bar stays visible until its fim posts GONE; with a cached map it
		// becomes INVISIBLE and keeps its space in the layout.
		this.pgbCarregandoRanking.setVisibility(View.VISIBLE);

		if (ValeMobiApplication.hashCorretoras == null) {
			CorretorasTask task = new CorretorasTask(this.context);
			task.execute();
			return;
		}

		this.pgbCarregandoRanking.setVisibility(View.INVISIBLE);
	}

	public class ClickTR implements View.OnClickListener{
		RankingCompraVendaVO rankingPaper;

		public ClickTR(RankingCompraVendaVO ranking_compra_vendaVO){
			this.rankingPaper = ranking_compra_vendaVO;
		}

		@Override
		public void onClick(View v) {

			ValeLog.d("Exibir gráfico", "Para o item: " + this.rankingPaper.toString());
			// The ranking and the stock are stored in application statics before the activity
			// starts; the Intent itself carries no extras.
			ValeMobiApplication.currentRankingVO = this.rankingPaper;

			if(RankingCompraVenda.this.buscarPapel){
				ValeMobiApplication.currentPapelVO = ValeMobiApplication.papelBuscado;
			}else{
				ValeMobiApplication.currentPapelVO = RankingCompraVenda.this.papelSelecionado;
			}


			Intent it = new Intent(getContext(), RankingCompraVendaDetalhes.class);
			// FLAG_ACTIVITY_CLEAR_TOP closes activities above an existing instance of the details
			// activity instead of stacking another one.
			it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			getContext().startActivity(it);
		}


	}

	private class CorretorasTask extends AsyncTask<Void, Void, Void> {
		private Context context;

		public CorretorasTask(Context context) {
			this.context = context;
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A duplicate task returns at once; its onPostExecute still runs fim and requests
				// the ranking if the map is already set.
				if (isGettingCorretotras) {
					ValeLog.d("getCorretoras" , "Já esta sendo executada uma pesquisa por corretoras.");
					return null;
				}
				isGettingCorretotras = true;
				ValeLog.d("getCorretoras" , "Buscando corretoras.");
				// doInBackground runs off the UI thread, so the progress bar change is posted
				// through handler.
				handler.post(new Runnable() {
					@Override
					public void run() {
						pgbCarregandoRanking.setVisibility(View.VISIBLE);
					}
				});
				// Writes the shared static map that onNormalize and RankingTask read; on an
				// exception it stays null, so the next refresh starts a new task.
				ValeMobiApplication.hashCorretoras = new RankingCompraVendaService(this.context).getCorretoras();
			} catch (Exception e) {
				fim();
				ValeLog.e("Erro CorretorasTask", ""+e);
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			fim();
			// The ranking is requested only after a successful load, so RankingTask never runs
			// from here with a null map.
			if (ValeMobiApplication.hashCorretoras != null) {
				getRanking(selectedCdStock, tipoBrutoOuLiquido);
			}
		}

		/**
		 * Runs from both the error path and onPostExecute, so after a failure it runs twice;
		 * clearing the flag and hiding the bar a second time has no further effect.
		 */
		private void fim() {
			isGettingCorretotras = false;
			handler.post(new Runnable() {
				@Override
				public void run() {
					pgbCarregandoRanking.setVisibility(View.GONE);
				}
			});
		}
	}

	private class RankingTask extends AsyncTask<Void, Void, Void> {

		String tipoBrutoOuLiquido;

		public RankingTask(String tipoBrutoOuLiquido) {
			this.tipoBrutoOuLiquido = tipoBrutoOuLiquido;
		}

		@Override
		protected Void doInBackground(Void... params) {

			// Desabilitar botão de Liquido / Bruto
			handler.post(new Runnable() {
				@Override
				public void run() {
					pgbCarregandoRanking.setVisibility(View.VISIBLE);
					RankingCompraVenda.this.btnBrutoOuLiquido.setEnabled(false);
				}
			});

			// Five entries are requested per side; with any mode other than "LIQUIDO" or "BRUTO",
			// neither list is replaced and the previous lists stay.
			if(tipoBrutoOuLiquido.equals("LIQUIDO")){
				rankingCompra = rankingCompraVendaService.getRanking(selectedCdStock, 5, RankingCompraVendaEnum.LIQUIDO_COMPRA, ValeMobiApplication.hashCorretoras);
				rankingVenda = rankingCompraVendaService.getRanking(selectedCdStock, 5, RankingCompraVendaEnum.LIQUIDO_VENDA, ValeMobiApplication.hashCorretoras);
			}else if(tipoBrutoOuLiquido.equals("BRUTO")){
				rankingCompra = rankingCompraVendaService.getRanking(selectedCdStock, 5, RankingCompraVendaEnum.BRUTO_COMPRA, ValeMobiApplication.hashCorretoras);
				rankingVenda = rankingCompraVendaService.getRanking(selectedCdStock, 5, RankingCompraVendaEnum.BRUTO_VENDA, ValeMobiApplication.hashCorretoras);
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// onPostExecute runs on the UI thread, so the table is built directly; the re-enable
			// is still posted and runs after the rows are added.
			bindRankingCompraVendaToTable(tipoBrutoOuLiquido);

			// Habilitar botão de Liquido / Bruto
			handler.post(new Runnable() {
				@Override
				public void run() {
					pgbCarregandoRanking.setVisibility(View.GONE);
					RankingCompraVenda.this.btnBrutoOuLiquido.setEnabled(true);
				}
			});
		}
	}
}
