/*
 * Shows live details for one paper picked from a list: a swipeable header pager, a chart, and
 * below them either an index panel or a buy/sell book, plus whichever optional sections the
 * inflated layout contains. onCreate reads the selection from the intent extras, hands the same
 * selection to each section it finds, then start() builds the panels and the pager adapter, and
 * init() places them and subscribes to live DDS data for the current paper. selectedList,
 * selectedIndex and buscarPapel are the shared state. getList, getCurrentList and getCurrentPapel
 * derive the current paper from them again on every call. A page change in MyPageChangeListener
 * moves selectedIndex, refreshes every section and swaps the subscription through changeTable.
 * Live updates reach updateLightstreamerItem and are passed on to the adapter, the chart and the
 * book, while pause, resume and onStop remove and recreate the receiver and subscription.
 */
package br.com.calveria.paperDetail;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.boletagem.Boletagem;
import br.com.calveria.coloredDesign.ColoredActionbar;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.interfaces.ConsensusInterface;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.ranking_compra_venda.RankingCompraVenda;
import br.com.calveria.reuters.ReutersConsensus;
import br.com.calveria.reuters.vo.Consensus;
import br.com.calveria.util.AlertasDialog;
import br.com.calveria.util.FontFormatting;
import br.com.calveria.util.MenuActionBarGenerate;
import br.com.calveria.util.SlidingMenu;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;
import br.com.calveria.vo.BasicListItemVO;
import br.com.calveria.vo.BuscarPapelListVO;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;
import net.londatiga.android.QuickAction;

import org.json.JSONException;

public class PaperDetail extends ValemobiActivity implements PapelDDS, ConsensusInterface {

	/**
	 * Read only in onPageSelected, where it is passed to the ranking section. onCreate sets the
	 * same value on the ranking section directly.
	 */
	private String RankingCompraVendaTipoBrutoOuLiquido = "LIQUIDO";
	
	public LinearLayout layoutMenu;
	public Toolbar toolbar;
	public TextView toolbarTitle;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;

	private ScrollView sView;

	private StockListDetailAdapter paperAdapter;
	private DDSConnector ddsConnector;
	private StockTableListener stockTable;
	/**
	 * A single instance is kept so the list-chooser dialog can call onPageSelected on it directly,
	 * not only the pager indicator.
	 */
	private final MyPageChangeListener pageChangeListener = new MyPageChangeListener();
	
	private Button periodButton;
	private Notas notas;
	private RankingCompraVenda rankingCompraVenda;
	/**
	 * Set to true at the end of init() and to false in pause(). resume() subscribes again only
	 * when it is false, so the first resume after onCreate does not duplicate the subscription
	 * init() just made.
	 */
	private boolean isCreating = false;
	private boolean isDynamic = false;
	private boolean isRadar = false;
	private boolean isResearch = false;
	private DetalhePapelGrafTableTop topGrafTable;
	private DetalhePapelCompraVenda bookPapel;
	private ViewPager paperPager;
	private CirclePageIndicator paperPagerIndicator;
	private LinearLayout linearScroll;
	private QuickAction mQuickAction;
	private DetalhesPapelNoticias detalheNoticias;
	private DeltaVolumes deltaVolumes;
	private DetalheIndice detalheIndice;
	private BookGrafico bookGrafico;
	
	/**
	 * When true, the current paper is ValeMobiApplication.papelBuscado and the list is a new
	 * BuscarPapelListVO, not the stored list at selectedList.
	 */
	private boolean buscarPapel;

	/**
	 * Position of the current paper inside the current list, kept equal to the pager page.
	 */
	private int selectedIndex = 0;
	/**
	 * Position of the current list in getList().getItems(). It is read from the "listPosition"
	 * extra.
	 */
	private int selectedList = 0;

	/**
	 * Rebuilt on every page change and search click, so its items always come from the list that
	 * is current at that moment.
	 */
	private AlertDialog dialogShowPapeis;
	/**
	 * Ids passed to showDialog and resolved in onCreateDialog.
	 */
	private static final int DIALOG_SHOW_LIST = 2;
	private static final int DIALOG_SHOW_PAPEIS = 3;
	private static final int DIALOG_PARAM_GRAPH = 4;
	/**
	 * Chart period values stored in ValeMobiApplication.chartPeriod. They match the QuickAction
	 * action ids below, for example ID_HOJE 0 with "HJ" and ID_1_MES 3 with "1M".
	 */
	private static final int ID_HOJE = 0;
	private static final int ID_ONTEM = 1;
	private static final int ID_1_SEMANA = 2;
	private static final int ID_1_MES = 3;
	private static final int ID_3_MESES = 4;
	private static final int ID_6_MESES = 5;
	private static final int ID_1_ANO = 6;
	private static final int ID_2_ANOS = 7;
	private static final int ID_5_ANOS = 8;
	private ReutersConsensus consensus;	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		fontScale(getResources().getConfiguration(), 1.0f);
				
		// Order of insertion is the order in quickAction
		ActionItem action_on = new ActionItem(1, null, getResources().getDrawable(R.drawable.on), getResources().getDrawable(R.drawable.on_on), "ON");
		ActionItem action_hj = new ActionItem(0, null, getResources().getDrawable(R.drawable.hj), getResources().getDrawable(R.drawable.hj_on), "HJ");
		ActionItem action_1s = new ActionItem(2, null, getResources().getDrawable(R.drawable.s1), getResources().getDrawable(R.drawable.s1_on), "1S");
		ActionItem action_1m = new ActionItem(3, null, getResources().getDrawable(R.drawable.m1), getResources().getDrawable(R.drawable.m1_on), "1M");
		ActionItem action_3m = new ActionItem(4, null, getResources().getDrawable(R.drawable.m3), getResources().getDrawable(R.drawable.m3_on), "3M");
		ActionItem action_6m = new ActionItem(5, null, getResources().getDrawable(R.drawable.m6), getResources().getDrawable(R.drawable.m6_on), "6M");
		ActionItem action_1a = new ActionItem(6, null, getResources().getDrawable(R.drawable.a1), getResources().getDrawable(R.drawable.a1_on), "1A");
		ActionItem action_2a = new ActionItem(7, null, getResources().getDrawable(R.drawable.a2), getResources().getDrawable(R.drawable.a2_on), "2A");
		ActionItem action_5a = new ActionItem(8, null, getResources().getDrawable(R.drawable.a5), getResources().getDrawable(R.drawable.a5_on), "5A");

		mQuickAction = new QuickAction(this);

		// HJ is inserted before ON, so every popup position equals its action id: HJ is position 0
		// and id 0, ON is position 1 and id 1, and so on up to 5A at 8. setInitAction therefore
		// gets a consistent value from chartPeriod.
		mQuickAction.addActionItem(action_hj);
		mQuickAction.addActionItem(action_on);
		mQuickAction.addActionItem(action_1s);
		mQuickAction.addActionItem(action_1m);
		mQuickAction.addActionItem(action_3m);
		mQuickAction.addActionItem(action_6m);
		mQuickAction.addActionItem(action_1a);
		mQuickAction.addActionItem(action_2a);
		mQuickAction.addActionItem(action_5a);
		mQuickAction.setInitAction(ValeMobiApplication.chartPeriod);
		mQuickAction.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {

			@Override
			public void onItemClick(QuickAction source, int pos, int actionId) {
				// pos is the slot in the popup and actionId the period value. The period is stored
				// application-wide, the button label is updated, and the chart is reloaded so it
				// reads the new period.
				source.setCurrentAction(pos);
				ValeMobiApplication.chartPeriod = actionId;
				periodButton.setText(source.getActionItem(pos).buttonText);
				topGrafTable.getChart();
			}
		});

		// All of the selection comes from the launching intent. Missing keys default to 0 or
		// false.
		Bundle extras = getIntent().getExtras();
		buscarPapel = extras.getBoolean("buscarPapel");
		selectedIndex = extras.getInt("selectedIndex", 0);
		selectedList = extras.getInt("listPosition", 0);
		isDynamic = extras.getBoolean("isDynamic", false);
		isRadar = extras.getBoolean("isRadar", false);
		isResearch = extras.getBoolean("isResearch", false);

		// Check for papel selected
		if (getCurrentPapel() == null) {
			// The paper is checked before setContentView, so an unresolvable selection ends the
			// activity without inflating anything. getList may already have started the login flow
			// and finished the activity before this point.
			Toast.makeText(this, "Não foi possível encontrar detalhes deste papel", Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}
		setContentView(R.layout.paperdetail);

		ddsConnector = ValeMobiApplication.ddsConnector;

		sView = (ScrollView) findViewById(R.id.sView);
		// initScroll is captured once. After the view has scrolled away from it, scrollbar fading
		// is turned on. Returning false leaves normal ScrollView touch handling in place.
		final int initScroll =  sView.getScrollY();
		sView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(sView.getScrollY() != initScroll)  
					sView.setScrollbarFadingEnabled(true);
				return false;
			}
		});

		paperPager = (ViewPager) findViewById(R.id.paperPager);
		topGrafTable = (DetalhePapelGrafTableTop) findViewById(R.id.topGraf);
		
		deltaVolumes = (DeltaVolumes) findViewById(R.id.deltaVolumes);
		// Each of these sections exists only in some layouts, hence the null checks. Each one
		// receives the same list, index and mode flags so it can resolve the current paper by
		// itself when pages change.
		if(deltaVolumes != null){
			deltaVolumes.init();
			deltaVolumes.isDynamic = isDynamic;
			deltaVolumes.isRadar = isRadar;
			deltaVolumes.isResearch = isResearch;
			deltaVolumes.selectedIndex = selectedIndex;
			deltaVolumes.selectedList = selectedList;
			deltaVolumes.buscarPapel = buscarPapel;
		}
		bookGrafico = (BookGrafico) findViewById(R.id.bookGrafico);
		if(bookGrafico != null){
			bookGrafico.init();
			bookGrafico.isDynamic = isDynamic;
			bookGrafico.isRadar = isRadar;
			bookGrafico.isResearch = isResearch;
			bookGrafico.selectedIndex = selectedIndex;
			bookGrafico.selectedList = selectedList;
			bookGrafico.buscarPapel = buscarPapel;
		}

		rankingCompraVenda = (RankingCompraVenda) findViewById(R.id.rankingCompraVenda1);
		if(rankingCompraVenda != null){
			// The ranking section gets the paper code and the paper object directly instead of
			// list positions.
			rankingCompraVenda.selectedCdStock = getCurrentPapel().codigoPapel;
			rankingCompraVenda.papelSelecionado = getCurrentPapel();
			rankingCompraVenda.tipoBrutoOuLiquido = "LIQUIDO";
			rankingCompraVenda.buscarPapel = buscarPapel;
			try {
				rankingCompraVenda.init();
			}catch (JSONException e) {
				e.printStackTrace();
				rankingCompraVenda.setVisibility(View.GONE);
				rankingCompraVenda = null;
			} catch (InterruptedException e) {
				e.printStackTrace();
				// Restores the interrupt flag that was cleared when InterruptedException was
				// thrown.
				Thread.currentThread().interrupt();
				rankingCompraVenda.setVisibility(View.GONE);
				rankingCompraVenda = null;
			}
		}
		detalheNoticias = (DetalhesPapelNoticias) findViewById(R.id.detalheNoticias);
		if(detalheNoticias != null){
			detalheNoticias.init();
			detalheNoticias.isDynamic = isDynamic;
			detalheNoticias.isRadar = isRadar;
			detalheNoticias.isResearch = isResearch;
			detalheNoticias.selectedIndex = selectedIndex;
			detalheNoticias.selectedList = selectedList;
			detalheNoticias.buscarPapel = buscarPapel;
		}
		consensus = (ReutersConsensus) findViewById(R.id.reutersConsensus);
		// Consensus starts hidden. showConsensus toggles it, and page changes hide it again.
		if(consensus!= null)
			consensus.setVisibility(View.GONE);

		// When ID_CONTRATO is 13 the notes section is never looked up, so notas stays null and
		// every later notes block is skipped.
		if (ValeMobiApplication.ID_CONTRATO != 13) {
			notas = (Notas) findViewById(R.id.notas1);
		}
		if (notas != null){
			notas.selectedCdStock = getCurrentPapel().codigoPapel;
			notas.init();
		}
		
		// Get reference to all parts from detail view
		linearScroll = (LinearLayout) findViewById(R.id.linearScroll);
		periodButton = (Button) findViewById(R.id.periodButton);
		if (periodButton != null) {
			periodButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mQuickAction.show(v);
				}
			});
		} else {
			// Without the period button there is no way to choose a period here, so the chart
			// falls back to 0, which is ID_HOJE.
			ValeMobiApplication.chartPeriod = 0;
		}
		
		paperPagerIndicator = (CirclePageIndicator) findViewById(R.id.paperPagerIndicator);

		toolbar = (Toolbar) findViewById(R.id.app_bar);
		// With a toolbar the screen uses it as its action bar. Without one the window goes
		// fullscreen instead.
		if(toolbar != null){
			if (ValeMobiApplication.ID_CONTRATO == 8)
				toolbar.setVisibility(View.GONE);
			setSupportActionBar(toolbar);
			toolbarTitle = (TextView) toolbar.findViewById(R.id.title);
			layoutMenu = (LinearLayout) toolbar.findViewById(R.id.layoutMenu);
			// Adds a search button that opens the paper picker for the current list.
			layoutMenu.addView(dialogSelecionarPapel(this));
			if(getCurrentList() != null){
				toolbarTitle.setText(getCurrentList().listName);
				// Records the current paper code in static state on DetalhePapelGrafIntraday. Code
				// there can read it without a reference to this activity.
				DetalhePapelGrafIntraday.setCurrentPapel(getCurrentPapel().codigoPapel.toString());
				// When ID_CONTRATO is 12, the title shows the paper code instead of the list name.
				if(ValeMobiApplication.ID_CONTRATO == 12){
					toolbarTitle.setText(getCurrentPapel().codigoPapel.toString());
				}
			}
			drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
			// The drawer toggle is created only when the layout has a drawer. mDrawerToggle stays
			// null otherwise, which the lifecycle and menu handlers check.
			if (drawerLayout != null) {
				getSupportActionBar().setDisplayHomeAsUpEnabled(true);
				getSupportActionBar().setHomeButtonEnabled(true);
				getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);
				SlidingMenu sMenu = (SlidingMenu) findViewById(R.id.drawerPane);
				sMenu.setDrawerLayout(drawerLayout);
				mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.minimo, R.string.maximo) {
					@Override
					public void onDrawerOpened(View drawerView) {
						super.onDrawerOpened(drawerView);
						// Asks for the options menu to be rebuilt whenever the drawer opens or
						// closes.
						invalidateOptionsMenu();
					}
		
					@Override
					public void onDrawerClosed(View view) {
						super.onDrawerClosed(view);
						invalidateOptionsMenu();
		
					}
				};
				mDrawerToggle.setDrawerIndicatorEnabled(true);
				drawerLayout.setDrawerListener(mDrawerToggle);
				
				// Tapping the title opens the list chooser, except for dynamic lists. This
				// listener is attached only when a drawer exists.
				toolbarTitle.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						if (!isDynamic) {
							v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
							showDialog(DIALOG_SHOW_LIST);
						}
					}
				});
			}	
		}else
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Runs last because start() and init() use the pager, the indicator and the toolbar fields
		// assigned above.
		start();
	}
	@Override
	public void onWindowFocusChanged(boolean focused) {
		super.onWindowFocusChanged(focused);
		// Runs on both gain and loss of focus, so the detail view returns to the top each time.
		sView.scrollTo(0, 0);
	}
	
	@SuppressWarnings("deprecation")
	public int getScreenOrientation() {
		Display getOrient = this.getWindowManager().getDefaultDisplay();
		int orientation = Configuration.ORIENTATION_UNDEFINED;

		if (getOrient.getWidth() == getOrient.getHeight()) {
			orientation = Configuration.ORIENTATION_SQUARE;
		} else {
			if (getOrient.getWidth() < getOrient.getHeight()) {
				orientation = Configuration.ORIENTATION_PORTRAIT;
			} else {
				orientation = Configuration.ORIENTATION_LANDSCAPE;
			}
		}
		return orientation;
	}

	/**
	 * Creates new index and book panel instances and a new pager adapter over getList() at
	 * selectedList, then calls init() to place them and subscribe. resumeBg calls it again after
	 * removing the previous panels.
	 */
	private void start() {
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				
		detalheIndice = new DetalheIndice(getApplicationContext(), isDynamic, isRadar, isResearch);
		bookPapel = new DetalhePapelCompraVenda(getApplicationContext(), this, isDynamic, isRadar, isResearch);
		bookPapel.paperDetail = this;
		// The adapter gets the pager and this activity as its ConsensusInterface, so a page can
		// call showConsensus here.
		paperAdapter = new StockListDetailAdapter(getApplicationContext(), getList(), selectedList);
		paperAdapter.pager = paperPager;
		paperAdapter.consensusInterface = this;
		paperAdapter.paperDetail = this;
		paperPager.setAdapter(paperAdapter);
		paperPagerIndicator.setViewPager(paperPager);
		paperPagerIndicator.setBackgroundColor(getResources().getColor(R.color.indicator_setBackgroundColor));
		paperPagerIndicator.setFillColor(getResources().getColor(R.color.indicator_setFillColor));
		paperPagerIndicator.setStrokeColor(getResources().getColor(R.color.indicator_setStrokeColor));
		init();
	}

	/**
	 * Both onPostCreate overloads sync the drawer icon with the drawer's open state once creation
	 * finishes.
	 */
	@Override
	public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onPostCreate(savedInstanceState, persistentState);
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null)
			mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle!= null)
			mDrawerToggle.onConfigurationChanged(newConfig);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The drawer toggle consumes the home button first. Otherwise only item id 1, the one
		// added in onCreateOptionsMenu, opens the alert registration dialog for the current paper.
		if (mDrawerToggle!= null && mDrawerToggle.onOptionsItemSelected(item)) {
			return true;
		}
		super.onOptionsItemSelected(item);
		Bundle b = new Bundle();
		b.putInt("currentPosition", 0);
		if (item.getItemId() == 1) { // Alerts
			AlertasDialog alertas = new AlertasDialog(this, getPapel());
			alertas.show();
		}
		return false;
	}
	
	@Override
	public void resumeBg(){
		// The old panels are removed before start() creates replacements, so the previous
		// instances do not stay in the scroll container.
		linearScroll.removeView(detalheIndice);
		linearScroll.removeView(bookPapel);
		start();
	}
	/**
	 * Layout used when ID_CONTRATO is 8: the container is emptied and rebuilt as pager, indicator,
	 * chart, and then either the index panel (segment 90) or the book. Nothing is re-added if
	 * paperPager still has a parent after the container is cleared.
	 */
	private void ajustarScrollGuide(){
		linearScroll.removeAllViews();
		if (paperPager.getParent() == null) {
			if (paperPager != null)
				linearScroll.addView(paperPager);
			if (paperPagerIndicator != null)
				linearScroll.addView(paperPagerIndicator);	
			if (topGrafTable != null)
				linearScroll.addView(topGrafTable);

			if (getCurrentPapel().segmentoPapel == 90) {
				if (detalheIndice != null){
					detalheIndice.init(selectedList, selectedIndex);
					linearScroll.addView(detalheIndice);
				}
			} else if (bookPapel != null) {
				linearScroll.addView(bookPapel);
				// In search mode the book is built from the paper object. Otherwise it is built
				// from the list and index positions.
				if(buscarPapel)
					bookPapel.init(getCurrentPapel());
				else
					bookPapel.init(selectedList, selectedIndex);
				
				bookPapel.selectedIndex = selectedIndex;
				bookPapel.forcaCompra.setVisibility(View.VISIBLE);
			}
		}
	}
	/**
	 * Brings the whole screen in line with selectedList and selectedIndex: title, pager adapter
	 * and chart, then the index panel or the book, and finally the live subscription. It is called
	 * from start() and after a list is picked.
	 */
	private void init() {
		
		if (toolbar != null && getCurrentList() !=null)
		{
			toolbarTitle.setText(getCurrentList().listName);
			DetalhePapelGrafIntraday.setCurrentPapel(getCurrentPapel().codigoPapel.toString());
			if(ValeMobiApplication.ID_CONTRATO == 12)
				toolbarTitle.setText(getCurrentPapel().codigoPapel.toString());
		}
		paperAdapter.currentPosition = selectedIndex;
		paperAdapter.listPosition = selectedList;
		// Setting the adapter again makes the pager rebuild its pages with the new list position.
		paperPager.setAdapter(paperAdapter);
		topGrafTable.init(getCurrentPapel());
		//Ajustar scrollguide
		if(ValeMobiApplication.ID_CONTRATO == 8 )
			ajustarScrollGuide();
		else
			if (getCurrentPapel().segmentoPapel == 90) {
				linearScroll.removeView(detalheIndice);
				linearScroll.removeView(bookPapel);
				if (bookGrafico != null) bookGrafico.setVisibility(View.GONE);
				if (rankingCompraVenda != null) rankingCompraVenda.setVisibility(View.GONE);
				detalheIndice.init(selectedList, selectedIndex);
				
				try{
					// Index 1 places the panel directly after the container's first child.
					linearScroll.addView(detalheIndice, 1);	
				}catch (Exception e) {
				}
				
			} else {
				if (bookGrafico != null) bookGrafico.setVisibility(View.VISIBLE);
				if (rankingCompraVenda != null) rankingCompraVenda.setVisibility(View.VISIBLE);
				linearScroll.removeView(detalheIndice);
				linearScroll.removeView(bookPapel);
				try{
					linearScroll.addView(bookPapel, 1);
					if(buscarPapel)
						bookPapel.init(getCurrentPapel());
					else
						bookPapel.init(selectedList, selectedIndex);
					bookPapel.selectedIndex = selectedIndex;
				}catch (Exception e) {
					ValeLog.e("PaperDetail", "bookPapel init: " + e.getMessage());
					linearScroll.removeView(bookPapel);
				}
			}
		// Marks that a subscription is being made now, so the following resume() skips making
		// another one.
		isCreating = true;
		paperPagerIndicator.setViewPager(paperPager);
		paperPagerIndicator.setOnPageChangeListener(pageChangeListener);
		// The indicator's listener is attached before this call, so moving to a different page
		// runs onPageSelected.
		paperPager.setCurrentItem(selectedIndex);
		String[] ddsItemNames = { getCurrentPapel().getDDSItemName() };

		// The previous table is disconnected and the receiver is removed before it is added again,
		// so the activity is never registered twice.
		if(ddsConnector != null) {
			if (stockTable != null)
				ddsConnector.disconnect(stockTable.tableKey, this);
			ddsConnector.removeReciver(this);
			ddsConnector.addReciver(this);
		}

		// BMF papers subscribe with the adapter's BMF field set; all others use the Bovespa field
		// set.
		if (getCurrentPapel().isBMF()) {
			stockTable = ddsConnector.addSubscription(ddsItemNames, paperAdapter.fieldsBfm);
		}else if(ddsConnector != null && paperAdapter!= null) {
			stockTable = ddsConnector.addSubscription(ddsItemNames, paperAdapter.fieldsBovespa);
		}
			
		topGrafTable.setPapel(getCurrentPapel());
		ajustarInterfaceColored();
	}
	/**
	 * Parallel to getListaButtonsPeriodos: entry i of one pairs with entry i of the other. For
	 * example, index 0 pairs ID_ONTEM with btnPeriodON and index 8 pairs ID_HOJE with btnPeriodHJ,
	 * so both orders must change together.
	 */
	private Integer[] getListaPeriodos(){
		return new Integer[]{ID_ONTEM,ID_1_ANO,
				ID_1_MES,ID_1_SEMANA,
				ID_2_ANOS,ID_3_MESES,
				ID_5_ANOS,ID_6_MESES,
				ID_HOJE};
	}
	private Button[] getListaButtonsPeriodos(){
		return new Button[]{(Button)findViewById(R.id.btnPeriodON),
			(Button)findViewById(R.id.btnPeriod1A),
			(Button)findViewById(R.id.btnPeriod1M),
			(Button)findViewById(R.id.btnPeriod1S),
			(Button)findViewById(R.id.btnPeriod2A),
			(Button)findViewById(R.id.btnPeriod3M),
			(Button)findViewById(R.id.btnPeriod5A),
			(Button)findViewById(R.id.btnPeriod6M),
			(Button)findViewById(R.id.btnPeriodHJ)};
	}
	/**
	 * Highlights the button whose period equals chartPeriod and dims the rest. With chartPeriod 3
	 * (ID_1_MES), index 2, btnPeriod1M, is highlighted.
	 */
	private void resetListaPeriodos() {
		for (int i = 0 ; i < getListaButtonsPeriodos().length; i++) {
			Button button = getListaButtonsPeriodos()[i];
			if(getListaPeriodos()[i] == ValeMobiApplication.chartPeriod){
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_graf_period_button_selected));
				button.setTextColor(getResources().getColor(R.color.branco));
			}else {
				button.setBackgroundDrawable(getResources().getDrawable(R.drawable.guide_graf_period_button));
				button.setTextColor(getResources().getColor(R.color.guide_light_gray));
			}
		}
	}
	/**
	 * Only ID_CONTRATO values 15 and 8 change anything. Any other value leaves the interface as
	 * inflated.
	 */
	public void ajustarInterfaceColored() {
		if(ValeMobiApplication.ID_CONTRATO == 15){
			ColoredActionbar ca =(ColoredActionbar)findViewById(R.id.guide_action_bar);
			if(ca !=null){
				ca.btnLeft.setVisibility(View.VISIBLE);
				ca.btnRight.setVisibility(View.VISIBLE);
				ca.btnRight.setText("");
				ca.btnRight.setBackgroundResource(R.drawable.icon_search);
				ca.btnRight.setOnClickListener(new View.OnClickListener() {
					@Override
	 				public void onClick(View v) {
						// The dialog is rebuilt on each click so its items match the list current
						// at that moment.
						dialogShowPapeis = createDialogShowPapeis();
						dialogShowPapeis.show();
					}
				});
				ca.fatherActivity = this;
				ca.titleNavigation.setText("");
			}
		}else
			if(ValeMobiApplication.ID_CONTRATO == 8){
				FontFormatting.setAllTextView((ViewGroup) findViewById(R.id.mainLayout));
				ColoredActionbar ca =(ColoredActionbar)findViewById(R.id.guide_action_bar);
				
				if(ca !=null){
					ca.logo.setVisibility(View.GONE);
					ca.btnLeft.setVisibility(View.VISIBLE);
					ca.fatherActivity = this;
					ca.titleNavigation.setText(getCurrentPapel().codigoPapel);
					ca.subtitleNavigation.setText(getCurrentPapel().nomePapel);
					ca.mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colored_navigationbar_bg_second));
				}else {
					// When ID_CONTRATO is 8 and there is no colored action bar, the period popup
					// button is replaced by a row of period buttons.
					periodButton.setVisibility(View.GONE);
					findViewById(R.id.menuPeriodos).setVisibility(View.VISIBLE);
					findViewById(R.id.mainLayout).setBackgroundColor(getResources().getColor(R.color.colored_light_color));
					
					for (int i = 0; i < getListaButtonsPeriodos().length; i++) {
						Button button = getListaButtonsPeriodos()[i];
						// periodo is a final copy made on each loop pass, so each listener stores
						// its own period.
						final int periodo = getListaPeriodos()[i];
						button.setOnClickListener(new View.OnClickListener() {
							@Override
			 				public void onClick(View v) {
								ValeMobiApplication.chartPeriod = periodo;
								resetListaPeriodos();
								topGrafTable.getChart();
							}
						});
					}
					resetListaPeriodos();
				}
				
				paperPager.setBackgroundColor(getResources().getColor(R.color.colored_light_color));
				topGrafTable.setBackgroundColor(getResources().getColor(R.color.colored_light_color));
				// detalheIndice is colored whether or not it is currently attached to the layout.
				detalheIndice.setBackgroundColor(getResources().getColor(R.color.colored_light_color));
				paperPagerIndicator.setBackgroundColor(getResources().getColor(R.color.colored_light_color));
				paperPagerIndicator.setFillColor(getResources().getColor(R.color.preto));
				paperPagerIndicator.setStrokeColor(getResources().getColor(R.color.guide_light_gray));
			}
	}
	/**
	 * Get intent that returns to Main
	 */
	public static Intent createIntent(Context context) {
		// Returns to Main with isInit false. FLAG_ACTIVITY_CLEAR_TOP reuses an existing Main and
		// closes the activities above it.
		Intent i = new Intent(context, Main.class);
		Bundle b = new Bundle();
		b.putBoolean("isInit", false);
		i.putExtras(b);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		return i;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// These are managed dialogs: Android caches each one by id after the first creation. The
		// list chooser therefore keeps the list names it was first built with.
		switch (id) {
		case DIALOG_SHOW_LIST:
			AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(this);
			dialogueBuilder = dialogueBuilder.setTitle("Selecione").setItems(getList().getListsNames(), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Picking a list resets to its first paper and gives the new list position to
					// the three sections. init() then rebuilds the screen. onPageSelected is
					// called directly because the pager may stay on position 0 and fire no page
					// change.
					selectedIndex = 0;
					selectedList = which;
					deltaVolumes.selectedList = bookGrafico.selectedList = detalheNoticias.selectedList = which;
					init();
					pageChangeListener.onPageSelected(selectedIndex);
					paperPagerIndicator.invalidate();
				}
			});
			return dialogueBuilder.create();
		case DIALOG_SHOW_PAPEIS:
			return dialogShowPapeis;
		case DIALOG_PARAM_GRAPH:
			return createDialogUntradayGraphParam();
		default:
			return super.onCreateDialog(id);
		}
	}
	
	@Override
	public void showConsensus(Consensus cons) {
		if(consensus!= null){
			if (consensus.getVisibility() == View.VISIBLE) {
				consensus.setVisibility(View.GONE);
			}else{
				DisplayMetrics metrics = new DisplayMetrics();
				this.getWindowManager().getDefaultDisplay().getMetrics(metrics);
				int width = metrics.widthPixels; 
				consensus.setConsensus(cons, getCurrentPapel(), width);
				consensus.setVisibility(View.VISIBLE);
			}
		}	
	}
	/**
	 * Runs the whole refresh for a new page: hides consensus, updates selectedIndex and every
	 * section, picks the index panel or the book, swaps the live subscription, and updates the
	 * title.
	 */
	public class MyPageChangeListener extends ViewPager.SimpleOnPageChangeListener {
		
		@Override
		public void onPageSelected(int position) {
			// Any consensus belonging to the previous paper is hidden and cleared before the
			// position changes.
			if (consensus != null && consensus.isShown()) {
				consensus.setVisibility(View.GONE);
			}
			DetalhePapelTop currentView = paperAdapter.getCurrentView();
			if(currentView!= null)
				currentView.cleanConsensus();
			// The adapter's position is updated first, because the sections below resolve the
			// paper from it and from selectedIndex.
			paperAdapter.currentPosition = position;

			paperPager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			dialogShowPapeis = createDialogShowPapeis();
			selectedIndex = position;
			if(bookGrafico!= null){
				bookGrafico.selectedIndex = selectedIndex;
				bookGrafico.updateChart();
			}
			if(deltaVolumes != null){
				deltaVolumes.selectedIndex = selectedIndex;
				deltaVolumes.changePaper();
			}
			if(detalheNoticias != null){
				detalheNoticias.selectedIndex = selectedIndex;
				detalheNoticias.changeStock();
			}
			// The index panel is disconnected on every page change. It is re-initialized below
			// only if the new paper is segment 90.
			detalheIndice.disconnect();
			topGrafTable.setPapel(getCurrentPapel());
			
			if(ValeMobiApplication.ID_CONTRATO == 8 ){
				ajustarScrollGuide();
			}else
				if (getCurrentPapel().segmentoPapel == 90) {
					linearScroll.removeView(detalheIndice);
					linearScroll.removeView(bookPapel);
					detalheIndice.init(selectedList, selectedIndex);
				
					try{
						linearScroll.addView(detalheIndice, 1);	
					}catch (Exception e) {
					}
					
					if (bookGrafico != null) bookGrafico.setVisibility(View.GONE);
					if (rankingCompraVenda != null) rankingCompraVenda.setVisibility(View.GONE);
				
				} else {
					// The expand state is read before the book is removed and initialized again.
					// It is then applied to the compact and expanded views so the book keeps the
					// layout it had before.
					int currentExpandState = bookPapel.currentExpandState;
					
					linearScroll.removeView(detalheIndice);
					linearScroll.removeView(bookPapel);
					try{
						linearScroll.addView(bookPapel, 1);
						if(buscarPapel)
							bookPapel.init(getCurrentPapel());
						else
							bookPapel.init(selectedList, selectedIndex);
						
						bookPapel.selectedIndex = position;
						bookPapel.bookBox.setVisibility(View.VISIBLE);	
						bookPapel.forcaCompra.setVisibility(View.VISIBLE);
						if (currentExpandState == DetalhePapelCompraVenda.MAXIMIZADO) {
							bookPapel.vendeCompacto.setVisibility(View.GONE);
							bookPapel.compraCompacto.setVisibility(View.GONE);
							bookPapel.vendeExpandido.setVisibility(View.VISIBLE);
							bookPapel.compraExpandido.setVisibility(View.VISIBLE);
						} else {
							bookPapel.vendeCompacto.setVisibility(View.VISIBLE);
							bookPapel.compraCompacto.setVisibility(View.VISIBLE);
							bookPapel.vendeExpandido.setVisibility(View.GONE);
							bookPapel.compraExpandido.setVisibility(View.GONE);
						}
					}catch (Exception e) {
						ValeLog.e("PaperDetail", "bookPapel init: " + e.getMessage());
						linearScroll.removeView(bookPapel);
					}
					if (bookGrafico != null) bookGrafico.setVisibility(View.VISIBLE);
					if (rankingCompraVenda != null) rankingCompraVenda.setVisibility(View.VISIBLE);
				}
			// Moves the existing subscription to the new paper's item instead of opening another
			// table.
			changeTable();
			if(toolbar != null){
				toolbarTitle.setText(getCurrentList().listName);
				DetalhePapelGrafIntraday.setCurrentPapel(getCurrentPapel().codigoPapel.toString());
				if(ValeMobiApplication.ID_CONTRATO == 12)
					toolbarTitle.setText(getCurrentPapel().codigoPapel.toString());
			}
			if (notas != null){
				notas.selectedCdStock = getCurrentPapel().codigoPapel;
				notas.changePaper();
			}
			if(rankingCompraVenda != null){
				rankingCompraVenda.selectedCdStock = getCurrentPapel().codigoPapel;
				rankingCompraVenda.papelSelecionado = getCurrentPapel();
				rankingCompraVenda.tipoBrutoOuLiquido = RankingCompraVendaTipoBrutoOuLiquido;
				rankingCompraVenda.changePaper();
			}
			ajustarInterfaceColored();
		}
		
	}

	/**
	 * Offers the codes of the current list. Choosing item i moves the pager to page i, which runs
	 * onPageSelected.
	 */
	private AlertDialog createDialogShowPapeis() {
		AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(PaperDetail.this);
		dialogueBuilder = dialogueBuilder.setTitle("Selecione").setItems(getCurrentList().getCodigoPapelArray(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
				paperPager.setCurrentItem(item);
			}
		});
		return dialogueBuilder.create();
	}

	private AlertDialog createDialogUntradayGraphParam() {
		final String[] choiceList = { "yesterday", "today", "oneweek", "onemonth", "threemonth", "sixmonth", "oneyear", "twoyear", "fiveyear" };
		AlertDialog.Builder dialogueBuilder = new AlertDialog.Builder(PaperDetail.this);
		dialogueBuilder = dialogueBuilder.setTitle("Selecione").setItems(choiceList, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {
			}
		});
		return dialogueBuilder.create();
	}

	/**
	 * Replaces stockTable with the table returned for the new paper. The field set depends on
	 * whether the paper is BMF.
	 */
	private void changeTable() {
		String[] ddsItemNames = { getCurrentPapel().getDDSItemName() };
		if (getCurrentPapel().isBMF()){
			stockTable = ddsConnector.changeTable(ddsItemNames, paperAdapter.fieldsBfm, stockTable);
		}else
			stockTable = ddsConnector.changeTable(ddsItemNames, paperAdapter.fieldsBovespa, stockTable);
	}

	/**
	 * Builds the toolbar search button. It rebuilds the paper picker on each press so the items
	 * are current.
	 */
	private ImageButton dialogSelecionarPapel(Context c) {
		ImageButton btn = MenuActionBarGenerate.getButton(c, R.drawable.icon_search_flat, new View.OnClickListener() {
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				dialogShowPapeis = createDialogShowPapeis();
				dialogShowPapeis.show();
			}
		});
		return btn;
	}

	@Override
	public PapeisVO getPapel() {
		return getCurrentPapel();
	}

	/** Implements PapelDDS **/
	@Override
	public void updateLightstreamerItem(int pos, String tag, ItemUpdate update) {
		// In search mode the searched paper object is updated itself when the update's tag matches
		// its code. Every update is then passed to the adapter and chart. The book gets updates
		// only in its NORMAL expand state, and the book chart is redrawn on every update.
		if(buscarPapel && ValeMobiApplication.papelBuscado.codigoPapel.equals(tag))
			ValeMobiApplication.papelBuscado.updateFromDDS(update);

		paperAdapter.updateLightstreamerItem(pos, tag, update);
		if (topGrafTable != null)
			topGrafTable.updateLightstreamerItem(pos, tag, update);
		if (bookPapel != null && bookPapel.currentExpandState == DetalhePapelCompraVenda.NORMAL)
			bookPapel.updateLightstreamerItem(pos, tag, update);
		if (bookGrafico != null)
			bookGrafico.updateChart();
	}

	@Override
	public void setPapel(PapeisVO papelVO) {

	}

	@Override
	public String[] getSubscribedItems() {
		// The activity subscribes to exactly one item: the current paper.
		return new String[] { getCurrentPapel().getDDSItemName() };
	}

	@Override
	public String getName() {
		return this.getClass().getSimpleName();
	}

	/**
	 * The list source is chosen in priority order: search, dynamic, radar, research, then the
	 * stock list. If a source throws IllegalStateException, login is started, the activity
	 * finishes and null is returned. Search mode builds a new BuscarPapelListVO on each call.
	 */
	private BasicListVO getList() {
		if(buscarPapel)
			return new BuscarPapelListVO(getApplicationContext());
		else if (isDynamic) {
			try {
				return ValeMobiApplication.getDynamicList();
			} catch (java.lang.IllegalStateException e) {
				((ValeMobiApplication) getApplication()).goToLogin(getClass().getSimpleName());
				this.finish();
			}
		} else if (isRadar) {
			try {
				return ValeMobiApplication.getRadarList();
			} catch (java.lang.IllegalStateException e) {
				((ValeMobiApplication) getApplication()).goToLogin(getClass().getSimpleName());
				this.finish();
			}
		} else if (isResearch) {
			try {
				return ((ValeMobiApplication)getApplicationContext()).getLResearchListVO();
			} catch (java.lang.IllegalStateException e) {
				((ValeMobiApplication) getApplication()).goToLogin(getClass().getSimpleName());
				this.finish();
			}
		} else {
			try {
				return ValeMobiApplication.getStockList();
			} catch (java.lang.IllegalStateException e) {
				((ValeMobiApplication) getApplication()).goToLogin(getClass().getSimpleName());
				this.finish();
			}
		}
		return null;
	}

	private BasicListItemVO getCurrentList() {
		// In search mode the first item of a new search list is returned. Otherwise selectedList
		// must be a valid index into the list items.
		if(buscarPapel)
			return (BasicListItemVO) new BuscarPapelListVO(getApplicationContext()).getItems().get(0);
		else if (getList() != null && getList().getItems() != null)
			return (BasicListItemVO) getList().getItems().get(selectedList);
		else
			return null;
	}

	private ArrayList<PapeisVO> getListaPapeis() {
		if (getCurrentList() != null)
			return getCurrentList().getPapeis();
		else
			return null;
	}

	/**
	 * Recomputed on every call from the current list, so selectedIndex must be within that list's
	 * papers.
	 */
	private PapeisVO getCurrentPapel() {
		if(buscarPapel)
			return ValeMobiApplication.papelBuscado;
		else if (getListaPapeis() != null)
			return getListaPapeis().get(selectedIndex);
		else
			return null;
	}

	/**
	 * Opens the order screen for this paper with the given side. It passes the list and index
	 * positions plus the mode flags so that screen can resolve the same paper.
	 */
	public void abrirBoleta(int side) {
		Intent boleta = new Intent(this, Boletagem.class);
		Bundle b = new Bundle();
		b.putBoolean("isDynamic", isDynamic);
		b.putBoolean("isRadar", isRadar);
		b.putInt("side", side);
		b.putInt("selectedList", selectedList);
		b.putInt("selectedIndex", selectedIndex);
		b.putBoolean("papel", true);
		b.putBoolean("buscarPapel", buscarPapel);
		boleta.putExtras(b);
		boleta.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(boleta);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the id onOptionsItemSelected checks to open the alert dialog.
		menu.add(0, 1, 0, "Cadastrar Alerta");
		return true;
	}

	@Override
	public void pause() {
		// Clearing isCreating makes the next resume() subscribe again. The receiver is removed and
		// the index panel disconnected while paused.
		isCreating = false;
		ddsConnector.removeReciver(this);
		detalheIndice.disconnect();
		if(isResearch)
			ValeMobiApplication.researchVO.disconnect(ddsConnector, stockTable);
	}

	@Override
	public void resume() {
		// Subscribes again only after a pause; right after init() the subscription already exists.
		if (!isCreating) {
			String[] ddsItemNames = { getCurrentPapel().getDDSItemName() };
			// pause() leaves the table subscribed, so it is dropped before a new one is made.
			if (stockTable != null)
				ddsConnector.disconnect(stockTable.tableKey, this);
			ddsConnector.addReciver(this);
			if (getCurrentPapel().isBMF()) {
				stockTable = ddsConnector.addSubscription(ddsItemNames, paperAdapter.fieldsBfm);
			} else {
				stockTable = ddsConnector.addSubscription(ddsItemNames, paperAdapter.fieldsBovespa);
			}
		}
		if(isResearch)
			ValeMobiApplication.researchVO.disconnect(ddsConnector, stockTable);
	}

	@Override
	public void onStop(){
		// Closes the table, the index panel and the receiver before the activity stops.
		ddsConnector.disconnect(stockTable.tableKey, this);
		detalheIndice.disconnect();
		ddsConnector.removeReciver(this);
		if(isResearch)
			ValeMobiApplication.researchVO.disconnect(ddsConnector, stockTable);
		super.onStop();
	}
	
	@Override
	public void connectionClosedDueLogout() {
		// Only writes a marker to the log when the connection closes because of a logout.
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("PAPER DETAIL", "PAPER DETAIL");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
		ValeLog.i("Parada", "----------------------------------------------------");
	}
}
