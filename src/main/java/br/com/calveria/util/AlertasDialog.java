/*
 * Dialog that registers a price alert for one PapeisVO. The constructor loads the layout, shows
 * the PapeisVO's code, formatted price, daily variation and arrow, and wires the send button.
 * Pressing send builds the request path from the two price boxes and the urgent box, and a
 * background task sends it. The outcome is shown as a toast, and the dialog closes either way.
 */
package br.com.calveria.util;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.vo.PapeisVO;

import org.json.JSONException;
import org.json.JSONObject;

public class AlertasDialog extends Dialog{
	
	private EditText biggerValue;
	private EditText lowerValue;
	private CheckBox urgent;
	private Button send;
	private Context context;
	private TextView codigoPapel;
	private TextView volume;
	private TextView variacao;
	private ImageView seta;
	private final PapeisVO papel;
	/**
	 * These three fields are static, so every AlertasDialog shares them. The task writes
	 * servResult, and onPostExecute reads it back instead of using the task's return value.
	 */
	private static String servURL;
	private static ConnectionAdapter servRequest;
	private static String servResult;
	
	public AlertasDialog(Context context, PapeisVO papel){
		super(context);
		this.context = context;
		this.papel = papel;
		setTitle("Cadastrar Alerta");
		setContentView(R.layout.alertas);
		
		this.biggerValue = (EditText)findViewById(R.id.biggerValue);
		this.lowerValue = (EditText)findViewById(R.id.lowerValue);
		this.urgent = (CheckBox)findViewById(R.id.urgent);
		this.send = (Button)findViewById(R.id.send);
		this.codigoPapel = (TextView)findViewById(R.id.codigoPapel);
		this.volume = (TextView)findViewById(R.id.volume);
		this.variacao = (TextView)findViewById(R.id.variacao);
		this.seta = (ImageView)findViewById(R.id.seta);
		
		this.codigoPapel.setText(papel.codigoPapel);
		this.volume.setText(papel.precoFormated());
		this.variacao.setText(papel.variacao_diaFormated());
		this.seta.setImageResource(papel.getArrow());
		
		//define o click
		this.send.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				setServUrl();
				new sendSrevTask().execute(servURL);
			}
		});
		
		
	}
	
	/**
	 * When both boxes are filled, it sends both prices joined by ; with directions >=;<=. Only the
	 * upper box sends >=; otherwise it sends <= with the lower box's text, which may be empty.
	 * Example: upper 30 and lower 25 give price=30;25 and direction=>=;<=.
	 */
	private void setServUrl(){
		String price = "";
		String operator = "";
		Boolean isUrgent = false;
		
		//montar params;
		price = this.biggerValue.getText().toString();
		String lowerValueStr = this.lowerValue.getText().toString();
		isUrgent = this.urgent.isChecked();
		if(!price.equals("") && !lowerValueStr.equals("")){
			price += ";"+lowerValueStr;
			operator = ">=;<="; 
		}else if(!price.equals("")){
			operator = ">=";
		}else{
			operator = "<=";
			price = lowerValueStr;
		}
		
		//definir a url definitiva (servURL)
		servURL = "Products/tradeSystem/TradeSystemService.cfc?method=createPriceAlertWithJson";
		servURL += "&cdStock="+papel.codigoPapel;
		servURL += "&price="+price;
		servURL += "&direction="+operator;
		// Boolean.toString gives true or false.
		servURL += "&urgente="+isUrgent.toString();
	}
	
	private class sendSrevTask extends AsyncTask<String, Void, String>{

		@Override
		protected String doInBackground(String... params) {
			servRequest = new ConnectionAdapter();
			servResult = servRequest.sendGetWithCookies(params[0]);
			// Returns null because the reply travels through the static servResult.
			return null;
		}
		
		@Override
		protected void onPostExecute(String result) {
			JSONObject myJson;
			boolean servSUCCESS = false;
			boolean servRESULT = false;
			// A null reply skips parsing and counts as a failure.
			if(servResult != null){
				try{
					myJson = new JSONObject(servResult);
					servSUCCESS = myJson.optBoolean("SUCCESS", false);
					servRESULT = myJson.optBoolean("RESULT", false);
				}catch (JSONException e) {
					servSUCCESS = false;
				}
			}
			// Both SUCCESS and RESULT have to be true; optBoolean turns a missing key into false.
			if(servSUCCESS && servRESULT){ //alerta cadastrado com sucesso
				Toast.makeText(context, "Alerta cadastrado com sucesso!", Toast.LENGTH_LONG).show();
			}else{ //Erro
				Toast.makeText(context, "Não foi possível cadastrar seu alerta. Tente novamente mais tarde.", Toast.LENGTH_LONG).show();
			}

			// The dialog is dismissed after either toast, so a failed attempt closes it too.
			AlertasDialog.this.dismiss();
		}
	}
}
