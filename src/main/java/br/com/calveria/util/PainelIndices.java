/*
 * Lists market indices in a chart that the user picks from a dialog. IndicesTask loads every index
 * from the index composition service, keeping all of them in papeis and those flagged by
 * INVISIBILITY in papeisVisiveis. receberIndices then subscribes DDS to two variation fields, and
 * each update redraws GraficoIndices. Each toggle in the dialog is sent to the server at once.
 * Closing the dialog discards papeisVisiveis so the list is fetched again. carregandoPapeis blocks
 * overlapping loads and tentativas counts attempts.
 */
package br.com.calveria.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.dds.StockTableListener;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PainelIndices extends LinearLayout implements PapelDDS {

	private static final String URL_INDEX_COMPOSITION = "Products/indexComposition/IndexCompositionService.cfc?method=getAllIndex";
	private static final String URL_INDEX_SET = "Products/indexComposition/IndexCompositionService.cfc?method=setIndexStatus";

	/**
	 * Entries of papeis whose INVISIBILITY parsed as true, in the order used for DDS item
	 * positions; null means a reload is needed.
	 */
	private ArrayList<PapeisVO> papeisVisiveis = null;
	/**
	 * Every index returned by the server, in dialog row order, so a dialog's which indexes this
	 * list directly.
	 */
	private ArrayList<PapeisVO> papeis = null;

	private ConnectionAdapter client;

	private GraficoIndices grafico;

	private DDSConnector ddsConnector;

	private StockTableListener stockTable;

	/**
	 * Check state given to the dialog; AlertDialog updates this array as rows are toggled, so it
	 * already holds the new state inside the click listener.
	 */
	private boolean[] selecionadosTemporario;

	private TextView nenhumIndice;

	private ProgressBar progress;
	private Handler handler;
	private Context context;
	private String[] items;
	private boolean carregandoPapeis = false;
	private int tentativas;

	public PainelIndices(Context c) {
		super(c);
		this.context = c;
		init();
	}

	public PainelIndices(Context c, AttributeSet attrs) {
		super(c, attrs);
		this.context = c;
		init();
	}

	private void init() {
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout must be inflated before the findViewById calls. Both the chart and the
		// empty-list text open the selection dialog.
		layoutInflater.inflate(R.layout.painel_indices, this);
		handler = new Handler();
		ddsConnector = ValeMobiApplication.ddsConnector;
		nenhumIndice = (TextView) findViewById(R.id.nenhumIndice);
		progress = (ProgressBar) findViewById(R.id.progressIndices);
		grafico = (GraficoIndices) findViewById(R.id.graficoIndices);

		OnClickListener onClickListener = new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				showDialogGrafico();
			}
		};
		grafico.setOnClickListener(onClickListener);
		nenhumIndice.setOnClickListener(onClickListener);
	}

	public void showDialogGrafico() {
		// With no list yet, a tap starts the load instead of opening the dialog; a later tap opens
		// it.
		if (papeis == null) {
			getIndices();
			return;
		}
		dialogoSelecionarIndices().show();
	}

	public void getIndices() {
		// The flag is set on the calling thread before the task starts, so taps during a load are
		// ignored until getIndicesAssinc clears it.
		if (carregandoPapeis) {
			return;
		} else {
			carregandoPapeis = true;
		}
		new IndicesTask().execute();
	}

	/**
	 * Runs on the IndicesTask background thread, including its own retries. Both lists are
	 * replaced only when SUCCESS is true; a false SUCCESS keeps the earlier lists. A missing
	 * SUCCESS key throws JSONException and takes the retry path.
	 */
	public void getIndicesAssinc() {
		if (client == null) {
			client = new ConnectionAdapter();
		}

		String request = this.client.sendGetWithCookies(URL_INDEX_COMPOSITION);
		try {
			// A failed request gives null, which is refused like a reply that is not JSON.
			JSONObject jsonObj = new JSONObject(request == null ? "" : request);
			boolean success = jsonObj.getBoolean("SUCCESS");
			if (success) {
				JSONArray jsonArray = jsonObj.getJSONArray("RESULT");

				papeisVisiveis = new ArrayList<PapeisVO>();
				papeis = new ArrayList<PapeisVO>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = null;
					try {
						item = jsonArray.getJSONObject(i);
						PapeisVO papel = new PapeisVO();
						papel.codigoPapel = item.getString("CDSTOCK");
						papel.codigoPapelServidor = item.getString("IDSTOCK");
						// A non-numeric CDSEGMENT throws and is caught below, which skips only
						// that entry.
						papel.segmentoPapel = Integer.parseInt(item.getString("CDSEGMENT"));
						papel.statusPapel = item.getString("CDSTATUSSTOCK");
						// Variations start at 0 until the first DDS snapshot fills them in.
						papel.variacao_dia = (double) 0;
						papel.var_fech_anterior = (double) 0;
						papel.invisibility = Boolean.parseBoolean(item.getString("INVISIBILITY"));
						papeis.add(papel);
						if (papel.invisibility) {
							papeisVisiveis.add(papel);
						}
					} catch (Exception ex) {
						ValeLog.d("Erro ao adicionar papel: ", "msg: " + ex.getMessage());
					}
				}
			}
			carregandoPapeis = false;
			// Subscribes only while the panel is visible; otherwise a later selecionarPapel or
			// receberIndices call subscribes.
			if (getVisibility() == VISIBLE) {
				receberIndices();
			}
		} catch (JSONException e) {
			ValeLog.d("Erro ao buscar papeis: ", "msg: " + e.getMessage());
			// An unparseable reply is retried after 500 ms, up to three times in all.
			// carregandoPapeis stays true meanwhile, so other getIndices calls are ignored.
			try {
				Thread.sleep(500);
			} catch (InterruptedException ex) {
				ex.printStackTrace();
			}
			// tentativas is reset to 0 by IndicesTask, so failures leave it at 1, 2 and then 3,
			// which ends the retries and clears the loading flag.
			if (++tentativas < 3) {
				getIndicesAssinc();
			} else {
				carregandoPapeis = false;
			}
		}
	}

	/**
	 * Starts a load only when no visible list exists and none is running; otherwise it
	 * resubscribes, which does nothing while papeisVisiveis is still null.
	 */
	public void selecionarPapel() {
		if (papeisVisiveis == null && !carregandoPapeis) {
			getIndices();
		} else {
			receberIndices();
		}
	}

	/**
	 * Item names follow papeisVisiveis order, so the position passed back to
	 * updateLightstreamerItem maps to index idx - 1 of that list.
	 */
	public void receberIndices() {
		if (stockTable != null) {
			pararReceberIndices();
		}
		if (papeisVisiveis == null) {
			return;
		}
		items = new String[papeisVisiveis.size()];
		for (int i = 0; i < papeisVisiveis.size(); i++) {
			items[i] = papeisVisiveis.get(i).getDDSItemName();
		}
		ddsConnector.addReciver(this);

		String[] fields = new String[]{"variacao_dia", "var_fech_anterior"};
		stockTable = ddsConnector.addSubscription(items, fields);
	}

	public void pararReceberIndices() {
		if (stockTable != null) {
			ddsConnector.removeReciver(this);
			ddsConnector.disconnect(stockTable.tableKey, this);
			stockTable = null;
		}
	}

	@Override
	public void updateLightstreamerItem(int idx, String nameItem, ItemUpdate precoItem) {
		// An update is applied only if the entry at idx - 1 has a codigoPapel equal to nameItem,
		// and only on a snapshot or a change to either field. An out-of-range index, or a list set
		// to null by the dialog, throws and is dropped by the empty catch. The redraw is posted to
		// the handler with the whole list.
		if (nameItem == null || nameItem.equals("")) {
			return;
		}
		try {
			if (papeisVisiveis.get(idx - 1).codigoPapel.equals(nameItem)) {
				if (precoItem.isSnapshot() ||
						precoItem.isValueChanged("variacao_dia") ||
						precoItem.isValueChanged("var_fech_anterior")) {

					papeisVisiveis.get(idx - 1).variacao_dia =
							papeisVisiveis.get(idx - 1).updateField(papeisVisiveis.get(idx - 1).variacao_dia, "variacao_dia", precoItem);
					papeisVisiveis.get(idx - 1).var_fech_anterior =
							papeisVisiveis.get(idx - 1).updateField(papeisVisiveis.get(idx - 1).var_fech_anterior, "var_fech_anterior", precoItem);

					handler.post(new Runnable() {
						@Override
						public void run() {
							grafico.atualizarGrafico(papeisVisiveis);
						}
					});
				}
			}
		} catch (Exception e) {

		}
	}

	@Override
	public PapeisVO getPapel() {
		return null;
	}

	@Override
	public void setPapel(PapeisVO papel) {
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public String[] getSubscribedItems() {
		return items;
	}

	@Override
	public void connectionClosedDueLogout() {
	}

	private String[] getNomePapeis() {
		String[] nomePapeis = new String[papeis.size()];
		for (int i = 0; i < papeis.size(); i++) {
			nomePapeis[i] = papeis.get(i).codigoPapel;
		}
		return nomePapeis;
	}

	/**
	 * Builds a new array each time from the invisibility flags, so each dialog starts from the
	 * loaded server state.
	 */
	private boolean[] getSelecionadosPapeis() {
		boolean[] selecionadosTemporario = new boolean[papeis.size()];
		for (int i = 0; i < papeis.size(); i++) {
			selecionadosTemporario[i] = (papeis.get(i).invisibility);
		}
		return selecionadosTemporario;
	}

	private Dialog dialogoSelecionarIndices() {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		selecionadosTemporario = getSelecionadosPapeis();
		builder.setTitle("Selecionar índices")
				.setMultiChoiceItems(getNomePapeis()
						, selecionadosTemporario
						, new DialogInterface.OnMultiChoiceClickListener() {
					public void onClick(DialogInterface dialog, int which, boolean isChecked) {
						// Counts checks after the toggle: with 8 checked, checking a ninth gives 9
						// > 8, so under contract 13 the row is unchecked again and nothing is
						// sent. Any other toggle sends desocult when checked or ocult when
						// unchecked, identified by codigoPapelServidor.
						int valorAtual = 0;
						for (int i = 0; i < selecionadosTemporario.length; i++) {
							if (selecionadosTemporario[i]) {
								valorAtual++;
							}
						}
						if (isChecked && valorAtual > 8 && ValeMobiApplication.ID_CONTRATO == 13) {
							Toast.makeText(context, "Você deve selecionar no máximo 8 índices.", Toast.LENGTH_LONG).show();
							selecionadosTemporario[which] = false;
							((AlertDialog) dialog).getListView().setItemChecked(which, false);
						} else {
							String tipo = isChecked ? "desocult" : "ocult";
							String url = URL_INDEX_SET + "&idIndex=" + papeis.get(which).codigoPapelServidor + "&tipo=" + tipo;
							new IndicesSetTask().execute(url);
						}
					}
				})
				.setPositiveButton("Fechar", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Clearing the visible list makes selecionarPapel fetch from the server
						// again, so toggles sent during the dialog show up in the chart.
						papeisVisiveis = null;
						selecionarPapel();
						fecharDialogo();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				papeisVisiveis = null;
				selecionarPapel();
				fecharDialogo();
			}
		});
		return builder.create();
	}

	public void fecharDialogo() {
	}

	/**
	 * The reply is ignored. client already exists, because the dialog opens only after
	 * getIndicesAssinc has filled papeis.
	 */
	public class IndicesSetTask extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			client.sendGetWithCookies(params[0]);
			return null;
		}
	}

	public class IndicesTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			grafico.setVisibility(GONE);
			nenhumIndice.setVisibility(GONE);
			progress.setVisibility(VISIBLE);
		}


		@Override
		protected Void doInBackground(Void... params) {
			// Resets the attempt count, then loads and retries in the same call on the background
			// thread, so onPostExecute runs only after every attempt has finished.
			tentativas = 0;
			getIndicesAssinc();
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			super.onPostExecute(aVoid);
			progress.setVisibility(GONE);
			// A lista fica nula quando o servidor não retorna sucesso
			if (papeisVisiveis == null || papeisVisiveis.size() == 0) {
				nenhumIndice.setVisibility(VISIBLE);
			} else {
				grafico.setVisibility(VISIBLE);
			}
		}
	}
}
