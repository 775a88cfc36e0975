/*
 * Shows the user's orders in a list and keeps it current. onResume registers the activity as a
 * receiver on the shared OrdersControl and reloads; onPause unregisters; each pushed update or
 * delivered list refills the OrdensAdapter on the UI thread. Contract 8
 * (ValeMobiApplication.ID_CONTRATO) gets a colored action bar with buy/sell buttons and a tab bar,
 * and every other value gets a toolbar with a navigation drawer. Tapping an order stores it as the
 * selected order and opens its detail screen, and a long press offers cancel, edit or dismiss.
 * Cancellation runs as a background GET whose JSON reply picks a toast or an error message.
 */
package br.com.calveria.ordens;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.boletagem.Boletagem;
import br.com.calveria.coloredDesign.ColoredActionbar;
import br.com.calveria.coloredDesign.ColoredTabbar;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.OrdemDDS;
import br.com.calveria.util.MenuActionBarGenerate;
import br.com.calveria.util.OrdensPref;
import br.com.calveria.util.SlidingMenu;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;
import br.com.calveria.vo.OrdemVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class Ordens extends ValemobiActivity implements OrdemDDS {

	/**
	 * Shared application-wide instance. Orders are read from it, and the activity is registered on
	 * it as a receiver between onResume and onPause.
	 */
	private final OrdersControl ordersControl  = ValeMobiApplication.ordensControl;
	private OrdensAdapter adapter;
	private ListView list;
	private OrdensPref ordensPref;
	
	/**
	 * Dialog ids passed to showDialog/removeDialog and matched in onCreateDialog. The loading
	 * dialog (50) is shown at the start of onCreate and removed when setOrdemList runs.
	 */
	static final int CANCELAMENTO_PROGRESS_ID = 0;
	static final int CARREGANDO_ORDENS_PROGRESS_ID = 50;		
	
	/**
	 * Relative service path of the last cancellation request, built from the chosen order's
	 * id_order in onContextItemSelected.
	 */
	private String cancelOrdensURL;
	/**
	 * Holds the connection of the most recent cancellation task and is assigned on that task's
	 * background thread.
	 */
	private ConnectionAdapter request;
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	public Toolbar toolbar;
	public TextView toolbarTitle;
	/**
	 * Static, so it refers to the toolbar container of the most recently created instance; it is
	 * set only in the non-colored branch of onCreate.
	 */
	public static LinearLayout layoutMenu;
	/**
	 * Set by the first back press on contract 8. This class only ever sets it to true, so every
	 * later back press takes the logout path.
	 */
	private boolean isSecondBackPress = false;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shows the loading dialog (id 50) before any layout is set; it stays up until
		// setOrdemList removes it.
		showDialog(50);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		   
       ordensPref = new OrdensPref(getApplicationContext());
	   
	    // The list is built in code and attached afterwards to the R.id.layout container, which
	    // both layouts must provide.
	    list = new ListView(getApplicationContext());
	    
	    this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	    
	    // The colored layout has no drawer, so mDrawerToggle stays null on contract 8; the null
	    // checks in onPostCreate, onConfigurationChanged and onOptionsItemSelected depend on that.
	    if(ValeMobiApplication.ID_CONTRATO == 8){
     	   setContentView(R.layout.colored_layout_ordens);
            
     	  final ColoredActionbar bar = (ColoredActionbar) findViewById(R.id.guide_action_bar);
     	  bar.titleNavigation.setText("Ordens");
     	  
     	  // Padding of 12/6 dp, scaled by the display density: at 3 it becomes 36/18 px.
     	  float realDp = getResources().getDisplayMetrics().density;
     	  // "C" opens the buy ticket and "V" the sell ticket, each drawn in the matching buy or
     	  // sell color.
     	  bar.btnRightSecond.setText("C");
     	  bar.btnRightSecond.setTextColor(ContextCompat.getColor(bar.btnRightSecond.getContext(), R.color.guide_buy_text));
     	  bar.btnRightSecond.setBackgroundColor(ContextCompat.getColor(bar.btnRightSecond.getContext(), R.color.guide_buy));
     	  bar.btnRightSecond.setVisibility(View.VISIBLE);
     	  bar.btnRightSecond.setPadding((int)(12*realDp),(int)(6*realDp),(int)(12*realDp),(int)(6*realDp));
     	  bar.btnRightSecond.setOnClickListener(new OnClickListener() {			
     			@Override
     			public void onClick(View arg0) {
     				abrirBoletaCompra();
     			}
     		});
     	  bar.btnRight.setText("V");
     	  bar.btnRight.setTextColor(ContextCompat.getColor(bar.btnRight.getContext(), R.color.guide_sell_text));
     	  bar.btnRight.setBackgroundColor(ContextCompat.getColor(bar.btnRight.getContext(), R.color.guide_sell));
     	  bar.btnRight.setVisibility(View.VISIBLE);
     	  bar.btnRight.setPadding((int)(12*realDp),(int)(6*realDp),(int)(12*realDp),(int)(6*realDp));
     	  bar.btnRight.setOnClickListener(new OnClickListener() {			
     			@Override
     			public void onClick(View arg0) {
     				abrirBoletaVenda();
     			}
     		});
     	   
     	    ColoredTabbar tabbar = (ColoredTabbar)findViewById(R.id.guideTabbar);
     		tabbar.setActivity(this);
     		tabbar.setVisibility(View.VISIBLE);
     		
     		 // Row dividers are removed in the colored theme only.
     		 list.setDivider(null);
    	     list.setDividerHeight(0);
        }
	    else{
		   setContentView(R.layout.ordens);
		   
		   //Implementação Menu Hamburger
		   
		   toolbar = (Toolbar) findViewById(R.id.app_bar);
		   
           setSupportActionBar(toolbar);
           toolbarTitle = (TextView) toolbar.findViewById(R.id.title);        
           layoutMenu = (LinearLayout) toolbar.findViewById(R.id.layoutMenu);		   
		   
		   // Buy and sell buttons are added only when accounts exist. An exception while building
		   // or coloring them is logged and skips any button not yet added, while the rest of the
		   // screen still loads.
		   if(ValeMobiApplication.hasAccounts) {
               try{
                   ImageButton comprar =  comprar (this);
                   comprar.setBackgroundColor(ValeMobiApplication.BOOK_BODY_BUY_COLOR);
                   layoutMenu.addView(comprar);
                   ImageButton vender = vender (this);
                   vender.setBackgroundColor(ValeMobiApplication.BOOK_BODY_SELL_COLOR);
                   layoutMenu.addView(vender);
               } catch(Exception e){
                   e.printStackTrace();
                   ValeLog.e("buttonColors -->", e.getMessage() );
               }
           }		   

            
		   toolbarTitle.setText("Ordens");
			
		   
		   
		   getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		   getSupportActionBar().setHomeButtonEnabled(true);
		   getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);		   
		   
		   drawerLayout = (DrawerLayout)findViewById(R.id.drawerLayout);
			
		   SlidingMenu slidingMenu = (SlidingMenu)findViewById(R.id.drawerPane);
			slidingMenu.setDrawerLayout(drawerLayout);
			
			// Both drawer callbacks invalidate the options menu so it is rebuilt for the new
			// drawer state.
			mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.minimo, R.string.maximo)
			{	
	            public void onDrawerOpened(View view)
				{
					super.onDrawerOpened(view);
					supportInvalidateOptionsMenu();
	            }
				 
				public void onDrawerClosed(View view)
				{
	                super.onDrawerClosed(view);
	                supportInvalidateOptionsMenu();
	            }
	       };
	       
	       mDrawerToggle.setDrawerIndicatorEnabled(true);
	       drawerLayout.setDrawerListener(mDrawerToggle); 
	    }
	    
	    // Registering the list routes long presses to onCreateContextMenu and
	    // onContextItemSelected.
	    registerForContextMenu(list);
	    
	    list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				
				Intent intent = new Intent(view.getContext(), OrdemDetalhe.class);
				// The order is handed over as ordersControl's selected order, and the intent
				// carries no extras. The position is looked up in ordersControl rather than the
				// adapter; the two match while ordersControl's list is unchanged since the adapter
				// was last refilled from it.
				ordersControl.setSelectedOrdem(ordersControl.getOrdembyPosition(position));
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                
				startActivity(intent);
			}
	    	
	    });
	        
        LinearLayout layout = (LinearLayout) findViewById(R.id.layout);
        layout.addView(list);
        list.setLongClickable(true);

        // Created after the list is in the layout. It starts empty and is first filled by
        // forceReloadOrdens from onResume.
        adapter = new OrdensAdapter(this.getApplicationContext());
        list.setAdapter(adapter);
        
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) mDrawerToggle.syncState();
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState, final PersistableBundle persistentState)
	{
		super.onPostCreate(savedInstanceState, persistentState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) mDrawerToggle.syncState();
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) mDrawerToggle.onConfigurationChanged(newConfig);
	}
	 
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// Activate the navigation drawer toggle
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item))
		{
			return true;
		}
		return super.onOptionsItemSelected(item);
	}	
	
	/**
	 * Builds a toolbar image button that gives haptic feedback and opens the buy ticket; vender
	 * does the same for the sell ticket.
	 */
	private ImageButton comprar(Context context){
	    return MenuActionBarGenerate.getButton(context, R.drawable.compra_action_button, new android.view.View.OnClickListener() {
            public void onClick(View view) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                abrirBoletaCompra();
            }
        });
    }

    private ImageButton vender(Context context){
        return MenuActionBarGenerate.getButton(context, R.drawable.venda_action_button, new android.view.View.OnClickListener() {
            public void onClick(View view) {
                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                abrirBoletaVenda();
            }
        });
    }

    @Override
    public void onResume() {
    	
        super.onResume();

        // Registering here and removing in onPause limits update callbacks to while the screen is
        // in the foreground, and the reload picks up anything that changed while paused.
        if(ordersControl != null) {
            ordersControl.addReciver(this);
        }
     
        this.forceReloadOrdens();
    }

    @Override
    public void onPause() {
        super.onPause();

        if(ordersControl != null) {
            ordersControl.removeReciver(this);
        }
    }

    /**
     * Posts to the UI thread because it is also reached from updateLightstreamerItem, and adapter
     * data must change on the UI thread. Does nothing if the adapter or ordersControl is null.
     */
    private void forceReloadOrdens(){
    	this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (adapter != null && ordersControl != null) {
					ArrayList<OrdemVO> list = ordersControl.getOrdens();

					adapter.setOrdemList(list);
					adapter.notifyDataSetChanged();
				}
			}
		});
    }
    
	@Override
	public void updateLightstreamerItem(final int itemPos, final String itemName, final ItemUpdate update) {
		// Any pushed update reloads the whole list; the item position, name and update contents
		// are not inspected.
		this.forceReloadOrdens();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Builds a progress dialog for either known id; other ids fall back to the default
		// handling.
		switch (id) {
		case CANCELAMENTO_PROGRESS_ID:
			ProgressDialog progress = new ProgressDialog(this);
			progress.setMessage("Enviando solicitação  de cancelamento...");
			return progress;
	        
		case CARREGANDO_ORDENS_PROGRESS_ID:
			ProgressDialog progress1 = new ProgressDialog(this);
			progress1.setMessage("Carregando Ordens...");
			return progress1;
			
			default:
				return super.onCreateDialog(id);
		}
	}

	@Override
	public OrdemVO getOrdem() {
		// The activity works with whole lists, so the single-order OrdemDDS methods return null or
		// do nothing.
		return null;
	}

	@Override
	public void setOrdem(OrdemVO ordem) {
		return;
	}

	@Override
	public void setOrdemList(final ArrayList<OrdemVO> llist) {
		this.runOnUiThread(new Runnable() {
            @Override
            public void run() {            	
            	// Refills the adapter from ordersControl's current list, which also notifies the
            	// list view, then removes the loading dialog shown in onCreate.
            	adapter.setOrdemList(ordersControl.getOrdens());   
            	// Each removeDialog has its own try, so an exception on one id does not stop the
            	// other.
            	try{
                	Ordens.this.removeDialog(CARREGANDO_ORDENS_PROGRESS_ID);
                }catch (Exception e) {
				}
                
                try{
                	Ordens.this.removeDialog(100000);
                }catch (Exception e) {
				}
            }
        });
	}


	private void abrirBoletaCompra() {
		final Intent intent = new Intent(getApplicationContext(), Boletagem.class);
	    Bundle bundle = new Bundle();
	    // "side" is 1 for the buy ticket; abrirBoletaVenda sends 2 for the sell ticket.
	    bundle.putInt("side", 1);
	    
	    intent.putExtras(bundle);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
		

	}
	
	private void abrirBoletaVenda() {
		final Intent intent = new Intent(getApplicationContext(), Boletagem.class);
		Bundle bundle = new Bundle();
	    bundle.putInt("side", 2);
	    
	    intent.putExtras(bundle);
	    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    startActivity(intent);
		
	}
	
	/**
	 * Builds an intent back to Main with isInit false and CLEAR_TOP, so an existing Main comes
	 * forward with the activities above it closed.
	 */
	public static Intent createIntent(final Context context) {
        final Intent intent = new Intent(context, Main.class);
        final Bundle bundle = new Bundle();
        bundle.putBoolean("isInit", false);
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		// menuInfo is an AdapterContextMenuInfo because the menu was registered on the ListView,
		// and its position indexes the adapter's list.
		AdapterContextMenuInfo linha = (AdapterContextMenuInfo)menuInfo;
		OrdemVO O = (OrdemVO)adapter.getItem(linha.position);
		
		menu.setHeaderTitle(O.getTitle());
		
		// Whatever the label, item 0 sends the same cancel request in onContextItemSelected; the
		// status code only changes the wording.
		if (ordensPref.getPrefForStatusCod(O.cd_order_status).canCancel) {
			if (O.cd_order_status.equals("SALT"))
				menu.add(Menu.NONE, 0, Menu.NONE, "Cancelar Alteração");
			else if (O.cd_order_status.equals("SCAN"))
				menu.add(Menu.NONE, 0, Menu.NONE, "Remover Cancelamento");
			else
				menu.add(Menu.NONE, 0, Menu.NONE, "Cancelar Ordem");
			
			// Editing needs both the status preference and the order's own isEditable flag.
			if (ordensPref.getPrefForStatusCod(O.cd_order_status).canEdit && O.isEditable)
				menu.add(Menu.NONE, 1, 1, "Editar Ordem");
			
			menu.add(Menu.NONE, 2, 2, "Voltar");
		}
		else
			menu.add(Menu.NONE, 2, 2, "Ordem não pode ser alterada");
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		AdapterContextMenuInfo linha = (AdapterContextMenuInfo)item.getMenuInfo();
		OrdemVO info = (OrdemVO) adapter.getItem(linha.position);
		
		// Only id 0 reports the selection as handled by returning true.
		switch (item.getItemId()) {
		case 0: 
			// The path is relative; ConnectionAdapter receives only this string and sends it with
			// the session cookies.
			cancelOrdensURL = "Products/orsGateway/orsGatewayService.cfc?method=SetOrderCancelRequest&IdOrdem="+
					info.id_order;
			// The cancel dialog is shown before the task starts and is removed first thing in
			// onPostExecute.
			showDialog(CANCELAMENTO_PROGRESS_ID);
			new cancelOrdemTask().execute(cancelOrdensURL);
			return true;
		case 1:
			list.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			
			// OrdemEdit gets the order the same way OrdemDetalhe does, through ordersControl's
			// selected order.
			ordersControl.setSelectedOrdem(info);
			
			final Intent intent = new Intent(getApplicationContext(), OrdemEdit.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			
			startActivity(intent);
			return false;
		case 2:
			return false;
		}
		return false;
	}
	
	/**
	 * Runs the cancel GET off the UI thread. onPostExecute runs back on the UI thread, where it
	 * can close dialogs and show toasts.
	 */
	private class cancelOrdemTask extends AsyncTask<String, Void, String> {
		
		@Override
		protected synchronized String doInBackground(String... urls) {
			request = new ConnectionAdapter();
			
			return request.sendGetWithCookies(urls[0]);
		}
		
		@Override
		protected synchronized void onPostExecute(String result) {
			// Removed before parsing, so the dialog closes whether or not the reply parses.
			removeDialog(CANCELAMENTO_PROGRESS_ID);
			
			try {
				JSONObject jo = new JSONObject(result);
				// SUCCESS is read as a string and parsed, so only "true", in any letter case,
				// counts as success; any other value shows the error dialog. A reply that is not
				// JSON or lacks SUCCESS is logged and also shows the error dialog.
				boolean succes = Boolean.parseBoolean(jo.getString("SUCCESS"));
	        	if (succes)
	        		Toast.makeText(getApplicationContext(), "Solicitação de cancelamento enviada com sucesso!", Toast.LENGTH_LONG).show();
	        	else
	        		showOrderFeed(jo.optString("ERRORMESSAGE"));
			} catch (JSONException e) {
				ValeLog.e("cancelOrdemTask", e.getMessage());
				showOrderFeed("Não foi possível confirmar o cancelamento da ordem.");
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only contract 8 asks for a second back press. The first press shakes R.id.box, shows a
		// hint, and returns false without calling super.onKeyDown.
		if ((!isSecondBackPress && keyCode == KeyEvent.KEYCODE_BACK) && ValeMobiApplication.ID_CONTRATO == 8) {
			Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
			View view = findViewById(R.id.box);
			view.startAnimation(shake);

			Toast.makeText(this, "Para sair da aplicação clique novamente em voltar", Toast.LENGTH_SHORT).show();
		    isSecondBackPress = true;

		    return false;
		} else if (isSecondBackPress && keyCode == KeyEvent.KEYCODE_BACK) {
			((ValeMobiApplication) getApplication()).logoutGeral();
		    
		    // Runs on any back press once the flag is set, whatever the contract; both logout
		    // calls run, then the key still goes to super.onKeyDown.
		    ValeMobiApplication.logoutAndGoToLogin(this);
		}

		return super.onKeyDown(keyCode, event);
	}
}
