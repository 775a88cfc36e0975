/*
 * Shows a collapsible order-book panel: a header that toggles a box holding a bar chart of buy and
 * sell quantities, the best buy and sell prices, the largest quantity and a buying-strength bar.
 * Callers construct it, set the selection fields, then call init, which inflates the layout,
 * builds two six-point series and attaches the header handlers; the panel starts collapsed.
 * Expanding it, or an updateChart call while expanded, posts a refresh that reads the current
 * PapeisVO, rebuilds the quantity lists the series read from and moves the price labels. Which
 * PapeisVO is shown depends on buscarPapel, the list flags, selectedList and selectedIndex.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.util.SetChart;
import br.com.calveria.util.TwoHundredPercentPB;
import br.com.calveria.vo.BasicListItemVO;
import br.com.calveria.vo.PapeisVO;

import com.androidplot.xy.XYSeries;
import com.androidplot.xy.BarFormatter;
import com.androidplot.xy.BarRenderer;
import com.androidplot.xy.XYPlot;

import java.util.ArrayList;

public class BookGrafico extends LinearLayout{

	
	/**
	 * NORMAL is 1, while MINIMIZADO is never assigned and so holds 0; the expand state is compared
	 * against these two values.
	 */
	public static int NORMAL = 1;
	private static int MINIMIZADO; 
	
	public RelativeLayout bookHeader;
	private RelativeLayout bookBox;
	private ImageView setaExpandBook;
	private TwoHundredPercentPB forcaCompra;
	private TextView topCompra;
	private TextView topVenda;
	private TextView maxQtde;
	private TextView minQtde;

	private LayoutInflater inflater;
	private Handler handler;
	private Context context;
	
	private XYPlot mySimpleXYPlot;
	private XYSeries compraSeries;
    private XYSeries vendaSeries;
    private BarFormatter compraFormatter;
    private BarFormatter vendaFormatter;
	
    private ArrayList<Number> compraValores = new ArrayList<Number>();
    private ArrayList<Number> compraQtdes = new ArrayList<Number>();
    private ArrayList<Number> vendaValores = new ArrayList<Number>();
    private ArrayList<Number> vendaQtdes = new ArrayList<Number>();

    /**
     * Constructors only keep the context; the views, handler and series stay null until init is
     * called.
     */
    public BookGrafico(Context context, AttributeSet attrs){
		super(context, attrs);
		this.context = context;
	}

	public BookGrafico(Context context){
		super(context);
		this.context = context;
	}

	/**
	 * Position of the stock inside the chosen list item's papeis, read by getCurrentPapel.
	 */
	public int selectedIndex = 0;
	/**
	 * Index into the chosen list's items, read by getCurrentList.
	 */
	public int selectedList = 0;
	/**
	 * These flags pick the source list in getList in this order; buscarPapel overrides all of
	 * them.
	 */
	public boolean isDynamic = false;
	public boolean isRadar = false;
	public boolean isResearch = false;
	public boolean buscarPapel = false;
	
	public int currentExpandState = BookGrafico.NORMAL;
	/**
	 * Holds the state saved on collapse and restored on expand; starting at NORMAL means the first
	 * expand returns to NORMAL.
	 */
	private int previusExpandState = BookGrafico.NORMAL;
	
	public void init(){
    	// The handler binds to the looper of the thread calling init, so every posted refresh runs
    	// on that thread.
    	handler = new Handler();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.book_grafico, this);
	
		bookHeader = (RelativeLayout) findViewById(R.id.bookHeader);
		bookBox = (RelativeLayout) findViewById(R.id.bookBox);
		setaExpandBook = (ImageView) findViewById(R.id.setaExpandBook);
		topCompra = (TextView) findViewById(R.id.topCompra);
		topVenda = (TextView) findViewById(R.id.topVenda);
		maxQtde = (TextView) findViewById(R.id.maxQtde);
		minQtde = (TextView) findViewById(R.id.minQtde);
		
		// For contract 17 the four labels are drawn white.
		if(ValeMobiApplication.ID_CONTRATO == 17){
			topCompra.setTextColor(Color.WHITE);
			topVenda.setTextColor(Color.WHITE);
			maxQtde.setTextColor(Color.WHITE);
			minQtde.setTextColor(Color.WHITE);
		}
		
		// Contract 2 takes its strength bar from a different view id; both branches turn the bar's
		// text off.
		if(ValeMobiApplication.ID_CONTRATO == 2){
			forcaCompra = (TwoHundredPercentPB) findViewById(R.id.forcaCompraXP);
			forcaCompra.showText = false;
		} else {
			forcaCompra = (TwoHundredPercentPB) findViewById(R.id.forcaCompra);
			forcaCompra.showText = false;
		}
		
		forcaCompra.showText = false;
		forcaCompra.showTwoHundredText= false;
		
	    mySimpleXYPlot = (XYPlot) findViewById(R.id.mySimpleXYPlot);
	    
	    // Buy and sell bars share a black border and differ only in the fill color taken from the
	    // application.
	    compraFormatter =  new BarFormatter(ValeMobiApplication.BOOK_BODY_BUY_COLOR, Color.rgb(0,0,0));
	    compraFormatter.getFillPaint().setStrokeWidth(1);
	    
	    vendaFormatter =  new BarFormatter(ValeMobiApplication.BOOK_BODY_SELL_COLOR, Color.rgb(0,0,0));
	    vendaFormatter.getFillPaint().setStrokeWidth(1);
	    
	    SetChart.setBookGrafChart(mySimpleXYPlot);
     	
    	// Buy bars sit at x 0 to 5. Until updateChart fills compraQtdes the list is empty, get
    	// throws, and every bar reads 0.
    	compraSeries =  new XYSeries() { 
			@Override public String getTitle() { return ""; }
			@Override public int size() { return 6; } 
			@Override public Number getX(int index) { return index; } 
			@Override public Number getY(int index) { 
				try {
					return compraQtdes.get(index);
				} catch (Exception e) {
					return 0;
				}
			} 
		}; 
		
    	vendaSeries =  new XYSeries() { 
			@Override public String getTitle() { return ""; }
			@Override public int size() { return 6; } 
			// Sell bars are shifted to x 6 to 11 so they stand to the right of the buy bars on the
			// same axis.
			@Override public Number getX(int index) { return index+6; } 
			@Override public Number getY(int index) { 
				try {
					return vendaQtdes.get(index);
				} catch (Exception e) {
					return 0;
				}
			} 
		}; 

		// The panel starts collapsed while previusExpandState keeps NORMAL, so the first tap
		// restores NORMAL.
		bookBox.setVisibility(View.GONE);
		setaExpandBook.setImageResource(R.drawable.collapsed_item);
		previusExpandState = currentExpandState; 
		currentExpandState = MINIMIZADO;
		
        bookHeader.setLongClickable(true);
        
        // A long press toggles exactly like a tap; returning true consumes the press so the tap
        // listener does not also fire.
        OnLongClickListener listenerLongClick = new OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if(currentExpandState != MINIMIZADO){
					forcaCompra.setVisibility(View.GONE);
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					bookBox.setVisibility(View.GONE);
					setaExpandBook.setImageResource(R.drawable.collapsed_item);
					previusExpandState = currentExpandState; 
					currentExpandState = MINIMIZADO;
				} else {
					forcaCompra.setVisibility(View.VISIBLE);
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					bookBox.setVisibility(View.VISIBLE);
					setaExpandBook.setImageResource(R.drawable.expanded_item);
					currentExpandState = previusExpandState;
					previusExpandState = MINIMIZADO;
					// updateChart is called only after bookBox is made visible, because it does
					// nothing while the box is hidden.
					updateChart();
				}
				return true;
			}
		};

        OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Collapsing hides the box and strength bar and saves the current state; expanding
				// restores the saved state and marks the previous one as minimized.
				if(currentExpandState != MINIMIZADO){
					forcaCompra.setVisibility(View.GONE);
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					bookBox.setVisibility(View.GONE);
					setaExpandBook.setImageResource(R.drawable.collapsed_item);
					previusExpandState = currentExpandState; 
					currentExpandState = MINIMIZADO;
				} else {
					forcaCompra.setVisibility(View.VISIBLE);
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					bookBox.setVisibility(View.VISIBLE);
					setaExpandBook.setImageResource(R.drawable.expanded_item);
					currentExpandState = previusExpandState;
					previusExpandState = MINIMIZADO;
					
					updateChart();
				}
			}
		};
		
	    bookHeader.setOnLongClickListener(listenerLongClick);
	    bookHeader.setOnClickListener(listener);
	    
	    createChart();
	}
	
	/**
	 * Removes the series from the plot; createChart calls it first so the two series are not added
	 * twice.
	 */
	public void clearGrafics(){
		mySimpleXYPlot.clear();
	}
	
	private void createChart(){
		try {
			clearGrafics();
		    mySimpleXYPlot.addSeries(compraSeries, compraFormatter);
		    mySimpleXYPlot.addSeries(vendaSeries, vendaFormatter);
		    
		    // Bar width is set only when the plot has a BarRenderer; any failure in this method is
		    // printed and the plot keeps whatever series were already added.
		    BarRenderer barRenderer = (BarRenderer) mySimpleXYPlot.getRenderer(BarRenderer.class);
		    if(barRenderer != null){
		    	barRenderer.setBarWidth(25);
		    }
		    
		    
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing while the box is hidden; otherwise the label and plot updates are posted to the
	 * handler made in init rather than run inline.
	 */
	public void updateChart() {
		if(bookBox.getVisibility() == View.VISIBLE){
			handler.post(new Runnable() {
				@Override
				public void run() {
					
					topCompra.setText(getCurrentPapel().tickSizeFormated(getCurrentPapel().compra_valor1));

				    compraValores = new ArrayList<Number>();
				    compraValores.add(0);
				    compraValores.add(1);
				    compraValores.add(2);
				    compraValores.add(3);
				    compraValores.add(4);
				    compraValores.add(5);
	
				    // Buy quantities are stored deepest level first: index 0 is an empty bar and
				    // level 1 lands at x 5, next to sell level 1 at x 6, so the best prices meet
				    // in the middle.
				    compraQtdes = new ArrayList<Number>();
				    compraQtdes.add(0);
				    compraQtdes.add(getCurrentPapel().compra_qtde5);
				    compraQtdes.add(getCurrentPapel().compra_qtde4);
				    compraQtdes.add(getCurrentPapel().compra_qtde3);
				    compraQtdes.add(getCurrentPapel().compra_qtde2);
				    compraQtdes.add(getCurrentPapel().compra_qtde1);
				    
				    topVenda.setText(getCurrentPapel().tickSizeFormated(getCurrentPapel().venda_valor1));
	
				    vendaValores = new ArrayList<Number>();
				    vendaValores.add(6);
				    vendaValores.add(7);
				    vendaValores.add(8);
				    vendaValores.add(9);
				    vendaValores.add(10);
				    vendaValores.add(11);
					
				    // Sell quantities run from level 1 at x 6 outward to level 5, with a trailing
				    // empty bar at x 11 mirroring the buy side.
				    vendaQtdes = new ArrayList<Number>();
				    vendaQtdes.add(getCurrentPapel().venda_qtde1);
				    vendaQtdes.add(getCurrentPapel().venda_qtde2);
				    vendaQtdes.add(getCurrentPapel().venda_qtde3);
				    vendaQtdes.add(getCurrentPapel().venda_qtde4);
				    vendaQtdes.add(getCurrentPapel().venda_qtde5);
				    vendaQtdes.add(0);
				    
				    maxQtde.setText(PapeisVO.formataNumeroRealGrande(getCurrentPapel().maxQtde));
				    
				    forcaCompra.setProgress(getCurrentPapel().getBookGraficoProgress());
				    
				    // With a largest quantity of 0 the plot is hidden while the labels stay shown.
				    if(getCurrentPapel().maxQtde == 0){
				    	mySimpleXYPlot.setVisibility(View.INVISIBLE);
				    } else {
				    	mySimpleXYPlot.setVisibility(View.VISIBLE);
				    }
				    
					Double maxVer = Double.valueOf(getCurrentPapel().maxQtde);
					Double peso = Double.valueOf(mySimpleXYPlot.getHeight());
					
					Double compra1 = Double.valueOf(getCurrentPapel().compra_qtde1);
					Double venda1 = Double.valueOf(getCurrentPapel().venda_qtde1);
					
					// Places the top price labels just above the first bar of each side
					Double step1 = (compra1/maxVer * peso)+15;
					// Example: compra_qtde1 500, maxQtde 1000 and a plot height of 200 give
					// 500/1000*200+15 = 115 pixels of bottom padding; before layout the height is
					// 0 and the padding is just 15.
					Double step2 = (venda1/maxVer * peso)+15;
					
					topCompra.setPadding(topCompra.getPaddingLeft(),
										 topCompra.getPaddingTop(),
										 topCompra.getPaddingRight(),
										 step1.intValue());

					topVenda.setPadding(topVenda.getPaddingLeft(),
										topVenda.getPaddingTop(),
										topVenda.getPaddingRight(),
										step2.intValue());
					
					// Both this view and the plot are redrawn because the series read the new
					// lists only when the plot draws.
					invalidate();
					mySimpleXYPlot.invalidate();
				}
			});

		}    
	}
	
	/**
	 * Returns the list for the first set flag among isDynamic, isRadar and isResearch, falling
	 * back to the stock list.
	 */
	private BasicListVO getList(){
		if(isDynamic)
			return ValeMobiApplication.getDynamicList();

		if(isRadar)
			return ValeMobiApplication.getRadarList();

		if(isResearch)
			return ((ValeMobiApplication) context.getApplicationContext()).getLResearchListVO();
		
		return ValeMobiApplication.getStockList();
	}

	/**
	 * Calls getList up to three times; returns null when there is no list or no items, otherwise
	 * the item at selectedList.
	 */
	private BasicListItemVO getCurrentList(){
		if(getList() != null && getList().getItems() != null)
			return (BasicListItemVO) getList().getItems().get(selectedList);
		
		return null;
	}

	private ArrayList<PapeisVO> getListaPapeis(){
		if(getCurrentList() != null)
			return getCurrentList().getPapeis();

		return null;
	}

	/**
	 * With buscarPapel the searched stock is returned directly; with no list an empty PapeisVO is
	 * returned so updateChart still has an object to read.
	 */
	private PapeisVO getCurrentPapel(){
		if(buscarPapel)
			return ValeMobiApplication.papelBuscado;
		
		if(getListaPapeis() != null)
			return getListaPapeis().get(selectedIndex);

		return new PapeisVO();
	}
	
	/**
	 * Both of these methods return null.
	 */
	public String getName() {
		return null;
	}

	public String[] getSubscribedItems() {
		return null;
	}



}
