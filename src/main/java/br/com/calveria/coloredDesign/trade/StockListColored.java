/*
 * Shows the user's stock lists as pages in a pager and offers a drag-and-drop edit mode for
 * reordering or removing stocks in the current list. onCreate finds the views, builds the page
 * adapter through createAdapter and then sets up the bars through montagemColoredActionBar. Each
 * page switch runs montarBarraListas, which redraws the list-name bar, saves an open edit and
 * leaves edit mode. abrirListaEdicao swaps the pager for editList, which is filled with a copy of
 * the current list's stocks; salvarLista writes the new order back to the app stock list and sends
 * it to the server through SendServTask. currentPosition and adapter are shared by nearly every
 * method, and onActivityResult resumes the flow after the add, search and list-choice screens.
 */
package br.com.calveria.coloredDesign.trade;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.ColoredActionbar;
import br.com.calveria.coloredDesign.ColoredTabbar;
import br.com.calveria.dragndrop.DragListener;
import br.com.calveria.dragndrop.DragNDropAdapter;
import br.com.calveria.dragndrop.DragNDropListView;
import br.com.calveria.dragndrop.DropListener;
import br.com.calveria.dragndrop.RemoveListener;
import br.com.calveria.dynamicList.DynamicList;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.lists.BuscarPapel;
import br.com.calveria.lists.BuscarPapelAdd;
import br.com.calveria.paperDetail.PaperDetail;
import br.com.calveria.radar.RadarList;
import br.com.calveria.util.ExpandableDialogList;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiList;
import br.com.calveria.vo.PapeisVO;

import java.util.ArrayList;

/**
 * Inherits pager, indicator, adapter, currentPosition and statusBolsa from ValemobiList; many
 * methods here read or replace them, so they must be set up by the time onCreate's first call to
 * createAdapter runs.
 */
public class StockListColored extends ValemobiList {

	/**
	 * Visible only in edit mode, where it takes the pager's place; its DragNDropAdapter holds the
	 * working copy of stocks that salvarLista sends.
	 */
	private DragNDropListView editList;
	private Button btnBuscarPapel;
	/**
	 * Set by the first back press so that the next back press logs out instead of warning again.
	 */
	private boolean isSecondBackPress = false;
	/**
	 * Replaced with a new ConnectionAdapter each time a SendServTask runs in the background.
	 */
	private ConnectionAdapter servRequest;
	/**
	 * Scroll container of subBar; smoothFocusButtonScroll moves it so the selected list button is
	 * centered.
	 */
	public HorizontalScrollView scrollSubBar;
	/**
	 * Holds one button per list name; montarBarraListasGuide clears and refills it.
	 */
	public LinearLayout subBar;
	private ColoredActionbar guideAction;
	/**
	 * Becomes true in onStop, so onResume rebuilds the adapter only after the activity has been
	 * hidden; on the first resume it is false and onCreate's adapter is kept.
	 */
	private boolean updateList = false;
	public static boolean alreadyLoaded = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fontScale(getResources().getConfiguration(), 1);
		ValeLog.e("Criando", "on create");

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// Keeps the display on while this window is visible.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); 
		
		guideAction = (ColoredActionbar) findViewById(R.id.guide_action_bar);
		subBar = (LinearLayout) findViewById(R.id.subBar);
		scrollSubBar = (HorizontalScrollView) findViewById(R.id.scrollSubBar);
		editList = (DragNDropListView)  findViewById(R.id.editList);
		// Clears the edit list's dividers and sets their height to 0.
		editList.setDivider(null);
		editList.setDividerHeight(0);
		
		btnBuscarPapel = (Button) findViewById(R.id.btnBuscaPapel);
		btnBuscarPapel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				Intent buscarPapelIntent = new Intent(v.getContext(),BuscarPapel.class);
                buscarPapelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// Request code 2 makes onActivityResult open the detail screen when the search
				// returns RESULT_OK.
				startActivityForResult(buscarPapelIntent, 2); 
			}
		});
		
		// Must run before montagemColoredActionBar, because in portrait that method calls
		// montarBarraListas, which reads adapter.getBaseList().
		createAdapter();
		
		indicator.setOnPageChangeListener(new MyPageChangeListener());		

		// Contract id 8 hides the page indicator and the full status bar; any other id shows both
		// and colors the indicator from resources.
		if(ValeMobiApplication.ID_CONTRATO==8){
			indicator.setVisibility(View.GONE);
			findViewById(R.id.barra_status_completa).setVisibility(View.GONE);
		} else{
			findViewById(R.id.barra_status_completa).setVisibility(View.VISIBLE);
			indicator.setVisibility(View.VISIBLE);
			indicator.setBackgroundColor(getResources().getColor(R.color.indicator_setBackgroundColor));
			indicator.setStrokeColor(getResources().getColor(R.color.indicator_setStrokeColor));
			indicator.setFillColor(getResources().getColor(R.color.indicator_setFillColor));
			pager.setBackgroundColor(0xFFFFFFFF);
		}	
		
		montagemColoredActionBar();
		
		// Binds pager and indicator to the adapter again after the indicator's visibility and
		// colors are set, then selects the stored list.
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		pager.setCurrentItem((int) currentPosition);			


	}

	@Override
	protected void onResume() {
		ValeLog.e("Resume","Resume stock");
		// Rebuilds only after onStop so pages are refreshed on return from another activity; this
		// runs before super.onResume.
		if(updateList){
			ValeLog.e("Resume","Creating adapter");
			createAdapter();
		}
		super.onResume();
	}
	
	public void createAdapter(){
		// Each call makes a fresh StockAdapterGuide starting at currentPosition; its onSwitched
		// hook calls montarBarraListas, so every page switch redraws the list bar and closes edit
		// mode, saving it first if it was open.
		adapter = new StockAdapterGuide(getApplicationContext(), getSupportFragmentManager(),currentPosition, this){
			@Override
			public void onSwitched(int position){
				super.onSwitched(position);
				montarBarraListas();
			}
		};

		// Giving the new adapter to both pager and indicator and then selecting currentPosition
		// keeps the user on the list that was open before the rebuild.
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		pager.setCurrentItem((int) currentPosition);	
	}
	
	/**
	 * Landscape zeroes the content margins and hides the top bar, navigation content, search area,
	 * tab bar and status bar; portrait wires the tab bar, title, Save button, edit and list-name
	 * buttons and the add-stock button. Afterwards contract 8 or landscape gets a header row above
	 * the pager, and the status text views for the chosen layout go to statusBolsa.
	 */
	public void montagemColoredActionBar()
	{
		if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){	
			RelativeLayout mainContent = (RelativeLayout)findViewById(R.id.mainContent);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainContent.getLayoutParams(); 
			params.setMargins(0, 0, 0, 0);
			mainContent.setLayoutParams(params);
			
				((RelativeLayout)findViewById(R.id.barraSuperior)).setVisibility(View.GONE);	
				guideAction.navigationbarContent.setVisibility(View.GONE);
				((RelativeLayout)findViewById(R.id.layBuscarPapel)).setVisibility(View.GONE);
				ColoredTabbar tabbar = (ColoredTabbar)findViewById(R.id.guideTabbar);	
				tabbar.setVisibility(View.GONE);
				((LinearLayout)findViewById(R.id.barra_status_completa)).setVisibility(View.INVISIBLE);	
		}else{
			ColoredTabbar tabbar = (ColoredTabbar)findViewById(R.id.guideTabbar);
			tabbar.setActivity(this);
			tabbar.setVisibility(View.VISIBLE);
			
			// In edit mode the left action bar button acts as Save: it sends the new order and
			// then leaves edit mode; its three-space text leaves it blank otherwise.
			guideAction.titleNavigation.setText("Trade");
			guideAction.btnLeft.setBackgroundDrawable(null);
			guideAction.btnLeft.setText("   ");
			guideAction.btnLeft.setOnClickListener(new View.OnClickListener() {				
				@Override
				public void onClick(View v) {
					salvarLista();
					cancelarEdicao();
				}
			});
			if(ValeMobiApplication.ID_CONTRATO==8){
				RelativeLayout mainContent = (RelativeLayout)findViewById(R.id.mainContent);
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mainContent.getLayoutParams(); 
				// Bottom margin of 49 dp converted to pixels; at density 2 this gives 98 px.
				params.setMargins(0, 0,0, (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 49, getApplicationContext().getResources().getDisplayMetrics()));
				mainContent.setLayoutParams(params);

					findViewById(R.id.barraSuperior).setVisibility(View.VISIBLE);

				findViewById(R.id.btnEditarLista).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						abrirListaEdicao();
					}
				});
			} else {
				// Other contracts use the colored bar, whose list-name button opens
				// ListaPortifolios with request code 3 so onActivityResult can switch to the
				// chosen list.
				findViewById(R.id.barraSuperiorColored).setVisibility(View.VISIBLE);
				findViewById(R.id.btnEditarListaColored).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						abrirListaEdicao();
					}
				});
				findViewById(R.id.btnNomeLista).setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
						Intent buscarPapelIntent = new Intent(v.getContext(),ListaPortifolios.class);
						buscarPapelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						
						startActivityForResult(buscarPapelIntent, 3); 					
					}
				});
			}
			
			// Draws the list names and leaves edit mode, which also hides the Save button and
			// shows the logo.
			montarBarraListas();
			findViewById(R.id.btnAdicionarPapel).setOnClickListener(new View.OnClickListener() {
												
				@Override
				public void onClick(View v) {
					// Saves the current order before leaving so that abrirListaEdicao, called on
					// return with request code 1, rebuilds the edit list from the app stock list
					// with that order.
					salvarLista();
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					Intent buscarPapelIntent = new Intent(v.getContext(), BuscarPapelAdd.class);
					Bundle bundle = new Bundle();
					bundle.putInt("listPosition", currentPosition);
					buscarPapelIntent.putExtras(bundle);
					buscarPapelIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivityForResult(buscarPapelIntent,1); 
				}
			});
		}
		
		
		// Inflated with attachToRoot false and then added by hand, so the header row appears once
		// per call of this method.
		if(ValeMobiApplication.ID_CONTRATO==8 || getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){			
			LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);			
			RelativeLayout abovePager = (RelativeLayout) findViewById(R.id.abovePagerView);
			View itemLayout = inflater.inflate(R.layout.celcabecalholistapapeiscolored, abovePager, false);

			// Default header background, replaced just below for two client constants.
			abovePager.setBackgroundColor(Color.parseColor("#596974"));

			abovePager.setVisibility(View.VISIBLE);
			abovePager.addView(itemLayout);
			if(ValeMobiApplication.CLIENTE_GUIDE==ValeMobiApplication.clientesGuide.SICREDI){
				abovePager.setBackgroundColor(Color.parseColor("#146e37"));
			} else if(ValeMobiApplication.CLIENTE_GUIDE==ValeMobiApplication.clientesGuide.GUIDE){				
				abovePager.setBackgroundColor(Color.parseColor("#757D6C"));
			}			
		}
		
		TextView nome_usuario;
		TextView status_bolsa_indicator;
		TextView status_bolsa_text;
		TextView hora_servidor;
		// Contract 8 uses the colored name and indicator views and has no status text or server
		// time view, so null is passed for those two; other contracts pass four found views.
		if(ValeMobiApplication.ID_CONTRATO==8){
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pager.getLayoutParams(); 
			// Removes the pager's bottom margin for contract 8.
			params.bottomMargin = 0;
			pager.setLayoutParams(params);
			nome_usuario = (TextView) findViewById(R.id.colored_nome_usuario);
			status_bolsa_indicator = (TextView) findViewById(R.id.colored_status_bolsa_indicator);
			nome_usuario.setText(ValeMobiApplication.nomeUsuario);
			nome_usuario.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
			status_bolsa_indicator.setVisibility(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? View.GONE : View.VISIBLE);
			status_bolsa_text = null;
			hora_servidor = null;
		} else{
		
			nome_usuario = (TextView) findViewById(R.id.nome_usuario);
			status_bolsa_indicator = (TextView) findViewById(R.id.status_bolsa_indicator);
			status_bolsa_text = (TextView) findViewById(R.id.status_bolsa_text);
			hora_servidor = (TextView) findViewById(R.id.hora_servidor);					
			nome_usuario.setText(" - "+ValeMobiApplication.nomeUsuario);
		}
		statusBolsa.initializeComponents(status_bolsa_indicator,status_bolsa_text, hora_servidor);
	}
	
	/**
	 * Only static lists can be edited: positions at or past getItemsSize() are dynamic lists. With
	 * 3 static lists, position 3 shows the toast and the pager stays in view.
	 */
	private void abrirListaEdicao()
	{
		if(currentPosition>ValeMobiApplication.getStockList().getItemsSize()-1)
		{
			Toast.makeText(getApplicationContext(), "Não é possível editar uma lista dinâmica", Toast.LENGTH_LONG).show();
			return;
		}
		findViewById(R.id.adicionarPapelContent).setVisibility(View.VISIBLE);
		guideAction.btnLeft.setText("Salvar");
		guideAction.logo.setVisibility(View.GONE);
		guideAction.btnLeft.setVisibility(View.VISIBLE);
		editList.setVisibility(View.VISIBLE);
		pager.setVisibility(View.GONE);			
		
		ArrayList<PapeisVO> listPapeis = ValeMobiApplication.getStockList().getPapeisFromItem(currentPosition);
		// Copies the element references into a new list, so the adapter gets a separate list
		// object from the one getPapeisFromItem returned.
		ArrayList<PapeisVO> contentS = new ArrayList<PapeisVO>(listPapeis.size());
		for(int i = 0 ; i < listPapeis.size(); i++){
			contentS.add(listPapeis.get(i));	
		}		
		
		editList.setAdapter(new DragNDropAdapter(getApplicationContext(),
				new int[] { R.layout.dragitem},
				new int[] { R.id.txtMaxLbl},
				contentS));	
		
		// Attaches the drag, drop and remove listeners only while editing; cancelarEdicao detaches
		// them again.
		if (editList instanceof DragNDropListView) {
			((DragNDropListView) editList).setDropListener(mDropListener);
			((DragNDropListView) editList).setRemoveListener(mRemoveListener);
			((DragNDropListView) editList).setDragListener(mDragListener);
		}
	}
	
	/**
	 * Leaves edit mode without touching any data: it hides the add-stock area and the edit list,
	 * drops the listeners and restores the pager and logo. Callers that must keep the edits call
	 * salvarLista first.
	 */
	private void cancelarEdicao()
	{
		findViewById(R.id.adicionarPapelContent).setVisibility(View.GONE);
		guideAction.btnLeft.setText("   ");
		editList.setVisibility(View.GONE);	
		
		if (editList instanceof DragNDropListView) {
			((DragNDropListView) editList).setDropListener(null);
			((DragNDropListView) editList).setRemoveListener(null);
			((DragNDropListView) editList).setDragListener(null);
		}
		pager.setVisibility(View.VISIBLE);
		guideAction.btnLeft.setVisibility(View.GONE);
		guideAction.logo.setVisibility(View.VISIBLE);
	}
	
	private DropListener mDropListener = 
        new DropListener() {
            // Moves the row at index from to index to inside the adapter, then redraws all visible
            // rows so the new order shows at once.
            public void onDrop(int from, int to) {
                ListAdapter adapter = editList.getAdapter();
                if (adapter instanceof DragNDropAdapter) {
                    ((DragNDropAdapter)adapter).onDrop(from, to);
                    editList.invalidateViews();
                }
            }
        };
        
        private RemoveListener mRemoveListener =
            new RemoveListener() {
                // Removes the row at index which from the adapter's list and redraws the visible
                // rows; the app stock list is only updated when salvarLista runs.
                public void onRemove(int which) {
                    ListAdapter adapter = editList.getAdapter();
                    if (adapter instanceof DragNDropAdapter) {
                        ((DragNDropAdapter)adapter).onRemove(which);
                        editList.invalidateViews();
                    }
                }
            };
            
            private DragListener mDragListener = new DragListener() {

            	// Background of the dragged item, restored when the drag stops
            	Drawable drawableTemp = null;
                public void onDrag(int x, int y, ListView listView) {
            		
                }
                
                public void onStartDrag(View itemView) {
                	// Saves the row background for onStopDrag, then hides the row and its
                	// ImageView01 and tints it; onStopDrag undoes each of these steps.
                	drawableTemp = itemView.getBackground();
                	itemView.setVisibility(View.INVISIBLE);
                	itemView.findViewById(R.id.ImageView01).setVisibility(View.INVISIBLE);
                	itemView.setBackgroundColor(ContextCompat.getColor(itemView.getContext(),R.color.drag_item_background));
                }
                
                public void onStopDrag(View itemView) {
                	itemView.setBackgroundDrawable(drawableTemp);
                	itemView.setVisibility(View.VISIBLE);
                	itemView.findViewById(R.id.ImageView01).setVisibility(View.VISIBLE);
                }

            };
            
            // Sends the reordered stocks of the current list to the server
            private void salvarLista(){
            	// Writes the edited order back into the app stock list before the request is
            	// built, so the local list does not depend on the server reply.
            	ValeMobiApplication.getStockList().reorderList(currentPosition,((DragNDropAdapter) editList.getAdapter()).mContent );
				String[] ids = ((DragNDropAdapter) editList.getAdapter()).getContentID();
				// Query carries the list id, the URI-encoded title, the visibility flag, the
				// comma-joined stock ids and a fixed idStockListReportStatic of 2.
				String service ="Products/stockList/StockListService.cfc?method=updateStockListWithJson&idStockList="+ValeMobiApplication.getStockList().getListaIdForItem(currentPosition);
				service +="&nmStockList="+Uri.encode(ValeMobiApplication.getStockList().getTitle(currentPosition));
				service +="&inVisibility="+ValeMobiApplication.getStockList().getListInvisibility(currentPosition);
				service +="&stocks=";
				// Puts a comma between ids but not after the last: ids A, B, C give stocks=A,B,C,
				// and an empty array leaves stocks= with nothing after it.
				for(int i=0;i<ids.length;i++){
					service += ids[i];
					if(i!=ids.length-1){service +=",";}					
				}
				service +="&idStockListReportStatic=2";
				// Runs the request on a background thread; its reply is not read and only triggers
				// an adapter refresh.
				new SendServTask().execute(service);
            }
            
            @Override
            protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            	super.onActivityResult(requestCode, resultCode, data);
            	if(requestCode == 1)
            	{
            		// Reopens edit mode from the app stock list; since this callback runs on the
            		// UI thread, both runOnUiThread refreshes run at once.
            		abrirListaEdicao();
            		runOnUiThread(new Runnable() {
            			
            			@Override
            			public void run() {
            				if(adapter!=null){
            					adapter.notifyDataSetChanged();
            				}	
            			}
            		});
            		if(editList!=null)
            		{
            			final DragNDropAdapter adp = (DragNDropAdapter) editList.getAdapter();
            			if(adp!=null)
            			{
            				runOnUiThread(new Runnable() {
            					
            					@Override
            					public void run() {
            						adp.notifyDataSetChanged();
            					}
            				});
            			}
            		}
            	} else if(requestCode == 2){
            		if(resultCode == Activity.RESULT_OK){  
            			try{
            				Intent myIntent = new Intent(getApplicationContext(),PaperDetail.class);
            				Bundle bundle = new Bundle();
            				bundle.putBoolean("buscarPapel", true);
            				bundle.putInt("selectedIndex",0);
            				bundle.putInt("listPosition", 0);
            				myIntent.putExtras(bundle);
            				// FLAG_ACTIVITY_NEW_TASK is needed because the detail screen is
            				// started from the application context rather than from this activity.
            				myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            				getApplicationContext().startActivity(myIntent);
            			} catch(Exception e) {
            				System.out.println("May, cannot get the selected index");
            			}
            		}
            	} else if(requestCode == 3){
            		final Intent data2 = data;
            		// Waits 200 ms, then takes the chosen position from the result extras, or
            		// keeps currentPosition when there is no data or no extras. Extras without a
            		// position key yield 0.
            		editList.postDelayed(new Runnable() {
    					@Override
    					public void run() {
    						if(adapter!=null){
    							int pos = currentPosition;
    							if(data2!=null&&data2.getExtras()!=null){
        							pos = data2.getExtras().getInt("position");
        						}
    	            			// Clamps to the last list: with 5 lists, position 7 becomes 4.
    	            			if(pos>=adapter.getBaseList().getItemsSize()){
    	            				pos = adapter.getBaseList().getItemsSize()-1;
    	            			}
    	            			// The new adapter starts at the old position; currentPosition is
    	            			// changed after it and setCurrentItem then moves the pager to the
    	            			// chosen list.
    	            			createAdapter();		              			
    	            			currentPosition = pos;
    	            			pager.setCurrentItem((int) currentPosition);
    			              	adapter.createConnection(); 
    			     	    	adapter.notifyDataSetChanged();     	    
    			     	    	montarBarraListas();	            					
    	            		}
    	            		
    					}
    				}, 200);	            
            	}            
            }          
            
    		/**
    		 * Draws the bar for the contract first, then saves if the edit list is visible and
    		 * always leaves edit mode, so each page switch commits pending edits.
    		 */
    		public void montarBarraListas()
    		{
    			if(ValeMobiApplication.ID_CONTRATO==8){				
    				montarBarraListasGuide();				
    			}  else{
    				montarBarraColored();
    			}
    			
    			if(editList.getVisibility()==View.VISIBLE){
    				salvarLista();
    			}
    			
    			cancelarEdicao();
    		}
    		
    		/**
    		 * Puts the current list's name, with a leading space, on the list-name button. If
    		 * currentPosition is past the last name, such as position 4 with 4 names, the button
    		 * keeps its old text.
    		 */
    		public void montarBarraColored(){
    			String[] listsNames = adapter.getBaseList().getListsNames();   
    			if(currentPosition+1>listsNames.length)
    			{
    				return;
    			}
    			else
    			{
    				Button button = (Button) findViewById(R.id.btnNomeLista);
    				button.setText(" " + listsNames[(int)currentPosition]);		
    			}
    		}
    		
    		/**
    		 * Rebuilds the bar on each call with one button per name in order, so child index i
    		 * matches list position i, which smoothFocusButtonScroll depends on; only the current
    		 * position gets the selected background and text color.
    		 */
    		public void montarBarraListasGuide(){
    		
    			subBar.removeAllViews();
    			String[] listsNames = adapter.getBaseList().getListsNames();   			

    			for(int i = 0; i < listsNames.length; i++ )
    			{	    				
    				Button btnList = getButtonGuideBar(listsNames[i]);	    				

    				if((int) currentPosition==i)
    				{
    					btnList.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.colored_button_selected_yes, null));
    					btnList.setTextColor(getResources().getColor(R.color.colored_list_selected_button_text));	    				
    				}
    				// A final copy of the loop index, so each listener keeps its own position.
    				final int pos = i;
    				btnList.setOnClickListener(new View.OnClickListener() {

    					@Override
    					public void onClick(View v) {
    						// Closes edit mode when the Save button is showing; this handler does
    						// not call salvarLista itself.
    						if(guideAction.btnLeft.getVisibility() == View.VISIBLE)
    							cancelarEdicao();

    						currentPosition = (int) pos;
    						pager.setCurrentItem((int) currentPosition);
    		              	adapter.createConnection(); 
    		     	    	adapter.notifyDataSetChanged();
    					}
    				});

    				subBar.addView(btnList);
    			}
    			smoothFocusButtonScroll();
    		}
    		
    		/**
    		 * Builds one unselected bar button; its text color depends on contract 8 and the
    		 * client constant, with a default for every other case.
    		 */
    		private Button getButtonGuideBar(String text)
    		{
    			// Padding is 5 and 10 dp, scaled by the display density.
    			float scale = getResources().getDisplayMetrics().density;
    			// At density 2 this gives 10 px vertical and 20 px horizontal padding and, below,
    			// a 60 px minimum height.
    			int tp = (int) (5 * scale);
    			int lp = (int) (10 * scale);
    			Button button=  new Button(this);
    			button.setBackgroundColor(getResources().getColor(R.color.transparente));
    			// Replaces the transparent color just set, leaving the button with no background.
    			button.setBackground(null);	
    			if(ValeMobiApplication.ID_CONTRATO==8 && ValeMobiApplication.CLIENTE_GUIDE==ValeMobiApplication.clientesGuide.FATOR){
    				button.setTextColor(Color.parseColor("#322823"));
    			} else if(ValeMobiApplication.ID_CONTRATO==8 && ValeMobiApplication.CLIENTE_GUIDE==ValeMobiApplication.clientesGuide.SICREDI){
    				button.setTextColor(Color.parseColor("#5a3c1e"));
    			} else{
    				button.setTextColor(Color.parseColor("#163a3b"));
    			}
    			button.setText(text);
    			button.setPadding(lp, tp, lp, tp);
    			button.setMinHeight((int) (30 * scale));
    			// TextView's setMinWidth and View's setMinimumWidth and setMinimumHeight are
    			// separate limits; zeroing them drops the default button minimums, while the 30 dp
    			// TextView minimum height set above still holds.
    			button.setMinWidth(0);
    			button.setMinimumHeight(0);
    			button.setMinimumWidth(0);
    			button.setGravity(Gravity.CENTER_VERTICAL);
    			LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
    					LinearLayout.LayoutParams.WRAP_CONTENT,
    					LinearLayout.LayoutParams.WRAP_CONTENT);
    			// A 2 dp side margin. Density 3 gives 6 px on each side.
    			int margin = (int)(1*2*scale);
    			layoutParams.setMargins(margin, 0, margin, 0);
    			button.setLayoutParams(layoutParams);
    			return button;
    		}
    		
    		// Scrolls the list bar so the selected button ends up centered
    		private void smoothFocusButtonScroll()
    		{
    			// Posted to the main looper so it runs after the current call returns, once the
    			// freshly added buttons have had a chance to be measured.
    			new Handler().post(new Runnable() {
    				public void run() {
    					      				
    					try{
    						int offset = 0;
    						int i = 0;
    						// Sums the widths of the buttons before the selected one. With widths
    						// 100, 120 and 80 and position 2 this gives 220; a 300 px navigation
    						// width then gives 220 - (300 - 80) / 2 = 110.
    						while(i < subBar.getChildCount() && i != currentPosition)
    						{
    							offset = offset + ((Button) subBar.getChildAt(i)).getWidth();
    							
    							i++;
    						}  					
    						offset = offset - (guideAction.navigationbarContent.getWidth() - ((Button)subBar.getChildAt(currentPosition)).getWidth()) / 2;
    						// Any exception thrown while measuring is caught, and the bar then
    						// stays where it is.
    						scrollSubBar.smoothScrollTo(offset, 0);
    					}catch(Exception e){}
    				}
    			});
    		}
    		/**
    		 * Sends one GET request with stored cookies; params[0] is the service path built by
    		 * salvarLista.
    		 */
    		private class SendServTask extends AsyncTask<String, Void,  String>{
    			  
            	@Override
            	protected void onPreExecute() {
    							
            	}
            	@Override
            	protected String doInBackground(String... params) {
            		servRequest = new ConnectionAdapter();
            		String retorno = servRequest.sendGetWithCookies(params[0]);
            		
            		return retorno;
            	}
            	@Override
            	protected void onPostExecute(final String result) {
            		// onPostExecute already runs on the UI thread, so this refresh runs at once.
            		runOnUiThread(new Runnable() {
            			
            			@Override
            			public void run() {
            				if(adapter!=null){
            					adapter.notifyDataSetChanged();
            				}	
            			}
            		});
            	}
            }
            
    
            @Override
            public void start() {
                ValeLog.e("ON START","STOCK");    
            }
            
            @Override
            protected void onStop()
            {
            	super.onStop();
            	ValeLog.e("ON STOP","STOCK");
            	// Marks the pages for rebuilding on the next onResume.
            	updateList= true;
            }
            
            @Override
            protected Dialog onCreateDialog(int id) {
                // Dialog 10 shows an ExpandableDialogList with groups 0 to 2 expanded, so that
                // adapter must have at least three groups.
                switch (id) {
                	case 10:
                		AlertDialog.Builder builder = new AlertDialog.Builder(this);
                		builder.setTitle("Selecione");
                		ExpandableListView listView = new ExpandableListView(this);
                		listView.setAdapter(new ExpandableDialogList(this));
                		listView.expandGroup(0);
                		listView.expandGroup(1);
                		listView.expandGroup(2);
                		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
                			
                			@Override
                			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                					int childPosition, long id) {
                				Bundle bundle = new Bundle();
                				bundle.putInt("currentPosition", childPosition);
                				// The tapped child index becomes currentPosition in every group.
                				// Group 0 moves the pager, group 1 opens RadarList and group 2
                				// opens DynamicList, both with that index in the bundle;
                				// removeDialog(10) discards the dialog so it is built anew next
                				// time.
                				currentPosition = childPosition;
                				switch (groupPosition) {
                				case 0:
                					pager.setCurrentItem(childPosition);
                					removeDialog(10);              		
                					break;
                					
                				case 1:                			
                					pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                					Intent intent = new Intent(pager.getContext(),RadarList.class);
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                					intent.putExtras(bundle);
                					startActivity(intent);
                					removeDialog(10);                		
                					break;
                				
                				case 2:               	
                					pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                					Intent intent2 = new Intent(pager.getContext(),DynamicList.class);
                                    intent2.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                					intent2.putExtras(bundle);
                					startActivity(intent2);
                					removeDialog(10);
                				}
                				return false;
                			}
                		});
                		builder.setView(listView);
                		return builder.create();                	
                }
                return super.onCreateDialog(id);
            }
        
            @Override
            public boolean onCreateOptionsMenu(final Menu menu) {
            	// Returning false shows no options menu for contracts 8 and 15.
            	if(ValeMobiApplication.ID_CONTRATO==8 || ValeMobiApplication.ID_CONTRATO==15){
            		return false;
            	}
            	else{
            		super.onCreateOptionsMenu(menu);
    				MenuItem indicadores = menu.add(Menu.NONE, 1, 0, "Indicadores");
    				indicadores.setIcon(R.drawable.indicadores);
    				indicadores.setShortcut('0', 'a');
    				
    			    // Contract 13 gets only the Indicadores item; other contracts also get Radar
    			    // with item id 2.
    			    if(ValeMobiApplication.ID_CONTRATO!=13){
    			    	 MenuItem radar = menu.add(Menu.NONE, 2, 0, "Radar");
    			    	 radar.setIcon(R.drawable.radar);
    			    	 radar.setShortcut('1', 'r');			   
    			    }
    			      	
    			    return true;	
            	}            	
            }
        
            @Override
            public boolean onOptionsItemSelected(MenuItem item) {
                super.onOptionsItemSelected(item);
                Bundle bundle = new Bundle();
                bundle.putInt("currentPosition", 0);
                
                Intent intent;
                // Item 1 opens DynamicList and item 2 opens RadarList, both with currentPosition
                // 0; the method returns false after either.
                switch (item.getItemId()) {             
                
                case 1:
                    pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                	intent = new Intent(pager.getContext(),DynamicList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	intent.putExtras(bundle);
                	startActivity(intent);
                	break;
                
                case 2:                	
                	pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                	intent = new Intent(pager.getContext(),RadarList.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	intent.putExtras(bundle);
                	startActivity(intent);
                	break;
                }
            	return false;
            }
            
            @Override
            public boolean onKeyDown(int keyCode, KeyEvent event) {
            	
                if(keyCode == KeyEvent.KEYCODE_BACK) {
                	// The first back press shakes the box view, shows a toast and returns false
                	// without calling super, so the activity stays open.
                	if(!isSecondBackPress){
                		Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);               		
                		findViewById(R.id.box).startAnimation(shake);
                		Toast.makeText(this,"Para sair da aplicação clique novamente em voltar", Toast.LENGTH_SHORT).show();
                		isSecondBackPress = true;
                		return false;
                	}                	
                	else{
                		((ValeMobiApplication)this.getApplication()).logoutGeral();
                		// After logging out, the key still goes on to super.onKeyDown.
                		ValeMobiApplication.logoutAndGoToLogin(this);                   	
                	}            		
                	
                }
                return super.onKeyDown(keyCode, event);
            }        
            
        	@Override
    		public void onConfigurationChanged(Configuration newConfig) {
    				// Only logs here; the orientation layout from montagemColoredActionBar is
    				// built in onCreate and is not rebuilt in this callback.
    				super.onConfigurationChanged(newConfig);	
    				ValeLog.e("Configuration","changed");
    		}

}
