package br.com.calveria.dragndrop;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.ListagemDragNDrop;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;
import br.com.calveria.vo.StockListItemVO;
import br.com.calveria.vo.StockListVO;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * Tablet list editor: the papeis of one stock list (or of a new one, listPosition -1) can be
 * reordered, removed, replaced (tap on a row) and added, then saved under a name.
 */
public class DragNDropListFragment extends DragNDropListView {

	public ArrayList<PapeisVO> content = new ArrayList<PapeisVO>();
	public int listPosition = -1;
	private DragNDropAdapter adapter;
	private ListagemDragNDrop listagem;

	public DragNDropListFragment(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listagem.selecionaPapelListagem(position);
			}
		});
	}

	public void setListagem(ListagemDragNDrop listagem) {
		this.listagem = listagem;
	}

	/**
	 * Edits a copy of the papeis of the list at that position, or an empty list for -1.
	 */
	public void showListagem(int position) {
		listPosition = position;
		ArrayList<PapeisVO> papeis = new ArrayList<PapeisVO>();
		if (position != -1) {
			papeis.addAll(ValeMobiApplication.getStockList().getPapeisFromItem(position));
		}
		trocarLista(papeis);
	}

	public void trocarLista(ArrayList<PapeisVO> lista) {
		content = lista;
		adapter = new DragNDropAdapter(getContext(), new int[] { R.layout.dragitem }, new int[] { R.id.txtMaxLbl }, content);
		setAdapter(adapter);
		setDropListener(adapter);
		setRemoveListener(adapter);
	}

	public boolean papelJaExiste(PapeisVO papel) {
		for (PapeisVO item : content) {
			if (item.codigoPapel.equals(papel.codigoPapel)) {
				return true;
			}
		}
		return false;
	}

	public void trocarPapel(int position, PapeisVO papel) {
		content.set(position, papel);
		adapter.notifyDataSetChanged();
	}

	public void adicionarPapel(PapeisVO papel) {
		content.add(papel);
		adapter.notifyDataSetChanged();
	}

	/**
	 * An existing list is changed locally at once and then on the server. A new list is created on
	 * the server and added locally under the id it returns. A save the server does not confirm is
	 * told with a toast, and the listagem is called back either way.
	 */
	public void salvarListagem(final String nome) {
		final StockListVO listas = ValeMobiApplication.getStockList();
		final boolean nova = listPosition == -1;
		final ArrayList<PapeisVO> papeis = content;

		String url = "Products/stockList/StockListService.cfc?method=";
		if (nova) {
			url += "createStockListWithJson";
		} else {
			url += "updateStockListWithJson&idStockList=" + listas.getListaIdForItem(listPosition);
		}
		url += "&nmStockList=" + Uri.encode(nome);
		url += "&inVisibility=" + (nova || listas.getListInvisibility(listPosition));
		url += "&stocks=" + TextUtils.join(",", adapter.getContentID());
		url += "&idStockListReportStatic=2";

		if (!nova) {
			listas.reorderList(listPosition, papeis);
			listas.getItems().get(listPosition).listName = nome;
		}

		new AsyncTask<String, Void, String>() {
			@Override
			protected String doInBackground(String... params) {
				return new ConnectionAdapter().sendGetWithCookies(params[0]);
			}

			@Override
			protected void onPostExecute(String resultado) {
				boolean salvou = false;
				try {
					JSONObject retorno = new JSONObject(resultado);
					salvou = retorno.getBoolean("SUCCESS");
					if (nova && salvou) {
						listas.addListItemVO(new StockListItemVO(retorno.getInt("RESULT"), nome, papeis));
					}
				} catch (Exception e) {
					ValeLog.e("salvarListagem", String.valueOf(e.getMessage()));
				}
				if (!salvou) {
					Toast.makeText(getContext(), "Não foi possível salvar a lista", Toast.LENGTH_SHORT).show();
				}
				listagem.callbackSalvar();
			}
		}.execute(url);
	}
}
