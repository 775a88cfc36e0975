/*
 * Shows social events fetched from the server in a list and opens a detail screen for the one
 * tapped. onStart creates and runs a new CalendarioTask. The task shows a progress bar, fills
 * eventos through getCalendarioAssinc on a background thread, then gives the list to
 * CalendarioAdapter. onPause cancels the task; calendarioTask is assigned only in onStart, so
 * onPause relies on onStart having run first.
 */
package br.com.calveria.menusTablet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import br.com.calveria.R;
import br.com.calveria.activities.tablet.DetalheEvento;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.ViewValemobi;
import br.com.calveria.util.CalendarioAdapter;
import br.com.calveria.util.EventoCalendario;
import br.com.calveria.util.ValeLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Calendario extends RelativeLayout implements ViewValemobi{
	
	private static final String URL_GET_CALENDARIO = "Products/socialevents/SocialEventsService.cfc?method=getSocialEvents";
	private ListView listaCalendario;
	private CalendarioTask calendarioTask;
	private ProgressBar progress;
	private ConnectionAdapter client;
	/**
	 * Starts empty, so the adapter shows nothing until a successful fetch. Taps index into this
	 * list by position.
	 */
	private List<EventoCalendario> eventos = new ArrayList<EventoCalendario>();
	private int tentativas;
	private CalendarioAdapter calendarioAdapter;
	
	private Context context;
	private Activity activity;

	public Calendario(Context context, Activity activity) {
		super(context);
		this.activity = activity;
		this.context = context;
	}

	@Override
	public void onCreate() {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_calendario, this);
		listaCalendario = (ListView) findViewById(R.id.listaCalendario);
		this.progress = (ProgressBar)findViewById(R.id.progressCalendario);
		calendarioAdapter = new CalendarioAdapter(context);
		listaCalendario.setAdapter(calendarioAdapter);
		listaCalendario.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter received this same list in onPostExecute, so the tapped position
				// matches an index in eventos.
				EventoCalendario evento = eventos.get(position);
				try {
					// A single Date is split into a date extra (dd/MM/yy) and a time extra (HH:mm)
					// for DetalheEvento.
					SimpleDateFormat sdf1 = new SimpleDateFormat("dd/MM/yy");
					SimpleDateFormat sdf2 = new SimpleDateFormat("HH:mm");
					Intent it = new Intent(context, DetalheEvento.class);
					Bundle params = new Bundle();
					params.putString("data", sdf1.format(evento.getDataHora()));
					params.putString("hora", sdf2.format(evento.getDataHora()));
					params.putString("titulo",evento.getTitulo());
					params.putString("descricao",evento.getDescricao());
					it.putExtras(params);
					// FLAG_ACTIVITY_NEW_TASK lets startActivity work when context is not an
					// Activity.
					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(it);
				} catch (Exception e) {}
			}
		});
	}
	
	@Override
	public void onPause() {
		// cancel(true) may interrupt the background thread. A cancelled AsyncTask does not run
		// onPostExecute, so the adapter keeps its previous events.
		calendarioTask.cancel(true);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onStart() {	
		// A new task is created on every start because an AsyncTask instance can run only once.
		calendarioTask = new CalendarioTask();
		calendarioTask.execute();
	}

	@Override
	public void onStop() {
		
	}

	public class CalendarioTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
			listaCalendario.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Each fetch starts with a fresh attempt count for the retries in getCalendarioAssinc.
			tentativas = 0;
			getCalendarioAssinc();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			calendarioAdapter.setEventos(eventos);
			progress.setVisibility(View.GONE);
			listaCalendario.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Runs on the background thread. eventos is replaced only when SUCCESS is true; otherwise the
	 * previous list, or the empty one, goes to the adapter.
	 */
	public void getCalendarioAssinc() {
		if (client == null) {
			client = new ConnectionAdapter();
		}
		String response = client.sendGetWithCookies(URL_GET_CALENDARIO);
		try {
			// A failed request gives null, which is refused like a reply that is not JSON.
			JSONObject json = new JSONObject(response == null ? "" : response);
			if (json.getBoolean("SUCCESS")) {
				JSONArray array = json.getJSONArray("RESULT");
				// A new list is built, so the adapter keeps the old one until onPostExecute hands
				// over this one.
				this.eventos = new ArrayList<EventoCalendario>();
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject dados = array.getJSONObject(i);
						EventoCalendario evento = new EventoCalendario();
						evento.setTitulo(dados.getString("ds_social_event_title"));
						evento.setDescricao(dados.getString("ds_social_event_description"));
						// Date and time are joined with a space to match "yyyyMMdd HHmm"; for
						// example, an hm_social_event of 1430 means 14:30. Entries that fail to
						// parse are skipped.
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmm");
						evento.setDataHora(sdf.parse(dados.getString("dt_social_event") + " " + dados.getString("hm_social_event")));
						this.eventos.add(evento);
					} catch (Exception e) {
						ValeLog.d("Erro ao adicionar papel: ", "msg: " + e.getMessage());
					}
				}
			}
		} catch (JSONException e) {
			ValeLog.d("Erro ao buscar papeis: ", "msg: " + e.getMessage());
			// A response that is not valid JSON is retried after 500 ms, up to three times in all.
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				// An interrupt, such as one from cancel(true) in onPause, restores the interrupt
				// flag and stops without retrying.
				Thread.currentThread().interrupt();
				return;
			}
			// The first failure leaves tentativas at 1 and retries; the third makes it 3 and
			// stops, keeping the previous eventos.
			if (++tentativas < 3) {
				getCalendarioAssinc();
			}
		}
	}

	
	@Override
	public boolean janelaAberta() {
		return false;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	public Activity getActivity() {
		return activity;
	}

}
