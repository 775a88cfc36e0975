/*
 * Runs a fund purchase flow inside one custom view that holds three panels: fund details,
 * adhesion-term acceptance and order confirmation. After the public iniciaCompra supplies the
 * fund, investor and account, GetDataForOperation asks the server for the earliest confirmation
 * date and whether the term was accepted. If it was not, the term PDF is downloaded and a password
 * is collected. If it was, the details panel is filled, the account balance is loaded and the
 * amount is validated on every edit. Confirming may first run a target-group alert, then sends
 * newApplication; a previous-orders prompt or a risk-awareness view can make confirmarFundo run
 * again with a flag set. All steps share the fundo, investidor, conta, dataAplicacao and
 * dataConfirmacao fields, so iniciaCompra must run before any button is used, and finish fades out
 * and detaches the main container.
 */
package br.com.calveria.coloredDesign.compra;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.CienciaRisco;
import br.com.calveria.util.CienciaRiscoInterface;
import br.com.calveria.util.Conta;
import br.com.calveria.util.EditTextMoney;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.util.Investidor;
import br.com.calveria.util.SelecionarContaInterface;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.FundVO;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Acts as the callback target for the account-selection dialog (selecionarConta) and for the
 * CienciaRisco view (aceitarTermo, rejeitarTermo, erroTermo), so both external components resume
 * the flow through this instance.
 */
public class CompraFundos extends RelativeLayout implements SelecionarContaInterface, CienciaRiscoInterface {
    private Context context;
    private ConnectionAdapter httpRequest;
    private RelativeLayout mainRelativeLayout;
    /**
     * Routes confirmarFundo: when true the order is sent directly, when false GetAlertConfirmGroup
     * runs first. It starts false only when ID_CONTRATO is 8, and it becomes true once the server
     * returns an empty warning or the user confirms the warning.
     */
    private boolean confirmGroup;

    // Ciência de risco
    private CienciaRiscoInterface referencia;

    // Layout Detalhes do Fundo
    private RelativeLayout layoutDetalhesFundo;
    private TextView txtDetalhesFundoTitulo;
    private TextView txtDetalhesFundoSaldo;
    private TextView txtDetalhesFundoAplicacaoInicial;
    private TextView txtDetalhesFundoAplicacaoAdicional;
    private TextView txtDetalhesFundoHorarioAplicacao;
    private TextView txtDetalhesFundoPublicoAlvo;
    private TextView lblDetalhesFundoPublicoAlvo;
    private TextView txtDetalhesFundoTipoDistribuicao;
    private EditTextMoney txtDetalhesFundoValor;
    private Button btnDetalhesFundoMudarConta;
    private Button btnDetalhesFundoData;
    private Button btnDetalhesFundoSim;
    private Button btnDetalhesFundoNao;
    private FundVO fundo;
    private Conta conta;
    private Investidor investidor;
    /**
     * Earliest date the server allows, parsed from a yyyyMMdd integer. It is used as the lower
     * bound for the date shown on the date button and in the confirmation panel.
     */
    private Date dataConfirmacao;
    /**
     * Chosen application day, reset to today at midnight whenever the details panel is shown. The
     * date picker replaces it, and showConfirmarCompra moves it in place when the order ends up
     * scheduled for another day.
     */
    private Calendar dataAplicacao;
    private ProgressBar progressBar;

    // Layout Termos de aceite
    private PDFView pdfView;
    private RelativeLayout layoutAceiteTermos;
    private TextView txtAceiteTermosTitulo;
    private Button btnAceiteTermosSim;
    private Button btnAceiteTermosNao;
    private EditText txtAceiteTermosSenha;

    // Layout Confirmação do Fundo
    private RelativeLayout layoutConfirmarFundo;
    private TextView txtConfirmarFundoNome;
    private TextView txtConfirmarFundoInvestidor;
    private TextView txtConfirmarFundoValor;
    private TextView txtConfirmarFundoData;
    private Button btnConfirmarFundoSim;
    private Button btnConfirmarFundoNao;
    private Button btnConfirmarFundoEditar;

    /**
     * Term sequence read from the "termo" object of GetDataForOperation and sent back when the
     * user accepts the term.
     */
    private Integer seq;
    /**
     * Selects the acceptRiskAndQualifiedTerms endpoint (with cdTermAcceptance) when true, or
     * acceptTerms (with id_instrument) when false. GetDataForOperation sets it before the term
     * panel can be used, which keeps the unboxing in AceitarTermosAdesao from meeting null.
     */
    private Boolean isRiskOrQualified;
    private String cdTermAcceptance;
    /**
     * Becomes true after the user agrees to continue despite previous orders, so the next
     * newApplication request carries skipMultiOrderVerification=true.
     */
    private boolean hasMultiOrderValidation = false;

    /**
     * Set by aceitarTermo and sent as flagCienciaRisco inside the agreeInfo JSON of every later
     * newApplication request.
     */
    private Boolean aceite = false;

    /**
     * Each of the three constructors delegates to init, so the panels are built the same way
     * whether the view is created in code or inflated from XML.
     */
    public CompraFundos(Context context) {
        super(context);
        init(context);
    }

    public CompraFundos(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompraFundos(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Inflates the layout into this view, looks up every panel widget, wires the listeners and
     * hides everything until iniciaCompra makes the container visible.
     */
    private void init(Context context) {
        this.context = context;
        String infService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li = (LayoutInflater) context.getSystemService(infService);
        li.inflate(R.layout.layout_compra_fundos, this);

        // The target-audience views are only looked up and shown in this branch. Otherwise
        // txtDetalhesFundoPublicoAlvo stays null, and showDialogAplicacao checks for that before
        // filling it.
        if (ValeMobiApplication.ID_CONTRATO == 8) {
            this.confirmGroup = false;

            txtDetalhesFundoPublicoAlvo = (TextView)findViewById(R.id.txtDetalhesFundoPublicoAlvo);
            lblDetalhesFundoPublicoAlvo = (TextView)findViewById(R.id.lblDetalhesFundoPublicoAlvo);

            txtDetalhesFundoPublicoAlvo.setVisibility(View.VISIBLE);
            lblDetalhesFundoPublicoAlvo.setVisibility(View.VISIBLE);
        } else {
            this.confirmGroup = true;
        }

        // One listener shared by the "Não" buttons of the details, terms and confirmation panels,
        // so declining at any step closes the whole flow.
        View.OnClickListener finalizarOnClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        };

        // Kept so that ConfirmarFundoOperation can hand this view to CienciaRisco as its delegate.
        referencia = this;

        mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        // Layout Detalhes do Fundo ================================================================================================================================

        // Referencias GUI
        layoutDetalhesFundo = (RelativeLayout) findViewById(R.id.layoutDetalhesFundo);

        txtDetalhesFundoTitulo = (TextView) findViewById(R.id.txtDetalhesFundoTitulo);
        txtDetalhesFundoSaldo = (TextView) findViewById(R.id.txtDetalhesFundoSaldo);
        txtDetalhesFundoAplicacaoInicial = (TextView) findViewById(R.id.txtDetalhesFundoAplicacaoInicial);
        txtDetalhesFundoAplicacaoAdicional = (TextView) findViewById(R.id.txtDetalhesFundoAplicacaoAdicional);
        txtDetalhesFundoHorarioAplicacao = (TextView) findViewById(R.id.txtDetalhesFundoHorarioAplicacao);
        txtDetalhesFundoTipoDistribuicao = (TextView) findViewById(R.id.txtDetalhesFundoTipoDistribuicao);

        btnDetalhesFundoMudarConta = (Button) findViewById(R.id.btnDetalhesFundoMudarConta);
        btnDetalhesFundoData = (Button) findViewById(R.id.btnDetalhesFundoData);
        btnDetalhesFundoSim = (Button) findViewById(R.id.btnDetalhesFundoSim);
        btnDetalhesFundoNao = (Button) findViewById(R.id.btnDetalhesFundoNao);
        // Moves to the confirmation panel. The button is enabled only while validarBoleta finds
        // both a positive amount and a sufficient balance.
        btnDetalhesFundoSim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                showConfirmarCompra();
            }
        });

        ajustarBtn(btnDetalhesFundoMudarConta);
        ajustarBtn(btnDetalhesFundoData);
        ajustarBtn(btnDetalhesFundoSim);
        ajustarBtn(btnDetalhesFundoNao);

        // Valor
        txtDetalhesFundoValor = (EditTextMoney) findViewById(R.id.txtDetalhesFundoValor);
        // Puts the cursor after the last character on focus, so typing continues after the text
        // already in the money field.
        txtDetalhesFundoValor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if (hasFocus) {
                    txtDetalhesFundoValor.setSelection(txtDetalhesFundoValor.getText().toString().length());
                }
            }
        });

        TextWatcher watcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Every edit of the amount re-runs the validation, which updates the colours and the
            // enabled state of the confirm button.
            @Override
            public void afterTextChanged(Editable s) {
                validarBoleta();
            }
        };
        txtDetalhesFundoValor.addTextChangedListener(watcher);

        // Captured for the anonymous listener below. The account dialog calls selecionarConta on
        // it when the user picks an account.
        final CompraFundos interfaceConta = this;
        btnDetalhesFundoMudarConta.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // investidor is only assigned by iniciaCompra, so this button relies on the
                // details panel being shown only after that call.
                investidor.createAccountDialogSelect(interfaceConta);
            }
        });

        // Layout Termos de aceite =================================================================================================================================

        // Referencias GUI
        pdfView = (PDFView) findViewById(R.id.pdfview);

        layoutAceiteTermos = (RelativeLayout) findViewById(R.id.layoutAceiteTermos);

        txtAceiteTermosTitulo = (TextView) findViewById(R.id.txtAceiteTermosTitulo);

        btnAceiteTermosSim = (Button) findViewById(R.id.btnAceiteTermosSim);
        btnAceiteTermosNao = (Button) findViewById(R.id.btnAceiteTermosNao);
        txtAceiteTermosSenha = (EditText) findViewById(R.id.txtAceiteTermosSenha);

        ajustarBtn(btnAceiteTermosSim);
        ajustarBtn(btnAceiteTermosNao);

        // Conectores
        btnAceiteTermosNao.setOnClickListener(finalizarOnClickListener);
        btnDetalhesFundoNao.setOnClickListener(finalizarOnClickListener);

        // One adapter serves every request in this view. All service calls pass a relative URL to
        // sendGetWithCookies; only the PDF download uses a full URL.
        httpRequest = new ConnectionAdapter();

        // Inicializações
        mainRelativeLayout.setVisibility(GONE);
        // Hides each direct child as well, so panels can later be revealed one at a time with
        // fadeIn, while the others stay gone.
        for (int i = 0; i < mainRelativeLayout.getChildCount(); i++) {
            mainRelativeLayout.getChildAt(i).setVisibility(GONE);
        }

        // Layout Confirmar Fundo ==================================================================================================================================

        // Referencias GUI
        layoutConfirmarFundo = (RelativeLayout) findViewById(R.id.layoutConfirmarFundo);

        txtConfirmarFundoNome = (TextView) findViewById(R.id.txtConfirmarFundoNome);
        txtConfirmarFundoInvestidor = (TextView) findViewById(R.id.txtConfirmarFundoInvestidor);
        txtConfirmarFundoValor = (TextView) findViewById(R.id.txtConfirmarFundoValor);
        txtConfirmarFundoData = (TextView) findViewById(R.id.txtConfirmarFundoData);

        btnConfirmarFundoSim = (Button) findViewById(R.id.btnConfirmarFundoSim);
        btnConfirmarFundoNao = (Button) findViewById(R.id.btnConfirmarFundoNao);
        btnConfirmarFundoEditar = (Button) findViewById(R.id.btnConfirmarFundoEditar);

        ajustarBtn(btnConfirmarFundoSim);
        ajustarBtn(btnConfirmarFundoNao);
        ajustarBtn(btnConfirmarFundoEditar);

        // Conectores
        btnConfirmarFundoNao.setOnClickListener(finalizarOnClickListener);
        // Returns from confirmation to the details panel and keeps the typed amount and the chosen
        // date.
        btnConfirmarFundoEditar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeOut(layoutConfirmarFundo);
                fadeIn(layoutDetalhesFundo);
            }
        });
        // Starts the send path. Depending on confirmGroup, this sends the order or first asks the
        // server for a target-group warning.
        btnConfirmarFundoSim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmarFundo();
            }
        });
    }

    /**
     * Clears the minimum size through both the TextView setters (setMinWidth/setMinHeight) and the
     * View setters (setMinimumWidth/setMinimumHeight), so the buttons shrink to their content.
     */
    private void ajustarBtn(Button btn) {
        btn.setMinWidth(0);
        btn.setMinimumWidth(0);
        btn.setMinHeight(0);
        btn.setMinimumHeight(0);
    }

    /**
     * Runs two independent checks, so both fields can turn red at once. For example, with
     * saldoFund 500 and an amount of 600 the balance turns red; with an amount of 0 the value
     * turns red too. The confirm button is disabled in both cases.
     */
    private void validarBoleta() {
        double valor = txtDetalhesFundoValor.getDoubleValue();

        boolean isValido = true;

        // A balance of zero or less fails even when the amount is also zero.
        if (conta.saldoFund <= 0 || conta.saldoFund < valor) {
            txtDetalhesFundoSaldo.setTextColor(Color.RED);
            isValido = false;
        } else {
            txtDetalhesFundoSaldo.setTextColor(Color.BLACK);
        }

        if (valor <= 0) {
            txtDetalhesFundoValor.setTextColor(Color.RED);
            isValido = false;
        } else {
            txtDetalhesFundoValor.setTextColor(Color.BLACK);
        }

        btnDetalhesFundoSim.setEnabled(isValido);
    }

    /**
     * Callback from the account dialog. It replaces conta and reloads the balance; the
     * confirmation date fetched for the earlier account is kept.
     */
    @Override
    public void selecionarConta(Conta c) {
        conta = c;
        ajustarSelecaoConta();
    }

    /**
     * Shows the account number with a drop-down arrow, then fetches the balance asynchronously.
     * GetSaldoAccount re-runs validarBoleta when it returns.
     */
    private void ajustarSelecaoConta() {
        btnDetalhesFundoMudarConta.setText(String.valueOf(conta.accountNumber) + "     ▼");
        GetSaldoAccount saldo = new GetSaldoAccount();
        saldo.execute();
    }

    /**
     * Public entry point; it must be called before any panel button is used. AceitarTermosAdesao
     * also calls it after a successful acceptance, so the date query runs again and this time
     * reaches the details panel.
     */
    public void iniciaCompra(FundVO fundo, Investidor investidor, Conta conta) {
        this.fundo = fundo;
        this.investidor = investidor;
        this.conta = conta;

        mainRelativeLayout.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);

        iniciaCompra();
    }

    private void iniciaCompra() {
        // Consulta data de confirmação
        getDataForOperation();
    }

    /**
     * Copies the ids into the task's own fields before execute, so the background thread reads
     * these copies rather than the outer fields.
     */
    private void getDataForOperation() {
        GetDataForOperation getDataForOperation = new GetDataForOperation();
        getDataForOperation.idInstrument = fundo.getId_instrument();
        getDataForOperation.idInvestor = investidor.idInvestor;
        getDataForOperation.accountNumber = conta.accountNumber;
        getDataForOperation.execute();
    }

    // Webservices =================================================================================================================================================

    private class GetAlertConfirmGroup extends AsyncTask<Void, Void, Void> {
        private String retorno;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {
            String url = "Products/distFundos/DistFundosService.cfc?method=getAlertAccountAndTargetGroup&id_instrument=" + fundo.getId_instrument();
            url += "&id_investor=" + investidor.idInvestor;

            retorno = httpRequest.sendGetWithCookies(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ValeLog.e("Voltou", retorno);

            progressBar.setVisibility(GONE);

            try {
                JSONObject rRet = new JSONObject(retorno);

                // Setting confirmGroup before calling confirmarFundo makes that call send the
                // order instead of running this check again.
                if(rRet.has("result") && rRet.getString("result").equals("")) {
                    confirmGroup = true;
                    confirmarFundo();
                } else {
                    if (rRet.has("result")) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setTitle("Atenção");
                        builder.setMessage(rRet.getString("result"));
                        builder.setCancelable(true);
                        builder.setNegativeButton("Cancelar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });

                        builder.setPositiveButton("Confirmar", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The same flag is set here, so after the user confirms the
                                // warning, later confirmations in this flow skip the check.
                                confirmGroup = true;
                                confirmarFundo();
                            }
                        });

                        builder.show();
                    } else {
                        // Thrown only to reach the catch below, which shows the communication
                        // alert when "result" is absent.
                        throw new Exception();
                    }
                }
            } catch (Exception e) {
                ValeLog.e("Error", e.getLocalizedMessage());
                showAlerta("Atenção", "Falha de comunicação. Por favor, tente novamente.");
            }
        }
    }

    /**
     * Fetches the confirmation date and the acceptance flags for the instrument, investor and
     * account, then opens either the term panel or the details panel.
     */
    private class GetDataForOperation extends AsyncTask<Void, Void, Void> {
        private String retorno;

        public Integer idInstrument;
        public int idInvestor;
        public int accountNumber;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... params) {

            String url = "Products/distFundos/DistFundosService.cfc?method=getDateForOperation&id_instrument=" + idInstrument;
            url += "&id_investor=" + idInvestor;
            url += "&account_number=" + accountNumber;

            ValeLog.e("Get Data", url);

            retorno = httpRequest.sendGetWithCookies(url);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            ValeLog.e("Retornou", "Abaixo dados");
            ValeLog.e("Voltou", retorno);

            progressBar.setVisibility(GONE);

            try {
                JSONObject rRet = new JSONObject(retorno);

                DateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
                // The integer date is turned into a string by concatenation and parsed as
                // yyyyMMdd. A missing or malformed value throws and ends in the catch.
                dataConfirmacao = dateFormat.parse("" + rRet.getInt("date"));

                Boolean flag_acceptance = rRet.getBoolean("acceptance");
                // Campos obrigatórios na resposta
                rRet.getBoolean("acceptance_term_qualified");
                rRet.getBoolean("acceptance_term_risk");

                // When acceptance is false, the term flow starts with the sequence and person type
                // taken from "termo"; isRiskOrQualified=false selects the plain acceptTerms
                // endpoint.
                if (!flag_acceptance) {
                    JSONObject rTERMO = rRet.getJSONObject("termo");
                    seq = rTERMO.getInt("seq");

                    isRiskOrQualified = false;
                    String url = "Products/fundos/open_termo.cfm?id_instrument=" + fundo.getId_instrument();
                    url += "&type_person=" + rTERMO.getString("cd_person_type");

                    showTermoAdesao("Termo de Adesão", url);
                } else {
                    // Mostra diálogo para aplicar
                    JSONObject rFUNDINFO = rRet.getJSONObject("fund_info");

                    // The minimum initial and additional amounts and the hh_end_work cutoff are
                    // copied into fundo, because showDialogAplicacao and showConfirmarCompra read
                    // them from there.
                    Double vl_min_apli_ini = rFUNDINFO.getDouble("vl_min_apli_ini");
                    Double vl_min_apli_adc = rFUNDINFO.getDouble("vl_min_apli_adc");
                    Integer hh_end_work = rFUNDINFO.getInt("hh_end_work");

                    fundo.setVl_min_apli_ini(vl_min_apli_ini);
                    fundo.setVl_min_apli_adc(vl_min_apli_adc);
                    fundo.setHh_end_work(hh_end_work);

                    showDialogAplicacao();
                }
            } catch (Exception e) {
                // Any missing field or parse failure shows the alert and closes the whole flow.
                showAlerta("Atenção", "Falha de comunicação. Por favor, tente novamente.");
                finish();
            }
        }
    }

    /**
     * Downloads the term from an absolute URL into a fixed file under the external Download
     * folder. It returns the File, or null on any failure, and onPostExecute hands the file to
     * pdfView.
     */
    private class OpenPdfFromUrl extends AsyncTask<String, Void, File> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            Toast.makeText(context, "Baixando arquivo, aguarde.", Toast.LENGTH_LONG).show();
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        protected File doInBackground(String... params) {
            String url = params[0];
            HttpURLConnection connection;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setRequestMethod("GET");
                connection.setDoOutput(false);
                connection.connect();
            } catch (IOException e) {
                return null;
            }

            File directory = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
            File file = new File(directory, "___termos___.pdf");

            // The previous copy is removed before the new one is written under the same name.
            if (file.exists()) {
                file.delete();
            }

            // mkdirs also returns false when the directory already exists, so only a failing
            // isDirectory check counts as an error.
            if (!directory.mkdirs()) {
                if (!directory.isDirectory()) {
                    connection.disconnect();
                    return null;
                }
            }

            InputStream in = null;
            FileOutputStream fou = null;
            try {
                in = connection.getInputStream();
                fou = new FileOutputStream(directory + "/" + "___termos___.pdf");
                byte[] data = new byte[1024];
                int count;
                // Copies the body in 1 KB chunks until read returns -1 at end of stream.
                while ((count = in.read(data)) != -1) {
                    fou.write(data, 0, count);
                }
            } catch (Exception e) {
                // The null return still passes through finally, which closes both streams and the
                // connection.
                return null;
            } finally {
                try {
                    if (fou != null) {
                        fou.close();
                    }
                } catch (IOException e) {
                }
                try {
                    if (in != null) {
                        in.close();
                    }
                } catch (IOException e) {
                }
                connection.disconnect();
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            // The accept button is re-enabled in both branches, so it works whether or not the PDF
            // arrived.
            btnAceiteTermosSim.setEnabled(true);
            progressBar.setVisibility(GONE);

            if (file == null) {
                btnAceiteTermosSim.setEnabled(true);
                return;
            }

            pdfView.fromFile(file).
                    onPageChange(new OnPageChangeListener() {
                        @Override
                        public void onPageChanged(int page, int pageCount) {
                        }
                    }).
                    onLoad(new OnLoadCompleteListener() {
                        @Override
                        public void loadComplete(int nbPages) {
                            // A load that completes with zero pages only shows a toast; the accept
                            // button stays usable.
                            if (nbPages == 0) {
                                Toast.makeText(context, "Arquivo indisponível no momento.", Toast.LENGTH_LONG).show();
                            }
                        }
                    }).
                    onError(new OnErrorListener() {
                        @Override
                        public void onError(Throwable t) {
                            Toast.makeText(context, "Falha ao realizar download. Tente novamente. ", Toast.LENGTH_LONG).show();
                        }
                    }).load();
        }
    }

    /**
     * Builds the URL in onPreExecute because that runs on the UI thread, where the password
     * EditText can be read. The password is percent-encoded with Uri.encode before it goes into
     * the query.
     */
    private class AceitarTermosAdesao extends AsyncTask<Void, Void, Void> {
        private String retorno;
        private String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(VISIBLE);

            url = "Products/distFundos/DistFundosService.cfc?";
            url += "method=" +  (isRiskOrQualified ? "acceptRiskAndQualifiedTerms" : "acceptTerms");
            url += "&seq=" + String.valueOf(seq);
            url += "&id_investor=" + investidor.idInvestor;
            url += "&password=" + Uri.encode(txtAceiteTermosSenha.getText().toString());

            if (isRiskOrQualified) {
                url += "&cd_term_acceptance_type=" + cdTermAcceptance;
            } else {
                url += "&id_instrument=" + fundo.getId_instrument();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            retorno = httpRequest.sendGetWithCookies(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            progressBar.setVisibility(GONE);

            try {
                JSONObject rRet = new JSONObject(retorno);

                // On success the term panel is hidden and the flow restarts, so
                // GetDataForOperation now sees acceptance true and opens the details panel.
                if (rRet.getBoolean("success")) {
                    fadeOut(layoutAceiteTermos);
                    // Continua compra
                    iniciaCompra(fundo, investidor, conta);
                } else {
                    String errormessage = rRet.getString("errormessage");

                    // Only this exact server text is mapped to the wrong-password warning; any
                    // other message is replaced by the generic communication text. The password
                    // field is cleared in both cases.
                    if (errormessage.equals("Usuário ou senha inválidos. Tente novamente.")) {
                        errormessage = "Senha informada esta errada. Após 3 tentativas a senha será bloqueada";
                    } else {
                        errormessage = "Houve um problema de comunicação com o servidor.";
                    }
                    txtAceiteTermosSenha.setText("");

                    showAlerta("Atenção", errormessage);
                }
            } catch (Exception e) {
                showAlerta("Atenção", "Houve um problema de comunicação com o servidor.");
            }
        }
    }

    /**
     * Fetches the available balance for the current account and sends an empty id_saldo.
     */
    private class GetSaldoAccount extends AsyncTask<Void, Void, Void> {
        private String retorno;

        @Override
        protected Void doInBackground(Void... params) {
            String url = "Products/distFundos/DistFundosService.cfc?method=getSaldoDisponivelDistFundos";
            url += "&id_saldo=";
            url += "&id_investor=" + investidor.idInvestor;
            url += "&account_number=" + conta.accountNumber;

            retorno = httpRequest.sendGetWithCookies(url);

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                ValeLog.e("Ret saldo", retorno);

                JSONObject jsonSaldoAccount = new JSONObject(retorno);
                // Stores the balance on the shared Conta object. Any failure sets it to 0.0, which
                // makes validarBoleta mark the balance red and disable the confirm button.
                conta.saldoFund = jsonSaldoAccount.getDouble("result");
            } catch (Exception e) {
                conta.saldoFund = 0.0;
            }

            // Shows the balance and re-validates, so the button state reflects the amount already
            // typed.
            txtDetalhesFundoSaldo.setText(FormaterValues.numeroComDigitos(conta.saldoFund));
            validarBoleta();
        }
    }

    /**
     * Sends the purchase. The URL is built on the UI thread from the unformatted amount and from
     * dataAplicacao as yyyyMMdd, which showConfirmarCompra may already have moved. The risk flag
     * goes inside a literal JSON agreeInfo.
     */
    private class ConfirmarFundoOperation extends AsyncTask<Void, Void, Void> {
        private String retorno;
        private String url;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            fadeOut(layoutConfirmarFundo);
            progressBar.setVisibility(VISIBLE);

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");

            url = "Products/distFundos/DistFundosService.cfc?method=newApplication";
            url += "&id_instrument=" + fundo.getId_instrument();
            url += "&id_investor=" + investidor.idInvestor;
            url += "&account=" + conta.accountNumber;
            url += "&value=" + txtDetalhesFundoValor.getUnformatedValue();
            url += "&dt=" + dateFormat.format(dataAplicacao.getTime());
            url += "&agreeInfo={\"flagCienciaRisco\":" +  (aceite ? "true" : "false") + "}";

            // true only after the user accepted the previous-orders prompt below.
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

        @Override
        protected void onPostExecute(Void result) {
            ValeLog.e("Voltou", retorno);

            progressBar.setVisibility(GONE);

            try {
                JSONObject rRet = new JSONObject(retorno);
                // Success shows the alert and closes the flow at once; the dialog stays up while
                // the container fades out.
                if (rRet.getBoolean("success")) {
                    showAlerta("Atenção", "Sua ordem foi enviada com sucesso!");
                    finish();
                } else {
                    try {
                        // For "hasPreviousOperations", errormessage is itself JSON. With quantity
                        // 2 it reads "Já existem 2 pedidos ..." along with vl_sum. Sim sets the
                        // skip flag and sends again; Não returns to the confirmation panel.
                        if (Boolean.valueOf(rRet.getString("detail").equals("hasPreviousOperations"))) {
                            String errormessage = rRet.getString("errormessage");

                            JSONObject data = new JSONObject(errormessage);

                            int quantity = data.getInt("quantity");
                            Double vl_sum = data.getDouble("vl_sum");

                            String pedido = quantity == 1 ? "Já existe 1 pedido" : "Já existem " + quantity + " pedidos";
                            String messageText = pedido + " de operação com a data " + new SimpleDateFormat("dd/MM/yy").format(dataAplicacao.getTime());

                            messageText += ", totalizando R$ " + FormaterValues.numeroComDigitos(vl_sum) + ".\nDeseja prosseguir?";

                            AlertDialog.Builder builder = new AlertDialog.Builder(context);
                            builder.setTitle("Confirmação");
                            builder.setMessage(messageText);
                            builder.setPositiveButton("Sim", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    hasMultiOrderValidation = true;
                                    confirmarFundo();
                                }
                            });
                            builder.setNegativeButton("Não", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    fadeIn(layoutConfirmarFundo);
                                }
                            });

                            builder.setIcon(R.drawable.icon);
                            builder.show();
                            // The return skips the errorcode handling below while the prompt is
                            // open.
                            return;
                        }
                    } catch (Exception e)
                    {   }

                    // Stays 0 when "errorcode" is missing, which leads to the generic error
                    // branch.
                    int errorCode = 0;
                    try {
                        errorCode = rRet.getInt("errorcode");
                    } catch (Exception e) {   }

                    // The CienciaRisco view is added on top of mainRelativeLayout and fed the
                    // errormessage object. Its delegate callbacks then either resend with
                    // aceite=true or return to the confirmation panel.
                    if (errorCode == 210) {
                        // Exige ciência de risco antes de aplicar
                        CienciaRisco cRisco = new CienciaRisco(mainRelativeLayout.getContext());

                        cRisco.setDelegate(referencia);
                        mainRelativeLayout.addView(cRisco);
                        cRisco.carregarDados(rRet.getJSONObject("errormessage"));
                    } else {
                        // Mostra Resposta de erro
                        fadeIn(layoutConfirmarFundo);
                        // Any other failure restores the confirmation panel and shows the server's
                        // message as it came.
                        showAlerta("Atenção", rRet.getString("errormessage"));
                    }
                }
            } catch (Exception e) {
                fadeIn(layoutConfirmarFundo);
                showAlerta("Atenção", "Falha ao efetuar transação.\nTente novamente em alguns instantes.");
            }
        }
    }

    // =============================================================================================================================================================

    private void showTermoAdesao(final String title, final String urlTermo) {
        btnAceiteTermosSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (txtAceiteTermosSenha.getText().toString().trim().equals("")) {
                    showAlerta("Atenção", "Informe sua senha antes de continuar.");
                } else {
                    txtAceiteTermosSenha.clearFocus();

                    AceitarTermosAdesao aceitarTermosAdesao = new AceitarTermosAdesao();
                    aceitarTermosAdesao.execute();
                }
            }
        });

        txtAceiteTermosSenha.setText("");
        txtAceiteTermosTitulo.setText(title);

        btnAceiteTermosSim.setEnabled(false);
        OpenPdfFromUrl openPdfFromUrl = new OpenPdfFromUrl();
        // The term path is relative, so BASE_URL_FOR_SERVICES is prefixed to get the absolute URL
        // that OpenPdfFromUrl needs.
        openPdfFromUrl.execute(ValeMobiApplication.BASE_URL_FOR_SERVICES + urlTermo);

        fadeIn(layoutAceiteTermos);

        ValeLog.e("URL PDF: ", ValeMobiApplication.BASE_URL_FOR_SERVICES + urlTermo);
    }

    /**
     * Fills the details panel from fundo, resets the amount and the date, starts the balance fetch
     * and fades the panel in.
     */
    private void showDialogAplicacao() {
        progressBar.setVisibility(GONE);
        btnDetalhesFundoMudarConta.setEnabled(true);
        // Ajusta layout

        txtDetalhesFundoTitulo.setText(fundo.getNm_fund_nickname().toUpperCase());
        txtDetalhesFundoValor.setFormattedValue(0.0);

        String vl_min_aplicacao_inicial = FormaterValues.numeroComDigitos(fundo.getVl_min_apli_ini());
        String vl_min_aplicacao_adicional = FormaterValues.numeroComDigitos(fundo.getVl_min_apli_adc());
        // hh_end_work is an HHmm integer padded to four digits; 930 becomes "0930" and then
        // "09:30".
        String hhEndWork = String.format(Locale.US, "%04d", fundo.getHh_end_work());
        String horario_aplicacao = hhEndWork.substring(0, 2) + ":" + hhEndWork.substring(2, 4);

        txtDetalhesFundoAplicacaoInicial.setText(vl_min_aplicacao_inicial);
        txtDetalhesFundoAplicacaoAdicional.setText(vl_min_aplicacao_adicional);
        txtDetalhesFundoHorarioAplicacao.setText(horario_aplicacao);
        txtDetalhesFundoSaldo.setText("");

        if (txtDetalhesFundoPublicoAlvo != null) {
            try {
                // A JSONObject serves as a lookup table. getString throws for an unknown or null
                // code, and the catch leaves the target audience blank.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("PRO", "Profissional");
                jsonObject.put("GER", "Geral");
                jsonObject.put("QUA", "Qualificado");

                txtDetalhesFundoPublicoAlvo.setText(jsonObject.getString(fundo.getId_target_group()));
            } catch (Exception e) {
                txtDetalhesFundoPublicoAlvo.setText("");
            }
        }

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("CEO", "Conta e Ordem");
            jsonObject.put("CA", "Cadastro Aberto");

            // An empty, null or unknown distribution code ends in the catch, which hides both the
            // label and the value.
            if (fundo.getId_distribution() != null && !fundo.getId_distribution().equals("")) {
                txtDetalhesFundoTipoDistribuicao.setText(jsonObject.getString(fundo.getId_distribution()));
            } else {
                throw new Exception();
            }
        } catch (Exception e) {
            txtDetalhesFundoTipoDistribuicao.setVisibility(View.INVISIBLE);
            findViewById(R.id.lblDetalhesFundoTipoDistribuicao).setVisibility(View.INVISIBLE);
        }

        // Kept disabled until the balance returns and validarBoleta decides.
        btnDetalhesFundoSim.setEnabled(false);

        dataAplicacao = getHoje();
        ajustarSelecaoConta();
        ajustarDataBtn();

        fadeIn(layoutDetalhesFundo);
    }

    /**
     * Returns the current day at 00:00:00.000 local time. A date picked as today keeps its time of
     * day, so it is not "before" this value and is accepted.
     */
    private Calendar getHoje() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, c.getActualMinimum(Calendar.HOUR_OF_DAY));
        c.set(Calendar.MINUTE, c.getActualMinimum(Calendar.MINUTE));
        c.set(Calendar.SECOND, c.getActualMinimum(Calendar.SECOND));
        c.set(Calendar.MILLISECOND, c.getActualMinimum(Calendar.MILLISECOND));
        return c;
    }

    /**
     * Shows the later of dataConfirmacao and dataAplicacao, then registers the click listener
     * again on every call.
     */
    private void ajustarDataBtn() {
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        if (dataConfirmacao.after(dataAplicacao.getTime())) {
            String data = dateFormat.format(dataConfirmacao);
            btnDetalhesFundoData.setText(data);
        } else {
            btnDetalhesFundoData.setText(dateFormat.format(dataAplicacao.getTime()));
        }

        btnDetalhesFundoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                        // getInstance keeps the current time of day and only the year, month and
                        // day are replaced, so dataAplicacao no longer sits at midnight after a
                        // pick.
                        Calendar date = Calendar.getInstance();
                        date.set(year, month, day);

                        Calendar hoje = getHoje();

                        // A past day is rejected with a toast and the earlier date is kept. The
                        // label is refreshed in both cases.
                        if (date.before(hoje)) {
                            Toast.makeText(context, "Data da aplicação não pode ser menor que hoje.", Toast.LENGTH_LONG).show();
                        } else {
                            dataAplicacao = date;
                        }

                        ajustarDataBtn();
                    }
                };

                DatePickerDialog datePicker = new DatePickerDialog(context, listener,
                        dataAplicacao.get(Calendar.YEAR), dataAplicacao.get(Calendar.MONTH),
                        dataAplicacao.get(Calendar.DAY_OF_MONTH));

                // Cancel refreshes the label and closes the dialog without changing dataAplicacao.
                datePicker.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancelar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == DialogInterface.BUTTON_NEGATIVE) {
                            ajustarDataBtn();
                            dialog.dismiss();
                        }
                    }
                });

                datePicker.show();
            }
        });
    }

    /**
     * Builds endCal as the chosen day at the hh_end_work cutoff and takes the later of that and
     * dataConfirmacao. If the result falls on a different day than now, dataAplicacao is moved in
     * place and "(Agendada)" is appended. Example: when dataConfirmacao is a later day, that day
     * is shown as scheduled.
     */
    private void showConfirmarCompra() {
        String hhEndWork = String.format(Locale.US, "%04d", fundo.getHh_end_work());
        int hora = Integer.parseInt(hhEndWork.substring(0, 2));
        int minutos = Integer.parseInt(hhEndWork.substring(2, 4));

        Calendar endCal = Calendar.getInstance();
        endCal.set(dataAplicacao.get(Calendar.YEAR), dataAplicacao.get(Calendar.MONTH), dataAplicacao.get(Calendar.DAY_OF_MONTH), hora, minutos);

        SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
        Date data = new Date();
        Date dataCompra = new Date(endCal.getTimeInMillis());
        dataCompra = dataCompra.after(dataConfirmacao) ? dataCompra : dataConfirmacao;
        String textoData = dateFormat.format(dataCompra.getTime());
        // Compares day, month and year only, so a different time on the same day does not count as
        // scheduled.
        if (!(data.getDate() + "/" + data.getMonth() + "/" + data.getYear()).equals(dataCompra.getDate() + "/" + dataCompra.getMonth() + "/" + dataCompra.getYear())) {
            // The change persists, so going back with Editar and confirming again starts from the
            // moved date.
            dataAplicacao.setTime(dataCompra);
            textoData += " (Agendada)";
        }

        txtConfirmarFundoData.setText(textoData);
        txtConfirmarFundoNome.setText(fundo.getNm_fund_nickname());

        String nome = conta.nmInvestor;

        // Names longer than 20 characters keep their first 19, then the account number is appended
        // in parentheses.
        if (nome.length() > 20) {
            nome = nome.substring(0, 19);
        }

        nome += " (" + conta.accountNumber + ")";
        txtConfirmarFundoInvestidor.setText(nome);
        // Copies the formatted text from the money field rather than the numeric value sent to the
        // server.
        txtConfirmarFundoValor.setText(txtDetalhesFundoValor.getText().toString());

        fadeIn(layoutConfirmarFundo);
        fadeOut(layoutDetalhesFundo);
    }

    /**
     * Either sends the order or, while confirmGroup is false, runs the target-group check, which
     * calls back here after setting the flag.
     */
    private void confirmarFundo() {
        if(this.confirmGroup) {
            ConfirmarFundoOperation confirmarFundoOperation = new ConfirmarFundoOperation();
            confirmarFundoOperation.execute();
        } else {
            GetAlertConfirmGroup getAlertConfirmGroup = new GetAlertConfirmGroup();
            getAlertConfirmGroup.execute();
        }
    }

    /**
     * CienciaRisco callback. It sets aceite so the resend carries flagCienciaRisco true.
     */
    @Override
    public void aceitarTermo() {
        this.aceite = true;

        confirmarFundo();
    }

    /**
     * The user declined the risk view, so the flow returns to the confirmation panel without
     * sending.
     */
    @Override
    public void rejeitarTermo() {
        fadeIn(layoutConfirmarFundo);
    }

    /**
     * Same return to the confirmation panel when the risk view reports an error.
     */
    @Override
    public void erroTermo() {
        fadeIn(layoutConfirmarFundo);
    }

    /**
     * Shows a cancelable dialog with a single OK button placed in the negative slot.
     */
    private void showAlerta(String titulo, String mensagem) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(titulo);
        builder.setMessage(mensagem);
        builder.setCancelable(true);
        builder.setNegativeButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Clears focus from the first focused of the two inputs and hides the soft keyboard for its
     * window. Every fade calls it.
     */
    public void clearAllFocus() {
        EditText[] edits = {txtDetalhesFundoValor, txtAceiteTermosSenha};

        for (EditText edit : edits) {
            if (edit.isFocused()) {
                edit.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edit.getWindowToken(), 0);
                break;
            }
        }
    }

    /**
     * Fades the container out, then removes it from its parent after 300 ms, the same duration as
     * the fade animation.
     */
    public void finish() {
        fadeOut(mainRelativeLayout);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) mainRelativeLayout.getParent();
                parent.removeView(mainRelativeLayout);
            }
        }, 300);
    }

    /**
     * Makes the view visible before animating alpha from 0 to 1 over 300 ms.
     */
    private void fadeIn(final View view) {
        clearAllFocus();

        view.setVisibility(View.VISIBLE);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(300);

        view.startAnimation(fadeIn);
    }

    /**
     * Sets the view to GONE only when the animation ends, so it stays visible during the fade.
     */
    private void fadeOut(final View view) {
        clearAllFocus();

        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(300);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fadeOut);
    }
}
