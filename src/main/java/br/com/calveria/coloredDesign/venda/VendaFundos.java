/*
 * Shows a fund redemption form as a view and sends the redemption to the server. On creation it
 * inflates its layout, wires the buttons and starts GetDataForOperation, which fetches the
 * available balance, the minimum and the cutoff time and fills the labels. The user enters a value
 * and date, checks them on a confirmation panel and confirms, which runs EnviarResgate. If the
 * server reports earlier orders for that date, a dialog asks the user and resends with
 * hasMultiOrderValidation set. The two tasks share dataAplicacao, valorDisponivel and the one
 * ConnectionAdapter, and finish fades the layout out and removes it from its parent.
 */
package br.com.calveria.coloredDesign.venda;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.Conta;
import br.com.calveria.util.EditTextMoney;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.util.Investidor;
import br.com.calveria.util.ValeLog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class VendaFundos extends RelativeLayout {

    private Context context;
    private Conta conta;
    private Investidor investidor;
    private String title;
    private String idInstrument;
    /**
     * Four-digit HHmm text built from the server's hh_end_work, for example 930 becomes "0930".
     */
    private String horarioLimite;
    // views
    private RelativeLayout mainRelativeLayout;
    private EditTextMoney txtValorFinanceiro;
    private Button btnCancelar;
    private Button btnEnviar;
    private Button btnData;
    private TextView lblTitulo;
    private TextView lblDisponivel;
    private TextView lblHorario;
    private TextView lblMinimo;
    private ProgressBar progressBar;
    private Button btnConfirmacaoEnviar;
    private Button btnEditar;
    private TextView lblConfirmacaoFundo;
    private TextView lblConfirmacaoValor;
    private TextView lblConfirmacaoData;
    private RelativeLayout layoutBoleta;
    private RelativeLayout layoutConfirmacao;
    private CheckBox ckResgateTotal;
    /**
     * Operation date, assigned only through selectDate; it seeds the date picker and is formatted
     * into the request URL and the previous-orders message.
     */
    private Calendar dataAplicacao;
    /**
     * Stays null until GetDataForOperation finds the entry whose id_instrument matches this fund.
     */
    private Double valorDisponivel;
    private Double valorMinimo;
    // connection
    private boolean hasMultiOrderValidation = false;
    /**
     * Single adapter used by both background tasks for their GET requests.
     */
    private ConnectionAdapter httpRequest;

    /**
     * Fields are assigned before init because init runs getDataForOperation, whose onPreExecute
     * builds its URL from idInstrument, investidor and conta straight away on this thread.
     */
    public VendaFundos(Context context, Conta conta, Investidor investidor,
            final String idInstrument, final String fundName) {
        super(context);
        this.context = context;
        this.conta = conta;
        this.investidor = investidor;
        this.idInstrument = idInstrument;
        this.title = fundName;
        init();
    }

    private void init() {
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(infService);
        // Inflating with this as root attaches the layout as children, which is what lets the
        // findViewById calls below find the views.
        inflater.inflate(R.layout.layout_venda_funds, this);

        httpRequest = new ConnectionAdapter();

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
        layoutBoleta = (RelativeLayout) findViewById(R.id.layoutBoleta);

        txtValorFinanceiro = (EditTextMoney) findViewById(R.id.txtValorFinanceiro);

        btnCancelar = (Button) findViewById(R.id.btnCancelar);
        btnEnviar = (Button) findViewById(R.id.btnEnviar);
        lblTitulo = (TextView) findViewById(R.id.lblTitulo);

        btnData = (Button) findViewById(R.id.btnData);
        btnData.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DatePickerDialog.OnDateSetListener dt = new DatePickerDialog.OnDateSetListener() {

                    @Override
                    public void onDateSet(DatePicker view, int year, int monthOfYear,
                            int dayOfMonth) {
                        // The calendar keeps the current time of day, so picking today lands after
                        // getHoje's midnight and is accepted; only earlier days trigger the toast.
                        Calendar cal = Calendar.getInstance();
                        cal.set(year, monthOfYear, dayOfMonth);
                        if (cal.before(getHoje())) {
                            Toast.makeText(context, "Data da aplicação não pode ser menor que hoje.",
                                    Toast.LENGTH_LONG).show();
                        } else {
                            selectDate(cal);
                        }
                    }
                };
                // The picker opens on the date already chosen; Calendar.MONTH is zero-based, which
                // matches what DatePickerDialog expects.
                DatePickerDialog datePickerDialog = new DatePickerDialog(context, dt,
                        dataAplicacao.get(Calendar.YEAR), dataAplicacao.get(Calendar.MONTH),
                        dataAplicacao.get(Calendar.DAY_OF_MONTH));
                // Cancelling only dismisses the dialog, so dataAplicacao and the button text stay
                // as they were.
                datePickerDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                if (which == DialogInterface.BUTTON_NEGATIVE) {
                                    dialog.dismiss();
                                }
                            }
                        });
                datePickerDialog.show();
            }

        });

        lblDisponivel = (TextView) findViewById(R.id.lblDisponivel);
        lblHorario = (TextView) findViewById(R.id.lblHorario);
        lblMinimo = (TextView) findViewById(R.id.lblMinimo);

        ajustarBtn(btnCancelar);
        ajustarBtn(btnEnviar);
        // configurando onclick
        android.view.View.OnClickListener onClickCancelar = new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                finish();
            }
        };
        btnCancelar.setOnClickListener(onClickCancelar);

        ckResgateTotal = (CheckBox) findViewById(R.id.ckResgateTotal);
        // Either way the field is filled with the available balance to two decimals; checking
        // disables editing, while unchecking re-enables it but leaves the balance in place.
        ckResgateTotal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                txtValorFinanceiro.setFormattedValue(String.format("%.2f", valorDisponivel));
                txtValorFinanceiro.setEnabled(!isChecked);

            }
        });

        layoutConfirmacao = (RelativeLayout) findViewById(R.id.layoutConfirmacao);
        lblConfirmacaoFundo = (TextView) findViewById(R.id.lblConfirmacaoFundo);
        lblConfirmacaoValor = (TextView) findViewById(R.id.lblConfirmacaoValor);
        lblConfirmacaoData = (TextView) findViewById(R.id.lblConfirmacaoData);
        btnConfirmacaoEnviar = (Button) findViewById(R.id.btnConfirmacaoEnviar);
        btnEditar = (Button) findViewById(R.id.btnEditar);
        ajustarBtn(btnConfirmacaoEnviar);
        ajustarBtn(btnEditar);

        // configurando onclick
        btnEnviar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a value equal to zero is rejected at this point; any other amount goes
                // straight to the confirmation panel.
                Double valor = txtValorFinanceiro.getDoubleValue();

                if (valor == 0.0) {
                    AlertDialog.Builder bld = new AlertDialog.Builder(context);
                    bld.setTitle("Atenção");
                    bld.setMessage("O valor não pode ser 0 (zero) ou vazio.");
                    bld.setCancelable(true);
                    bld.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    bld.show();
                    return;
                }
                // The "(Valor total)" suffix appears when isTotalWithdraw finds the typed value
                // equal to the balance at two decimals, the same test that sets is_total_withdraw
                // in the request.
                lblConfirmacaoValor
                        .setText(FormaterValues.numeroComDigitos(valor)
                                + (isTotalWithdraw() ? " (Valor total)" : ""));
                // Copies the button text, which selectDate keeps in dd/MM/yyyy form.
                lblConfirmacaoData.setText(btnData.getText());
                fadeOut(layoutBoleta);
                fadeIn(layoutConfirmacao);

            }
        });

        btnEditar.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                fadeOut(layoutConfirmacao);
                fadeIn(layoutBoleta);
            }
        });

        // Sending happens only from the confirmation panel, so the user always passes through it
        // before a request is made.
        btnConfirmacaoEnviar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResgate();
            }
        });

        // Initial state: form visible, value zero, date today, and the balance request started.
        fadeIn(layoutBoleta);
        lblTitulo.setText(title);
        lblConfirmacaoFundo.setText(title);

        txtValorFinanceiro.setFormattedValue(0.00);

        selectDate(getHoje());

        getDataForOperation();
    }

    // Função auxiliar para enviar dados de Resgate
    private void sendResgate() {
        // An AsyncTask instance can be executed only once, so each send, including the resend from
        // the previous-orders dialog, needs a fresh task.
        EnviarResgate task = new EnviarResgate();
        task.execute();
    }

    /**
     * Today at 00:00:00.000 local time; used as the lower bound in the date picker and as the
     * default operation date.
     */
    private Calendar getHoje() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, cal.getActualMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getActualMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getActualMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getActualMinimum(Calendar.MILLISECOND));
        return cal;
    }

    /**
     * Comparing the two-decimal strings ignores tiny floating-point differences, for example
     * 1500.0 and 1499.999999 both give "1500.00". While valorDisponivel is null it formats as
     * "null", so the result is false.
     */
    private Boolean isTotalWithdraw() {
        Double sendValue = txtValorFinanceiro.getDoubleValue();
        return String.format("%.2f", sendValue).equals(String.format("%.2f", valorDisponivel));
    }

    /**
     * Keeps the passed Calendar instance itself, so the caller should not reuse it afterwards.
     */
    private void selectDate(Calendar calendar) {
        dataAplicacao = calendar;
        SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yyyy");
        btnData.setText(simpleDate.format(dataAplicacao.getTime()));
    }

    // Busca Dados para a Operação de Resgate (valor_disponivel, etc)
    private void getDataForOperation() {
        lblDisponivel.setText("");
        lblHorario.setText("");
        lblMinimo.setText("");

        progressBar.setVisibility(View.VISIBLE);
        btnEnviar.setEnabled(false);

        new GetDataForOperation().execute();
    }

    /**
     * Only the confirmation panel's buttons are locked, which blocks a second send while a request
     * is running.
     */
    private void lockScreen() {
        btnConfirmacaoEnviar.setEnabled(false);
        btnEditar.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
    }

    private void unlockScreen() {
        btnConfirmacaoEnviar.setEnabled(true);
        btnEditar.setEnabled(true);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Zeroing the minimum sizes lets the buttons shrink to the size the layout gives them instead
     * of the theme's default minimum.
     */
    private void ajustarBtn(Button toAjust) {
        toAjust.setMinWidth(0);
        toAjust.setMinimumWidth(0);
        toAjust.setMinHeight(0);
        toAjust.setMinimumHeight(0);
    }

    /**
     * Clears focus from the first focused money field and hides the soft keyboard through that
     * field's window token.
     */
    public void clearAllFocus() {
        EditTextMoney[] txtVars = new EditTextMoney[] {
                txtValorFinanceiro
        };

        for (int i = 0; i < txtVars.length; i++) {
            EditTextMoney tmpTxtVar = txtVars[i];
            if (tmpTxtVar.isFocused()) {
                tmpTxtVar.clearFocus();

                InputMethodManager imm =
                        (InputMethodManager) context
                                .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(tmpTxtVar.getWindowToken(), 0);
                break;
            }
        }
    }

    /**
     * The hook runs before the fade; removal is posted after 300 ms, the same as the fade
     * duration, so the view disappears only once the animation has ended.
     */
    public void finish() {
        onFinishOperation();

        fadeOut(mainRelativeLayout);
        // remove the view once the fade-out animation has finished
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) mainRelativeLayout.getParent();
                if (parent != null) {
                    parent.removeView(mainRelativeLayout);
                }
            }
        }, 300);
    }

    /**
     * Empty by default; a subclass or anonymous override can react when the form is closed.
     */
    public void onFinishOperation() {}

    /**
     * Visibility is set before the animation starts so the view is drawn while its alpha rises.
     */
    private void fadeIn(final View toFadeIn) {
        clearAllFocus();
        toFadeIn.setVisibility(View.VISIBLE);
        final Animation animation1 = new AlphaAnimation(0.0f, 1.0f);
        animation1.setDuration(300);
        toFadeIn.startAnimation(animation1);
    }

    /**
     * The view becomes GONE only in onAnimationEnd; hiding it earlier would cut the fade short.
     */
    private void fadeOut(final View toFadeOut) {
        clearAllFocus();
        final Animation animation1 = new AlphaAnimation(1.0f, 0.0f);
        animation1.setDuration(300);
        animation1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                toFadeOut.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {}

            @Override
            public void onAnimationStart(Animation animation) {}
        });
        toFadeOut.startAnimation(animation1);
    }

    public class GetDataForOperation extends AsyncTask<Void, Void, Void> {
        private String retorno;
        private String url;

        @Override
        protected void onPreExecute() {
            // The URL is relative and is built on the UI thread before the background work starts.
            url = "Products/distFundos/DistFundosService.cfc?method=getDateForOperation" +
                    "&id_instrument=" + idInstrument +
                    "&id_investor=" + String.valueOf(investidor.idInvestor) +
                    "&account_number=" + String.valueOf(conta.accountNumber);
        }

        @Override
        protected Void doInBackground(Void... params) {
            retorno = httpRequest.sendGetWithCookies(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // The progress bar and send button are restored before parsing, so the form is usable
            // even when the response cannot be parsed.
            ValeLog.e("Ret Op", retorno);
            progressBar.setVisibility(View.GONE);
            btnEnviar.setEnabled(true);
            try {
                JSONObject json = new JSONObject(retorno);
                JSONArray resgateFundos = json.getJSONArray("resgate_fund_info");

                // Scans the list for this fund; if no entry matches, valorDisponivel keeps its
                // previous value, and a non-numeric idInstrument throws into the catch below.
                for (int i = 0; i < resgateFundos.length(); i++) {
                    if (resgateFundos.getJSONObject(i).getInt("id_instrument") == Integer
                            .parseInt(idInstrument)) {
                        valorDisponivel = resgateFundos.getJSONObject(i).getDouble(
                                "vl_certificate_now");
                        break;
                    }
                }

                // valor
                JSONObject info = json.getJSONObject("fund_info");
                valorMinimo = info.getDouble("vl_min_withdraw");
                // Padding to four digits guarantees that the substrings below exist, for example
                // 800 becomes "0800" and is shown as "08:00".
                horarioLimite = String.format(Locale.US, "%04d", info.getInt("hh_end_work"));

                // bind
                lblDisponivel.setText(FormaterValues.numeroComDigitos(valorDisponivel));
                lblMinimo.setText(FormaterValues.numeroComDigitos(valorMinimo));
                // hh_end_work is read as HHmm and padded to four digits, for example 930 shows
                // as "09:30".
                lblHorario.setText(horarioLimite.substring(0, 2) + ":"
                        + horarioLimite.substring(2, 4));
            } catch (Exception e) {
                // Any failure ends up here; because the labels are set only after all three values
                // are read, they stay empty when parsing fails.
                ValeLog.e("Error", e.getLocalizedMessage());
            }
        }
    }

    public class EnviarResgate extends AsyncTask<Void, Void, Void> {
        private String retorno;
        private String url;

        @Override
        protected void onPreExecute() {
            // Locks the confirmation buttons before the URL is built; onPostExecute unlocks them
            // whatever the outcome.
            lockScreen();

            // The server receives the date as eight digits in year, month, day order, while the
            // screen shows dd/MM/yyyy.
            SimpleDateFormat simpleDate = new SimpleDateFormat("yyyyMMdd");

            url = "Products/distFundos/DistFundosService.cfc?method=newWithdraw" +
                    "&id_instrument=" + idInstrument +
                    "&value=" + txtValorFinanceiro.getUnformatedValue() +
                    "&dt_operation=" + simpleDate.format(dataAplicacao.getTime()) +
                    "&id_investor=" + String.valueOf(investidor.idInvestor) +
                    "&account=" + String.valueOf(conta.accountNumber) +
                    "&is_total_withdraw=" + (isTotalWithdraw() ? "true" : "false");
            // skipMultiOrderVerification
            if (hasMultiOrderValidation) {
                url += "&skipMultiOrderVerification=true";
            } else {
                url += "&skipMultiOrderVerification=false";
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            retorno = httpRequest.sendGetWithCookies(url);
            return null;
        }

        /**
         * A response whose detail is hasPreviousOperations gets a confirmation dialog and an early
         * return; every other response falls through to the result dialog below.
         */
        @Override
        protected void onPostExecute(Void result) {
            ValeLog.e("Ret Op", retorno);
            unlockScreen();
            try {
                JSONObject json;

                json = new JSONObject(retorno);

                // A response without a detail key throws here, is caught, and continues to the
                // success or error handling.
                Boolean hasPreviousOrders = json.getString("detail").equals("hasPreviousOperations");
                if (hasPreviousOrders) {
                    String errorMsg = json.getString("errormessage");
                    // errormessage holds a nested JSON string carrying quantity and vl_sum.
                    JSONObject errorJson = new JSONObject(errorMsg);

                    int quantity = errorJson.getInt("quantity");
                    Double totalSum = errorJson.getDouble("vl_sum");

                    String msg = "";
                    // Singular wording for exactly one order, plural for any other count, for
                    // example "Já existem 3 pedidos".
                    if (quantity == 1) {
                        msg += "Já existe 1 pedido";
                    } else {
                        msg += "Já existem " + quantity + " pedidos";
                    }
                    SimpleDateFormat simpleDate = new SimpleDateFormat("dd/MM/yy");
                    String operationDate = simpleDate.format(dataAplicacao.getTime());
                    msg += " de operação com a data " + operationDate;
                    msg += ", totalizando R$ " + FormaterValues.numeroComDigitos(totalSum) + ".";

                    msg += "\nDeseja prosseguir?";

                    AlertDialog.Builder bld = new AlertDialog.Builder(context);
                    bld.setTitle("Confirmação");
                    bld.setMessage(msg);
                    bld.setPositiveButton("Sim", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Accepting sets the flag and sends again with a new task; the
                            // negative button does nothing, leaving the confirmation panel as it
                            // is.
                            hasMultiOrderValidation = true;
                            sendResgate();
                        }
                    });
                    bld.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                        }
                    });

                    bld.setIcon(R.drawable.icon);
                    bld.show();

                    // Returning here keeps the generic result dialog from also appearing.
                    return;
                }
            } catch (Exception e) {

            }

            // Starts with a generic failure message, which stays if the response cannot be parsed.
            AlertDialog.Builder bld = new AlertDialog.Builder(context);
            bld.setTitle("Atenção");
            bld.setMessage("Falha ao executar operação. Por favor, tente novamente.");
            bld.setCancelable(false);
            bld.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            try {
                JSONObject json = new JSONObject(retorno);
                // On success the OK button also calls finish and closes the form; otherwise the
                // server's errormessage replaces the generic text and the form stays open.
                if (json.getBoolean("success")) {
                    bld.setMessage("Operação realizada com sucesso.");
                    bld.setNegativeButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
                } else {
                    bld.setMessage(json.getString("errormessage"));
                }
            } catch (Exception e) {
                ValeLog.e("Error", e.getLocalizedMessage());
            }
            bld.show();
        }

    }

}
