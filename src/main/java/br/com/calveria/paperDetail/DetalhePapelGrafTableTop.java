/*
 * Combines an intraday chart view and a stock data table in one LinearLayout. As a PapelDDS, it
 * receives Lightstreamer updates and forwards them to the table. The stock passed to the
 * two-argument constructor drives getSubscribedItems. init inflates the children and gives them
 * their stock, and setPapel later switches all three to a new one. init must run before the
 * methods that use graficos or tabela.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.WindowManager;
import android.widget.LinearLayout;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

public class DetalhePapelGrafTableTop  extends LinearLayout implements PapelDDS{

	private TabelaDadosPapel tabela;
	private DetalhePapelGrafIntraday graficos;
	private LayoutInflater inflater;
	private Context context;
	
	private PapeisVO papel;
	
	/**
	 * Only this constructor sets papel; with the XML constructor papel stays null until setPapel,
	 * and getSubscribedItems would throw.
	 */
	public DetalhePapelGrafTableTop(Context applicationContext, PapeisVO paper) {
		super(applicationContext);
		context = applicationContext;
		papel = paper;
	}
	
	public DetalhePapelGrafTableTop(Context applicationContext, AttributeSet attrs) {
		super(applicationContext, attrs);
		context = applicationContext;
	}
	
	/**
	 * Reads the metrics of the window's default display and returns its width in physical pixels.
	 */
	private Integer getDimension() {
		final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics outMetrics = new DisplayMetrics ();
		display.getMetrics(outMetrics);

		float density  = getResources().getDisplayMetrics().density;

		return outMetrics.widthPixels;
	}

	/**
	 * removeAllViews makes repeated calls replace the inflated layout instead of stacking copies.
	 * The contract check hides the table and tints the background. After init the table is GONE in
	 * every case, but it is still initialised so it can take stream updates.
	 */
	public void init(final PapeisVO vlPapel) {
		 
		removeAllViews();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.detalhe_papel_graf_dados_top_itau, this);

		graficos = (DetalhePapelGrafIntraday)findViewById(R.id.detalhePapelGrafIntraday);
		tabela = (TabelaDadosPapel)findViewById(R.id.tabelaDadosPapel);
		
		if (ValeMobiApplication.ID_CONTRATO==8 ){
			tabela.setVisibility(GONE);
			LinearLayout l =(LinearLayout) findViewById(R.id.layoutPrincipalGraf);
			l.setBackgroundColor(getResources().getColor(R.color.alphatrinta));
		}
		
		graficos.init(vlPapel);
		
		tabela.init(vlPapel);
		tabela.setVisibility(GONE);
		
	}

	/**
	 * A logout needs no action in this view.
	 */
	@Override
	public void connectionClosedDueLogout() {
		
	}
	
	/**
	 * Stream updates go only to the table, unchanged; the chart gets none through this path.
	 */
	@Override
	public void updateLightstreamerItem(final int itemPos, final String itemName, final ItemUpdate update) {
		tabela.updateLightstreamerItem(itemPos, itemName, update);		
	}
	
	public void clearGrafics() { 
		graficos.clearGrafics();
	}

	/**
	 * The simple class name serves as this subscriber's identifier.
	 */
	public String getName(){
		return this.getClass().getSimpleName();
	}

	public PapeisVO getPapel(){
		return papel;
	}

	/**
	 * Subscribes to exactly one item, named by the current stock.
	 */
	public String[] getSubscribedItems() {
		return new String[]{papel.getDDSItemName()};
	}

	public void getChart() { 
		graficos.getChart(); 
	}
	
	/**
	 * Keeps this view and both children on the same stock; graficos and tabela must exist, so init
	 * comes first.
	 */
	public void setPapel(final PapeisVO vlPapel) {
		papel = vlPapel;
		graficos.setPapel(vlPapel);
		tabela.setPapel(vlPapel); 
	}
	
}
