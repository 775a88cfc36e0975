/*
 * Row view for a single alert. The constructor inflates the row layout into this LinearLayout,
 * styles the texts, and hides the status text and cancel button. setUserAlert fills the texts
 * through posted MessageRunnables and picks the row's look from the alert's status string. For an
 * active alert, the cancel button starts CancelUserAlertTask, which calls UserAlertService in the
 * background and then switches this row and the alert object to the inactive state.
 */
package br.com.calveria.user_alerts;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.user_alerts.vo.UserAlertVO;
import br.com.calveria.util.ValeLog;

public class UserAlertItem extends LinearLayout {
    private LayoutInflater inflater;

    private TextView txtAlertConfig;
    private TextView txtValue;
    private TextView txtStatus;
    private Button btnUserAlertCancelar;
    public Handler handler;
    private Context context;

    public UserAlertItem(Context context) {
        super(context);

        this.context = context;
        // Created on the constructing thread, so posted MessageRunnables run on that thread's
        // looper; the adapter builds rows inside getView on the UI thread.
        handler = new Handler();
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.user_alert_list_alert_item, this);
        Integer textSize = 16;
        int colotText = getResources().getColor(R.color.alert_main_text);

        // When ValeMobiApplication.ID_CONTRATO equals 13, both main texts take the
        // alert_main_text_bovespa color instead.
        if (ValeMobiApplication.ID_CONTRATO == 13) {
            colotText = getResources().getColor(R.color.alert_main_text_bovespa);
        }

        txtAlertConfig = (TextView) this.findViewById(R.id.txtUserAlertConfig);
        txtAlertConfig.setTextColor(colotText);
        txtAlertConfig.setTextSize(textSize);

        txtValue = (TextView) this.findViewById(R.id.txtUserAlertValue);
        txtValue.setTextColor(colotText);
        txtValue.setTextSize(textSize);

        txtStatus = (TextView) this.findViewById(R.id.txtStatus);
        txtStatus.setTextSize(textSize);
        // The status text and cancel button start hidden; setUserAlert shows at most one of them,
        // depending on status.
        txtStatus.setVisibility(View.GONE);

        btnUserAlertCancelar = (Button) this.findViewById(R.id.btnUserAlertCancelar);
        btnUserAlertCancelar.setVisibility(View.GONE);
        btnUserAlertCancelar.setTextColor(getResources().getColor(R.color.alert_btn_cancelar_text));
        btnUserAlertCancelar.setBackgroundColor(getResources().getColor(R.color.alert_btn_cancelar_background));
    }

    public void setUserAlert(UserAlertVO userAlert) {

        // Texts are posted with zero delay, so they change on a later pass of the handler's queue,
        // while the visibility changes below apply at once.
        handler.postDelayed(new MessageRunnable(userAlert.getCdStock()+" - "+ userAlert.getDsStrategy() +  " "+userAlert.getCondition(), txtAlertConfig), 0);
        handler.postDelayed(new MessageRunnable(userAlert.getValue(), txtValue), 0);
        // The adapter recycles rows, so both optional views are hidden again before the status
        // decides which one to show.
        btnUserAlertCancelar.setVisibility(View.GONE);
        txtStatus.setVisibility(View.GONE);
        // Status is matched against three literals, ignoring case. getDsStatus must not return
        // null, and any other value leaves both optional views hidden.
        if(userAlert.getDsStatus().equalsIgnoreCase("Ativa")){

            ValeLog.d("UserAlert", "Exibindo Botão Cancelar.");
            btnUserAlertCancelar.setVisibility(VISIBLE);
            // txtValue must sit directly inside a RelativeLayout in the row layout, or this cast
            // throws ClassCastException; that parent's background marks the status.
            RelativeLayout darkView = (RelativeLayout) txtValue.getParent();
            darkView.setBackgroundColor(getResources().getColor(R.color.alert_status_ativa_background));
            // A new listener is set on each active bind, capturing that alert for the cancel call.
            ClickCancelar clickCancelar = new ClickCancelar(userAlert,context);
            btnUserAlertCancelar.setOnClickListener(clickCancelar);
        }else if(userAlert.getDsStatus().equalsIgnoreCase("Inativa")){
            ValeLog.d("UserAlert","Exibindo status");
            txtStatus.setTextColor(getResources().getColor(R.color.alert_status_inativa));
            handler.postDelayed(new MessageRunnable("Status:\n"+userAlert.getDsStatus(), txtStatus), 0);
            txtStatus.setVisibility(VISIBLE);
            RelativeLayout darkView = (RelativeLayout) txtValue.getParent();
            darkView.setBackgroundColor(getResources().getColor(R.color.alert_status_inativa_background));
        }else if(userAlert.getDsStatus().equalsIgnoreCase("Completada")){
            ValeLog.i("UserAlert","Completada");
            txtStatus.setTextColor(getResources().getColor(R.color.alert_status_completada));
            handler.postDelayed(new MessageRunnable("Status:\n"+userAlert.getDsStatus(), txtStatus), 0);
            txtStatus.setVisibility(VISIBLE);
            RelativeLayout darkView = (RelativeLayout) txtValue.getParent();
            darkView.setBackgroundColor(getResources().getColor(R.color.alert_status_completada_background));
        }
    }

    /**
     * Deferred text setter: keeps a message and a target view and applies the message when the
     * handler runs it.
     */
    class MessageRunnable implements Runnable
    {
        private String message;
        private TextView view;

        MessageRunnable(String message, TextView view)
        {
            this.message = message;
            this.view = view;
        }

        @Override
        public void run() {
            view.setText(message);
            view.invalidate();
        }
    }


    /**
     * Cancela o alerta ao clicar no botão.
     */
    class ClickCancelar implements OnClickListener{
        UserAlertVO userAlert;
        Context context;

        public ClickCancelar(UserAlertVO userAlert,Context context) {
            this.context = context;
            this.userAlert = userAlert;
        }

        @Override
        public void onClick(View v) {

            // Each click starts a new task, because an AsyncTask instance can be executed only
            // once.
            CancelUserAlertTask cancelarTask = new CancelUserAlertTask(userAlert, context);
            ValeLog.d("UserAlert", "Chamar serviço para cancelar alerta.");

            cancelarTask.execute();

        }

    }
    public class CancelUserAlertTask extends AsyncTask<Void, Void, String> {

        UserAlertVO userAlert;
        Context context;

        public UserAlertVO getUserAlert() {return userAlert;}
        public void setUserAlert(UserAlertVO userAlert) {this.userAlert = userAlert;}

        public CancelUserAlertTask(UserAlertVO userAlert, Context context) {
            this.context = context;
            this.userAlert = userAlert;
        }

        @Override
        protected String doInBackground(Void... params) {
            // Runs on a worker thread and returns "OK" once cancelUserAlert returns.
            UserAlertService userAlertService = new UserAlertService(this.context);
            userAlertService.cancelUserAlert(userAlert.getIdTradeSystem());
            return "OK";
        }

        @Override
        protected void onPostExecute(String result) {

            ValeLog.d("UserAlert", "Atualizando após cancelar.");
            // Runs on the UI thread and updates this row directly: inactive background and status
            // color, hidden cancel button, visible status text.
            RelativeLayout darkView = (RelativeLayout) txtValue.getParent();
            darkView.setBackgroundColor(getResources().getColor(R.color.alert_status_inativa_background));
            // The alert object itself is marked Inativa, so if the adapter binds it again,
            // setUserAlert takes the inactive branch instead of showing the cancel button.
            userAlert.setDsStatus("Inativa");
            txtStatus.setText("Status:\nInativa");
            btnUserAlertCancelar.setVisibility(GONE);
            txtStatus.setVisibility(VISIBLE);
            txtStatus.setTextColor(getResources().getColor(R.color.alert_status_inativa));
        }

    }
}
