package br.com.calveria.paperDetail;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.ValeLog;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notas - Lida com a manutencao as notas da tela de detalhes de papel
 *
 */
public class Notas extends DetalhePapelBox
{
	private EditText edtNotasDetail;
	private ProgressBar pgbCarregandoNotas;
	ConnectionAdapter client;
	/**
	 * The stock code used by every task. It must be set before init, because init starts the fetch
	 * right away.
	 */
	public String selectedCdStock = "";
	private String nota = "";
	/**
	 * Stock whose note failed to save. Its text stays in the field, and the next minimize saves it
	 * again.
	 */
	private String cdStockNaoSalvo;
	/**
	 * cdStock is appended to this URL as given, without URL encoding.
	 */
	private final String URL_GET_NOTAS = "Products/stock/StockService.cfc?method=getInvestorNote&cdStock=";
	private final String URL_SALVAR_NOTAS = "Products/stock/StockService.cfc?method=setStockNote";
	
	public Notas(Context context) 
	{
		super(context);
		this.context = context;
		client = new ConnectionAdapter();
	}

	public Notas(Context context, AttributeSet attrs) 
	{
		super(context, attrs);
		this.context = context;
		client = new ConnectionAdapter();
	}

	public void init()
	{
		super.init(R.layout.notas_sobre_papel, this);
		
		pgbCarregandoNotas = (ProgressBar)findViewById(R.id.pgbCarregandoNotas);
		pgbCarregandoNotas.setVisibility(View.GONE);
		
		edtNotasDetail = (EditText)findViewById(R.id.edtNotasDetail);
		edtNotasDetail.setTextColor(ValeMobiApplication.MAIN_TEXT_COLOR);
		// setaNotasToEditText ignores its argument. The task reads selectedCdStock when it runs.
		setaNotasToEditText(selectedCdStock);
	}
	
	/**
	 * Salva a nota
	 */
	public void salvarNotas()
	{
		nota = tratarNota(edtNotasDetail.getText().toString());
		SalvarNotasTask t = new SalvarNotasTask();
		t.execute();
	}
	
	/**
	 * Adiciona as notas do papel ao edittext correspondente
	 * @param caption O código do papel
	 */
	public void setaNotasToEditText(String caption)
	{		
		ObterNotasTask o = new ObterNotasTask();
		o.execute();
	}
	
	/**
	 * Trata a nota escapando as marcacoes HTML
	 * @param nota A nota a ser tratada
	 * @return A nota tratada, com as marcacoes HTML escapadas
	 */
	public String tratarNota(String nota)
	{
		ValeLog.d("Notas - trataNota - antes", nota);
		
        // escapar as marcacoes HTML
        nota = TextUtils.htmlEncode(nota);
        
        ValeLog.d("Notas - trataNota - depois", nota);
		
		return nota;
	}
	
	/**
	 * Obtem a nota do papel selecionado
	 * @param caption O código do papel
	 * @return A nota referente ao papel enviado
	 */
	public String getNotasService(String caption)
	{
		String nota = "";
		try
		{
			if (caption == null) 
			{
				throw new Exception("Não foi infromado o código do papel.");
			}
			
			ValeLog.d("get Notas", "Start "+caption);
			
			if(client == null) client = new ConnectionAdapter();
			
			String json = client.sendGetWithCookies(URL_GET_NOTAS+caption);
			ValeLog.d("get Notas", "Resposta do Servidor: "+json);
			
			JSONObject objJson = new JSONObject(json);
			
			if(objJson.getBoolean("SUCCESS"))
			{
				ValeLog.i("get Notas", "A pesquisa foi executada com sucesso");
				
				JSONObject objResult = objJson.getJSONObject("RESULT");
				
				if(objResult!=null) 
					nota = objResult.getString("NOTES"); 
				else 
					nota = "";
				
				ValeLog.i("get Notas", "NOTES: "+nota);
			}
			else
			{
				ValeLog.i("get Notas", "A pesquisa não foi executada.");
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			ValeLog.e("Notas - JSON Exception.", e+"");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			ValeLog.e("Notas - Generic Exception.", e+"");
		}
		
		return nota;
	}
	
	/**
	 * Salva a nota de acordo com o papel enviado
	 * @param caption O código do papel
	 * @param nota A nota a ser salva
	 * @return True se salvar a nota corretamente, se não false
	 */
	public boolean salvarNotaService(String caption, String nota)
	{
		boolean bSucess = false;
		
		try
		{			
			if (caption == null) 
			{
				throw new Exception("Não foi informado o código do papel.");
			}
		
			//Se a nota for nula, troca ela por uma string vazia na hora de salvar na base de dados
			if(nota==null) 
				nota = "";
		
			// The note is sent in the GET query, URL-encoded as UTF-8. For example "a b" becomes
			// "a+b".
			String paramsUrl = "&note="+URLEncoder.encode(nota, "UTF-8");
			
			if(client == null) client = new ConnectionAdapter();
			
			// URL_SALVAR_NOTAS ends with the method name, so the parameters start with "&".
			String json = client.sendGetWithCookies(URL_SALVAR_NOTAS+"&cdStock="+caption+paramsUrl);
			
			ValeLog.d("Salva notas", "Response: "+json);

			JSONObject objJson = new JSONObject(json);
			bSucess = objJson.getBoolean("SUCCESS");
			
			if(bSucess)
				ValeLog.d("", "Nota ("+nota+") para "+caption+" salva com sucesso.");
			else 
				ValeLog.d("", "Não foi possível salvar a nota ("+nota+") para o papel: "+caption);
		}
		catch (JSONException e1)
		{
			e1.printStackTrace();
			ValeLog.e("Notas - JSONException", e1+"");
		}
		catch (Exception e)
		{
			ValeLog.e("Notas - Exception", e+"");
		}
		
		return bSucess;
	}
	
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
	}

	/**
	 * Collapsing the box saves the current text.
	 */
	@Override
	protected void onMinimize()
	{
		ValeLog.d("Notas", "onMinimize");
		this.salvarNotas();
	}
	
	/**
	 * Reloads the note for the new stock only while the box is in the NORMAL state.
	 */
	public void changePaper() 
	{
		ValeLog.d("Notas", "changePaper. curentExpandState = "+currentExpandState);
		
		if(currentExpandState == NORMAL) 
		{
			onNormalize();
		}
	}
		
	@Override
	protected void onNormalize()
	{
		ValeLog.d("Notas", "onNormalize");
		
		// A nota que nao foi salva continua no campo em vez de ser trocada pela do servidor
		String naoSalvo = cdStockNaoSalvo;
		cdStockNaoSalvo = null;
		if(selectedCdStock.equals(naoSalvo))
			return;

		//Caso chegue um novo papel para ser renderizado as notas sao limpas
		this.edtNotasDetail.setText("");
		
		this.setaNotasToEditText(this.selectedCdStock);
	}
	
	/**
	 * Task para trocar o papel selecionado
	 *
	 */
	private class  MudancaPapelTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			salvarNotaService(selectedCdStock, tratarNota(nota));
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			getNotasService(selectedCdStock);
		}
	}
	
	/**
	 * Task para obter as notas de acordo com o papel enviado
	 *
	 */
	private class ObterNotasTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// doInBackground runs on a worker thread, so the progress bar is shown through the
			// handler.
			handler.post(new Runnable()
			{
				public void run()
				{
					pgbCarregandoNotas.setVisibility(View.VISIBLE);
				}
			});
			
			// nota is a shared field. It is written here and read in onPostExecute on the UI
			// thread.
			nota = getNotasService(selectedCdStock);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			if(nota == null)
				nota = "";
			
			edtNotasDetail.setText(nota);
			
			handler.post(new Runnable()
			{
				public void run()
				{
					pgbCarregandoNotas.setVisibility(View.GONE);
				}
			});
		}
	}

	/**
	 * Task para salvar as notas de acordo com o papel enviado
	 *
	 */
	private class SalvarNotasTask extends AsyncTask<Void, Void, Void>
	{
		private final String cdStock = selectedCdStock;
		private boolean salvo = false;
		
		@Override
		protected Void doInBackground(Void... params)
		{
			// mostra a barra de carregando
			handler.post(new Runnable()
			{
				public void run()
				{
					pgbCarregandoNotas.setVisibility(View.VISIBLE);
				}
			});
			
			// The note is saved under the stock that was selected when the task was created.
			salvo = salvarNotaService(cdStock, nota);
			
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result)
		{
			handler.post(new Runnable()
			{
				public void run()
				{
					// limpa o campo se a nota foi salva e esconde a barra de carregando
					if(salvo)
						edtNotasDetail.setText("");
					else
						cdStockNaoSalvo = cdStock;
					pgbCarregandoNotas.setVisibility(View.GONE);					
				}
			});
		}
	}
}
