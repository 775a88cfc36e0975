/*
 * Shows a list of papers where each adapter row holds two papers. A long press opens a context
 * menu to remove either paper of that row, but only when isEditable is set. A removal sends the
 * whole remaining list to the server as a GET request on an AsyncTask, with a wait dialog shown
 * until the request finishes. Tapping a list item only gives haptic feedback. Build instances with
 * newInstance, which sets the context used for the toast.
 */
package br.com.calveria.radar;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.HapticFeedbackConstants;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.lists.BasicListView;
import br.com.calveria.vo.PapeisVO;

import java.util.Random;

public class RadarListView  extends BasicListView{

    private Context context;
    /**
     * A random menu group id, so onContextItemSelected ignores items from other context menus.
     */
    private int uinqueID;
    /**
     * Holds the papers chosen at menu creation until an item is selected.
     */
    private PapeisVO selectedPapel1;
    private PapeisVO selectedPapel2;

    static final int VENDA_WAIT_DIALOG_ID = 1;

    private String servURL;
    private String servResult;
    private ConnectionAdapter servRequest;

    public RadarListView () {}
    
    public static RadarListView newInstance(Context context) {
        RadarListView d = new RadarListView();
        d.context = context;
        return d;
    }
       
    public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) contextMenuInfo;

        if (isEditable) {
            // Row p holds papers 2p and 2p+1. With 5 papers, row 2 maps to papers 4 and 5; since 5
            // is not less than 5, only one entry is added.
            selectedPapel1 = (PapeisVO) getListView().getAdapter().getItem(info.position*2);
            // The last row of an odd list holds only one paper.
            boolean dois = (info.position*2)+1 < adapter.getIdPapelArray().length;
            selectedPapel2 = dois ? (PapeisVO) getListView().getAdapter().getItem((info.position*2)+1) : null;
            menu.setHeaderTitle("Remover Papel");
            uinqueID = new Random().nextInt();
            menu.add(uinqueID, 0, 0, "Remover "+selectedPapel1.codigoPapel);
            if (dois)
                menu.add(uinqueID, 1, 0, "Remover "+selectedPapel2.codigoPapel);
        } else {
            Toast toast = Toast.makeText(this.context, "Esta lista não pode ser editada", Toast.LENGTH_SHORT);
            toast.show();
        }
    };

    /**
     * Item id 0 removes the first paper of the row and id 1 the second.
     */
    public boolean onContextItemSelected(MenuItem item) {
        if(item.getGroupId() == uinqueID)
        {
        	switch (item.getItemId()) {
            	case 0:
            		adapter.removeItem(selectedPapel1);
            		savaAlteracoes();
            		return true;
            	case 1:
            		adapter.removeItem(selectedPapel2);            		
            		savaAlteracoes();
            		return true;
            }
        }
               
       return false;
    }
    
    /**
     * Shows the dialog, builds the URL from the adapter's current state, then starts the request;
     * onPostExecute removes the dialog.
     */
    private void savaAlteracoes() {
    	getActivity().showDialog(VENDA_WAIT_DIALOG_ID);
    	setServUrl();
    	new sendSrevTask().execute(servURL);
    }
    
    /**
     * The list name is URI-encoded; the other values are appended as they are. For paper ids 10,
     * 20 and 30 the parameter becomes "&stocks=10,20,30", and an empty list gives "&stocks=".
     */
    private void setServUrl() {
    	servURL = "Products/stockList/StockListService.cfc?method=updateStockListWithJson";
    	servURL += "&idStockList="+adapter.getListId();
    	servURL += "&nmStockList="+Uri.encode(adapter.getListName());
    	servURL += "&inVisibility="+adapter.getListInvisibility();
    	servURL += "&stocks=";
    	
    	for (int i = 0; i < adapter.getIdPapelArray().length; i++) {
    		servURL += adapter.getIdPapelArray()[i];
    		
    		if (i != adapter.getIdPapelArray().length - 1) {
    			servURL += ",";
    		}
		}
    	
    	servURL += "&idStockListReportStatic=1";    	
    }
    
    /**
     * doInBackground stores the response in servResult and returns null; onPostExecute runs
     * afterwards on the main thread.
     */
    private class sendSrevTask extends AsyncTask<String, Void, String> {

		protected String doInBackground(String... params) {
			servRequest = new ConnectionAdapter();
			servResult = servRequest.sendGetWithCookies(params[0]);
			return null;
		}

		// Action after connection
		protected void onPostExecute(String result) {
			
			String rs = servResult;
			// The fragment may have left its activity before the request finished, in which case
			// getActivity is null.
			if (getActivity() != null) {
				getActivity().removeDialog(VENDA_WAIT_DIALOG_ID);
			}
		}
	}
    
    // Define the on-click listener for the list items
    @Override
    protected AdapterView.OnItemClickListener createItemClickListener(){
    	
    	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {
    		
		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            // Only gives haptic feedback on click
            v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		};
		
		return listener;
    }

}
