/*
 * Activity that shows the radar lists in a pager with a page indicator and leads to the stock-list
 * and dynamic-list screens. onCreate adds an add-paper button, builds the RadarAdapter and titles
 * the toolbar from item 0; start binds the adapter to the pager and indicator and moves to
 * currentPosition. Tapping the title opens dialog 10, an expandable list whose three groups open
 * stock lists, switch to another radar page, or open dynamic lists; the options menu offers the
 * same two other screens. currentPosition is shared by the dialog, the add button and the pager.
 */
package br.com.calveria.radar;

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
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.activities.smartphone.StockList;
import br.com.calveria.dynamicList.DynamicList;
import br.com.calveria.lists.AddPapel;
import br.com.calveria.util.ExpandableDialogList;
import br.com.calveria.util.MenuActionBarGenerate;
import br.com.calveria.util.ValemobiList;
import br.com.calveria.vo.BasicListItemVO;

public class RadarList extends ValemobiList {
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		layoutMenu.addView(addPaper(this));
		adapter = new RadarAdapter(getApplicationContext(), getSupportFragmentManager(), currentPosition, this);
		toolbarTitle.setText(adapter.getTitle(0));
		indicator.setOnPageChangeListener(new MyPageChangeListener());
	
	}

	@Override
	public void start() {
		indicator.setBackgroundColor(-13949400);

		toolbarTitle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				 // The first showDialog(10) builds the dialog through onCreateDialog. Later calls
				 // reuse it until removeDialog(10) discards it.
				 showDialog(10);
			}
		});
		// onStop drops the shared adapter: a screen coming back builds it again
		if (adapter == null)
			adapter = new RadarAdapter(getApplicationContext(), getSupportFragmentManager(), currentPosition, this);
		pager.setAdapter(adapter);
		indicator.setViewPager(pager);
		indicator.setBackgroundColor(getResources().getColor(R.color.indicator_setBackgroundColor));
		indicator.setFillColor(getResources().getColor(R.color.indicator_setFillColor));
		indicator.setStrokeColor(getResources().getColor(R.color.indicator_setStrokeColor));
		indicator.setViewPager(pager);

		// The pager already starts at item 0, so it is only moved for a nonzero position.
		if (currentPosition != 0)
			pager.setCurrentItem(currentPosition);
	}

	/**
	 * Builds the add-paper button. AddPapel opens only when the list item at currentPosition is
	 * editable, receiving that position plus the isRadar flag; otherwise a short toast says the
	 * list cannot be edited.
	 */
	private ImageButton addPaper(final Context context) {
		ImageButton addPaper = MenuActionBarGenerate.getButton(context, R.drawable.btn_add, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				if(((BasicListItemVO) adapter.getBaseList().getItems().get(currentPosition)).isEditable)
				{
					Intent radarIntent = new Intent(v.getContext(), AddPapel.class);
					Bundle i = new Bundle();
					i.putInt("listPosition", currentPosition);
					i.putBoolean("isRadar", true);
					radarIntent.putExtras(i);
					// With CLEAR_TOP, an AddPapel already in the task is brought forward and the
					// activities above it are closed, instead of stacking a second copy.
					radarIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(radarIntent);
				}
				else
				{
					Toast.makeText(RadarList.this, "Esta lista não pode ser editada",Toast.LENGTH_SHORT).show();
				}
			}
		});

		return addPaper;
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
       AlertDialog.Builder builder;
        // Only id 10 is built here; any other id falls through to the superclass.
        switch (id) {
            case 10:
                builder = new AlertDialog.Builder(this);
                builder.setTitle("Selecione");
                ExpandableListView expandableListView = new ExpandableListView(this);
    			expandableListView.setAdapter(new ExpandableDialogList(this));

    			// The three groups handled in the click listener below are shown already expanded.
    			expandableListView.expandGroup(0);
    			expandableListView.expandGroup(1);
    			expandableListView.expandGroup(2);

    			expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

    				@Override
    				public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
    					Bundle i = new Bundle();
    					i.putInt("currentPosition", childPosition);
    					// currentPosition is set before the switch, so the pager, the add button
    					// and the bundle passed to the other screens all use the chosen child. For
    					// example, tapping child 2 of group 1 moves the pager to page 2.
    					currentPosition = childPosition;

    					switch (groupPosition) {
    						case 0:
    							pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    							Intent stockIntent = new Intent(pager.getContext(), StockList.class);
    							stockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    							stockIntent.putExtras(i);
    							startActivity(stockIntent);
    						    // removeDialog drops the cached dialog, so the next title tap
    						    // builds it again from fresh list data.
    						    removeDialog(10);
    							break;
    						case 1:
    							pager.setCurrentItem(childPosition);
    						    removeDialog(10);
    							break;
    						case 2:
    							pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
    							Intent intent = new Intent(pager.getContext(), DynamicList.class);
    							intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    							intent.putExtras(i);
    							startActivity(intent);
    						    removeDialog(10);
    							break;
    					}
    					// Returning false leaves the child click unconsumed.
    					return false;
    				}
    			});

    			builder.setView(expandableListView);
				
				return builder.create();
				
       default:
           return super.onCreateDialog(id);
       }
   }
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
		super.onCreateOptionsMenu(menu);
		// Item ids 1 and 2 are matched in onOptionsItemSelected: 1 opens DynamicList and 2 opens
		// StockList.
		MenuItem item1 = menu.add(0, 1, 0, "Indicadores");
		MenuItem item2 = menu.add(0, 2, 0, "Listas");
		
		item1.setIcon(R.drawable.indicadores);
		item2.setIcon(R.drawable.list);
		
		item1.setShortcut('0', 'a');
		item2.setShortcut('1', 'r');
		
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		super.onOptionsItemSelected(item);
		Bundle i = new Bundle();
		// Menu navigation always starts the target screen at position 0, unlike the dialog, which
		// passes the chosen child.
		i.putInt("currentPosition", 0);
		
		switch (item.getItemId()) {
			case 1:
				pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				Intent intent = new Intent(pager.getContext(), DynamicList.class);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtras(i);
				startActivity(intent);
				
				break;
			case 2:
				
				pager.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
				Intent stockIntent = new Intent(pager.getContext(), StockList.class);
				stockIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				stockIntent.putExtras(i);
				startActivity(stockIntent);
				
				break;
			default:
				break;
		}
		// Returns false even when an item was handled.
		return false;
	}	
	
}
