/*
 * Shows one dynamic list at a time under a tappable title and streams its rows from the DDS
 * connector. receberDados picks the first list on first use, registers the panel as a receiver and
 * starts the adapter, and pararReceberDados undoes both. The panel subscribes to a single item,
 * the feed name of the chosen list, and it forwards each incoming update to the current adapter.
 * Switching lists through the title dialog must stop the old adapter before a new one replaces it.
 */
package br.com.calveria.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.vo.DynamicListItemVO;
import br.com.calveria.vo.DynamicListVO;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

/**
 * Panel with one dynamic list (ranking) at a time, fed live by DynamicListAdapterSimple. Tapping
 * the title chooses another list; tapping a row calls clickListagem with the paper code.
 */
public class PainelDynamicLists extends LinearLayout implements PapelDDS {

	private Context context;
	private DDSConnector ddsConnector;
	private TextView titulo;
	private ListView lista;
	private DynamicListAdapterSimple adapter;
	private String[] items = {};

	public PainelDynamicLists(Context context) {
		super(context);
		this.context = context;
		ddsConnector = ValeMobiApplication.ddsConnector;
		setOrientation(VERTICAL);

		// 8 dp in pixels for the title padding: at density 2 this gives 16 px, and the cast
		// truncates, so density 1.5 gives 12.
		int padding = (int) (8 * getResources().getDisplayMetrics().density);
		titulo = new TextView(context);
		titulo.setTextColor(Color.WHITE);
		titulo.setTypeface(Typeface.DEFAULT_BOLD);
		titulo.setGravity(Gravity.CENTER);
		titulo.setPadding(padding, padding, padding, padding);
		titulo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialogoSelecionarLista();
			}
		});
		addView(titulo, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		lista = new ListView(context);
		lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter's row at the tapped position supplies the paper code; rows exist
				// only once an adapter is set.
				clickListagem(adapter.getItem(position).codigoPapel);
			}
		});
		addView(lista, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * Does nothing here; it is public and not final, so a subclass can override it to act on the
	 * tapped code.
	 */
	public void clickListagem(String codigoPapel) {
	}

	public void receberDados() {
		// Only the first call chooses a list, the first one getDynamicList holds; with no session
		// or no list it returns before registering, and the panel stays empty.
		if (adapter == null) {
			DynamicListVO listas = getDynamicList();
			if (listas == null || listas.getItemsSize() == 0) {
				return;
			}
			selecionarLista(listas.getItems().get(0));
		}
		ddsConnector.addReciver(this);
		adapter.receberDados();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Guarded so a call before any list was chosen does not touch the connector.
	 */
	public void pararReceberDados() {
		if (adapter != null) {
			ddsConnector.removeReciver(this);
			adapter.pararReceberDados();
		}
	}

	private void selecionarLista(DynamicListItemVO item) {
		titulo.setText(item.listName);
		// getSubscribedItems returns this array, so the subscription covers just the feed of the
		// list on screen.
		items = new String[]{item.nmFeed};
		adapter = new DynamicListAdapterSimple(context, item, item.nmFeed);
		lista.setAdapter(adapter);
	}

	private void dialogoSelecionarLista() {
		final DynamicListVO listas = getDynamicList();
		if (listas == null) {
			return;
		}
		new AlertDialog.Builder(context)
				.setTitle("Selecionar lista")
				.setItems(listas.getListsNames(), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Stops while adapter still points at the old list, so removeReciver and
						// pararReceberDados reach it; running selecionarLista first would leave
						// the old adapter receiving.
						pararReceberDados();
						selecionarLista(listas.getItems().get(which));
						receberDados();
					}
				}).show();
	}

	private DynamicListVO getDynamicList() {
		try {
			// An IllegalStateException from the application sends the user to Login and gives
			// null, which both callers treat as nothing to show.
			return ValeMobiApplication.getDynamicList();
		} catch (IllegalStateException e) {
			((ValeMobiApplication) context.getApplicationContext()).goToLogin(getClass().getSimpleName());
			return null;
		}
	}

	@Override
	public void updateLightstreamerItem(int idx, String nameItem, ItemUpdate update) {
		// Updates that arrive before any list is chosen are dropped.
		if (adapter != null) {
			adapter.updateLightstreamerItem(idx, nameItem, update);
		}
	}

	@Override
	public String[] getSubscribedItems() {
		return items;
	}

	@Override
	public String getName() {
		return null;
	}

	@Override
	public PapeisVO getPapel() {
		return null;
	}

	@Override
	public void setPapel(PapeisVO papel) {
	}

	@Override
	public void connectionClosedDueLogout() {
	}
}
