/*
 * Portrait screen that lists researches per stock, with a search box that filters by stock code.
 * onCreate shows a progress dialog, builds a ListView and ResearchListAdapter, and starts
 * ResearchGetList, which loads rsrch in the background and shows it. The TextWatcher built in
 * initData refills rsrchBusca with matching items on each edit and shows either the matches or the
 * full list. A row tap stores a ResearchListVO in the application object and opens ResearchDocList
 * with the chosen company id and stock name.
 */
package br.com.calveria.reseach;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.research.vo.ResearchDocuments;
import br.com.calveria.research.vo.Researches;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;
import br.com.calveria.vo.ResearchListVO;
import br.com.calveria.vo.ResearchVO;

import java.util.ArrayList;

public class ResearchList  extends ValemobiActivity {
	
	LinearLayout layoutList;
	ResearchVO rvo = new ResearchVO();
	ArrayList<Researches> rsrch = new ArrayList<Researches>();
	ArrayList<ResearchDocuments> rsrchDoc = new ArrayList<ResearchDocuments>();
	/**
	 * Holds the current search matches; when it is empty no filter is active, and the click
	 * handler relies on this to pick the list that a position refers to.
	 */
	ArrayList<Researches> rsrchBusca = new ArrayList<Researches>();
	private ResearchListAdapter adapter;
	private ListView list;
	private TextWatcher mSearchTw;
	private EditText busca;
	private String cdPapel;
	AutoCompleteTextView myAutoComplete;
	protected Context context;
	private int idCompany =0;
	static final int CARREGANDO_PROGRESS_ID = 0;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showDialog(CARREGANDO_PROGRESS_ID);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		setContentView(R.layout.researchlist);
		
		busca = (EditText) findViewById(R.id.searchCod);
		layoutList = (LinearLayout) this.findViewById(R.id.researchlist);
		adapter = new ResearchListAdapter(context);
		list = new ListView(getApplicationContext());
		this.registerForContextMenu(list);

		initData();

		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {

				// A non-empty rsrchBusca means the adapter is showing matches, so position indexes
				// into that list rather than into rsrch.
				if (!rsrchBusca.isEmpty()) {

					ResearchListVO final_rvo = new ResearchListVO(context,
							rsrchBusca);
					((ValeMobiApplication) getApplicationContext()).researchVO = final_rvo;
					idCompany = rsrchBusca.get(position).getIDCompany();
					cdPapel = rsrchBusca.get(position).getNameStock();
				} else if (rsrchBusca.isEmpty()) {

					// Unfiltered case: the tapped item is wrapped alone in rsrchBusca to build the
					// VO, then rsrchBusca is cleared so the empty-means-unfiltered rule still
					// holds, while the adapter keeps its own copy of that one item.
					rsrchBusca.add(rsrch.get(position));
					ResearchListVO final_rvo = new ResearchListVO(context,
							rsrchBusca);
					adapter.setResearchList(rsrchBusca);
					((ValeMobiApplication) getApplicationContext()).researchVO = final_rvo;
					idCompany = rsrch.get(position).getIDCompany();
					cdPapel = rsrch.get(position).getNameStock();
					
					rsrchBusca.clear();
				}
				 // Call ResearchDoc(documentos)
				 Intent intent = new Intent(view.getContext(), ResearchDocList.class);
				 Bundle bd = new Bundle();
				 bd.putInt("idCompany",idCompany);
				 bd.putString("cdPapelResearch",cdPapel);
				 intent.putExtras(bd);
				 // The ListView was built on the application context, so view.getContext() is not
				 // an Activity, and starting an activity from it needs FLAG_ACTIVITY_NEW_TASK.
				 intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				 view.getContext().startActivity(intent);
			}
		});
		
		layoutList.addView(list);
		list.setAdapter(adapter);
		// initData must run first so mSearchTw is already set when it is registered here.
		busca.addTextChangedListener(mSearchTw);
		resumeBg();
		new ResearchGetList().execute();
	}

	public void onResume() {
		super.onResume();
		
		// Clearing the box fires the watcher, which drops any filter; setting rsrch afterwards
		// also restores the full list.
		busca.setText("");
		adapter.setResearchList(rsrch);
	}

	@Override
	public void onPause() {
		super.onPause();
		ValeLog.i("ON PAUSE NO RESEARCH -->", "ON PAUSE");
	}

	
	@Override
	protected Dialog onCreateDialog(int id) {

		switch (id) {
		case CARREGANDO_PROGRESS_ID:
			ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("Carregando,por favor aguarde...");
			return progressDialog;

		default:
			return super.onCreateDialog(id);
		}
	}

	@Override
	public void resumeBg() {
		list.setAdapter(adapter = new ResearchListAdapter(
				getApplicationContext()));
	}

	private void initData() {

		mSearchTw = new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				String str = s.toString();

				if (str.trim().length() > 0) {
					
					// Matching is a substring check of the trimmed, upper-cased query against
					// getCdStock, so typing pe matches a code that contains PE but not one stored
					// in lower case.
					for (int i = 0; i < rsrch.size(); i++) {  /// --> Procura o TEXTO digitado no código da ação
						if (rsrch.get(i).getCdStock()
								.contains(str.trim().toUpperCase())) {
							rsrchBusca.add(rsrch.get(i)); /// --> Inclui na busca o item {i} encontrado.
						}

					}
					adapter.setResearchList(rsrchBusca);
				} else {
					adapter.setResearchList(rsrch);
				}

			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				// Clearing here before each change makes onTextChanged rebuild the matches from
				// scratch, so earlier results do not pile up.
				rsrchBusca.clear(); /// --> Função para não trazer o parâmetro solicitado nas outras posições do array.
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

	}
	
	private class ResearchGetList extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {

			ResearchServices service = new ResearchServices(
					getApplicationContext());
			rsrch = service.getResearches();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adapter.setResearchList(rsrch);

					ValeLog.i("CARREGANDO PROGRESS VALUE ", String.valueOf(CARREGANDO_PROGRESS_ID));

					// Closes the dialog opened in onCreate once the loaded list is in the adapter.
					dismissDialog(CARREGANDO_PROGRESS_ID);
				}
			});

			return "OK";
		}

		@Override
		protected void onPostExecute(final String errorCode) {

		}
	}

}
