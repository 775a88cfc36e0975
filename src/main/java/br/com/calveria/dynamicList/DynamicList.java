/*
 * Hosts the dynamic-list pager: it builds a DynamicAdapter for the page in currentPosition,
 * attaches it to the pager and indicator, and lets the title open a three-group chooser that
 * starts StockList or RadarList or switches pages here. The static listener fields are shared with
 * DynamicListAdapter, which writes them when it subscribes, and onPause reads them to disconnect.
 * ExpandTongle puts an expand/collapse button in the action bar that toggles every row of the
 * current page and redraws its icon from that page's state.
 */
package br.com.calveria.dynamicList;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageButton;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.smartphone.StockList;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.radar.RadarList;
import br.com.calveria.util.ExpandableDialogList;
import br.com.calveria.util.MenuActionBarGenerate;
import br.com.calveria.util.ValemobiList;

@SuppressWarnings("deprecation")
public class DynamicList extends ValemobiList {
	

	/**
	 * Static, so a later instance replaces it; onDestroy clears it only for the instance that owns
	 * it.
	 */
	public static ExpandTongle expandButton;
	private DDSConnector ddsConnector;
	/**
	 * commandStockTableListener is set by initPapeis and papeisStockTableListener by the delayed
	 * timer task; their tableKey values are what onPause and stopPapeis disconnect.
	 */
	public static StockTableListener commandStockTableListener, papeisStockTableListener;
	
	@Override
	public void updateActionBar() {
		// The button is removed and added back after setIsAllExpanded so getButton reloads its
		// image from the new state; adding it before the update would show the old icon.
		layoutMenu.removeView(expandButton.getButton());
		expandButton.setIsAllExpanded();
		layoutMenu.addView(expandButton.getButton());
		layoutMenu.invalidate();
	}

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// currentPosition is passed as the shown page, so only that page's adapter subscribes at
		// creation.
		adapter = new DynamicAdapter(getApplicationContext(), getSupportFragmentManager(), currentPosition, this);
		toolbarTitle.setText(adapter.getTitle(0));
		indicator.setOnPageChangeListener(new MyPageChangeListener());

		expandButton = new ExpandTongle(this);
		layoutMenu.addView(expandButton.getButton());
	}

	@Override
	public void start() {
		indicator.setBackgroundColor(0xFF2B2628);
		
		toolbarTitle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				showDialog(10);
			}
		});
		
		// onStop drops the shared adapter: a screen coming back builds it again
		if (adapter == null)
			adapter = new DynamicAdapter(getApplicationContext(), getSupportFragmentManager(), currentPosition, this);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setBackgroundColor(getResources().getColor(R.color.indicator_setBackgroundColor));
		//changes the displayed color of the selected indicator
		indicator.setFillColor(getResources().getColor(R.color.indicator_setFillColor));
		//changes the stroke of the not selected "indicators"
		indicator.setStrokeColor(getResources().getColor(R.color.indicator_setStrokeColor));
		// The pager starts on page 0, so only another saved page needs a jump.
		if (currentPosition != 0){
			pager.setCurrentItem(currentPosition);
		}
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		
		// Id 10 matches showDialog(10) in the title click listener.
		if (id == 10) {			
			
			AlertDialog.Builder builde;
			builde = new AlertDialog.Builder(this);
			builde.setTitle("Selecione");
			
			ExpandableListView exList = new ExpandableListView(this);
			ExpandableDialogList xb = new ExpandableDialogList(this);
			exList.setAdapter(xb);
			// All three groups are opened so every choice is visible at once: group 0 leads to
			// StockList, group 1 to RadarList and group 2 to pages of this list.
			exList.expandGroup(0);
			exList.expandGroup(1);
			exList.expandGroup(2);

			exList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
				@Override
				public boolean onChildClick(ExpandableListView parent, View v,	int groupPosition, int childPosition, long id) {
					
					// Bundle bundle para setar a página inicial na chamada 
					// da Activity;
					Bundle bundle = new Bundle();
					// The child index is both the start page passed to the next activity and the
					// saved currentPosition.
					bundle.putInt("currentPosition", childPosition);
					currentPosition = childPosition;
					switch (groupPosition)
					{
						case 0:
						
							pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
							Intent myIntent = new Intent(pager.getContext(),
									StockList.class);
							// CLEAR_TOP closes the activities above an existing instance of the
							// target in the task and brings that instance forward instead of
							// stacking a copy.
							myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							myIntent.putExtras(bundle);
							startActivity(myIntent);
							// removeDialog drops the cached dialog so the next showDialog(10)
							// rebuilds it through onCreateDialog.
							removeDialog(10);
						break;
							
						case 1:
							
							pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
							Intent radarIntent = new Intent(pager.getContext(),
									RadarList.class);
							radarIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							radarIntent.putExtras(bundle);
							startActivity(radarIntent);
							removeDialog(10);
						
						break;
						
						case 2:
							
							pager.setCurrentItem(childPosition);
							removeDialog(10);
						break;
					}
					return false;
				}
			});
			
			builde.setView(exList);
			
			return builde.create();
		}

		return super.onCreateDialog(id);
	}

	public class ExpandTongle {
		private ImageButton btn;
		private Context context;
		private boolean isAllExpanded = false;

		ExpandTongle(final Context context) {
			this.context = context;
			btn = MenuActionBarGenerate.getButton(context,
					getDrawable(), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					
					v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
					
					// With no adapter or no built page at currentPosition, the click does nothing.
					if ((adapter != null) && (adapter.itemMap != null) && (adapter.itemMap.get(currentPosition) != null)) {
						adapter.itemMap.get(currentPosition).ExpandTongle(currentPosition);
						updateActionBar();
					}
				}
			});
		}
		
		public ImageButton getButton() {
			btn.setImageDrawable(MenuActionBarGenerate
					.getDrawable(context,
							getDrawable()));
			return btn;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		/**
		 * The icon shows the next action: collapse while all rows are expanded, expand otherwise.
		 */
		public int getDrawable() {
			if (isAllExpanded) {
				return R.drawable.btn_collapse;
			} else {
				return R.drawable.btn_expand;
			}
		}

		/**
		 * If the current page is not built yet, the previous value is kept.
		 */
		public void setIsAllExpanded() {
			if (adapter.itemMap.get(currentPosition) != null) {
				isAllExpanded = adapter.itemMap.get(
						currentPosition).isAllExpanded();
			}
		}

		/**
		 * Same path as the button's own listener, for callers that hold the view.
		 */
		public void performAction(View v) {
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			if ((adapter != null) && (adapter.itemMap != null)
					&& (adapter.itemMap.get(currentPosition) != null)) {
				adapter.itemMap.get(
						currentPosition).ExpandTongle(
						currentPosition);
				updateActionBar();
			}
		}

	}
	
	@Override
	protected void onPause() {
		// Pausing disconnects both shared tables with a null receiver, all before super.onPause.
		adapter.onPause();

		//Remove referência para esta Activity
		ValeMobiApplication.removeActivity(this);

		if (ddsConnector!=null){
			if (commandStockTableListener!=null)
				ddsConnector.disconnect(commandStockTableListener.tableKey, null);
			if (papeisStockTableListener!=null)
				ddsConnector.disconnect(papeisStockTableListener.tableKey, null);
		}
		
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Drop the shared button only if it still belongs to this instance.
		if (expandButton != null && expandButton.context == this)
			expandButton = null;
		super.onDestroy();
	}

	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		MenuItem item1 = menu.add(0, Menu.FIRST, 0, "Listas");
		item1.setIcon(R.drawable.list);
		item1.setShortcut('0', 'a');

		
		// Radar is left out of the menu when ID_CONTRATO is 13.
		if (ValeMobiApplication.ID_CONTRATO != 13) {
			MenuItem item2 = menu.add(0, Menu.FIRST + 1, 0, "Radar");
			item2.setIcon(R.drawable.radar);
			item2.setShortcut('1', 'r');
		}
		
		return true;
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);

		Intent myIntent;
		Bundle bundle = new Bundle();
		// Unlike the chooser dialog, the menu always opens the target at page 0.
		bundle.putInt("currentPosition", 0);

		switch (item.getItemId()) {
			case Menu.FIRST: {
				pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				myIntent = new Intent(pager.getContext(),
						StockList.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.putExtras(bundle);
				startActivity(myIntent);
				break;
			}

			case Menu.FIRST + 1: {

				pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				myIntent = new Intent(pager.getContext(),
						RadarList.class);
				myIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				myIntent.putExtras(bundle);
				startActivity(myIntent);
				break;
			}

		}

		return false;
	}

	
}
