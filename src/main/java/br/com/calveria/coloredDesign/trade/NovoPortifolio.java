/*
 * Lets the user name a new stock list, find stocks by code and collect them, then create the list
 * on the server. Typing in the stock field is normalized and debounced through a Timer, which
 * starts getPapeisTask, and the parsed results fill papeisBuscando. The buscando flag decides
 * whether the single ListView shows those search results or the chosen stocks in papeis. Tapping a
 * result moves it into papeis and ends the search. The save button is enabled only when a name and
 * at least one stock exist, and it runs CreateNewList, which stores the new list in the
 * application's stock list and closes the screen on success.
 */
package br.com.calveria.coloredDesign.trade;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.PersistableBundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.MenuActionBarGenerate;
import br.com.calveria.util.SlidingMenu;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;
import br.com.calveria.vo.PapeisVO;
import br.com.calveria.vo.StockListItemVO;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NovoPortifolio extends ValemobiActivity
{
	private DrawerLayout drawerLayout;
	private ActionBarDrawerToggle mDrawerToggle;
	private Button btnCancelar;
	private ImageButton btnSalvar;
	private EditText txtNome;
	private EditText txtPapel;
	private ListView listagem;
	private ProgressBar indicator;
	/**
	 * True from the start of a lookup until limparBusca; ListasAdapter and the item click listener
	 * both read it to decide which of the two lists is in view.
	 */
	private Boolean buscando = false;
	/**
	 * Replaced on each debounced lookup and cancelled in onDestroy.
	 */
	private Timer papeisTimer = new Timer();
	/**
	 * Stocks chosen for the new list; CreateNewList sends their ids in this order.
	 */
	private ArrayList<PapeisVO> papeis = new ArrayList<>();
	/**
	 * Results of the latest lookup, replaced on the UI thread once a response is parsed.
	 */
	private ArrayList<PapeisVO> papeisBuscando = new ArrayList<>();


	private ListasAdapter adapter;
	public Toolbar toolbar;
	public TextView toolbarTitle;
	private TimerTask timerTask;
	/**
	 * Name of the most recent request; getPapeisTask.onPostExecute compares against it to decide
	 * whether to end the busy state.
	 */
	private String lastNameRequested;
	private ConnectionAdapter papeisRequest;
	private String papeisURL;
	/**
	 * Code last sent to the server, or null after the field drops below two characters; used to
	 * skip a repeated lookup for the same code.
	 */
	private String lastSearch;
	/**
	 * Code that the next timer firing will look up.
	 */
	private String nextSearch;
	public static LinearLayout layoutMenu;
	private TextWatcher textWatcher;
	private Context mainContext;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	
		setContentView(R.layout.layout_novo_portifolio);
			btnCancelar = (Button)findViewById(R.id.btnCancelar);
			txtNome = (EditText)findViewById(R.id.txtNome);
			txtPapel = (EditText)findViewById(R.id.txtPapel);
			listagem = (ListView)findViewById(R.id.listagem);

			//ACTIONBAR
			toolbar = (Toolbar) findViewById(R.id.app_bar);
				setSupportActionBar(toolbar);
			toolbarTitle = (TextView) toolbar.findViewById(R.id.title);
			layoutMenu = (LinearLayout) toolbar.findViewById(R.id.layoutMenu);
			toolbarTitle.setText("Edição de listas");

			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setHomeAsUpIndicator(R.drawable.btn_menu);

			//Menu lateral
			drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
			SlidingMenu drawerPane = (SlidingMenu) findViewById(R.id.drawerPane);
			drawerPane.setDrawerLayout(drawerLayout);

			mDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.minimo, R.string.maximo)
			{
				// Called when a drawer has settled in a completely open state.
				public void onDrawerOpened(View drawerView)
				{
					super.onDrawerOpened(drawerView);
					invalidateOptionsMenu();
				}

				 // Called when a drawer has settled in a completely closed state.
				public void onDrawerClosed(View view)
				{
					super.onDrawerClosed(view);
					invalidateOptionsMenu();
				}
			};

			mDrawerToggle.setDrawerIndicatorEnabled(true);
			drawerLayout.setDrawerListener(mDrawerToggle);

			//regular code
			btnSalvar = getSalvarButton(this);
			// The save button is placed in the toolbar's menu area, not in the content layout.
			layoutMenu.addView(btnSalvar);

			//regular code
			btnCancelar.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					// Cancel ends the current search and returns to the chosen stocks;
					// checkSaveButton follows because limparBusca also clears the stock field.
					limparBusca();
					checkSaveButton();
				}
			});

			indicator = (ProgressBar)findViewById(R.id.indicator);

			listagem.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id)
				{
					// Taps only act in search mode, and position indexes papeisBuscando because
					// the adapter shows that list while buscando is true. In list mode, stocks are
					// removed through the per-row remove icon instead.
					if (buscando)
					{
						papeis.add(papeisBuscando.get(position));
						limparBusca();
						checkSaveButton();
					}
				}
			});	

			adapter = new ListasAdapter();
			listagem.setAdapter(adapter);

			textWatcher = getTextWatcher();
			txtPapel.addTextChangedListener(textWatcher);

			txtNome.addTextChangedListener(new TextWatcher()
			{	
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count)
				{
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after)
				{
				}
				
				@Override
				public void afterTextChanged(Editable s)
				{
					checkSaveButton();
				}
			});

			// Both start hidden; getPapeisTask shows the spinner during a lookup and Cancel after
			// it.
			indicator.setVisibility(View.GONE);
			btnCancelar.setVisibility(View.GONE);

			checkSaveButton();
			
			// Kept for CreateNewList, which builds its ProgressDialog from it.
			mainContext = this;
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// The name field takes focus on start, and the soft keyboard is forced open when it does.
		if (txtNome.requestFocus())
		{
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState)
	{
		super.onPostCreate(savedInstanceState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) mDrawerToggle.syncState();
	}

	@Override
	protected void onDestroy()
	{
		// Stops any pending debounced lookup so it does not fire after the activity is destroyed.
		papeisTimer.cancel();
		super.onDestroy();
	}

	@Override
	public void onPostCreate(Bundle savedInstanceState, PersistableBundle persistentState)
	{
		super.onPostCreate(savedInstanceState, persistentState);

		// Sync the toggle state after onRestoreInstanceState has occurred.
		if (mDrawerToggle != null) mDrawerToggle.syncState();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (mDrawerToggle != null) mDrawerToggle.onConfigurationChanged(newConfig);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(menuItem))
			return true;
		return super.onOptionsItemSelected(menuItem);
	}

	private ImageButton getSalvarButton(Context ctx)
	{
		ImageButton salvarButtonCancel = MenuActionBarGenerate.getButton(ctx, R.drawable.btn_ok,
				new View.OnClickListener() {
					public void onClick(final View v) {
						{
							v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
							new CreateNewList().execute();
						}
					}
				});
		return salvarButtonCancel;
	}

	private TextWatcher getTextWatcher()
	{
		return new TextWatcher()
		{
			@Override public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Fewer than two characters drop the results and forget lastSearch, so retyping
				// the same code later starts a new lookup; buscando is not changed here.
				if (s.length() < 2)
				{
					papeisBuscando.clear();
					lastSearch = null;
				}
				else
				{
					// Keeps only letters and digits, upper-cased: for example "petr-4" becomes
					// "PETR4".
					String cdPapel = s.toString().replaceAll("[^a-zA-Z0-9]+", "").toUpperCase();

					// Remove o watcher enquanto o texto normalizado é aplicado
					txtPapel.removeTextChangedListener(textWatcher);
					txtPapel.setText(cdPapel);
					txtPapel.setSelection(cdPapel.length());
					txtPapel.addTextChangedListener(textWatcher);

					// Catches edits that normalize to the code already searched, such as typing a
					// dash after "PETR4", which is stripped back to "PETR4".
					if (cdPapel.equals(lastSearch)) return;

					nextSearch = cdPapel;
					papeisBuscando.clear();
					// Restarts the debounce, so only the last code typed within 500 ms is
					// searched.
					getPapeisTimer();
				}
			}
			@Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			@Override public void afterTextChanged(Editable s)
			{
				checkSaveButton();
			}
		};
	}

	private void getPapeisTimer()
	{
		// A cancelled Timer cannot schedule again, so a new one is built each time. For example,
		// typing "PE" then "PET" within 500 ms cancels the task for PE, and only PET is looked up.
		papeisTimer.cancel();
		papeisTimer = null;
		papeisTimer = new Timer();
		timerTask = new TimerTask()
		{
			public void run()
			{
				getPapeis();
			}
		};
		papeisTimer.schedule(timerTask, 500);
	}

	private synchronized void getPapeis()
	{
		// The code goes into the URL unencoded; the normalization above limits it to letters and
		// digits. The request asks for page 0 with a page size of 50.
		papeisURL = "Products/stock/StockService.cfc?method=getStocksWithJson&idExchange=1&name=" + nextSearch + "&page=0&pageSize=50";
		try
		{
			// Set before the task starts, so a repeated code is skipped even while its request is
			// still in flight.
			lastSearch = nextSearch;
			new getPapeisTask().execute(papeisURL, nextSearch);
		} 
		catch(RejectedExecutionException e)
		{
		}
	}

	/**
	 * Runs on the AsyncTask worker thread. It parses the RESULT array and refills papeisBuscando on
	 * the UI thread. A null response or a JSON error, which is logged, leaves the list untouched.
	 */
	private void processPapeisResult(String result)
	{
		if (result != null)
		{
			try
			{
				JSONObject obj = new JSONObject(result);
				JSONArray papeisJsonArray = obj.getJSONArray("RESULT");
				
				ValeLog.e("Ret papeis", papeisJsonArray.toString());
				
				final ArrayList<PapeisVO> novosPapeis = new ArrayList<>();
				
				for (int i = 0; i < papeisJsonArray.length(); i ++)
				{
					PapeisVO novoPapel = new PapeisVO();
					JSONObject papel = papeisJsonArray.getJSONObject(i);

					// optInt and optString return 0 or an empty string for missing keys instead of
					// throwing, so a partial entry still yields a PapeisVO.
					novoPapel.segmentoPapel = papel.optInt("CDSEGMENT");
					novoPapel.codigoPapel = papel.optString("CDSTOCK");
					novoPapel.subSetorPapel = papel.optString("IDMARKETSECTOR");
					novoPapel.tipoSubSetorPapel = papel.optString("IDMARKETSECTORTYPE");
					// IDSTOCK is the server id that CreateNewList later joins into its stocks
					// parameter.
					novoPapel.codigoPapelServidor = papel.optString("IDSTOCK");
					novoPapel.nomeEmpresa = papel.optString("NMCOMPANY");
					novoPapel.nomePapel = papel.optString("TPSPECIFICATION");
					novoPapel.lotePadrao = papel.optInt("STANDARDLOT");
					novoPapel.tick_size_denominator = papel.optInt("TICKSIZEDENOMINATOR");

					// Adiciona o papel aos resultados da busca
					novosPapeis.add(novoPapel);
				}

				// The adapter reads papeisBuscando, so it is only changed on the UI thread.
				runOnUiThread(new Runnable()
				{
					@Override
					public void run()
					{
						papeisBuscando.clear();
						papeisBuscando.addAll(novosPapeis);
						adapter.notifyDataSetChanged();
					}
				});
			}
			catch (JSONException e)
			{
				ValeLog.e("processPapeisResult", e.getMessage());
			}
		}
	}

	private class getPapeisTask extends AsyncTask<String, Void, String>
	{
		@Override
		protected void onPreExecute()
		{
			// Switches to search mode: the list now shows papeisBuscando, which the watcher
			// emptied, and the spinner replaces Cancel.
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					btnCancelar.setVisibility(View.GONE);
					indicator.setVisibility(View.VISIBLE);
					buscando = true;
					adapter.notifyDataSetChanged();
				}
			});
		}

		@Override
		protected String doInBackground(String... params)
		{
			// papeisRequest is a field shared with CreateNewList, which sends its request through
			// the connection object of the latest lookup.
			papeisRequest = new ConnectionAdapter();
			papeisRequest.nome = params[1];
			lastNameRequested = params[1];

			String response = papeisRequest.sendGetWithCookies(params[0]);

			// Só processa se a requisição ainda é a da busca atual
			if (papeisRequest.nome == params[1]) processPapeisResult(response);

			return null;
		}

		@Override
		protected void onPostExecute(final String string) 
		{
			// Shown whenever the result list is empty, including after a null response or a parse
			// error.
			if (papeisBuscando.size() == 0)	Toast.makeText(NovoPortifolio.this, "Sua busca não retornou nenhum papel", Toast.LENGTH_SHORT).show();

			// Only the newest request ends the busy state, so an older response does not hide the
			// spinner of a newer one.
			if (papeisRequest.nome == lastNameRequested)
			{
				// atualiza a interface na thread principal
				runOnUiThread(new Runnable()
				{
					public void run()
					{
						btnCancelar.setVisibility(View.VISIBLE);
						indicator.setVisibility(View.GONE);
						adapter.notifyDataSetChanged();
					}
				});
			}
		}
	}

	private void limparBusca()
	{
		// Leaves search mode. Clearing the stock field drops it below two characters, so the
		// watcher also empties papeisBuscando and resets lastSearch.
		btnCancelar.setVisibility(View.GONE);
		txtPapel.setText("");
		indicator.setVisibility(View.GONE);
		buscando = false;
		adapter.notifyDataSetChanged();
	}

	private void checkSaveButton()
	{
		// Requires a non-empty name and at least one stock, which keeps CreateNewList from reading
		// an empty papeis. A disabled button is drawn at 20% opacity.
		btnSalvar.setEnabled(txtNome.getText().toString().length() > 0 && papeis.size() > 0);
		btnSalvar.setAlpha(btnSalvar.isEnabled()?1f:0.2f);
	}

	public int getTextColor()
	{
		// Contract 15 uses the main text colour when enabled and other contracts use white; both
		// use the unselected colour when disabled.
		if(ValeMobiApplication.ID_CONTRATO == 15)
			return getResources().getColor(btnSalvar.isEnabled() ? R.color.colored_main_text : R.color.colored_main_text_unselected);
		else
			return getResources().getColor(btnSalvar.isEnabled() ? R.color.branco : R.color.colored_main_text_unselected);
	}

	private void excluirPapel(int position)
	{
		// position comes from the row built in getView, and it indexes papeis because the remove
		// icon only shows outside search mode.
		papeis.remove(position);
		adapter.notifyDataSetChanged();
		checkSaveButton();
	}

	private class ListasAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			// Count and items come from whichever list buscando selects, so each mode switch must
			// be followed by notifyDataSetChanged.
			return (buscando?papeisBuscando:papeis).size();
		}

		@Override
		public long getItemId(int position)
		{
			return 0;
		}
		
		@Override
		public PapeisVO getItem(int position)
		{
			return (buscando?papeisBuscando:papeis).get(position);
		}

		
		@Override
		public View getView(final int position, View view, ViewGroup parent)
		{
			PapeisVO papel = getItem(position);
			LayoutInflater inflater = getLayoutInflater();
			// A new row is inflated on every call; the view passed in for reuse is ignored.
			View row = inflater.inflate(R.layout.dragitem, parent, false);

			int idTitleStringId = R.id.txtMaxLbl;

			ImageView handlerImage = (ImageView) row.findViewById(R.id.ImageView01);
			// The drag handle of the shared row layout is hidden on this screen.
			handlerImage.setVisibility(View.GONE);

			TextView titleTextView = (TextView) row.findViewById(idTitleStringId);
			// Null fields are shown as empty text, giving e.g. "PETR4 - " when the company name is
			// missing.
			String nmCompany = papel.nomeEmpresa != null ? papel.nomeEmpresa : "";
			String nmStock = papel.codigoPapel != null ? papel.codigoPapel : "";
			titleTextView.setText(nmStock + " - " + nmCompany);

			// Contracts other than 15 get white 18sp titles.
			if(15 != ValeMobiApplication.ID_CONTRATO){
				titleTextView.setTextColor(getResources().getColor(R.color.branco));
				titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			}

			ImageView btnRemover = (ImageView) row.findViewById(R.id.imgRemoverPapel);
			// The remove icon is hidden in search mode, where a tap adds the stock instead.
			btnRemover.setVisibility(buscando?View.GONE:View.VISIBLE);
			btnRemover.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					excluirPapel(position);
				}
			});

			return row;
		}
	}

	private class CreateNewList extends AsyncTask<Void, Void, Void>
	{
		private String url;
		private String resultado;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			dialog = new ProgressDialog(mainContext);
			dialog.setMessage(getResources().getText(R.string.carregando));
			dialog.setIndeterminate(true);
			dialog.setCancelable(false);
			dialog.show();

			//Monta a lista de papeis
			String stocks = papeis.get(0).codigoPapelServidor;
			for(int i = 1; i < papeis.size(); i++)
			{
				stocks += "," + papeis.get(i).codigoPapelServidor;
			}

			url = "Products/stockList/StockListService.cfc?method=createStockListWithJson";
			// Only the list name is URL-encoded; the ids are sent as given.
			url += "&nmStockList=" + Uri.encode(txtNome.getText().toString());
			url += "&inVisibility=true";
			url += "&stocks=" + stocks;
			url += "&idStockListReportStatic=2";
		}

		@Override
		protected Void doInBackground(Void... params)
		{
			// Runs on the worker thread through the connection object created by the last stock
			// lookup.
			resultado = papeisRequest.sendGetWithCookies(url);

			return null;
		}

		@Override
		protected void onPostExecute(Void b)
		{
			// A null result, bad JSON or SUCCESS false all leave the screen open with an error message.
			dialog.dismiss();
			
			try
			{
				JSONObject retorno = new JSONObject(resultado);

				if (retorno.getBoolean("SUCCESS"))
				{
					// On success, RESULT holds the new list's id; the list is added locally with
					// the chosen stocks before the screen closes.
					int idLista = retorno.getInt("RESULT");

					StockListItemVO lista = new StockListItemVO(idLista, txtNome.getText().toString(), papeis);
					ValeMobiApplication.getStockList().addListItemVO(lista);
					finish();
				}
				else
				{
					Toast.makeText(NovoPortifolio.this, "Não foi possível criar a lista", Toast.LENGTH_SHORT).show();
				}
			}
			catch (Exception e)
			{
				ValeLog.e("CreateNewList", String.valueOf(e.getMessage()));
				Toast.makeText(NovoPortifolio.this, "Não foi possível criar a lista", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
