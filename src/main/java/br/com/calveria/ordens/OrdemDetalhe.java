/*
 * Shows the details of the order that the shared OrdersControl holds as selected, and lets the
 * user cancel or edit it when its status allows. resumeBg builds the screen: drawer, toolbar
 * title, field values through fillFields, and cancel/edit buttons gated by OrdensPref status
 * flags. For contract 8 it hides the toolbar and puts the same title and buttons on a
 * ColoredActionbar. Cancelling runs a confirmation dialog, then a progress dialog and a background
 * GET whose JSON reply becomes a toast or an error feed. resume and pause register and unregister
 * this screen with OrdersControl, whose Lightstreamer updates make it refill the fields on the UI
 * thread.
 */
package br.com.calveria.ordens;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.calveria.Main;
import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.ColoredActionbar;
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

public class OrdemDetalhe extends ValemobiActivity implements OrdemDDS{	

    /**
     * Static and reassigned on every resumeBg, so it refers to the toolbar menu of the most
     * recently built detail screen; the cancel and edit buttons are appended to it.
     */
    public static LinearLayout layoutMenu;

	private ConnectionAdapter request;
	private OrdemVO selectedOrdem;
	private String cancelOrdensURL;
	private OrdersControl ordensControl;
	private LinearLayout ordemDetail;
	private DrawerLayout  drawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	/**
	 * Dialog id passed to showDialog and removeDialog; onCreateDialog turns it into the
	 * cancellation progress dialog.
	 */
	static final int CANCELAMENTO_PROGRESS_ID = 30;
	
	public Toolbar toolbar;
	public TextView toolbarTitle;	

	private OrdensPref ordensPref;
	private TextView ordemDataTxt;
	private TextView ordemTipoTxt;
	private TextView ordemBolsaTxt;
	private TextView ordemStartStopTxt;
	private TextView ordemContaTxt;
	private TextView ordemPrecoTxt;
	private TextView ordemExecutadoTxt;
	private TextView ordemPrecoMedioTxt;
	private TextView OrdemPendenteTxt;
	private TextView OrdemQuantidadeTxt;
	private TextView ordemAbertoTxt;
	private TextView ordemMinimoTxt;
	private TextView ordemValidadeTxt;
	private TextView ordemSituacaoTxt;
	private TextView ordemRazaoReprovaTxt;
	private TextView ordemPrecoTxt1;
	private TextView ordemStartStopTxt1;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// All layout and data binding lives in resumeBg, so the screen can be rebuilt by calling
		// it again.
		this.resumeBg();
	}
	
	@Override
	public void resumeBg() {
		// Keeps the display awake while this screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.ordem_detail);
		
		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);		
		toolbarTitle = (TextView) toolbar.findViewById(R.id.title);
		layoutMenu = (LinearLayout) toolbar.findViewById(R.id.layoutMenu);
		
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);
        
        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);

		SlidingMenu menu = (SlidingMenu) findViewById(R.id.drawerPane);
        
		menu.setDrawerLayout(drawerLayout);
		// The two string resources are the drawer's open and close accessibility descriptions;
		// each open or close invalidates the options menu so it is rebuilt.
		mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout,R.string.minimo,R.string.maximo){
		    public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
		     invalidateOptionsMenu();
		    }

		     public void onDrawerClosed(View view) {
		     super.onDrawerClosed(view);
		     
		     invalidateOptionsMenu();
		    }
		};
		
		mDrawerToggle.setDrawerIndicatorEnabled(true);
		drawerLayout.setDrawerListener(mDrawerToggle);
		
			
		ordensPref = new OrdensPref(getApplicationContext());
		// The order must already be selected on this shared controller before the screen opens,
		// because selectedOrdem is dereferenced below without a null check.
		ordensControl = ValeMobiApplication.ordensControl;
		
		ordemDetail = (LinearLayout) findViewById(R.id.ordemDetail); 
		ordemDataTxt = (TextView) findViewById(R.id.ordemDataTxt);
		ordemTipoTxt = (TextView) findViewById(R.id.ordemTipoTxt);
		ordemBolsaTxt = (TextView) findViewById(R.id.ordemBolsaTxt);
		ordemContaTxt = (TextView) findViewById(R.id.ordemContaTxt);
		ordemPrecoTxt = (TextView) findViewById(R.id.ordemPrecoTxt);
		ordemPrecoTxt1 = (TextView) findViewById(R.id.ordemPrecoTxt1);
		ordemStartStopTxt = (TextView) findViewById(R.id.ordemStartStopTxt);
		ordemStartStopTxt1 = (TextView) findViewById(R.id.ordemStartStopTxt1);

		ordemExecutadoTxt = (TextView) findViewById(R.id.ordemExecutadoTxt);
		ordemPrecoMedioTxt = (TextView) findViewById(R.id.ordemPrecoMedioTxt);
		OrdemPendenteTxt = (TextView) findViewById(R.id.OrdemPendenteTxt);
		OrdemQuantidadeTxt = (TextView) findViewById(R.id.OrdemQuantidadeTxt);
		ordemAbertoTxt = (TextView) findViewById(R.id.ordemAbertoTxt);
		ordemMinimoTxt = (TextView) findViewById(R.id.ordemMinimoTxt);
		ordemValidadeTxt = (TextView) findViewById(R.id.ordemValidadeTxt);
		ordemSituacaoTxt = (TextView) findViewById(R.id.ordemSituacaoTxt);
		ordemRazaoReprovaTxt = (TextView) findViewById(R.id.ordemRazaoReprovaTxt);
		
		selectedOrdem = ordensControl.getSelectedOrdem();
		// Side "B" gives "Compra" and any other non-null side gives "Venda". A null side leaves it
		// empty, so stock X yields the title " - X".
		String order_type = "";
		if (selectedOrdem.side != null){
			if(selectedOrdem.side.equals("B")){
				order_type = "Compra";
			}else{
				order_type = "Venda";
			}
		}		
		toolbarTitle.setText(order_type+" - "+selectedOrdem.cd_stock);
		
	    fillFields();
	    
	    // Cancel needs only the status's canCancel flag, while edit also needs the order's own
	    // isEditable flag.
	    if(ordensPref.getPrefForStatusCod(selectedOrdem.cd_order_status).canCancel){
	    	layoutMenu.addView(cancelarBtn(this)); 
	    }
	    if(ordensPref.getPrefForStatusCod(selectedOrdem.cd_order_status).canEdit && selectedOrdem.isEditable){
	    	layoutMenu.addView(editarBtn(this)); 
	    }
	    // Contract 8 replaces the toolbar with ColoredActionbar and repeats the same title and the
	    // same button conditions there.
	    if(ValeMobiApplication.ID_CONTRATO == 8){
	    	toolbar.setVisibility(View.GONE);
			ColoredActionbar cab = (ColoredActionbar)	this.findViewById(R.id.guide_action_bar);
			cab.logo.setVisibility(View.GONE);
			cab.fatherActivity = this;
			cab.btnLeft.setVisibility(View.VISIBLE);
			cab.setVisibility(View.VISIBLE);
			cab.titleNavigation.setText(order_type+" - "+selectedOrdem.cd_stock);
			cab.titleNavigation.setTextColor(Color.WHITE);
			cab.titleNavigation.setTextSize(TypedValue.COMPLEX_UNIT_SP,24);
			// The top padding is 12 dp, scaled by the display density: 18 px at density 1.5.
			float scale = this.getResources().getDisplayMetrics().density; 
			// 12 dp top padding converted to pixels; at density 2.0 this is 24 px.
			cab.titleNavigation.setPadding(0, (int)(12*scale), 0, 0);
			cab.mainLayout.setBackgroundColor(ContextCompat.getColor(this, R.color.colored_navigationbar_bg_second));
			cab.btnRightSecond.setText("");
			cab.btnRightSecond.setBackground(ContextCompat.getDrawable(this,R.drawable.btn_editar));
			// Same condition as the toolbar edit button above.
			cab.btnRightSecond.setVisibility( ordensPref.getPrefForStatusCod(selectedOrdem.cd_order_status).canEdit && selectedOrdem.isEditable ? View.VISIBLE:View.GONE);
			cab.btnRightSecond.setPadding((int)(11*scale), (int)(6*scale), (int)(11*scale), (int)(6*scale));
			cab.btnRightSecond.setOnClickListener(new View.OnClickListener(){				
				@Override
				public void onClick(View v) {
					editar(v);				
				}			
			});
									
			cab.btnRight.setText("");
			cab.btnRight.setBackground(ContextCompat.getDrawable(this, R.drawable.btn_cancelar));
			
			// Same condition as the toolbar cancel button above.
			cab.btnRight.setVisibility( ordensPref.getPrefForStatusCod(selectedOrdem.cd_order_status).canCancel ? View.VISIBLE:View.GONE);
			cab.btnRight.setPadding((int)(11*scale), (int)(6*scale), (int)(11*scale), (int)(6*scale));
			cab.btnRight.setOnClickListener(new View.OnClickListener(){					
				@Override
				public void onClick(View v) {
					cancelar(v);
				} 
			});
	    }
	}
	
	@Override
	public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		// mDrawerToggle is created only in resumeBg, hence the null guard before syncing the
		// indicator.
		super.onPostCreate(savedInstanceState, persistentState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        if (mDrawerToggle != null)mDrawerToggle.syncState();
	}
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) mDrawerToggle.syncState();
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
        // Forwards the new configuration so the drawer indicator is redrawn correctly.
        if (mDrawerToggle != null)
            mDrawerToggle.onConfigurationChanged(newConfig);
   	}
	@Override
	 public boolean onOptionsItemSelected(MenuItem item) {
	  // The action bar home/up action should open or close the drawer.
	  // ActionBarDrawerToggle will take care of this.
        if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
   	   return true;
        }
	  return super.onOptionsItemSelected(item);
	 }
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only the cancellation progress id is built here; any other id goes to the framework.
		switch( id ) {
			case CANCELAMENTO_PROGRESS_ID:
		        ProgressDialog progressDialog = new ProgressDialog(this);
		        progressDialog.setMessage("Enviando solicitação  de cancelamento...");
			return progressDialog;
		}
		return super.onCreateDialog( id );
	}
	
	/**
	 * Sends the cancel request off the UI thread and reads the reply as JSON with a string field
	 * SUCCESS and, on failure, ERRORMESSAGE.
	 */
	private class cancelOrdemTask extends AsyncTask<String, Void, String>{
		
		@Override
		protected synchronized String doInBackground(String... urls) {
			// The connection object is kept in the activity's request field.
			request = new ConnectionAdapter();
			return request.sendGetWithCookies(urls[0]);
		}
		@Override
		protected synchronized void onPostExecute(String result) {
			// Removed first so the progress dialog closes whatever the reply turns out to be.
			removeDialog(CANCELAMENTO_PROGRESS_ID);
			try {
				JSONObject json = new JSONObject(result);
				// parseBoolean accepts only "true" in any letter case. "TRUE" shows the toast,
				// while "1" or "yes" go to the error branch, which shows "" if ERRORMESSAGE is
				// absent.
				if(Boolean.parseBoolean(json.getString("SUCCESS"))){
					Toast toast = Toast.makeText(getApplicationContext(), "Solicitação de cancelamento enviada com sucesso!", Toast.LENGTH_LONG);
					toast.show();
				}else{
					showOrderFeed(json.optString("ERRORMESSAGE"));
				}
			} catch (JSONException e) {
				ValeLog.e("cancelOrdemTask", e.getMessage());
				showOrderFeed("Não foi possível confirmar o cancelamento da ordem.");
			}
		}
	}
	
    /**
     * Builds an Intent back to Main with isInit false. CLEAR_TOP finishes any activities above an
     * existing Main instance in the back stack.
     */
    public static Intent createIntent(Context context) {
    	Intent i = new Intent(context, Main.class);
		Bundle extras = new Bundle();
		extras.putBoolean("isInit", false); 
		i.putExtras(extras);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return i;
    }
       
	private ImageButton cancelarBtn(Context context){
		return MenuActionBarGenerate.getButton(context, R.drawable.btn_cancelar, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The toolbar button shows the same confirmation dialog as the ColoredActionbar
				// button.
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				cancelar(v);
			}
			
		});
	}
	
	/**
	 * Confirmation step: only the "Sim" button triggers the request, and "Não" just dismisses the
	 * dialog.
	 */
	private void cancelar(View view){
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Atenção")
        .setIcon(R.drawable.icon)
        .setCancelable(true)
        .setMessage("Deseja cancelar essa ordem?")
        .setNegativeButton("Não",
            new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        })
        .setPositiveButton("Sim",
    	    new DialogInterface.OnClickListener() {
    	        public void onClick(DialogInterface dialog, int id) {
    	        	cancelar();
    	            dialog.dismiss();
    	        }
 	       });
        AlertDialog alert = builder.create();
        alert.show();
	}
	private void cancelar(){
		// The order id is appended as a query parameter; id_order 123 gives
		// "...SetOrderCancelRequest&IdOrdem=123".
		cancelOrdensURL = "Products/orsGateway/orsGatewayService.cfc?method=SetOrderCancelRequest&IdOrdem="+selectedOrdem.id_order; 
		// The dialog is shown before the task starts, so it stays visible for the whole request
		// until onPostExecute removes it.
		showDialog( CANCELAMENTO_PROGRESS_ID );
		new cancelOrdemTask().execute(new String[] {cancelOrdensURL});
	}
	
	private ImageButton editarBtn(Context context){
		return MenuActionBarGenerate.getButton(context, R.drawable.btn_editar, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				editar(v);
			}
			
		});
	}
	
	private void editar(View view){
		// Puts the order back on the shared controller so the edit screen works on this same
		// order.
		ordensControl.setSelectedOrdem(selectedOrdem);
		Intent i1 = new Intent(view.getContext(), OrdemEdit.class);
		i1.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i1);
	}
	
	
	/**
	 * Redraws every field from selectedOrdem and colours the panel with the status's colour; it is
	 * called on build, on resume and on each Lightstreamer update.
	 */
	public void fillFields(){
		ordemDetail.setBackgroundColor(ordensPref.getPrefForStatusCod(selectedOrdem.cd_order_status).cor);		
		ordemDataTxt.setText(selectedOrdem.getCreationDate());
		ordemTipoTxt.setText(selectedOrdem.ds_order_type);
		ordemBolsaTxt.setText(selectedOrdem.ds_exchange);
		// Account number and account type are shown on two lines.
		ordemContaTxt.setText(selectedOrdem.account + "\n" + selectedOrdem.ds_account_type);
		ordemStartStopTxt.setText(selectedOrdem.getPersonalizedTrigger());
		ordemStartStopTxt1.setText(selectedOrdem.getPersonalizedGainTrigger());
		// The quantity fields are objects converted with toString, so each must be non-null here.
		ordemExecutadoTxt.setText(selectedOrdem.order_qty_exec.toString());
		OrdemPendenteTxt.setText(selectedOrdem.order_qty_left.toString());
		OrdemQuantidadeTxt.setText(selectedOrdem.order_qty.toString());
		// The "open" field is always shown as "-".
		ordemAbertoTxt.setText("-");
		ordemMinimoTxt.setText(selectedOrdem.min_qty);
		ordemValidadeTxt.setText(selectedOrdem.getValidadeTxt());
		ordemSituacaoTxt.setText(selectedOrdem.ds_order_status);
		ordemRazaoReprovaTxt.setText(selectedOrdem.ds_order_reject_reason);
		
		ordemPrecoTxt.setText(selectedOrdem.getPersonalizedPrice());
		ordemPrecoTxt1.setText(selectedOrdem.getPersonalizedGainPrice());
		ordemPrecoMedioTxt.setText(selectedOrdem.getPriceAverage());
	}
	
	@Override
	public void updateLightstreamerItem(int itemPos, String itemName,
			ItemUpdate newValues) {
		// The update's position, name and values are ignored; the screen re-renders selectedOrdem
		// and relies on the shared order already holding the new data. fillFields is posted
		// through runOnUiThread because it touches views.
		ValeLog.i("updateOrdemDetalhe", selectedOrdem.toString());
		this.runOnUiThread(new Runnable() {
			public void run() {
				fillFields();
			}
		});
		
	}

	@Override
	public OrdemVO getOrdem() {
		return null;
	}

	@Override
	public void setOrdem(OrdemVO ordemDetail) {
		
	}

	@Override
	public void resume() {
		// Register and unregister must stay paired with pause, or updates keep arriving for a
		// screen that is not shown. The order is re-read because it may have changed while the
		// screen was paused.
		ordensControl.addReciver(this);
		selectedOrdem = ordensControl.getSelectedOrdem();
		fillFields();		
	}

	@Override
	public void pause() {
		ordensControl.removeReciver(this);		
	}

	@Override
	public void setOrdemList(ArrayList<OrdemVO> ordens) {
		
	}
}
