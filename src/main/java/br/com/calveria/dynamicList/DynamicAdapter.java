/*
 * Supplies the dynamic-list pager with one DynamicListView per page, each backed by a
 * DynamicListAdapter kept in itemMap under its page index. Only the page equal to listPosition
 * streams data, and onSwitched stops the old page and starts the new one.
 */
package br.com.calveria.dynamicList;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.lists.BasicAdapter;
import br.com.calveria.lists.BasicListAdapter;
import br.com.calveria.lists.BasicListView;
import br.com.calveria.util.ValemobiList;
import br.com.calveria.vo.DynamicListVO;

public class DynamicAdapter extends BasicAdapter {
	
	public DynamicAdapter(Context context, FragmentManager fm, int Position, ValemobiList myListActivity) {
		super(context, fm, Position, myListActivity);
		fieldsBmf = null;
		fieldsBovespa = null;
	}

	@Override
	public BasicListVO getBaseList() {
		DynamicListVO myList = null;
		try {
			myList = ValeMobiApplication.getDynamicList();
		} catch (IllegalStateException e) {
			((ValeMobiApplication) listActivity.getApplication()).goToLogin(getClass().getSimpleName());
			listActivity.finish();
		}
		return myList;
	}

	@Override
	public BasicListView createTable(int aposition) {
		
		BasicListView myTable = DynamicListView.newInstance(listActivity);
		myTable.listPosition = aposition;
		// The page's own index goes in as position and the shown page as displayedPosition;
		// initPapeis subscribes only when they match, so off-screen pages start no stream.
		adapter = new DynamicListAdapter(listActivity, aposition, this, listPosition);
		myTable.setAdapter(adapter);
		adapter.list = myTable;
		itemMap.put(aposition, adapter);
		return myTable;
	}

	@Override
	public void createConnection() {
		//sem dados necessários na Assinatura inicial
	}

	@Override
	public void onSwitched(int displayedPosition) {	
		if (((DynamicListAdapter) adapter).displayedPosition != displayedPosition) {
			// Page has switched
			BasicListAdapter formerItem = itemMap.get(listPosition);
			
			if(adapter != null){
				((DynamicListAdapter) formerItem).displayedPosition = displayedPosition;
				((DynamicListAdapter) formerItem).stopPapeis();
				adapter.notifyDataSetChanged();
			}
			
			// Set before the second lookup. Moving from page 0 to 2: page 0 gets displayedPosition
			// 2 and stops, then page 2 gets 2, matches its position and subscribes.
			listPosition = displayedPosition;
			formerItem = itemMap.get(listPosition);
			// A page not built yet is skipped; its constructor subscribes when it is built.
			if(formerItem != null){
				((DynamicListAdapter) formerItem).displayedPosition = displayedPosition;
				((DynamicListAdapter) formerItem).initPapeis();
				formerItem.notifyDataSetChanged();
			}
		}
	}

}
