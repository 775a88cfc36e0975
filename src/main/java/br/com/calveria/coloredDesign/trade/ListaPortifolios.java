/*
 * Screen that lists the user's stock lists, shown in a ListView with a side drawer and an add
 * button in the toolbar. Tapping a list ends the activity with RESULT_OK and the tapped position.
 * The add button opens NovoPortifolio, and onStart refreshes the adapter so the content is
 * reloaded on return. A remove icon asks for confirmation, then an ExcluirLista task sends the
 * delete request. When it finishes, the item is dropped from the application's stock list and the
 * view is refreshed.
 */
package br.com.calveria.coloredDesign.trade;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.util.MenuActionBarGenerate;
import br.com.calveria.util.SlidingMenu;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;
import br.com.calveria.vo.BasicListItemVO;
import br.com.calveria.vo.StockListItemVO;

public class ListaPortifolios extends ValemobiActivity{
	/**
	 * Read in getView. While it is false, every remove icon is hidden.
	 */
	private Boolean editando = true;
	private ListView listagem;
	private ListasAdapter adapter;

	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	public Toolbar toolbar;
	public TextView toolbarTitle;
	/**
	 * Static, so other code can reach this toolbar area. onDestroy clears it only if it still
	 * points at this activity's own view.
	 */
	public static LinearLayout layoutMenu;
	private ConnectionAdapter httpRequest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_lista_portifolio);

		listagem = (ListView)findViewById(R.id.listagem);
		listagem.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parerent, View convertView, int position, long id) {
				Intent data = new Intent();
				// The caller receives the list position under the "position" extra.
				data.putExtra("position", position);
				setResult(RESULT_OK, data);
				finish();
			}
		});
		toolbar = (Toolbar) findViewById(R.id.app_bar);
		setSupportActionBar(toolbar);
		toolbarTitle = (TextView) toolbar.findViewById(R.id.title);
		layoutMenu = (LinearLayout) toolbar.findViewById(R.id.layoutMenu);
		toolbarTitle.setText("Edição de listas");
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setHomeButtonEnabled(true);
		getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);

		drawerLayout = (DrawerLayout) this.findViewById(R.id.drawerLayout);
		SlidingMenu drawerPane = (SlidingMenu) findViewById(R.id.drawerPane);
		drawerPane.setDrawerLayout(drawerLayout);
		// Rebuilds the options menu each time the drawer opens or closes.
		mDrawerToggle = new ActionBarDrawerToggle(ListaPortifolios.this, drawerLayout, R.string.minimo, R.string.maximo) {
			public void onDrawerOpened(View drawerView) {
				super.onDrawerOpened(drawerView);
				invalidateOptionsMenu();
			}

			public void onDrawerClosed(View view) {
				super.onDrawerClosed(view);
				invalidateOptionsMenu();
			}
		};

		mDrawerToggle.setDrawerIndicatorEnabled(true);
		drawerLayout.setDrawerListener(mDrawerToggle);
		ImageButton menuActionButton = addList(this);
		layoutMenu.addView(menuActionButton);

		// Must exist before any ExcluirLista runs, because doInBackground sends its request
		// through it.
		httpRequest = new ConnectionAdapter();
		// The adapter loads its items in its constructor, so the list has content right away.
		adapter = new ListasAdapter(this);
		listagem.setAdapter(adapter);
	}

	private ImageButton addList(Context context) {
		return MenuActionBarGenerate.getButton(context, R.drawable.btn_add, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(getApplicationContext(), NovoPortifolio.class);
				startActivity(intent);
			}
		});
	}

	@Override
	public void onStart(){
		super.onStart();
		// The adapter's notifyDataSetChanged reloads its source first, so lists added in
		// NovoPortifolio appear when this screen returns.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if (mDrawerToggle != null) {
			// Brings the toggle icon in line with the drawer state after a restore.
			mDrawerToggle.syncState();
		}
	}

	@Override
	protected void onDestroy() {
		// The static field is cleared only when it still holds this activity's view, so a newer
		// instance's reference survives.
		if (toolbar != null && layoutMenu == toolbar.findViewById(R.id.layoutMenu)) {
			layoutMenu = null;
		}
		super.onDestroy();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState) {
		super.onPostCreate(savedInstanceState, persistentState);
		if (mDrawerToggle != null) {
			mDrawerToggle.syncState();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) {
			mDrawerToggle.onConfigurationChanged(newConfig);
		}
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (mDrawerToggle != null) {
			// Lets the toggle consume taps on the home button before the default handling.
			if (mDrawerToggle.onOptionsItemSelected(item)) {
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}

	private class ListasAdapter extends BaseAdapter {
		private Context mainContext;
		private BasicListVO itens;

		public ListasAdapter(Context context) {
			this.mainContext = context;
			getStockDynamic();
		}

		/**
		 * Contract 15 builds a new StockDynamicListVO on every call. Other contracts use the
		 * application's shared stock list.
		 */
		private void getStockDynamic() {
			if(ValeMobiApplication.ID_CONTRATO == 15)
				itens = new StockDynamicListVO();
			else
				itens = ValeMobiApplication.getStockList();
		}

		/**
		 * Reloads the source before notifying, so each refresh picks up the current lists.
		 */
		@Override
		public void notifyDataSetChanged() {
			getStockDynamic();
			super.notifyDataSetChanged();
		}
		public int getCount() {
			return itens.getItemsSize();
		}
		public BasicListItemVO getItem(int i) { return (BasicListItemVO)itens.getItems().get(i); }
		public long getItemId(int i) {
			return getItem(i).idLista;
		}

		/**
		 * Only contract 15 uses two colours. Positions inside the application's stock list get the
		 * default paper colour, and later positions get the unselected colour. For example, with
		 * three stock lists, positions 0 to 2 are coloured and positions 3 and up are not. Other
		 * contracts always use the unselected colour.
		 */
		private int getTextColor(int pos){
			int color = R.color.colored_main_text_unselected;

			if(ValeMobiApplication.ID_CONTRATO == 15){
				if(pos < ValeMobiApplication.getStockList().getItemsSize()){
					color = R.color.guide_papel_cor_padrao;
				}else{
					color = R.color.colored_main_text_unselected;
				}
			}
			return getResources().getColor(color);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			final BasicListItemVO lista = getItem(position);

			// A new view is inflated on every call, and convertView is not reused.
			View v = getLayoutInflater().inflate(R.layout.dragitem, parent, false);

			ImageView teste = (ImageView) v.findViewById(R.id.ImageView01);
			teste.setVisibility(ImageView.INVISIBLE);

			TextView nomeLista = (TextView) v.findViewById(R.id.txtMaxLbl);
			nomeLista.setText(lista.listName);
			nomeLista.setTextColor(getTextColor(position));

			ImageView imgRemover = (ImageView) v.findViewById(R.id.imgRemoverPapel);

			// The icon is shown only for positions inside the application's stock list while
			// editing. For example, with a size of 3, positions 0 to 2 show it and positions 3 and
			// up hide it.
			imgRemover.setVisibility(position > ValeMobiApplication.getStockList().getItemsSize()-1 || !editando ? View.GONE: View.VISIBLE);

			imgRemover.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					AlertDialog.Builder builder = new AlertDialog.Builder(mainContext);
					builder.setMessage("Deseja realmente excluir essa lista?")
							.setTitle("Atenção")
							.setPositiveButton("Sim",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Uses the position captured when this row was bound.
									excluirLista(position);
								}
							})
							.setNegativeButton("Não",new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					AlertDialog dialog = builder.create();
					dialog.show();
				}
			});
			return v;
		}
	}

	private void excluirLista(int position){
		// Looks the item up in the application's stock list by position, not in the adapter's
		// items. The object is then kept so it can be removed by identity later.
		final StockListItemVO lista = (StockListItemVO) ValeMobiApplication.getStockList().getItems().get(position);
		final ProgressDialog dialog = new ProgressDialog(this);
		dialog.setMessage(getResources().getText(R.string.carregando));
		dialog.setIndeterminate(true);
		dialog.setCancelable(false);
		// These overrides run on the UI thread. They show a progress dialog that cannot be
		// cancelled, then dismiss it, remove the item and refresh the list once the request
		// returns.
		ExcluirLista task = new ExcluirLista(){
			@Override
			protected void onPreExecute() {
				dialog.show();
			}

			@Override
			protected void onPostExecute(Void result) {
				dialog.dismiss();
				ValeMobiApplication.getStockList().getItems().remove(lista);
				adapter.notifyDataSetChanged();
			}
		};
		// The id must be set before execute. A null id skips the request.
		task.idStockList = lista.idLista;
		task.execute();
	}

	public class ExcluirLista extends AsyncTask<Void, Void, Void> {
		public Integer idStockList;

		@Override
		protected Void doInBackground(Void... params) {
			if(idStockList != null){
				// The list id is sent as a query parameter of a GET request made with the session
				// cookies.
				String method = "Products/stockList/StockListService.cfc?method=deleteStockList&idStockList=" + idStockList;
				ValeLog.e("Exc",method);
				httpRequest.sendGetWithCookies(method);
			}
			return null;
		}
	}
}
