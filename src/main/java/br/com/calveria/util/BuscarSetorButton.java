/*
 * Button that opens a single-choice dialog of sectors from SetoresDialogAdapter and reacts to the
 * chosen row in one of two ways. With onlySetor set, the chosen SubSetor goes straight to
 * onSelecionarSubSetor(SubSetor). Otherwise getPapeisTask fetches that sub-sector's stocks in the
 * background, processPapeisResult turns the reply into PapeisVO objects, and the list reaches
 * onSelecionarSubSetor(List, String) on the main thread. Both callbacks are empty here, so a
 * subclass or anonymous override supplies the behaviour.
 */
package br.com.calveria.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.vo.PapeisVO;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BuscarSetorButton extends Button implements View.OnClickListener{

    private Context context;
    private SetoresDialogAdapter setorAdapter;
    private String nomeButton = "Setores";
    
    /**
     * Read at click time, so it can be set at any point before the user taps.
     */
    public boolean onlySetor;

    public BuscarSetorButton(Context context) {
        super(context);
        start(context);
    }

    public BuscarSetorButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        start(context);
    }

    public BuscarSetorButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        start(context);
    }
    
    /**
     * Assigns the label before start, so setText uses it instead of the default "Setores".
     */
    public BuscarSetorButton(Context context, String nomeButton) {
        super(context);
        this.nomeButton = nomeButton;
        start(context);
    }

    private void start(Context c){
        context = c;
        setOnClickListener(this);
        setText(nomeButton);
        setorAdapter = new SetoresDialogAdapter(c);
    }

    @Override
    public void onClick(View v){
        dialogoSelecionar("Selecionar setor", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only rows whose getNomeSetor is null are acted on; for any other row nothing
                // happens and the dialog stays open.
                SubSetor sb = setorAdapter.getItem(which);
                // Se sub-setor for o nome do setor
                if(sb.getNomeSetor() == null){
                    if (onlySetor){
                        onSelecionarSubSetor(sb);
                        dialog.dismiss();
                    } else {
                        getPapeis(sb.getCodigoTipoSubSetor(), sb.getCodigoSubSetor(), sb.getNomeSubSetor());
                        dialog.dismiss();
                    }
                }
            }
        });
    }
    
    /**
     * Builds the query from both codes. For example, codigoSubSetor 12 and codigoTipoSubSetor 3
     * give idMarketSector=12&idMarketSectorType=3, with page 0 and up to 10000 rows in that single
     * page. If the executor rejects the task, the request is dropped without notice.
     */
    private void getPapeis(final int codigoTipoSubSetor, final int codigoSubSetor, final String nomeSubSetor){
      String URL_WEBSERVICE_BUSCAR_SUB_SETORES = "Products/stock/StockService.cfc?method=getStocksWithJson&idExchange=1&cdSegment=01&idMarketSector="+codigoSubSetor+"&idMarketSectorType="+codigoTipoSubSetor+"&page=0&pageSize=10000";
      try {
          getPapeisTask task = new getPapeisTask();
          task.nomeSubSetor = nomeSubSetor;
          task.execute(new String[]{URL_WEBSERVICE_BUSCAR_SUB_SETORES});
      }catch(RejectedExecutionException R) {
          return;
      }
    }
    
    /**
     * Runs the request and the parsing in doInBackground, then hands the list and the stored
     * sub-sector name to the list callback in onPostExecute, on the main thread.
     */
    private class getPapeisTask extends AsyncTask<String, Void, String> {
  	  
  	  private List<PapeisVO> retorno;
  	  private String nomeSubSetor;

  	  @Override
  	  protected String doInBackground(String... strings){
  	    ConnectionAdapter connectionAdapter = new ConnectionAdapter();
  	    String result = connectionAdapter.sendGetWithCookies(strings[0]);

  	    retorno = processPapeisResult(result);
  	    return null;
  	  }

  	  @Override
  	  protected void onPostExecute(String s){
  	    super.onPostExecute(s);
  	    onSelecionarSubSetor(retorno, nomeSubSetor);
  	  }
  	}
    
    /**
     * Null input yields an empty list. Fields are read with opt methods, so a missing field
     * becomes 0 or an empty string instead of failing. A JSONException, from unparsable text or a
     * missing RESULT array, is logged, and whatever entries were already added are returned.
     */
    private List<PapeisVO> processPapeisResult(String s){
    	List<PapeisVO> papeis = new ArrayList<PapeisVO>();
    	if(s != null){
    		try {
                JSONObject json = new JSONObject(s);
                JSONArray papeisJSON = json.getJSONArray("RESULT");
                for (int i = 0; i < papeisJSON.length(); i++) {
                    PapeisVO papel = new PapeisVO();
                    JSONObject papeiJSON = papeisJSON.getJSONObject(i);
                    papel.segmentoPapel = papeiJSON.optInt("CDSEGMENT");
                    papel.codigoPapel = papeiJSON.optString("CDSTOCK");
                    papel.subSetorPapel = papeiJSON.optString("IDMARKETSECTOR");
                    papel.tipoSubSetorPapel = papeiJSON.optString("IDMARKETSECTORTYPE");
                    papel.codigoPapelServidor = papeiJSON.optString("IDSTOCK");
                    papel.nomeEmpresa = papeiJSON.optString("NMCOMPANY");
                    papel.nomePapel = papeiJSON.optString("TPSPECIFICATION");
                    papel.lotePadrao = papeiJSON.optInt("STANDARDLOT");
                    papel.tick_size_denominator = papeiJSON.optInt("TICKSIZEDENOMINATOR");
                    papeis.add(papel);
                }
              } catch (JSONException e) {
                ValeLog.e("processPapeisResult", e.getMessage());
              }
    	}
    	return papeis;
    }
    
    private void dialogoSelecionar(String titulo, DialogInterface.OnClickListener itemClick){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo)
               .setSingleChoiceItems(setorAdapter, -1, itemClick);
        builder.create().show();
    }
    
    /**
     * Chamado quando o usuario seleciona um sub-setor a partir do setor
     * @param subSetor
     */
    public void onSelecionarSubSetor(SubSetor subSetor){}
    
    /**
     * Chamado com os papeis do sub-setor selecionado
     * @param papeis
     * @param nomeSetor
     */
    public void onSelecionarSubSetor(List<PapeisVO> papeis, String nomeSetor){}
}
