/*
 * Keeps a set of status views in sync with one live market-status item delivered through the
 * application-wide DDS connector. Call an initializeComponents overload first, then onStart, which
 * registers this object as a receiver and subscribes to five fields in MERGE mode, keeping the
 * returned tableKey. onStop unregisters and disconnects with that key. Each update is posted to
 * the owning activity's UI thread: sit_feed_bov picks the indicator color and status text,
 * hora_corretora sets the clock and is passed to the application's itemsHoraCorretora list, and on
 * tablets the connector status and user name are shown. When the connection closes for logout, the
 * subscription is made again.
 */
package br.com.calveria.util;

import android.app.Activity;
import android.graphics.Color;
import android.widget.TextView;

import br.com.calveria.ValeMobiApplication;
import br.com.calveria.dds.DDSConnector;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;
import com.lightstreamer.client.Subscription;

import java.util.Date;

public class StatusBolsaHandler implements PapelDDS {
  
  /**
   * Status values that getColorByStatus and getStatusDescription compare against sit_feed_bov; any
   * other value falls through to white and "Aguarde".
   */
  public static final String BOVESPA_ATRASADO = "ATRASADO";
  public static final String BOVESPA_FORA = "FORA";
  public static final String BOVESPA_ATIVO = "ATIVO";

  private TextView status_bolsa_indicator;
  private TextView status_bolsa_text;
  private TextView hora_servidor;
  private TextView status_login_indicator;
  private TextView dados_login;
  private TextView dados_usuario;
  /**
   * RGB triples read by index 0..2 in Color.rgb calls; getColorByStatus returns these shared
   * static arrays themselves, so callers must not change their contents.
   */
  private static final int[] COLOR_GREEN = {0x00,0xff,0x00};
  private static final int[] COLOR_RED = {0xff,0x00,0x00};
  private static final int[] COLOR_YELLOW = {0xff,0xff,0x00};
  private static final int[] COLOR_WHITE = {0xff,0xff,0xff};
  /**
   * Copied from the application-wide connector at initialization; when it is null, onStart and
   * onStop do nothing.
   */
  private DDSConnector ddsConnector;
  private Activity owner;
  /**
   * Key returned by addSubscription; onStop disconnects only when it is non-null, and
   * connectionClosedDueLogout replaces it with the key of the new subscription.
   */
  private Subscription tableKey;
  
  /**
   * This overload takes no activity: the owner is the activity the views belong to.
   */
  public void initializeComponents(TextView status_bolsa_indicator, TextView status_bolsa_text, TextView hora_servidor) {
    this.ddsConnector = ValeMobiApplication.ddsConnector;
    // The indicator's context must be an Activity or this cast throws ClassCastException. This
    // overload leaves the login and user views unset, and the tablet branch of
    // updateLightstreamerItem writes to them, so tablets need the six-argument overload.
    this.owner = (Activity) status_bolsa_indicator.getContext();
    this.status_bolsa_indicator = status_bolsa_indicator;
    this.status_bolsa_text = status_bolsa_text;
    this.hora_servidor = hora_servidor;
  }
  
  public void initializeComponents(Activity owner, TextView status_bolsa_indicator, TextView status_bolsa_text, TextView hora_servidor, TextView status_login_indicator, TextView dados_usuario) {
    this.ddsConnector = ValeMobiApplication.ddsConnector;
    this.owner = owner;
    this.status_bolsa_indicator = status_bolsa_indicator;
    this.status_bolsa_text = status_bolsa_text;
    this.hora_servidor = hora_servidor;
    this.status_login_indicator = status_login_indicator;
    this.dados_usuario = dados_usuario;
  }
  
  public void onStart() {
    ValeLog.i("ON START VALEMOBILIST --> ", "VALEMOBILIST");
    if (ddsConnector != null) {
      // The receiver is registered before subscribing so that updates from the new subscription
      // reach this object; only sit_feed_bov and hora_corretora of the five fields are read here.
      ddsConnector.addReciver(this);
      
      this.tableKey = ddsConnector.addSubscription(getSubscribedItems(),
          new String[] {"data_bovespa", "hora_bovespa", "data_corretora", "hora_corretora", "sit_feed_bov"},
          "MERGE", this, true).tableKey;
    }
  }
  
  public void onStop() {
    // Only tears down when a subscription was actually made, because onStart skips it when the
    // connector is null.
    if (ddsConnector != null && this.tableKey != null) {
      ddsConnector.removeReciver(this);
      ddsConnector.disconnect(this.tableKey, this);
    }
  }
  
  /**
   * Null or unknown status maps to white; for example "FORA" returns {0xff,0x00,0x00}, which
   * becomes Color.rgb(255,0,0).
   */
  public int[] getColorByStatus(String status) {
    if (status != null) {
      if (status.equals(BOVESPA_ATRASADO)) {
        return COLOR_YELLOW;
      }
      else if (status.equals(BOVESPA_FORA)) {
          return COLOR_RED;
      }
      else if (status.equals(BOVESPA_ATIVO)) {
          return COLOR_GREEN;
      }
      else {
        return COLOR_WHITE;
      }
    }
    return COLOR_WHITE;
  }
  
  /**
   * Null or unknown status gives "Aguarde". For ATIVO, contract ids 8 and 15 give "ONLINE", id 13
   * works out the trading phase from the server time, and any other id gives "Bolsa Online".
   */
  public String getStatusDescription(String status, String horario) {
    if (status != null) {
      if (status.equals(BOVESPA_ATRASADO)) {
        return "Bolsa Atrasado";
      }
      else if (status.equals(BOVESPA_FORA)) {
        return "Pregão Encerrado";
      }
      else if (status.equals(BOVESPA_ATIVO)) {
        
        if(ValeMobiApplication.ID_CONTRATO != 8 && ValeMobiApplication.ID_CONTRATO != 15){
          
          if(ValeMobiApplication.ID_CONTRATO != 13){
             return "Bolsa Online";
          }else{
            // horario is read as two-digit hour at positions 0-1 and minute at 3-4; if it is null
            // or too short, the error is only logged and hour and minute stay 0, so the server
            // time becomes today's midnight.
            Date hora = new Date();
            Integer hour = 0;
            Integer minute = 0;
            try {
             hour = Integer.parseInt(horario.substring(0,2));
             minute = Integer.parseInt(horario.substring(3,5));
            } catch (Exception e) {
              ValeLog.e("Erro-> ", "Nao foi possivel pegar o horario do servidor!");
            }
            
            Date horario_server = new Date(hora.getYear(), hora.getMonth(), hora.getDate(), hour, minute);
            // Side effect: the parsed server time is stored on the application for other code to
            // read.
            ValeMobiApplication.horarioServidor = horario_server;
            // Minutos ate a abertura e ate o fechamento do pregao
            Long diff = (ValeMobiApplication.horarioAbertura.getTime() - horario_server.getTime())/(60*1000);
            Long diff2 = (ValeMobiApplication.horarioFechamento.getTime() - horario_server.getTime())/(60*1000);
            // Checks run in this order: closed, then 1 to 15 minutes before opening, then not
            // started, then 30 or fewer minutes before closing (also true after closing, where
            // diff2 is negative), then 60 or fewer. For example, with closing at 17:00 a server
            // time of 16:45 gives diff2 15, which is after-market, and 16:10 gives 50, which is
            // regular session closed.
            if(ValeMobiApplication.pregaoEncerrado()){
              return "Pregão Encerrado";
            }else if (diff <= 15 && diff > 0) {
                return "Leilão de pré-abertura";
            }else if(!ValeMobiApplication.pregaoIniciado()){
              return "Pregão não inciado";
            }else if (diff2 <= 30) {
               return "Pregão after-market";
            }else if (diff2 <= 60){
               return "Pregão regular encerrado";
            }else {
               return "Pregão em andamento";
            }
          }
        }else{
         return "ONLINE";
        }
      }
    }
    return "Aguarde";
  }

  @Override
  public void updateLightstreamerItem(int itemPos, String itemName, final ItemUpdate data) {
    if (owner != null) {
      owner.runOnUiThread(new Runnable() {

        @Override
        public void run() {
          
          int[] colors = getColorByStatus(data.getValue("sit_feed_bov"));
          // Unlike the text and time views, the indicator is not null-checked, so it must always
          // be supplied.
          status_bolsa_indicator.setTextColor(Color.rgb(colors[0],colors[1],colors[2]));
          if (status_bolsa_text != null) {
            status_bolsa_text.setText(getStatusDescription(data.getValue("sit_feed_bov"), data.getValue("hora_corretora")));
          }
          if (hora_servidor != null) {
            hora_servidor.setText(data.getValue("hora_corretora"));
          }
          
          // Only when hora_corretora changed is each registered item in itemsHoraCorretora given
          // the new time.
          if (data.isValueChanged("hora_corretora")) {
            for (int i = 0; i < ValeMobiApplication.itemsHoraCorretora.size(); i++){
              ValeMobiApplication.itemsHoraCorretora.get(i).updateHora(data.getValue("hora_corretora"));
            }
          }
          
          if (ValeMobiApplication.isTablet) {
            // Reads the status from the static connector, not the field: "Desconectado" is red,
            // "Conectando" is yellow, anything else is green.
            String status_login = ValeMobiApplication.ddsConnector.getStatus();
            if (status_login.equals("Desconectado"))
            status_login_indicator.setTextColor(Color.rgb(COLOR_RED[0], COLOR_RED[1], COLOR_RED[2]));
            else if  (status_login.equals("Conectando"))
              status_login_indicator.setTextColor(Color.rgb(COLOR_YELLOW[0], COLOR_YELLOW[1], COLOR_YELLOW[2]));
            else
              status_login_indicator.setTextColor(Color.rgb(COLOR_GREEN[0], COLOR_GREEN[1], COLOR_GREEN[2]));
            status_login_indicator.setText("\u25CF " + status_login);
            dados_usuario.setText(ValeMobiApplication.usuario);
          }
        }
        
      });
    }
  }

  @Override
  public void connectionClosedDueLogout() {
    ValeLog.i("Parada", "----------------------------------------------------");
    ValeLog.i("Parada", "----------------------------------------------------");
    ValeLog.i("Parada", "----------------------------------------------------");
    ValeLog.i("Parada", "----------------------------------------------------");
    ValeLog.i("VALEMOBILIST", "VALEMOBILIST");
    ValeLog.i("Parada", "----------------------------------------------------");
    ValeLog.i("Parada", "----------------------------------------------------");
    ValeLog.i("Parada", "----------------------------------------------------");
    ValeLog.i("Parada", "----------------------------------------------------");
    ValeLog.i("Parada", "----------------------------------------------------");

    // Recreates the subscription with the same item and fields; the ddsConnector field must be
    // set, since it is not checked here.
    this.tableKey = ddsConnector.addSubscription(getSubscribedItems(),
        new String[] {"data_bovespa", "hora_bovespa", "data_corretora", "hora_corretora", "sit_feed_bov"},
        "MERGE", this, true).tableKey;
  }

  @Override
  public String[] getSubscribedItems() {
    // The one item used by both subscription calls in this class.
    return new String[] {"GLOBAL-BOV"};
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

}
