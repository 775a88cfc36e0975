/*
 * Shows one stock list and offers, per stock, a context menu to remove it or register an alert.
 * Removing a stock calls the adapter, then salvaAlteracoes shows a wait dialog, builds the update
 * URL from the adapter's list id, name, visibility and stock ids, and sends it on an AsyncTask.
 * onPostExecute closes the dialog and shows a toast unless the JSON reply has SUCCESS true.
 */
package br.com.calveria.lists;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.AlertasDialog;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

import java.util.Random;

import org.json.JSONObject;

public class StockListView extends BasicListView {

        /**
         * Static field: the last newInstance call sets it for all instances.
         */
        private static Context context;
        public int idStockList;
        public String nmStockList;
        public String inVisibility;
        private PapeisVO selectedPapel;
        private int uinqueID;
        
        static final int VENDA_WAIT_DIALOG_ID = 1;
        private String servURL, servResult;
        private ConnectionAdapter servRequest;
       

	public static StockListView newInstance(Context context, AdapterView.OnItemClickListener onClickPersonalized) {

		StockListView vo = new StockListView();

		vo.onClickPersonalized = onClickPersonalized;
		StockListView.context = context;

		return vo;
	}

	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)menuInfo;
		ListView listView = getListView();
		selectedPapel= ((PapeisVO)listView.getAdapter().getItem(info.position));
		String acao = selectedPapel.codigoPapel;
		menu.setHeaderTitle(acao);
		Random random = new Random();
		// A fresh random group id marks this menu, so onContextItemSelected passes over items from
		// menus built by other instances by returning false.
		uinqueID = random.nextInt();
		menu.add(uinqueID, 0, 0, "Remover Papel");
		menu.add(uinqueID, 1, 1, "Cadastrar Alerta");
	}

	public boolean onContextItemSelected(MenuItem item) {
		if(item.getGroupId() == uinqueID){
			AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo();
			ListView listView = getListView();
			selectedPapel = ((PapeisVO)listView.getAdapter().getItem(info.position));
			int selected  = item.getItemId();
			switch(selected){
				case 0:
					// The removal is saved at once by sending the whole remaining list to the
					// server.
					adapter.removeItem(selectedPapel);
					this.salvaAlteracoes();
					return true;
				case 1:
					AlertasDialog alerta = new AlertasDialog(getActivity(), selectedPapel);
					alerta.show();
					return true;
				default:
					return false;
			}
		}
		return false;
	}
	
	private void salvaAlteracoes() {

		getActivity().showDialog(VENDA_WAIT_DIALOG_ID);

		setServUrl();

		sendSrevTask task = new sendSrevTask();
		task.execute(new String[] { this.servURL });

	}
		
	private void setServUrl() {

		/*
		 * Passar o valor do idStockList para o atributo idStockList e passar a
		 * lista de ações para atributo stocks separado por virgula.
		 */

		this.servURL = "Products/stockList/StockListService.cfc?method=updateStockListWithJson";
		// Only the name is URL-encoded; the ids and visibility are appended as they are. Stock ids
		// are joined by commas with none trailing, for example ids 12 and 34 give stocks=12,34.
		this.servURL += "&idStockList=" + adapter.getListId();
		this.servURL += "&nmStockList=" + Uri.encode(adapter.getListName());
		this.servURL += "&inVisibility=" + adapter.getListInvisibility();
		this.servURL += "&stocks=";

		for (int i = 0; i < adapter.getIdPapelArray().length; i++) {
			this.servURL += adapter.getIdPapelArray()[i];
			if (i != adapter.getIdPapelArray().length - 1) {
				this.servURL += ",";
			}
		}

		this.servURL += "&idStockListReportStatic=2";

	}
	
	private class sendSrevTask extends AsyncTask<String, Void, String> {

		/**
		 * The reply is kept in servResult rather than returned, and onPostExecute reads it on the
		 * UI thread.
		 */
		protected String doInBackground(String... param) {

			servRequest = new ConnectionAdapter();
			servResult = servRequest.sendGetWithCookies(param[0]);

			return null;
		}

		@Override
		protected void onPostExecute(String result) {

			String res2 = servResult;

			// The dialog is removed only while the view is still attached to an activity.
			if (getActivity() != null) {
				getActivity().removeDialog(VENDA_WAIT_DIALOG_ID);
			}
			// A failed request gives null, which is refused like a reply without SUCCESS true.
			boolean salvou = false;
			try {
				// A parse error or a missing SUCCESS key is logged and leaves salvou false.
				salvou = new JSONObject(res2).getBoolean("SUCCESS");
			} catch (Exception e) {
				ValeLog.e("salvaAlteracoes", String.valueOf(e.getMessage()));
			}
			if (!salvou) {
				Toast.makeText(context, "Não foi possível salvar a lista", Toast.LENGTH_SHORT).show();
			}

		}
	}
}
