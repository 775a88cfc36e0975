/*
 * Button that lets the user pick a stock through two dialogs. Constructing it starts a background
 * load of all indices, a click lists their codes, and choosing one loads that index's stocks and
 * then lists them. The final choice goes to onSelecionarPapel, an empty hook that a subclass can
 * override. Both loads use BuscarTask, which parses the server reply off the main thread into its
 * own list and copies it into listaIndices or listaPapeis only once back on the main thread.
 */
package br.com.calveria.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.vo.PapeisVO;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarPapelPorIndiceButton extends Button implements View.OnClickListener {
	
	private static final String URL_INDEX_COMPOSITION = "Products/indexComposition/IndexCompositionService.cfc?method=getAllIndex";
	private static final String URL_INDEX_COMPOSITION_STOCK = "Products/stock/StockService.cfc?method=getIndexComposition&idIndex=";
	private Context context;
	private List<PapeisVO> listaIndices;
	private List<PapeisVO> listaPapeis;
	private ConnectionAdapter client;
	
	public BuscarPapelPorIndiceButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		start(context);
	}

	public BuscarPapelPorIndiceButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		start(context);
	}

	public BuscarPapelPorIndiceButton(Context context) {
		super(context);
		start(context);
	}
	
	/**
	 * All three constructors end here, so the index fetch starts as soon as the view is created; a
	 * click before it finishes shows an empty dialog.
	 */
	private void start(Context context){
		this.context = context;
		setOnClickListener(this);
		setText("Índices");
		if(listaIndices == null){
			listaIndices = new ArrayList<PapeisVO>();
			listaPapeis = new ArrayList<PapeisVO>();
			BuscarTask task = new BuscarTask();
			task.url = URL_INDEX_COMPOSITION;
			task.lista = listaIndices;
			task.execute();
		}
	}

	@Override
	public void onClick(View v){
		dialogoSelecionar(listaIndices, "Selecionar índice", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the row position, and getListCodigos builds the rows in list order, so
				// it indexes listaIndices directly; the chosen index's server id becomes the query
				// parameter.
				getListaPapeis(listaIndices.get(which).codigoPapelServidor);
			}
		});
	}
	
	public void getListaPapeis(String idIndice){
		// The override calls super.onPostExecute first, so listaPapeis is filled before the second
		// dialog reads it.
		BuscarTask task = new BuscarTask(){
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				dialogoSelecionar(listaPapeis, "Selecionar papel",  new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onSelecionarPapel(listaPapeis.get(which));
					}
				});
			}
		};
		task.url = URL_INDEX_COMPOSITION_STOCK + idIndice; 
		task.lista = listaPapeis;
		task.execute();
	}
	
	/**
	 * Shared by both loads: url and lista must be set before execute. resultado belongs to each
	 * task, so the background thread never touches the lists the dialogs display.
	 */
	public class BuscarTask extends AsyncTask<Void, Void, Void>{
		
		public List<PapeisVO> lista;
		public String url;
		private List<PapeisVO> resultado = new ArrayList<PapeisVO>();
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... params){
			getAssinc(url, resultado);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			lista.clear();
			lista.addAll(resultado);
			super.onPostExecute(result);
		}
	}
	
	/**
	 * Clears the given list, fetches the URL through a lazily created ConnectionAdapter and fills
	 * the list only when the reply has SUCCESS true. A RESULT entry that fails, such as one with a
	 * non-numeric CDSEGMENT, is logged and skipped, while an unparsable reply leaves the list
	 * empty.
	 */
	public void getAssinc(String url, List<PapeisVO> listaPapeis){
		listaPapeis.clear();
		if(client == null){
			client = new ConnectionAdapter();
		}
		String retorno = client.sendGetWithCookies(url);
		try {
			JSONObject c = new JSONObject(retorno);
			if (c.getBoolean("SUCCESS")) {
				JSONArray leituraJsonAux = c.getJSONArray("RESULT");
				for (int i = 0; i < leituraJsonAux.length(); i++) {
					try {
						JSONObject json_data = leituraJsonAux.getJSONObject(i);
						PapeisVO papel = new PapeisVO();
						papel.codigoPapel = json_data.getString("CDSTOCK");
						papel.codigoPapelServidor = json_data.getString("IDSTOCK");
						papel.segmentoPapel = Integer.parseInt(json_data.getString("CDSEGMENT"));
						papel.statusPapel = json_data.getString("CDSTATUSSTOCK");
						listaPapeis.add(papel);
					} catch (Exception e) {
						ValeLog.d("Erro ao adicionar papel: ", "msg: " + e.getMessage());
					}
				}
			}
		} catch (JSONException e) {
			ValeLog.d("Erro ao buscar papeis: ", "msg: " + e.getMessage());
		}
	}

	/**
	 * The array order matches the list, so a dialog position maps back to the same PapeisVO.
	 */
	private String[] getListCodigos(List<PapeisVO> lista) {
		String[] arr = new String[lista.size()];
		for(int i = 0; i < lista.size(); i++) {
			arr[i] = lista.get(i).codigoPapel;
		}
		return arr;
	}

	private void dialogoSelecionar(List<PapeisVO> lista, String titulo, DialogInterface.OnClickListener itemClick){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo)
               .setItems(getListCodigos(lista), itemClick);
        builder.create().show();
	}
	
	/**
	 * Chamado quando o usuario seleciona um papel a partir do indice
	 * @param papel
	 */
	public void onSelecionarPapel(PapeisVO papel){}
}
