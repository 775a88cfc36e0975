/*
 * Provides the list screen for dynamic items, where tapping a row opens PaperDetail. Instances
 * come from newInstance(context) or from the public no-argument constructor. The click listener
 * made in createItemClickListener reads the inherited listPosition and context and shifts the
 * position for some contracts. It then passes that position, together with the tapped row, to the
 * detail screen as Intent extras.
 */
package br.com.calveria.dynamicList;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.lists.BasicListView;
import br.com.calveria.paperDetail.PaperDetail;

public class DynamicListView extends BasicListView {
	
	static final int VENDA_WAIT_DIALOG_ID = 1;
		
	public int idStockList;
	public String nmStockList;
	public String inVisibility;
	
	private DynamicListView(Context context) {
		super(context);		
	}
	
	public DynamicListView() {
	}
	
	public static DynamicListView newInstance(Context context) {
		return new DynamicListView(context); 
	}
	
	@Override
	protected OnItemClickListener createItemClickListener(){    	
		
		return new OnItemClickListener() {
    		@Override
    		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    			view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);

    			try {
    				// Example: with ID_CONTRATO 8, a listPosition of 5 and three items in the
    				// stock list, the detail screen receives 2.
    				int realListPosition = listPosition;
    				if(ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15 ){
    					realListPosition = realListPosition - ValeMobiApplication.getStockList().items.size();
    				}
    				Intent i = new Intent(context, PaperDetail.class);
    				final Bundle bundleParams = new Bundle();
    				bundleParams.putBoolean("isDynamic", true);
    				bundleParams.putInt("selectedIndex", position);
    				bundleParams.putInt("listPosition", realListPosition);
    				i.putExtras(bundleParams);
    				// Needed because starting an activity from a context that is not an Activity,
    				// without FLAG_ACTIVITY_NEW_TASK, throws.
    				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    				context.startActivity(i);
    			} catch (Exception e) {
    				// Any failure while building or starting the intent is only printed, and the
    				// tap then has no effect.
    				System.out.println("May, cannot get the selected index");
    			}

    		}
    	};
		
	}

}
