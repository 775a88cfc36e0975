/*
 * Shows reference data for a stock: number of shares, standard lot, ISIN and market value.
 * setPapel clears the fields, cancels any earlier lookup and, for a non-null stock outside segment
 * 90, starts BuscarMcap. BuscarMcap fetches the market value over HTTP with the session cookies
 * and writes it into vlMcap. atualizarDados fills the other three fields from the stored stock.
 * init must run first, since it creates the Handler, the HTTP client and the view references.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.vo.PapeisVO;

import org.json.JSONObject;

public class DetalhePapelQuantidade extends LinearLayout {
	
	public TextView vlTitulos;
	public TextView vlLote;
	public TextView vlIsin;
	public TextView vlMcap;
	private Handler handler;
	public PapeisVO papelAtual;
	private Context context;
	private ConnectionAdapter client;
	private StockTableListener stockTable;
	/**
	 * One-element array whose single slot is never assigned in this class, so getSubscribedItems
	 * returns {null}.
	 */
	private String[] items = new String[1]; 
	private BuscarMcap buscaMcap;
	
	public DetalhePapelQuantidade(final Context context) {
		super(context);
		this.context = context;
	}
	
	public DetalhePapelQuantidade(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * The Handler binds to the calling thread's looper, so init belongs on the UI thread.
	 */
	public void init() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.detalhe_papel_quantidade, this);
		client = new ConnectionAdapter();
		vlMcap = (TextView) findViewById(R.id.vlMcap);
		vlLote = (TextView) findViewById(R.id.vlLote);
		vlIsin = (TextView) findViewById(R.id.vlIsin);
		vlTitulos = (TextView) findViewById(R.id.vlTitulos);
		handler = new Handler();
	}
	
	/**
	 * Values are read from papelAtual when each task runs. papelAtual is set only by setPapel with
	 * an accepted stock, so calling this before that throws inside the posted task.
	 */
	public void atualizarDados(){
		handler.post(new Runnable() { public void run() { vlTitulos.setText(PapeisVO.formataInteiroGrandePontos(papelAtual.qtTitulos)); }});
		handler.post(new Runnable() { public void run() { vlLote.setText(String.valueOf(papelAtual.lotePadrao)); }});
		handler.post(new Runnable() { public void run() { vlIsin.setText(String.valueOf(papelAtual.codigoIsin)); }});
	}
	
	/**
	 * cancel(false) lets a running request finish, but AsyncTask then skips onPostExecute, so an
	 * old result cannot overwrite the field for the new stock. For null or segment 90, for
	 * example, the fields stay blank, no lookup starts and papelAtual keeps the previous stock.
	 */
	public void setPapel(final PapeisVO novoPapel){
		handler.post(new Runnable() { public void run() { vlTitulos.setText(""); }});
		handler.post(new Runnable() { public void run() { vlLote.setText(""); }});
		handler.post(new Runnable() { public void run() { vlIsin.setText(""); }});
		handler.post(new Runnable() { public void run() { vlMcap.setText(""); }});
		if (buscaMcap != null) {
			buscaMcap.cancel(false);
		}
		if (novoPapel!=null&&novoPapel.segmentoPapel != 90){
			this.papelAtual = novoPapel;
			buscaMcap = new BuscarMcap();
			buscaMcap.execute();
		}		
	}

	public String[] getSubscribedItems() {
		return items;
	}

	public PapeisVO getPapel() { 
		return papelAtual;
	}

	public void connectionClosedDueLogout(){

	}
	
	/**
	 * Returns no name.
	 */
	public String getName() {
		return null;
	}
	
	/**
	 * onPreExecute and onPostExecute run on the UI thread and doInBackground on a worker thread;
	 * retorno carries the formatted value between them.
	 */
	public class BuscarMcap extends AsyncTask<Void, Void, Void> {
		  
		/**
		 * Relative request path; the stock code is appended to form the query.
		 */
		private static final String URL_INDEX_COMPOSITION = "Products/stock/StockService.cfc?method=getStockValuesByCode&cdStock=";
		private String retorno;
		
		@Override
		protected void onPreExecute() {
		  super.onPreExecute();
		  vlMcap.setText("");
		}     
		    
		@Override
		protected Void doInBackground(final Void... params) {
			// Starts empty so that a failed or unsuccessful response leaves the field blank.
			retorno = "";
			// papelAtual is read from the enclosing view when the worker runs.
			final String jsonReturn = client.sendGetWithCookies(URL_INDEX_COMPOSITION + papelAtual.codigoPapel);
			try {
				
				final JSONObject json = new JSONObject(jsonReturn);
				// A missing key or unparsable body throws, the catch swallows it, and retorno
				// stays empty.
				final boolean isOK = json.getBoolean("SUCCESS");

				if (isOK) { 
						// The market value inside RESULT is formatted before it reaches the UI
						// thread.
						retorno = PapeisVO.formataNumeroRealGrande(json.getJSONObject("RESULT").getString("VLMARKETLIQUIDA"));
				}
			} catch (Exception e) {
			} 
			return null;
		}
		   
		@Override
		protected void onPostExecute(final Void result) {
		  super.onPostExecute(result);
		  vlMcap.setText(String.valueOf(retorno));
		}
	}
	
}
