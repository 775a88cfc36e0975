/*
 * A tablet panel that lists the user's trading alerts from a server, lets the user pick a stock,
 * enter price or variation bounds and register a new alert, and cancels alerts from the list. The
 * host must call onCreate first, since it inflates the layout and wires every button, and only
 * then onStart, onPause and onActivityResult. Three AsyncTask subclasses run the HTTP calls on a
 * background thread through one lazily created ConnectionAdapter and update the progress bar, list
 * and adapter on the UI thread. The janelaAberta flag lets onStart skip the full reset when
 * control returns from the stock search screen.
 */
package br.com.calveria.menusTablet;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.activities.tablet.BuscarPapelPorNome;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.interfaces.ViewValemobi;
import br.com.calveria.util.AlertasAdapter;
import br.com.calveria.util.AlertasBean;
import br.com.calveria.util.BuscarPapelPorIndiceButton;
import br.com.calveria.util.BuscarSetorButton;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A RelativeLayout driven by the host through the ViewValemobi callbacks; no view field is set
 * until onCreate has inflated R.layout.view_alertas.
 */
public class Alertas extends RelativeLayout implements ViewValemobi {

	/**
	 * Relative request paths given to sendGetWithCookies; the cancel path only becomes complete
	 * once the alert's numeric id is appended.
	 */
	private final static String URL_GET_ALERTAS = "Products/tradeSystem/TradeSystemService.cfc?method=getUsersAlerts";
	private final static String URL_CANCEL_ALERTAS = "Products/tradeSystem/TradeSystemService.cfc?method=cancelAlert&idTradeSystem=";
	/**
	 * getAlertasAssinc replaces this list on the background thread, onPostExecute hands it to the
	 * adapter, and CancelAlertasTask edits its entries in place.
	 */
	private List<AlertasBean> alertas = new ArrayList<AlertasBean>();
	private AlertasAdapter alertasAdapter;
	private RelativeLayout.LayoutParams layoutParams;
	private BuscarPapelPorIndiceButton btnPorIndice;
	private BuscarSetorButton btnPorSetor;
	private Button btnPorCodigo;
	private Button btnPreco;
	private Button btnVariacao;
	private Button btnCadastrar;

	private TextView lblVlDe;
	private TextView lblVlAte;
	private TextView lblExpira;
	
	private EditText vlDe;
	private EditText vlAte;
	
	private CheckBox ckExpira;
	private CheckBox ckUrgente;
	
	private Context context;
	private ListView listaAlertas;
	private ProgressBar progress;
	/**
	 * Set just before the search activity starts, so the onStart that follows its return keeps the
	 * current form instead of resetting it.
	 */
	private boolean janelaAberta = false;
	/**
	 * Null until zerarTela first runs; after that an empty codigoPapel means no stock has been
	 * chosen yet.
	 */
	private PapeisVO papelSelecionado;
	/**
	 * Created on first use by whichever request runs first, then shared by the load, register and
	 * cancel requests.
	 */
	private ConnectionAdapter client;
	private GetAlertasTask alertasTask;
	/**
	 * Counts load attempts within one GetAlertasTask; doInBackground resets it to zero before each
	 * run.
	 */
	private int tentativas;
	/**
	 * Five units scaled by ValeMobiApplication.dp, applied to all four sides of the styled
	 * buttons.
	 */
	private int vlPadding = (int) (5 * ValeMobiApplication.dp);
	private Activity activity;
	/**
	 * True selects the price URL and false the variation URL when an alert is registered.
	 */
	private boolean porPreco;
	
	private Handler handler;

	/**
	 * Only stores references; views are inflated later in onCreate.
	 */
	public Alertas(Context context, Activity activity) {
		super(context);
		this.activity = activity;
		this.context = context;
	}
	
	@Override
	public void onCreate() {

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.view_alertas, this);
		// Built on the thread that calls onCreate, so posted runnables for scrolling and hiding
		// the keyboard run there.
		handler = new Handler();
		
		listaAlertas = (ListView) findViewById(R.id.listaAlertas);
		progress = (ProgressBar) findViewById(R.id.progressAlertas);
		btnPorCodigo = (Button) findViewById(R.id.btnPorCodigo);
		btnPreco = (Button) findViewById(R.id.btnPreco);
		btnVariacao = (Button) findViewById(R.id.btnVariacao);
		btnCadastrar = (Button) findViewById(R.id.btnCadastrar);
		btnCadastrar.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				cadastrarAlerta();
			}
		});

		layoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

		btnPreco.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPorPreco();
			}
		});
		btnVariacao.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setPorVariacao();
			}
		});

		lblVlDe = (TextView) findViewById(R.id.lblVlDe);
		lblVlAte = (TextView) findViewById(R.id.lblVlAte);
		lblExpira = (TextView) findViewById(R.id.lblExpira);
		
		vlDe = (EditText) findViewById(R.id.vlDe);
		vlAte = (EditText) findViewById(R.id.vlAte);
		
		ckExpira = (CheckBox) findViewById(R.id.ckExpira);
		ckUrgente = (CheckBox) findViewById(R.id.ckUrgente);
		
		btnPorIndice = new BuscarPapelPorIndiceButton(context){
			@Override
			public void onSelecionarPapel(PapeisVO papel) {
				selecionarPapel(papel);
			}
		};
		RelativeLayout layoutIndice = (RelativeLayout) findViewById(R.id.espacoBtnIndice);
		layoutIndice.addView(btnPorIndice);
		
		btnPorSetor = new BuscarSetorButton(context) {

			@Override
			public void onSelecionarSubSetor(final List<PapeisVO> listaPapeis, String nomeSubSetor) {
					// The dialog's items come from getListCodigos in list order, so the clicked
					// position indexes straight back into listaPapeis.
					dialogoSelecionar(listaPapeis, "Selecionar papel", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int position) {
							selecionarPapel(listaPapeis.get(position));
						}
					});

			}
		};
		
		RelativeLayout layoutSetor = (RelativeLayout) findViewById(R.id.espacoBtnSetor);
		layoutSetor.addView(btnPorSetor);
		
		btnPorCodigo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				janelaAberta = true;
				Intent intent = new Intent(getActivity().getApplicationContext(), BuscarPapelPorNome.class);
				Bundle bundle = new Bundle();
				// Dereferences papelSelecionado, which is only non-null after zerarTela has run
				// from onStart.
				bundle.putString("papelAtual", papelSelecionado.codigoPapel);
				intent.putExtras(bundle);
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				// 700: codigo de requisicao da busca de papel por nome
				getActivity().startActivityForResult(intent, 700);
			}
		});

		// A cancel click on a row starts a new CancelAlertasTask with that alert's id.
		alertasAdapter = new AlertasAdapter(context) {
			@Override
			public void clicarBotaoCancelar(AlertasBean alerta) {
				CancelAlertasTask cancelTask = new CancelAlertasTask();
				cancelTask.execute(alerta.getCodigo());
			}
		};
		listaAlertas.setAdapter(alertasAdapter);

		btnPorIndice.setLayoutParams(layoutParams);
		btnPorSetor.setLayoutParams(layoutParams);
		
		setButtonBlue(btnPorIndice);
		setButtonBlue(btnPorSetor);

	}
	
	/**
	 * Checks run in order: a stock must be chosen, then at least one bound must be filled. A bound
	 * that does not parse throws NumberFormatException while the URL is built, which the catch
	 * below reports instead of sending a request.
	 */
	public void cadastrarAlerta(){
		if(papelSelecionado.codigoPapel.equals("")){
			Toast.makeText(context, "Obrigatório selecionar um papel.", Toast.LENGTH_LONG).show();
			return;
		} 
		if(!temMaior() && !temMenor()){
			Toast.makeText(context, "Obrigatório preencher um preço ou variação.", Toast.LENGTH_LONG).show();
			return;
		}
		
		try{
			// For example, in price mode with vlDe "10,5" and vlAte empty, the URL carries
			// price=10.5 and direction=>=.
			String url = porPreco ? getUrlAlertPrice() : getUrlAlertVariacao();
			CadastrarAlertasTask  task = new CadastrarAlertasTask ();
			task.execute(url);
		}catch(Exception e){
			Toast.makeText(context, "Preencha os campos corretamente!", Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Marks the selected button; setButtonWhite is the unselected counterpart, and both reapply
	 * the same padding.
	 */
	public void setButtonBlue(Button b){
		b.setBackgroundDrawable(getResources().getDrawable(R.drawable.vale_blue_button));
		b.setPadding(vlPadding, vlPadding, vlPadding, vlPadding);
		b.setTextAppearance(context, R.style.ButtonText);
		b.setShadowLayer(2, 1, 1, Color.BLACK);
	}
	
	public void setButtonWhite(Button b){
		b.setBackgroundDrawable(getResources().getDrawable(R.drawable.vale_grey_button));
		b.setPadding(vlPadding, vlPadding, vlPadding, vlPadding);
		b.setTextAppearance(context, R.style.ButtonTextUnchecked);
		b.setShadowLayer(0, 0, 0, Color.BLACK);
	}
	
	/**
	 * Price mode hides the one-hit checkbox because getUrlAlertPrice does not send isJustOneHit.
	 */
	public void setPorPreco() {
		setButtonBlue(btnPreco);
		setButtonWhite(btnVariacao);
		lblVlDe.setText("Maior igual que");
		lblVlAte.setText("Menor igual que");
		ckExpira.setVisibility(View.INVISIBLE);
		lblExpira.setVisibility(View.INVISIBLE);
		porPreco = true;
	}
	
	public void setPorVariacao() {
		setButtonBlue(btnVariacao);
		setButtonWhite(btnPreco);
		lblVlDe.setText("Alta de");
		lblVlAte.setText("Queda de (-)");
		ckExpira.setVisibility(View.VISIBLE);
		lblExpira.setVisibility(View.VISIBLE);
		porPreco = false;
	}
	
	private void selecionarPapel(PapeisVO papel) {
		papelSelecionado = papel;
		btnPorCodigo.setText(papelSelecionado.codigoPapel);
	}

	private void dialogoSelecionar(final List<PapeisVO> listaPapeis, String titulo,
			DialogInterface.OnClickListener listener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(titulo).setItems(getListCodigos(listaPapeis), listener);
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Keeps the list's order so dialog positions map back to the same PapeisVO.
	 */
	private String[] getListCodigos(final List<PapeisVO> listaPapeis) {
		String[] codigos = new String[listaPapeis.size()];
		for (int i = 0; i < listaPapeis.size(); i++) {
			PapeisVO papel = listaPapeis.get(i);
			codigos[i] = papel.codigoPapel;

		}
		return codigos;
	}

	@Override
	public void onStart() {
		// A return from the search window only clears the flag; any other start resets the form
		// and reloads the list.
		if (janelaAberta) {
			janelaAberta = false;
		} else {
			zerarTela();
		}
	}
	
	@Override
	public void onResume() {
	}

	
	@Override
	public void onStop() {
	}
	

	/**
	 * Clears the selected stock, reloads the alerts, switches back to price mode, empties both
	 * bounds and restores the checkbox defaults.
	 */
	public void zerarTela() {
		btnPorCodigo.setText("---");
		papelSelecionado = new PapeisVO();
		papelSelecionado.codigoPapel = "";	
		
		if(listaAlertas.getCount() > 0){
			// Posted so the scroll runs after the current layout pass instead of during it.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listaAlertas.smoothScrollToPosition(0);
				}
			});
		}
		
		// A fresh task each time, since an AsyncTask instance can only be executed once.
		alertasTask = new GetAlertasTask();
		alertasTask.execute();
		
		setPorPreco();
	
		vlAte.setText("");
		vlDe.setText("");
		ckUrgente.setChecked(true);
		ckExpira.setChecked(false);
		
		// A zero delay still queues this behind the work already posted, so both fields' keyboards
		// are hidden after the reset settles.
		handler.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(vlDe.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(vlAte.getWindowToken(), 0);
			}
		}, 0);
		
	}

	/**
	 * Runs on the background thread; returns the reply's SUCCESS value, and false when the reply
	 * does not parse or lacks that field.
	 */
	public boolean cadastrarAlertasAssinc(String url) {
		if (client == null) {
			client = new ConnectionAdapter();
		}
		String json = client.sendGetWithCookies(url);
		boolean sucesso = false;
		try {
			JSONObject response = new JSONObject(json);
			sucesso = response.getBoolean("SUCCESS");
		} catch (Exception e) {
			// resposta invalida: considera como falha
		}

		return sucesso;
	}
	
	/**
	 * Counts as cancelled whenever sendGetWithCookies returns without throwing; the reply's
	 * content is not read.
	 */
	public Boolean cancelAlertasAssinc(Integer codigo) {
		Boolean cancelouComSucesso = false;
		
		if (client == null) {
			client = new ConnectionAdapter();
		}
		try {
			 client.sendGetWithCookies(URL_CANCEL_ALERTAS + codigo);
			 cancelouComSucesso = true;
		} catch (Exception e) {
			// falha na requisicao: considera como nao cancelado
		}
		return cancelouComSucesso;
	}
	
    /**
     * Accepts a comma decimal separator: " 10,5 " becomes 10.5; text that is not a number throws
     * NumberFormatException.
     */
    private double stringToDouble(String valor) throws NumberFormatException{
        return Double.parseDouble(valor.replace(",",".").trim());
    }

    /**
     * Lower-bound field vlAte; temMaior below checks the upper-bound field vlDe.
     */
    private boolean temMenor() {
    	return vlAte.getText().toString().trim().length() > 0;
	}
    
    private boolean temMaior() {
    	return vlDe.getText().toString().trim().length() > 0;
	}

    /**
     * Upper bound first, then lower, joined by a semicolon: vlAte "12" and vlDe "10,5" give
     * "12.0;10.5", and only vlDe "10,5" gives "10.5".
     */
    private String getPrecoOuVariacao() {
    	String retorno = "";
		if(temMenor()){
			retorno+=stringToDouble(vlAte.getText().toString());
		}
		if(temMenor() && temMaior()){
			retorno+= ";";
		}
		if(temMaior()){
			retorno+= stringToDouble(vlDe.getText().toString());
		}
		return retorno;
	}

	/**
	 * Parallel to getPrecoOuVariacao: both fields give "<=;>=", so each direction lines up with
	 * the value in the same position.
	 */
	private String getDirecao() {
    	String retorno = "";
		if(temMenor()){
			retorno+= "<=";
		}
		if(temMenor() && temMaior()){
			retorno+= ";";
		}
		if(temMaior()){
			retorno+= ">=";
		}
		return retorno;
	}
	
	private String getUrgente(){
		if(ckUrgente.isChecked()){
			return "true";
		}
		return "false";
		
	}
	
	private String getUmaVez(){
		if(ckExpira.isChecked()){
			return "true";
		}
		return "false";
    	
    }

	private String getUrlAlertPrice() throws UnsupportedEncodingException {
		return "Products/tradeSystem/TradeSystemService.cfc?method=createPriceAlertWithJson&cdStock=" + papelSelecionado.codigoPapel + "&price=" + getPrecoOuVariacao() + "&direction=" + getDirecao() + "&urgente=" + getUrgente();
	}
	
	/**
	 * Unlike the price URL, this one also sends the one-hit flag from ckExpira.
	 */
	private String getUrlAlertVariacao(){
		return "Products/tradeSystem/TradeSystemService.cfc?method=createVariationAlert&cdStock=" + papelSelecionado.codigoPapel + "&variacao=" + getPrecoOuVariacao() + "&direction=" + getDirecao() + "&urgente=" + getUrgente() + "&isJustOneHit=" + getUmaVez();
	}
	
	/**
	 * Runs on the background thread and fills alertas. When SUCCESS is false, alertas keeps its
	 * previous list, which is empty before the first successful load.
	 */
	public void getAlertasAssinc() {
		if (client == null) {
			client = new ConnectionAdapter();
		}
		String json = client.sendGetWithCookies(URL_GET_ALERTAS);
		// Formato JSON: { "SUCCESS": true, "RESULT": [ {...}, {...} ,...] }
		try {
			// A failed request gives null, which is refused like a reply that is not JSON.
			JSONObject response = new JSONObject(json == null ? "" : json);
			boolean sucesso = response.getBoolean("SUCCESS");
			if (sucesso) {
				JSONArray array = response.getJSONArray("RESULT");
				// Replaced only after SUCCESS is true, so a failed reply leaves the earlier list
				// in place.
				alertas = new ArrayList<AlertasBean>();
				for (int i = 0; i < array.length(); i++) {
					try {
						JSONObject object = array.getJSONObject(i);
						AlertasBean alerta = new AlertasBean();
						alerta.setCondicao(object.getString("CONDITION"));
						alerta.setUmaVez(object.getString("ISJUSTONEHIT"));
						alerta.setTipo(object.getString("DSSTRATEGY"));
						alerta.setOrigem(object.getString("DSTYPE"));
						alerta.setPapel(object.getString("CDSTOCK"));
						alerta.setStatus(object.getString("DSSTATUS"));
						alerta.setCodigoStatus(object.getString("CDSTATUS"));
						alerta.setCodigo(object.getInt("IDTRADESYSTEM"));
						// DHINSERT must be a 14-digit yyyyMMddHHmmss string; any other form throws
						// ParseException, caught just below.
						alerta.setDtCriacao(new SimpleDateFormat("yyyyMMddHHmmss").parse(object.getString("DHINSERT")));
						alerta.setValor(object.getDouble("VALUE"));
						alertas.add(alerta);
					} catch (Exception e) {
						// An entry with a missing field or bad date is logged and skipped while
						// the remaining entries are still added.
						ValeLog.d("Erro ao adicionar papel: ", "msg: " + e.getMessage());
					}
				}
			}
		} catch (JSONException e) {
			// Reached when the reply is not JSON or lacks SUCCESS or RESULT; after a 500 ms pause
			// the method calls itself again.
			ValeLog.d("Erro ao buscar papeis: ", "msg: " + e.getMessage());
			try {
				Thread.sleep(500);
			} catch (InterruptedException e1) {
				e1.printStackTrace();
				// cancel(true) in onPause interrupts this sleep, which ends the retries at once.
				return;
			}
			// Retried up to three times in all.
			if (!Thread.currentThread().isInterrupted() && !alertasTask.isCancelled() && ++tentativas < 3) {
				getAlertasAssinc();
			}
		}

	}

	@Override
	public void onPause() {
		// Cancelling with interruption stops the sleep-and-retry loop, and a cancelled AsyncTask
		// skips onPostExecute, so the adapter is not updated afterwards.
		alertasTask.cancel(true);
	}
	
	/**
	 * Hides the list behind the progress bar while loading and shows it again once the adapter has
	 * the new list.
	 */
	public class GetAlertasTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
			listaAlertas.setVisibility(View.GONE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			tentativas = 0;
			getAlertasAssinc();
			return null;
		}

		@Override
		protected void onPostExecute(Void params) {
			super.onPostExecute(params);
			// Runs on the UI thread after doInBackground has finished writing alertas, so the
			// adapter sees the completed list.
			alertasAdapter.setAlertas(alertas);
			progress.setVisibility(View.GONE);
			listaAlertas.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Takes the fully built URL as its only parameter; on success zerarTela clears the form and
	 * reloads the list from the server.
	 */
	public class CadastrarAlertasTask extends AsyncTask<String, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String url = params[0];
			return cadastrarAlertasAssinc(url);
		}

		@Override
		protected void onPostExecute(Boolean sucesso) {
			super.onPostExecute(sucesso);
			progress.setVisibility(View.GONE);
			if(sucesso){
				zerarTela();
			} else {
				Toast.makeText(context, "Falha ao cancelar alerta!", Toast.LENGTH_LONG).show();
			}
		}
	}
	
	public class CancelAlertasTask extends AsyncTask<Integer, Void, Boolean> {
		
		private Integer codigo;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Boolean doInBackground(Integer...params) {
			// Kept in a field so onPostExecute can find the matching rows.
			this.codigo = params[0];
			return cancelAlertasAssinc(codigo);
		}

		@Override
		protected void onPostExecute(Boolean sucesso) {
			super.onPostExecute(sucesso);
			progress.setVisibility(View.GONE);
			if(sucesso){
				// Updates the matching rows locally and refreshes the adapter instead of reloading
				// the whole list from the server.
				for(AlertasBean alerta : alertas){
					if(alerta.getCodigo() == codigo){
						alerta.setCodigoStatus("INACTIVE");
						alerta.setStatus("Inativa");
					}
				}
				alertasAdapter.notifyDataSetChanged();
			} else {
				Toast.makeText(context, "Falha ao cancelar alerta!", Toast.LENGTH_LONG).show();
			}
		}
	}
	  
	/**
	 * Request code 700 comes from the search by code; the chosen stock is read from
	 * ValeMobiApplication.papelBuscado, not from the Intent.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_CANCELED) {
			return;
		}
		if (requestCode == 700 && resultCode == Activity.RESULT_OK) {
			selecionarPapel(ValeMobiApplication.papelBuscado);
		}
	}

	@Override
	public boolean janelaAberta() {
		return this.janelaAberta;
	}
	
	public Activity getActivity(){
		return this.activity;
	}

}
