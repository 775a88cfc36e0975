/*
 * Searches stocks by name, adds the chosen one to the saved list at the listPosition intent extra,
 * and saves that list on the server. Each edit cancels the pending timer and search and clears
 * stockList, which the adapter wraps directly. With two or more characters a new 500 ms timer
 * starts GetPapeisTask, whose reply is parsed back into stockList. A row click runs setPapel,
 * which updates the application's stock list and starts SaveListTask; a non-null reply closes the
 * screen.
 */
package br.com.calveria.lists;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;
import br.com.calveria.vo.StockListItemVO;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarPapelAdd extends FragmentActivity  {
	
	private static final int DELAY_TO_START = 500;
	
	
	
	//Adapter da Lista
	private BuscarPapelAdapter mAdapter;
	
	//Componentes
	private EditText mTextField;
	private ListView mListView;
	private ProgressBar mProgressBar;
	
	//Timer que trata se a busca já pode ser realizada
	private Timer buscarPapelTimer;
	/**
	 * Search currently running; cancelAllRequests cancels and forgets it.
	 */
	private GetPapeisTask getPapeisTask;
	
	//IVar da lista atual
	private int currentListPosition;
	
	//Lista de Papeis
	private List<PapeisVO> stockList = new ArrayList<>();
	
	
	/**
	 * One ConnectionAdapter shared by both tasks, created on first use.
	 */
	private ConnectionAdapter httpRequest;
	
	private SaveListTask saveListTask;
	
	
	
	private TextWatcher watcherBuscarPapel = new TextWatcher() {
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		public void afterTextChanged(Editable s) {

			// Every edit stops the pending timer and any running search. It
			// also empties the results.
			cancelAllRequests();
			// stockList is the adapter's own backing list, so it is cleared in place and the
			// adapter notified.
			stockList.clear();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					mProgressBar.setVisibility(View.VISIBLE);
					mAdapter.notifyDataSetChanged();
					
				}
			});
			final String text = s.toString();

			// Two or more characters schedule a search; fewer only hide the spinner shown above.
			if (s.length() > 1) {
				//Cria o timer para começar a busca após meio segundo
				final Timer timer = new Timer();
				// The newest timer is kept so cancelAllRequests can stop it and the check below
				// can spot stale runs.
				buscarPapelTimer = timer;
				timer.schedule(new TimerTask() {
					@Override
					public void run() {
						// TimerTask runs on the timer's own thread; posting to the UI thread
						// orders the check below against afterTextChanged.
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A later edit replaces or nulls buscarPapelTimer, so a run
								// already posted for an older query is dropped: if "AB" fires just
								// as "ABC" is typed, only "ABC" is searched.
								if (buscarPapelTimer == timer) {
									buscarPapel(text);
								}
							}
						});
					}
				}, DELAY_TO_START);				
				
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mProgressBar.setVisibility(View.INVISIBLE);
					}
				});
				
			}
		}
	};
	
	private void cancelAllRequests() {	
		if(buscarPapelTimer != null){
			buscarPapelTimer.cancel();
			buscarPapelTimer = null;
		}
		if(getPapeisTask != null){
			// Cancelled AsyncTasks skip onPostExecute, so a stale search cannot refill stockList.
			getPapeisTask.cancel(true);
			getPapeisTask = null;

		}	
		
	}
	
	@Override
	protected void onPause() {		
		super.onPause();
		cancelAllRequests();	
	}
	
	@Override
	protected void onDestroy() {
		if(saveListTask != null){
			saveListTask.cancel(true);
			saveListTask = null;

		}	
		super.onDestroy();
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_buscar_papel_add);
		
		//Atribuiçao dos valor em tela
		mTextField = (EditText) findViewById(R.id.txtValor);
		mListView = (ListView)findViewById(R.id.listView);
		mProgressBar = (ProgressBar)findViewById(R.id.progressBar);		
		mProgressBar.setVisibility(View.INVISIBLE);
		
		
		// Recupera a posicao da lista
		Bundle bundle = getIntent().getExtras();
		// getExtras must be non-null; without a listPosition the list at 0 is used.
		currentListPosition = bundle.getInt("listPosition", 0);	
		
		mTextField.addTextChangedListener(watcherBuscarPapel);
		// Typed letters become uppercase.
		mTextField.setFilters(new InputFilter[] {new InputFilter.AllCaps()});		
		mAdapter = new BuscarPapelAdapter(BuscarPapelAdd.this, stockList); 
		mListView.setAdapter(mAdapter);
	}	

	//AsyncTaks de inicio de consulta
	
	private void buscarPapel(String busca) {
		
		String papeisURL = "Products/stock/StockService.cfc?method=getStocksWithJson&idExchange=1&name="
				+ Uri.encode(busca) + "&page=0&pageSize=50";

		getPapeisTask = new GetPapeisTask();
			getPapeisTask.execute(papeisURL);		
	}
	
	//Setar papel clicado
	public void setPapel(PapeisVO papelBuscado) {
		// Disabled so a second tap cannot add or save again; re-enabled on a duplicate or when
		// SaveListTask finishes.
		mListView.setEnabled(false);

		
		//Verifica se papel existe ja na lista
		for (PapeisVO papel : ValeMobiApplication.getStockList().getPapeisFromItem(currentListPosition)) {
			// Duplicates are found by server id, not by display text.
			if (papel.codigoPapelServidor.equals(papelBuscado.codigoPapelServidor)) {		
				Toast.makeText(getApplicationContext(), "Papel já existe nesta lista", Toast.LENGTH_SHORT).show();
				mListView.setEnabled(true);
				return;
			}
		}		
		// Keeps only the code before the first space, e.g. "ABCD3 ACME ON" becomes "ABCD3";
		// proccessPapeisResult always inserts that space.
		papelBuscado.codigoPapel = papelBuscado.codigoPapel
				.substring(0, papelBuscado.codigoPapel.indexOf(" "));		

		//Adiciona o item na lista
		ValeMobiApplication.getStockList().addItem(currentListPosition, papelBuscado);

		//Remove os itens sem codigo
		List<PapeisVO> removeStocks = new ArrayList<PapeisVO>();
		// Entries with a null or empty code are gathered first and removed in a second loop, so
		// the list is not changed while being iterated.
		for (PapeisVO papel : ValeMobiApplication.getStockList().getPapeisFromItem(currentListPosition)) {
			if (papel.codigoPapel == null|| papel.codigoPapel.equals("")) {
				removeStocks.add(papel);
			}
		}
		
		for (PapeisVO papel : removeStocks) {
			ValeMobiApplication.getStockList().removeItem(currentListPosition, papel);
		}	
		// Only SaveListTask's reply decides whether the screen closes.
		saveListTask = new SaveListTask();
		saveListTask.execute(getSendURL());				
	}	
	
	//Ajustando URL para salvar lista
	private String getSendURL(){

		// Builds the save request from the list at currentListPosition, name URL-encoded and stock
		// ids comma-joined: ids 10, 20 and 30 give "&stocks=10,20,30", an empty list gives
		// "&stocks=".
		String sendUrl = "";
		
		// The cast needs the item at currentListPosition to be a StockListItemVO.
		StockListItemVO list = (StockListItemVO) ValeMobiApplication.getStockList().getItems().get(currentListPosition);
		sendUrl = "Products/stockList/StockListService.cfc?method=updateStockListWithJson&idStockList="+ list.idLista;
		sendUrl += "&nmStockList=" + Uri.encode(list.listName);
		sendUrl += "&inVisibility=" + list.visible;
		sendUrl += "&idStockListReportStatic=2";
		sendUrl += "&stocks=";
		
		String[] stocksIds = list.getPapeisIdArray();

		for (int i = 0; i < stocksIds.length; i++) {

			sendUrl += stocksIds[i];
			if (i != stocksIds.length - 1) {
				sendUrl += ",";
			}
		}
		
		return sendUrl;
	}
	
		
	// Task para buscar os papeis
	private class GetPapeisTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// Iniciando a requisicao HTTP
			if (httpRequest == null) {
				httpRequest = new ConnectionAdapter();
			}
			// Enviando GET
			String result = httpRequest.sendGetWithCookies(params[0]);
			return result;
		}

		/**
		 * Refills stockList from the reply, then notifies the adapter, so rows and data change
		 * together on the UI thread.
		 */
		@Override
		protected void onPostExecute(String result) {
			// Processando o JSON de retorno para PapeisVO
			proccessPapeisResult(result);
			
			runOnUiThread(new Runnable() {	
				@Override
				public void run() {						
					mProgressBar.setVisibility(View.INVISIBLE);		
					// Notificando que a lista foi atualizada
					mAdapter.notifyDataSetChanged();								
				}
			});		
		}
	}

	// Task para salvar a lista de papeis
	private class SaveListTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {

			// Iniciando a requisicao HTTP
			if (httpRequest == null) {
				httpRequest = new ConnectionAdapter();
			}
			// Enviando GET
			String result = httpRequest.sendGetWithCookies(params[0]);
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			// The list is usable again either way; a null reply keeps the screen open so the user
			// can pick again.
			mListView.setEnabled(true);
			if (result != null) {
				finish();
			}
		}
	}

	// Processar retorno
	private void proccessPapeisResult(String data) {
		// Cleared first, so a null reply leaves no rows; on a JSONException the entries parsed
		// before it are kept.
		stockList.clear();
		if (data != null) {
			try {
				JSONObject json = new JSONObject(data);
				JSONArray array = json.getJSONArray("RESULT");
				PapeisVO papel;
				JSONObject papelJson;
				
				for (int i = 0; i < array.length(); i++) {
					papel = new PapeisVO();
					papelJson = array.getJSONObject(i);
					papel.segmentoPapel = papelJson.optInt("CDSEGMENT");
					// Display text joins code, company and specification with single spaces;
					// setPapel later cuts it back to the code.
					papel.codigoPapel = papelJson.optString("CDSTOCK") + " "
							+ papelJson.optString("NMCOMPANY") + " "
							+ papelJson.optString("TPSPECIFICATION");
					papel.subSetorPapel = papelJson.optString("IDMARKETSECTOR");
					papel.tipoSubSetorPapel = papelJson
							.optString("IDMARKETSECTORTYPE");
					papel.codigoPapelServidor = papelJson.optString("IDSTOCK");
					papel.nomeEmpresa = papelJson.optString("NMCOMPANY");
					papel.nomePapel = papelJson.optString("TPSPECIFICATION");
					papel.lotePadrao = papelJson.optInt("STANDARDLOT");
					papel.tick_size_denominator = papelJson
							.optInt("TICKSIZEDENOMINATOR");

					stockList.add(papel);
				}
			} catch (JSONException e) {
				ValeLog.e("processPapeisResult", e.getMessage());
			}
		}
	}
	
	//Adapter
	
	private class BuscarPapelAdapter extends ArrayAdapter<PapeisVO>{
		
		public BuscarPapelAdapter(Context context, List<PapeisVO> objects) {
			// Resource id 0 is passed because getView inflates its own row layout.
			super(context, 0, objects);

		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			//Recupera o item da posicao
			final PapeisVO stock = getItem(position);
			
			//Verifica se uma view ja criada
			if (convertView == null) {
				// A recycled row is reused; one is inflated only when none is offered.
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_buscar_papel_add, parent, false);
			}
			//Cria a view do item da lista
			TextView txtValor = (TextView)convertView.findViewById(R.id.txtValor);
			txtValor.setText(stock.codigoPapel);
			// The listener is set again on each bind, so a recycled row always adds the stock now
			// at its position.
			txtValor.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					setPapel(stock);
				}
			});
			return convertView;
		}
	}
	
}
