/*
 * Shows one brokerage's buy and sell figures for one stock, taken from the static
 * ValeMobiApplication.currentRankingVO and currentPapelVO rather than from intent extras. onCreate
 * inflates the layout, binds every view to a field, applies colors and a scroll listener, and then
 * calls updateScreen only when a ranking is set. updateScreen first stores the screen width in the
 * width field, sizes the panels from it, and fills the text views. It then computes gross profit
 * and turns the volumes into two pie charts through calculateData. The pie charts use the width
 * stored earlier.
 */
package br.com.calveria.ranking_compra_venda;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;
import br.com.calveria.vo.PapeisVO;

/**
 * The caller must set currentRankingVO and currentPapelVO before starting this activity, because
 * updateScreen reads both once the ranking is non-null.
 */
public class RankingCompraVendaDetalhes extends ValemobiActivity {

	/**
	 * Screen width in pixels, set by updateScreen before anything uses it. Half of it sizes the
	 * buy panel and both chart containers, and it is also passed to each chart view.
	 */
	private int width;
	private TextView txtRankingPapel;
	private TextView txtRankingNomePapel;
	private TextView txtRankingNegAcumulado;
	private TextView txtRankingValorNeg;
	private TextView txtRankingSituacao;
	private TextView txtRankingNegociacao;
	private TextView txtRankingCorretora;

	private LinearLayout llRankingVolumes;
	private TextView txtRankingVolumesTituloCompra;

	/**
	 * Buy-side table whose four rows show trades, share quantity, average price and total, each
	 * through its own text view.
	 */
	private TableLayout tableRankingVolumesCompra;

	private TableRow rowRankingCompraNegocios;
	private TextView txtRowRankingCompraNegocios;
	private TableRow rowRankingCompraQtdePapel;
	private TextView txtRowRankingCompraQtde;
	private TableRow rowRankingCompraPrMedio;
	private TextView txtRowRankingCompraPr;
	private TableRow rowRankingCompraTotal;
	private TextView txtRowRankingCompraTotal;

	private TextView txtRankingVolumesTituloVenda;

	/**
	 * Sell-side table with the same four rows as the buy table.
	 */
	private TableLayout tableRankingVolumesVenda;

	private TableRow rowRankingVendaNegocios;
	private TextView txtRowRankingVendaNegocios;
	/**
	 * Bound to the sell share-quantity row, paired with txtRowRankingVendaQtde.
	 */
	private TableRow rowRankingCompraVendaPapel;
	private TextView txtRowRankingVendaQtde;
	private TableRow rowRankingVendaPrMedio;
	private TextView txtRowRankingVendaPr;
	private TableRow rowRankingVendaTotal;
	private TextView txtRowRankingVendaTotal;

	private TextView txtRankingLucroBruto;
	private TextView txtRakingParticipacao;
	private LinearLayout llRankingGraficos;

	/**
	 * Chart containers. updateScreen makes each one a square of half the screen width and adds one
	 * pie view to it.
	 */
	private LinearLayout llRankingGrafCompra;
	private LinearLayout llRankingGrafVenda;

	private TextView txtRankingGrafCompra;
	private TextView txtRankingGrafVenda;
	private RelativeLayout rlRankingDetInfo;
	private RelativeLayout rlRankingDetVolumes;
	private RelativeLayout rlRankingVolumesCompra;
	private RelativeLayout rlRankingVolumesVenda;
	private RelativeLayout rlRankingGrafCompra;
	private RelativeLayout rlRankingGrafVenda;
	/**
	 * The touch listener in onCreate switches scrollbar fading on for this view.
	 */
	private ScrollView sView01;


    @Override  
    public void onCreate(Bundle savedInstanceState) 
    {  
        super.onCreate(savedInstanceState);  
        // Keeps the screen awake while this activity is in the foreground.
        getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Must come before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.ranking_compra_venda_detalhes);
        // Locked to portrait, so the width read in updateScreen is always the portrait width.
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


        // Every view is bound here before updateScreen runs. A missing id or a changed view type
        // in the layout would surface as a NullPointerException or ClassCastException.
        rlRankingDetInfo = (RelativeLayout) findViewById(R.id.rlRankingDetInfo);
        txtRankingPapel = (TextView) findViewById(R.id.txtRankingPapel);
        txtRankingNomePapel = (TextView) findViewById(R.id.txtRankingNomePapel);
        txtRankingNegAcumulado = (TextView) findViewById(R.id.txtRankingNegAcumulado);
        txtRankingValorNeg = (TextView) findViewById(R.id.txtRankingValorNeg);
        txtRankingSituacao = (TextView) findViewById(R.id.txtRankingSituacao);
        txtRankingNegociacao = (TextView) findViewById(R.id.txtRankingNegociacao);
        txtRankingCorretora = (TextView) findViewById(R.id.txtRankingCorretora);

        rlRankingDetVolumes = (RelativeLayout) findViewById(R.id.rlRankingDetVolumes);
        llRankingVolumes = (LinearLayout) findViewById(R.id.llRankingVolumes);

        rlRankingVolumesCompra = (RelativeLayout) findViewById(R.id.rlRankingVolumesCompra);
        txtRankingVolumesTituloCompra = (TextView) findViewById(R.id.txtRankingVolumesTituloCompra);
        tableRankingVolumesCompra = (TableLayout) findViewById(R.id.tableRankingVolumesCompra);
        rowRankingCompraNegocios = (TableRow) findViewById(R.id.rowRankingCompraNegocios);
        txtRowRankingCompraNegocios = (TextView) findViewById(R.id.txtRowRankingCompraNegocios);
        rowRankingCompraQtdePapel = (TableRow) findViewById(R.id.rowRankingCompraQtdePapel);
        txtRowRankingCompraQtde = (TextView) findViewById(R.id.txtRowRankingCompraQtde);
        rowRankingCompraPrMedio = (TableRow) findViewById(R.id.rowRankingCompraPrMedio);
        txtRowRankingCompraPr = (TextView) findViewById(R.id.txtRowRankingCompraPr);
        rowRankingCompraTotal = (TableRow) findViewById(R.id.rowRankingCompraTotal);
        txtRowRankingCompraTotal = (TextView) findViewById(R.id.txtRowRankingCompraTotal);
        
        rlRankingVolumesVenda = (RelativeLayout) findViewById(R.id.rlRankingVolumesVenda);
        txtRankingVolumesTituloVenda = (TextView) findViewById(R.id.txtRankingVolumesTituloVenda);
        tableRankingVolumesVenda = (TableLayout) findViewById(R.id.tableRankingVolumesVenda);
        rowRankingVendaNegocios = (TableRow) findViewById(R.id.rowRankingVendaNegocios);
        txtRowRankingVendaNegocios = (TextView) findViewById(R.id.txtRowRankingVendaNegocios);
        rowRankingCompraVendaPapel = (TableRow) findViewById(R.id.rowRankingCompraVendaPapel);
        txtRowRankingVendaQtde = (TextView) findViewById(R.id.txtRowRankingVendaQtde);
        rowRankingVendaPrMedio = (TableRow) findViewById(R.id.rowRankingVendaPrMedio);
        txtRowRankingVendaPr = (TextView) findViewById(R.id.txtRowRankingVendaPr);
        rowRankingVendaTotal = (TableRow) findViewById(R.id.rowRankingVendaTotal);
        txtRowRankingVendaTotal = (TextView) findViewById(R.id.txtRowRankingVendaTotal);
        
        txtRankingLucroBruto = (TextView) findViewById(R.id.txtRankingLucroBruto);
        txtRakingParticipacao = (TextView) findViewById(R.id.txtRakingParticipacao);
        llRankingGraficos = (LinearLayout) findViewById(R.id.llRankingGraficos);

        rlRankingGrafCompra = (RelativeLayout) findViewById(R.id.rlRankingGrafCompra);
        llRankingGrafCompra = (LinearLayout) findViewById(R.id.llRankingGrafCompra);
        txtRankingGrafCompra = (TextView) findViewById(R.id.txtRankingGrafCompra);

        rlRankingGrafVenda = (RelativeLayout) findViewById(R.id.rlRankingGrafVenda);
        llRankingGrafVenda = (LinearLayout) findViewById(R.id.llRankingGrafVenda);
        txtRankingGrafVenda = (TextView) findViewById(R.id.txtRankingGrafVenda);


        // Buy titles and panels take the application's buy colors, and sell titles and panels take
        // the sell colors, so each side matches its chart slice.
        txtRankingPapel.setTextColor(ValeMobiApplication.MAIN_TEXT_COLOR);

        txtRankingVolumesTituloCompra.setTextColor(ValeMobiApplication.BOOK_TEXT_BUY_COLOR);
        txtRankingVolumesTituloVenda.setTextColor(ValeMobiApplication.BOOK_TEXT_SELL_COLOR);

        txtRakingParticipacao.setTextColor(ValeMobiApplication.MAIN_TEXT_COLOR);
        
        rlRankingVolumesCompra.setBackgroundColor(ValeMobiApplication.BOOK_BODY_BUY_COLOR);
        rlRankingVolumesVenda.setBackgroundColor(ValeMobiApplication.BOOK_BODY_SELL_COLOR);


		  // Dark window background painted behind the whole layout.
		  this.getWindow().getDecorView().setBackgroundColor(Color.rgb(43, 38, 40));

		  // -- adiciona scroll
		  this.sView01 = (ScrollView) this.findViewById(R.id.sView01);  
		  // Baseline scroll offset, captured once before any touch.
		  final int initScroll = this.sView01.getScrollY();
		  this.sView01.setOnTouchListener(new View.OnTouchListener() {  
		  public boolean onTouch(View v, MotionEvent event) {  
			  // Once the view has moved away from the baseline, scrollbar fading is turned on.
			  // Nothing turns it off again.
			  if (RankingCompraVendaDetalhes.this.sView01.getScrollY() != initScroll)  
					  RankingCompraVendaDetalhes.this.sView01.setScrollbarFadingEnabled(true);  
		  // Returning false leaves the touch unconsumed, so the ScrollView still performs the
		  // scroll itself.
		  return false;  
		  }  
		  });
		  // -- adiciona scroll



        if (ValeMobiApplication.currentRankingVO != null) this.updateScreen();

    }


    /**
     * Runs in a fixed order: width, then layout sizes, then texts, then charts. Each call appends
     * new chart views to the containers, so it is meant to run once per activity.
     */
    private void updateScreen()
    {
    	// Reads the default display's pixel width into the width field.
    	DisplayMetrics metrics = new DisplayMetrics();  
    	getWindowManager().getDefaultDisplay().getMetrics(metrics);  
    	this.width        = metrics.widthPixels;  

        // The buy volume panel takes half the screen width.
        android.view.ViewGroup.LayoutParams tableColVolCompra = this.rlRankingVolumesCompra.getLayoutParams();
    	tableColVolCompra.width = width / 2;
        tableColVolCompra.width = width / 2;
    	this.rlRankingVolumesCompra.setLayoutParams(tableColVolCompra);
        
    	// The buy chart container becomes width/2 by width/2, so the pie has a square area. For
    	// example, a 1080-pixel screen gives 540 × 540.
    	android.view.ViewGroup.LayoutParams LinearVolCompra = this.llRankingGrafCompra.getLayoutParams();
    	LinearVolCompra.width = width / 2;
    	LinearVolCompra.height = width / 2;
    	this.llRankingGrafCompra.setLayoutParams(LinearVolCompra);

        // The relative wrapper around the buy chart is also set to half the width.
        android.view.ViewGroup.LayoutParams RelativeGraficos = this.rlRankingGrafCompra.getLayoutParams();
        RelativeGraficos.width = width / 2;
        this.rlRankingGrafCompra.setLayoutParams(RelativeGraficos);
    	
     	// The sell chart container gets the same square size as the buy chart.
     	android.view.ViewGroup.LayoutParams gLinearVolCompra = this.llRankingGrafVenda.getLayoutParams();
     	gLinearVolCompra.width = width / 2;
     	gLinearVolCompra.height = width / 2;
         this.llRankingGrafVenda.setLayoutParams(gLinearVolCompra);


    	ValeLog.i("RANKING C/V -->", String.valueOf(width));

    	// The stock code and traded volume come from the ranking object. The name, accumulated
    	// trade count, status, negotiation phase and last price come from currentPapelVO.
    	this.txtRankingPapel.setText(ValeMobiApplication.currentRankingVO.getCodPapel());
    	this.txtRankingNomePapel.setText(ValeMobiApplication.currentPapelVO.nomePapel);
    	this.txtRankingNegAcumulado.setText("Negócios Acumulados: " + PapeisVO.numeroComDigitos(ValeMobiApplication.currentPapelVO.qtde_negocios, 0));
    	this.txtRankingValorNeg.setText("Valor Negociado: "+ PapeisVO.formataNumeroRealGrande(ValeMobiApplication.currentRankingVO.getVolumeGeral().toString()));

    	// The status code is matched exactly and case-sensitively against six values. Any other
    	// value becomes an empty string, so the label reads just "Situação: ".
    	String situacao =
    			ValeMobiApplication.currentPapelVO.situacao.equals("INATIVO")? "Inativo" :
    				ValeMobiApplication.currentPapelVO.situacao.equals("SUSPENSO")? "Suspenso" :
    					ValeMobiApplication.currentPapelVO.situacao.equals("CONGELADO")? "Congelado" :
    						ValeMobiApplication.currentPapelVO.situacao.equals("INIBIDO")? "Inibido" :
    							ValeMobiApplication.currentPapelVO.situacao.equals("LEILAO")? "Leilão" :
    								ValeMobiApplication.currentPapelVO.situacao.equals("ATIVO")? "Ativo" : "";

    	this.txtRankingSituacao.setText("Situação: " + situacao);

    	// Negotiation phase codes F, P, S and R map to readable labels. Any other code leaves the
    	// label text empty.
    	String negociacao =
    			ValeMobiApplication.currentPapelVO.negociacao.equals("F")? "Mercado Fechado" :
    				ValeMobiApplication.currentPapelVO.negociacao.equals("P")? "Pré Abertura ou Fechamento" :
    					ValeMobiApplication.currentPapelVO.negociacao.equals("S")? "Sessão" :
    						ValeMobiApplication.currentPapelVO.negociacao.equals("R")? "After Market" : "";

    							    	this.txtRankingNegociacao.setText("Negociação: " + negociacao);
    							    	
    							    	// The brokerage name is looked up in hashCorretoras by the
    							    	// ranking's brokerage id. It is shown as "Corretora <id> -
    							    	// <name>".
    							    	this.txtRankingCorretora.setText("Corretora "+
    							    ValeMobiApplication.currentRankingVO.getIdBrokerage()+ " - "+
    							    ValeMobiApplication.hashCorretoras.get(ValeMobiApplication.currentRankingVO.getIdBrokerage()).getRazaoSocial());

    							    	// Trade and share counts are formatted with 0 decimals and
    							    	// the average price with 2. The total goes through the
    							    	// large-number formatter as a string.
    							    	this.txtRowRankingCompraNegocios.setText("Negógios: "+ PapeisVO.numeroComDigitos(ValeMobiApplication.currentRankingVO.getQttyTradesBuy(), 0));
    							    	this.txtRowRankingCompraQtde.setText("Qtde. Papel: "+ PapeisVO.numeroComDigitos(ValeMobiApplication.currentRankingVO.getQttySharesBuy(), 0));
    							    	this.txtRowRankingCompraPr.setText("Preço Médio: "+ PapeisVO.numeroComDigitos(ValeMobiApplication.currentRankingVO.getVlAvgPriceBuy(), 2));
    							    	this.txtRowRankingCompraTotal.setText("Total: "+ PapeisVO.formataNumeroRealGrande(ValeMobiApplication.currentRankingVO.getVlBuuy().toString()));

    							    	// The sell rows mirror the buy rows, using the sell
    							    	// getters.
    							    	this.txtRowRankingVendaNegocios.setText("Negógios: "+ PapeisVO.numeroComDigitos(ValeMobiApplication.currentRankingVO.getQttyTradesSell(), 0));
    							    	this.txtRowRankingVendaQtde.setText("Qtde. Papel: "+ PapeisVO.numeroComDigitos(ValeMobiApplication.currentRankingVO.getQttySharesSell(), 0));
    							    	this.txtRowRankingVendaPr.setText("Preço Médio: "+ PapeisVO.numeroComDigitos(ValeMobiApplication.currentRankingVO.getVlAvgPriceSell(), 2));
    							    	this.txtRowRankingVendaTotal.setText("Total: "+ PapeisVO.formataNumeroRealGrande(ValeMobiApplication.currentRankingVO.getVlSell().toString()));

    							    	// Gross result equals sell value minus buy value, plus the
    							    	// net share position valued at the stock's last price.
    							    	// Multiplication binds first. Example: sell 1000, buy
    							    	// 1200, net 10 shares at 25 gives 1000 − 1200 + 250 = 50.
    							    	double lucroBruto =
    							    			ValeMobiApplication.currentRankingVO.getVlSell().doubleValue() -
    							    			ValeMobiApplication.currentRankingVO.getVlBuuy().doubleValue() +
    							    			ValeMobiApplication.currentRankingVO.getQttySharesNet().doubleValue() *
    							    			ValeMobiApplication.currentPapelVO.preco_ultimo;

    							    	// Shown with 2 decimals after an "R$" prefix. A negative
    							    	// value is a loss.
    							    	this.txtRankingLucroBruto.setText("Lucro / Prejuízo Bruto: R$ "+PapeisVO.numeroComDigitos(Double.valueOf(lucroBruto), 2));
    							    	
    							    	// Each chart has two slices: the rest of the overall volume
    							    	// and this side's value. Slice angles are therefore taken
    							    	// over the overall volume. Example: volume 1000 and buy 400
    							    	// give 360 × 400 / 1000 = 144° for the buy slice.
    							    	float[] value = {ValeMobiApplication.currentRankingVO.getVolumeGeral().floatValue() - (float) ValeMobiApplication.currentRankingVO.getVlBuuy().doubleValue(), (float) ValeMobiApplication.currentRankingVO.getVlBuuy().doubleValue()};  
    							    	// Same two-slice layout as the buy array: the rest of the
    							    	// overall volume, then the sell value.
    							    	float[] d = {ValeMobiApplication.currentRankingVO.getVolumeGeral().floatValue() - (float) ValeMobiApplication.currentRankingVO.getVlSell().doubleValue(), (float) ValeMobiApplication.currentRankingVO.getVlSell().doubleValue()};  
    							    	
    							    	// calculateData rewrites each array in place. From here
    							    	// on, value and d hold angles rather than amounts.
    							    	float[] graphData = calculateData(value);
    							    	float[] gData = calculateData(d);
    							    	
    							    	// The first slice, the rest of the volume, uses the same
    							    	// blue in both charts. The second slice uses the side's
    							    	// own panel color.
    							    	int[] ARCOLORS = {Color.rgb(63, 145, 209), ValeMobiApplication.BOOK_BODY_BUY_COLOR};
    							    	int[] acolors = {Color.rgb(63, 145, 209), ValeMobiApplication.BOOK_BODY_SELL_COLOR};
    							    	
    							    	// Each pie view gets its angles, colors and the stored
    							    	// screen width, and is appended to its container.
    							    	MyGraphview gp = new MyGraphview(this, gData, acolors, this.width);
    							    	this.llRankingGrafVenda.addView(gp); 
    							    	MyGraphview gr = new MyGraphview(this, graphData, ARCOLORS, this.width);
    							    	this.llRankingGrafCompra.addView(gr); 

    							    	// -- gráfico compra
    							    	double vlBuy = (ValeMobiApplication.currentRankingVO.getVlBuuy().floatValue() / ValeMobiApplication.currentRankingVO.getVolumeGeral().floatValue()) * 100;
    							    	// Buy share of the overall volume as a percentage: buy 400
    							    	// of volume 1000 gives 40. With a zero volume, float
    							    	// division yields NaN or Infinity rather than throwing.
    							    	this.txtRankingGrafCompra.setText("Compra " + PapeisVO.numeroComDigitos(Double.valueOf(vlBuy), 2) + "%");
    							    	// -- gráfico venda
    							    	double vlSell = (ValeMobiApplication.currentRankingVO.getVlSell().floatValue() / ValeMobiApplication.currentRankingVO.getVolumeGeral().floatValue()) * 100;
    							    	// Sell share is computed the same way as the buy share,
    							    	// from the sell value.
    							    	this.txtRankingGrafVenda.setText("Venda " + PapeisVO.numeroComDigitos(Double.valueOf(vlSell), 2) + "%");
						}

						// converte os valores em ângulos de um gráfico de pizza (360 graus)
						private float[] calculateData(float[] data) {  
						    // Sums the values, then scales each to its share of 360 degrees. For
						    // example, [600, 400] gives a total of 1000 and becomes [216, 144]. A
						    // zero total makes every entry NaN or Infinity. The array passed in is
						    // modified and returned.
						    float total = 0;  
						    for (int i = 0; i < data.length; i++) total += data[i];
						    for (int i = 0; i < data.length; i++) data[i] = (data[i] / total) * 360;  
						    return data;  
						}


    
}
