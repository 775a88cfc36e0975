/*
 * A bottom tab bar that inflates one of two layouts depending on the contract id and binds a
 * button, icon and label for each tab. Clicking a tab starts that tab's activity through
 * runColoredActivity, which reuses an existing instance in the task instead of stacking a new one.
 * The host must call setActivity before any tab is clicked or logout is confirmed, because both
 * use the stored activity. setActivity also marks the current screen's tab as selected and
 * disables its button. Contract 15 gets its own layout with a logout tab and no orders, news or
 * products tabs; every other contract hides logout.
 */
package br.com.calveria.coloredDesign;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.ajustes.AjustesActivity;
import br.com.calveria.coloredDesign.custodia.Custodia;
import br.com.calveria.coloredDesign.noticias.NoticiasGuide;
import br.com.calveria.coloredDesign.products.ProductsNegotiation;
import br.com.calveria.coloredDesign.trade.StockListColored;
import br.com.calveria.ordens.Ordens;

public class ColoredTabbar extends RelativeLayout{

	/**
	 * Used to get the inflater and build intents, and cast to Activity on logout, so the bar must
	 * be created with an Activity context.
	 */
	private Context context;
	
	public ColoredTabbar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		
		createColoredTabbar();
	}

	public ColoredTabbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		
		createColoredTabbar();
	}

	public ColoredTabbar(Context context) {
		super(context);
		this.context = context;
		
		createColoredTabbar();
	}

	public Button btnTrade;
	public Button btnProdutos;
	public Button btnCarteira;
	public Button btnOrdens;
	public Button btnNoticias;
	public Button btnAjustes;
	public Button btnLogout;
	
	public ImageView imgTrade;
	public ImageView imgProdutos;
	public ImageView imgCarteira;
	public ImageView imgOrdens;
	public ImageView imgNoticias;
	public ImageView imgAjustes;
	public ImageView imgLogout;
	
	public TextView txtTrade;
	public TextView txtProdutos;
	public TextView txtCarteira;
	public TextView txtOrdens;
	public TextView txtNoticias;
	public TextView txtAjustes;
	public TextView txtLogout;
	
	/**
	 * Null until setActivity is called; runColoredActivity dereferences it, so a tab click before
	 * that throws NullPointerException.
	 */
	private Activity activity;
	
	private void createColoredTabbar(){
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The buttons, and the place containers hidden further down, are used without null checks,
		// so their ids must exist in whichever layout is inflated.
		if(ValeMobiApplication.ID_CONTRATO == 15){
			inflater.inflate(R.layout.colored_tabbar_andb, this);
		}else{
			inflater.inflate(R.layout.colored_tabbar, this);
		}
		
		btnTrade = (Button) findViewById(R.id.btnTrade);
		btnProdutos = (Button) findViewById(R.id.btnProdutos);
		btnCarteira = (Button) findViewById(R.id.btnCarteira);
		btnOrdens = (Button) findViewById(R.id.btnOrdens);
		btnNoticias = (Button) findViewById(R.id.btnNoticias);
		btnLogout = (Button) findViewById(R.id.btnLogout);
		btnAjustes = (Button) findViewById(R.id.btnAjustes);
		
		imgTrade = (ImageView) findViewById(R.id.imgTrade);
		imgProdutos = (ImageView) findViewById(R.id.imgProdutos);
		imgCarteira = (ImageView) findViewById(R.id.imgCarteira);
		imgOrdens = (ImageView) findViewById(R.id.imgOrdens);
		imgNoticias = (ImageView) findViewById(R.id.imgNoticias);
		imgLogout = (ImageView) findViewById(R.id.imgLogout);
		imgAjustes = (ImageView) findViewById(R.id.imgAjustes);
		
		txtTrade = (TextView) findViewById(R.id.txtTrade);
		txtProdutos = (TextView) findViewById(R.id.txtProdutos);
		txtCarteira = (TextView) findViewById(R.id.txtCarteira);
		txtOrdens = (TextView) findViewById(R.id.txtOrdens);
		txtNoticias = (TextView) findViewById(R.id.txtNoticias);
		txtLogout = (TextView) findViewById(R.id.txtLogout);
		txtAjustes = (TextView) findViewById(R.id.txtAjustes);
		 
		btnTrade.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				runColoredActivity(StockListColored.class);
			}
		});
		
		
		btnProdutos.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				runColoredActivity(ProductsNegotiation.class);
			}
		});
		
		btnCarteira.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				runColoredActivity(Custodia.class);
			}
		});
		
		
		btnOrdens.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				runColoredActivity(Ordens.class);
			}
		});
		
		
		btnNoticias.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				runColoredActivity(NoticiasGuide.class);
			}
		});
		
		btnAjustes.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				runColoredActivity(AjustesActivity.class);
			}
		});
		
		// The dialog builder needs a Context inside the anonymous listener, so the view's context
		// is captured in a final local.
		final Context contextBase = getContext();
		btnLogout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(contextBase);
				builder.setMessage("Deseja finalizar a sessão?")
				       .setTitle("Logout")
				       .setPositiveButton("Sim", new DialogInterface.OnClickListener() {
				    	   
				           public void onClick(DialogInterface dialog, int id) {

				        	   // Confirming logs out at application level first and then goes to
				        	   // login through the activity given to setActivity. Choosing "Não"
				        	   // only closes the dialog.
				        	   ValeMobiApplication app = (ValeMobiApplication) ((Activity) context).getApplication();
				   			   app.logoutGeral();
				   			   ValeMobiApplication.logoutAndGoToLogin(activity);
				           }
				       })
				       .setNegativeButton("Não", new DialogInterface.OnClickListener() {
				           public void onClick(DialogInterface dialog, int id) {
				               dialog.dismiss();
				           }
				       });
				builder.create().show();
			}
		});
		
		// Contract 15 relabels the trade tab and hides three tabs, keeping logout. Other contracts
		// keep every tab except logout.
		if(ValeMobiApplication.ID_CONTRATO == 15){
			txtTrade.setText("Ações");
			findViewById(R.id.placeOrdens).setVisibility(View.GONE);
			findViewById(R.id.placeNoticias).setVisibility(View.GONE);
			findViewById(R.id.placeProdutos).setVisibility(View.GONE);
		}else{
			findViewById(R.id.placeLogout).setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Matches the activity's exact class with equals, so a subclass of a tab activity, or any
	 * other screen, leaves every tab unselected and enabled. The matching tab is disabled so it
	 * cannot relaunch the current screen, and its icon and label switch to the selected look;
	 * contract 8 also gets a background on the tab's container. The settings branch changes only
	 * the label colour, not the icon.
	 */
	public void setActivity(Activity activity){
		this.activity = activity;
		if(this.activity.getClass().equals(StockListColored.class)){
			btnTrade.setEnabled(false);
			if(ValeMobiApplication.ID_CONTRATO == 8){
				((RelativeLayout) findViewById(R.id.placeTrade)).setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_tabbar_button));
			}
			imgTrade.setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_btn_trade_sel));
			txtTrade.setTextColor(getResources().getColor(R.color.colored_tabbar_text_sel));
		}else if(this.activity.getClass().equals(ProductsNegotiation.class)){
			btnProdutos.setEnabled(false);
			if(ValeMobiApplication.ID_CONTRATO == 8){
				((RelativeLayout) findViewById(R.id.placeProdutos)).setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_tabbar_button));
			}
			imgProdutos.setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_btn_produtos_sel));
			txtProdutos.setTextColor(getResources().getColor(R.color.colored_tabbar_text_sel));	
		}else if(this.activity.getClass().equals(Custodia.class)){
			btnCarteira.setEnabled(false);
			if(ValeMobiApplication.ID_CONTRATO == 8){
				((RelativeLayout) findViewById(R.id.placeCarteira)).setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_tabbar_button));
			}
			imgCarteira.setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_btn_carteira_sel));
			txtCarteira.setTextColor(getResources().getColor(R.color.colored_tabbar_text_sel));
		}else if(this.activity.getClass().equals(Ordens.class)){
			btnOrdens.setEnabled(false);
			if(ValeMobiApplication.ID_CONTRATO == 8){
				((RelativeLayout) findViewById(R.id.placeOrdens)).setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_tabbar_button));
			}
			imgOrdens.setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_btn_ordens_sel));
			txtOrdens.setTextColor(getResources().getColor(R.color.colored_tabbar_text_sel));
		}else if(this.activity.getClass().equals(NoticiasGuide.class)){
			btnNoticias.setEnabled(false);
			if(ValeMobiApplication.ID_CONTRATO == 8){
				((RelativeLayout) findViewById(R.id.placeNoticias)).setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_tabbar_button));
			}
			imgNoticias.setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_btn_noticias_sel));
			txtNoticias.setTextColor(getResources().getColor(R.color.colored_tabbar_text_sel));
		}else if(this.activity.getClass().equals(AjustesActivity.class)){
			btnAjustes.setEnabled(false);
			if(ValeMobiApplication.ID_CONTRATO == 8){
				((RelativeLayout) findViewById(R.id.placeAjustes)).setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_tabbar_button));
			}
			txtAjustes.setTextColor(getResources().getColor(R.color.colored_tabbar_text_sel));
		}
	}
	
	/**
	 * Clears the static StockListColored.alreadyLoaded flag on every tab switch, whichever tab is
	 * chosen. FLAG_ACTIVITY_CLEAR_TOP finishes the activities above an existing instance of the
	 * target rather than opening a second copy, and the zero transition makes the switch happen
	 * without animation.
	 */
	private void runColoredActivity(Class<?> activity){
		StockListColored.alreadyLoaded = false;
		Intent i = new Intent(context, activity);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.activity.startActivity(i);
		this.activity.overridePendingTransition(0, 0);
	}
}
