/*
 * Drives a bond purchase inside an overlay view: a term-acceptance check, then an amount form, a
 * confirmation screen and finally the order request. iniciaCompra stores the bond, investor and
 * account. GetBondTitleTerm then asks whether the account has accepted the bond's term; if not,
 * OpenPdfFromUrl downloads and shows the document, AcceptBond sends the password-confirmed
 * acceptance, and the status is checked again. Once the term is accepted, the form derives a unit
 * quantity from the typed amount, GetSaldoAccount loads the balance, and the Yes buttons lead to
 * ConfirmarBondOperation, where error code 210 embeds a risk-awareness view whose acceptance
 * resubmits with the flag set. The bond, conta, investidor and aceite fields are shared by every
 * step: the tasks read them in the background and write them in onPostExecute on the UI thread,
 * and finish fades the content out and detaches it.
 */
package br.com.calveria.coloredDesign.compra;

import android.app.AlertDialog;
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
import android.widget.EditText;
import android.widget.LinearLayout;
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
import br.com.calveria.vo.BondVO;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

import org.json.JSONObject;

/**
 * Implements the account-selection callback so the account picker can switch accounts, and the
 * risk-awareness callback so an embedded CienciaRisco view can report the user's answer back here.
 */
public class CompraBonds extends RelativeLayout implements SelecionarContaInterface, CienciaRiscoInterface {

    /**
     * Kept for the dialogs, toasts and system services used after construction.
     */
    private Context context;
    /**
     * Root of the inflated layout; the whole flow is shown inside it, and finish detaches it from
     * its parent.
     */
    private RelativeLayout mainRelativeLayout;
    /**
     * Same object as this, kept so ConfirmarBondOperation can register it as the delegate of the
     * risk-awareness view from inside the task.
     */
    private CienciaRiscoInterface referencia;

    private ProgressBar progressBar;

    /**
     * Shared by the service tasks; each one passes the relative service path it builds and parses
     * the returned text as JSON.
     */
    private ConnectionAdapter httpRequest;

    /**
     * Bond being bought; validarBoleta stores the accepted quantity and amount in it, and
     * showConfirmarCompra and ConfirmarBondOperation read them back.
     */
    private BondVO bond;

    private Investidor investidor;

    //Elementos para a utilização da tela de detalhes de compra
    private RelativeLayout layoutDetalhesBond;
    private TextView txtDetalhesBondTitulo, txtDetalhesBondSaldo, txtDetalhesBondVlMinAplicacao, txtDetalhesBondQuantidadeSolicitada, txtDetalhesBondQuantidadeDisponivel, txtDetalhesBondValorUnitario, txtDetalhesBondDataVencimento;
    private Button btnDetalhesBondMudarConta, btnDetalhesBondSim, btnDetalhesBondNao;
    private EditTextMoney txtDetalhesBondValor;

    private RelativeLayout layoutConfirmarBond;
    private TextView txtConfirmarBondQuantidade, txtConfirmarBondValorUnitario, txtConfirmarBondValorTotal, txtConfirmarBondInvestidor, txtConfirmarBondVencimento, txtConfirmarBondIndexador, txtConfirmarBondIndexadorPercent, txtConfirmarBondTaxa, txtConfirmarBondPrazo, txtConfirmarBondSaldo, txtConfirmarBondValorMinimo;
    private Button btnConfirmarBondSim, btnConfirmarBondNao, btnConfirmarBondEditar;

    /**
     * Selected account; its saldoBond holds the balance loaded by GetSaldoAccount, which is the
     * upper bound validarBoleta checks the amount against.
     */
    private Conta conta;

    /**
     * Set true only by aceitarTermo and sent as flagCienciaRisco; nothing here sets it back to
     * false, so later submissions from this view keep sending true.
     */
    private Boolean aceite = false;

    // Layout PDF, incluindo textos de confirmação de password e botões de aceitar ou cancelar
    private PDFView pdfView;
    /**
     * Holds the term viewer, the password field and the accept and cancel buttons; showPDF shows
     * it and it is hidden once the term is accepted or cancelled.
     */
    private LinearLayout pdfContainer;
    private EditText password;
    private TextView aceitarBtn;
    private TextView cancelarBtn;

    /**
     * Each constructor runs init, which inflates and wires the whole layout.
     */
    public CompraBonds(Context context) {
        super(context);
        init(context);
    }

    public CompraBonds(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public CompraBonds(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    //Método pra zerar as dimensões mínimas do botão
    private void ajustarBtn(Button btn){
        // Clears both the TextView minimum size and the separate View minimum size, since either
        // one alone can still keep the button larger than its content.
        btn.setMinWidth(0);
        btn.setMinimumWidth(0);
        btn.setMinHeight(0);
        btn.setMinimumHeight(0);
    }

    /**
     * Inflates the layout into this view, looks up the widgets and attaches the listeners; nothing
     * becomes visible until iniciaCompra shows the root.
     */
    private void init(Context context){
        this.context = context;
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_compra_bonds, this);

        // Shared by both No buttons, which abandon the purchase and detach the overlay.
        final View.OnClickListener finishListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };

        referencia = this;

        mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);

        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        layoutDetalhesBond = (RelativeLayout) findViewById(R.id.layoutDetalhesBond);
        txtDetalhesBondTitulo = (TextView) findViewById(R.id.txtDetalhesBondTitulo);
        txtDetalhesBondSaldo = (TextView) findViewById(R.id.txtDetalhesBondSaldo);
        txtDetalhesBondVlMinAplicacao = (TextView) findViewById(R.id.txtDetalhesBondVlMinAplicacao);
        txtDetalhesBondQuantidadeSolicitada = (TextView) findViewById(R.id.txtDetalhesBondQuantidadeSolicitada);
        txtDetalhesBondQuantidadeDisponivel = (TextView) findViewById(R.id.txtDetalhesBondQuantidadeDisponivel);
        txtDetalhesBondValorUnitario = (TextView) findViewById(R.id.txtDetalhesBondValorUnitario);
        txtDetalhesBondDataVencimento = (TextView) findViewById(R.id.txtDetalhesBondDataVencimento);
        btnDetalhesBondMudarConta = (Button) findViewById(R.id.btnDetalhesBondMudarConta);
        btnDetalhesBondSim = (Button) findViewById(R.id.btnDetalhesBondSim);
        btnDetalhesBondNao = (Button) findViewById(R.id.btnDetalhesBondNao);

        pdfView = (PDFView) findViewById(R.id.pdfview);
        pdfContainer = (LinearLayout) findViewById(R.id.pdfContainer);
        password = (EditText) findViewById(R.id.password);
        aceitarBtn = (TextView) findViewById(R.id.aceitarBtn);
        cancelarBtn = (TextView) findViewById(R.id.cancelarBtn);

        ajustarBtn(btnDetalhesBondMudarConta);
        ajustarBtn(btnDetalhesBondSim);
        ajustarBtn(btnDetalhesBondNao);

        // Yes is enabled only by a validarBoleta run in which every rule passed, so the
        // confirmation screen reads the quantity and amount stored by that run.
        btnDetalhesBondSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showConfirmarCompra();
            }
        });


        txtDetalhesBondValor = (EditTextMoney) findViewById(R.id.txtDetalhesBondValor);
        // On focus the caret moves to the end of the formatted value, so typed digits are appended
        // rather than inserted mid-text.
        txtDetalhesBondValor.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b){
                    txtDetalhesBondValor.setSelection(txtDetalhesBondValor.getText().toString().length());
                }
            }
        });
        TextWatcher tw = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Every edit re-runs the validation, which recomputes the quantity and turns the
                // Yes button on or off.
                validarBoleta();
            }
        };
        txtDetalhesBondValor.addTextChangedListener(tw);

        // Captured because inside the anonymous listener this refers to the listener, not to this
        // view; the picker calls selecionarConta on it.
        final CompraBonds interfaceConta = this;
        btnDetalhesBondMudarConta.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                investidor.createAccountDialogSelect(interfaceConta);
            }
        });
        btnDetalhesBondNao.setOnClickListener(finishListener);

        httpRequest = new ConnectionAdapter();

        // The root and each of its direct children start hidden; iniciaCompra reveals the root,
        // and each step then fades in only its own layout.
        mainRelativeLayout.setVisibility(GONE);
        for(int i = 0; i < mainRelativeLayout.getChildCount(); i++){
            mainRelativeLayout.getChildAt(i).setVisibility(GONE);
        }

        layoutConfirmarBond = (RelativeLayout) findViewById(R.id.layoutConfirmarBond);
        txtConfirmarBondQuantidade = (TextView) findViewById(R.id.txtConfirmarBondQuantidade);
        txtConfirmarBondValorUnitario = (TextView) findViewById(R.id.txtConfirmarBondValorUnitario);
        txtConfirmarBondValorTotal = (TextView) findViewById(R.id.txtConfirmarBondValorTotal);
        txtConfirmarBondInvestidor = (TextView) findViewById(R.id.txtConfirmarBondInvestidor);
        txtConfirmarBondVencimento = (TextView) findViewById(R.id.txtConfirmarBondVencimento);
        txtConfirmarBondIndexador = (TextView) findViewById(R.id.txtConfirmarBondIndexador);
        txtConfirmarBondIndexadorPercent = (TextView) findViewById(R.id.txtConfirmarBondIndexadorPercent);
        txtConfirmarBondTaxa = (TextView) findViewById(R.id.txtConfirmarBondTaxa);
        txtConfirmarBondPrazo = (TextView) findViewById(R.id.txtConfirmarBondPrazo);
        txtConfirmarBondSaldo = (TextView) findViewById(R.id.txtConfirmarBondSaldo);
        txtConfirmarBondValorMinimo = (TextView) findViewById(R.id.txtConfirmarBondValorMinimo);
        btnConfirmarBondSim = (Button) findViewById(R.id.btnConfirmarBondSim);
        btnConfirmarBondNao = (Button) findViewById(R.id.btnConfirmarBondNao);
        btnConfirmarBondEditar = (Button) findViewById(R.id.btnConfirmarBondEditar);

        ajustarBtn(btnConfirmarBondSim);
        ajustarBtn(btnConfirmarBondNao);
        ajustarBtn(btnConfirmarBondEditar);

        btnConfirmarBondNao.setOnClickListener(finishListener);
        // Edit goes back from the confirmation screen to the amount form, which still holds the
        // typed value.
        btnConfirmarBondEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fadeOut(layoutConfirmarBond);
                fadeIn(layoutDetalhesBond);
            }
        });
        // Submits the order with aceite as it currently stands; the risk flag becomes true only
        // after aceitarTermo.
        btnConfirmarBondSim.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ConfirmarBondOperation().execute();
            }
        });
    }

    /**
     * Derives a whole quantity from the typed amount, colours each failing rule's label red and
     * enables Yes only when all rules pass. The remainder uses BigDecimal built from the decimal
     * strings, so an exact multiple gives exactly 0. With unit price 1000.0: an amount of 3000.0
     * gives remainder 0 and quantity 3, and passes if balance and availability allow; 1500.0 gives
     * remainder 500 and quantity round(1000/1000) = 1, and returns with Yes disabled.
     */
    private void validarBoleta(){
        // Disabled first so that any failing rule below leaves it off.
        btnDetalhesBondSim.setEnabled(false);
        Double valor = txtDetalhesBondValor.getDoubleValue();
        double resto = new BigDecimal(String.valueOf(valor)).remainder(new BigDecimal(String.valueOf(bond.getVl_pu()))).doubleValue();
        int quantidade = (int) Math.round((valor - resto) / bond.getVl_pu());
        txtDetalhesBondQuantidadeSolicitada.setText(String.valueOf(quantidade));
        // The minimum, unit-multiple and availability labels turn red only for a positive amount,
        // so the empty form is not flagged for them.
        if(valor < bond.getVl_initial_application() && valor > 0){
            txtDetalhesBondVlMinAplicacao.setTextColor(Color.RED);
        }else{
            txtDetalhesBondVlMinAplicacao.setTextColor(Color.BLACK);
        }
        if(resto != 0 && valor > 0){
            txtDetalhesBondValorUnitario.setTextColor(Color.RED);
        } else {
            txtDetalhesBondValorUnitario.setTextColor(Color.BLACK);
        }
        // The balance label turns red when the balance cannot cover either the typed amount or the
        // minimum application, even when the amount is zero.
        if(conta.saldoBond < valor || conta.saldoBond < bond.getVl_initial_application()){
            txtDetalhesBondSaldo.setTextColor(Color.RED);
        } else {
            txtDetalhesBondSaldo.setTextColor(Color.BLACK);
        }
        if(bond.getQt_available_virtual() < quantidade && valor > 0){
            txtDetalhesBondQuantidadeDisponivel.setTextColor(Color.RED);
        } else {
            txtDetalhesBondQuantidadeDisponivel.setTextColor(Color.BLACK);
        }
        // Any broken rule returns here; an amount of zero is rejected by the minimum rule whenever
        // the minimum is positive. Only a passing amount is stored in the bond for the
        // confirmation screen and the order request.
        if(resto != 0 || quantidade > bond.getQt_available_virtual() || valor > conta.saldoBond || valor < bond.getVl_initial_application()){
            return;
        } else {
            bond.setQuantidadeSolicitada(quantidade);
            bond.setValorSolicitado(valor);
            btnDetalhesBondSim.setEnabled(true);
        }

    }

    //Sobreescrita da interface conta
    @Override
    public void selecionarConta(Conta conta){
        // Called by the account picker; the new account's balance is then fetched and the form
        // revalidated.
        this.conta = conta;
        ajustarSelecaoConta();
    }

    /**
     * Shows the account number on the change-account button and starts GetSaldoAccount, whose
     * reply updates the balance label and reruns validarBoleta.
     */
    private void ajustarSelecaoConta(){
        btnDetalhesBondMudarConta.setText(String.valueOf(conta.accountNumber) + "     ▼");
        new GetSaldoAccount().execute();
    }

    /**
     * Entry point of the flow. All three arguments must be non-null, because the later steps read
     * the bond, investor and account directly. It shows the root with the spinner, then checks
     * whether this account has already accepted the bond's term.
     */
    public void iniciaCompra(BondVO b, Investidor i, Conta c){
        bond = b;
        investidor = i;
        conta = c;
        mainRelativeLayout.setVisibility(VISIBLE);
        progressBar.setVisibility(VISIBLE);
        new GetBondTitleTerm(c.accountNumber, bond.getId_bond()).execute();
    }

    /**
     * Reached once the term is accepted; it opens the amount form for the bond already held in the
     * field.
     */
    private void iniciaCompra(String idBond, String idIssuer){
        showDialogAplicacao();
    }

    /**
     * Copies the validated quantity and amount, the bond terms and the balance into the
     * confirmation screen, then swaps that screen in for the amount form.
     */
    private void showConfirmarCompra(){
        txtConfirmarBondQuantidade.setText(String.valueOf(bond.getQuantidadeSolicitada()));
        txtConfirmarBondValorTotal.setText(FormaterValues.numeroComDigitos(bond.getValorSolicitado()));
        txtConfirmarBondValorUnitario.setText(FormaterValues.numeroComDigitos(bond.getVl_pu()));
        // Names longer than 20 characters are cut to their first 19, so a 25-character name shows
        // 19 characters followed by the account number in brackets; a name of exactly 20 is kept
        // whole.
        String investidor = (conta.nmInvestor.length() > 20 ? conta.nmInvestor.substring(0, 19):conta.nmInvestor);
        investidor += " ("+conta.accountNumber+")";
        txtConfirmarBondInvestidor.setText(investidor);
        // Maturity is expected as an eight-digit yyyyMMdd value; the slices reorder it as
        // dd/MM/yyyy.
        String venc = bond.getDt_maturity_calc().toString().substring(6,8)+"/"+bond.getDt_maturity_calc().toString().substring(4,6)+"/"+bond.getDt_maturity_calc().toString().substring(0,4);
        txtConfirmarBondVencimento.setText(venc);
        txtConfirmarBondIndexador.setText(bond.getNm_index());
        txtConfirmarBondIndexadorPercent.setText(FormaterValues.getPercentValue(bond.getPc_indexer_recommend()));
        txtConfirmarBondTaxa.setText(FormaterValues.getPercentValue(bond.getTx_title()));
        // String.valueOf turns a null term into the text null, which is shown as empty.
        String pz = (String.valueOf(bond.getPz_maturity()).trim().equals("null")) ? "":String.valueOf(bond.getPz_maturity());
        txtConfirmarBondPrazo.setText(pz);
        txtConfirmarBondSaldo.setText(FormaterValues.numeroComDigitos(conta.saldoBond));
        txtConfirmarBondValorMinimo.setText(FormaterValues.numeroComDigitos(bond.getVl_initial_application()));

        fadeOut(layoutDetalhesBond);
        fadeIn(layoutConfirmarBond);
    }

    /**
     * Hides the spinner, resets the amount to zero, fills the fixed bond labels and fades in the
     * form. validarBoleta runs once with the current balance. ajustarSelecaoConta then fetches a
     * fresh balance, and its arrival triggers another validation.
     */
    private void showDialogAplicacao() {
        progressBar.setVisibility(GONE);
        btnDetalhesBondMudarConta.setEnabled(true);
        txtDetalhesBondTitulo.setText(bond.getNm_issuer().toUpperCase());
        txtDetalhesBondValor.setFormattedValue(0d);
        txtDetalhesBondQuantidadeSolicitada.setText("0");
        String minAplicacao = FormaterValues.numeroComDigitos(bond.getVl_initial_application());
        String valorUnitario = FormaterValues.numeroComDigitos(bond.getVl_pu());
        String quantidadeDisponivel = FormaterValues.numeroComDigitos(bond.getQt_available_virtual());
        String dataVencimento = bond.getDt_maturity_calc().toString().substring(6,8)+"/"+bond.getDt_maturity_calc().toString().substring(4,6)+"/"+bond.getDt_maturity_calc().toString().substring(0,4);
        txtDetalhesBondVlMinAplicacao.setText(minAplicacao);
        txtDetalhesBondValorUnitario.setText(valorUnitario);
        txtDetalhesBondQuantidadeDisponivel.setText(quantidadeDisponivel);
        txtDetalhesBondDataVencimento.setText(dataVencimento);

        validarBoleta();
        ajustarSelecaoConta();
        fadeIn(layoutDetalhesBond);
    }


    /**
     * Shows the term panel with its title and the spinner, then downloads the document from the
     * services base URL joined with the relative path; seq identifies the document when it is
     * accepted.
     */
    public void showPDF(String urlCompost, String title, String seq){
        progressBar.setVisibility(VISIBLE);
        pdfContainer.setVisibility(VISIBLE);

        TextView titleTxt = (TextView) findViewById(R.id.pdftitle);
        titleTxt.setText(title);

        new OpenPdfFromUrl(seq).execute(ValeMobiApplication.BASE_URL_FOR_SERVICES + urlCompost);
    }

    @Override
    public void aceitarTermo() {
        aceite = true;
        new ConfirmarBondOperation().execute();
    }

    @Override
    public void rejeitarTermo() {
        // Declining returns to the confirmation screen without sending anything.
        fadeIn(layoutConfirmarBond);
    }

    @Override
    public void erroTermo() {
        // A failure inside the risk-awareness view also returns to the confirmation screen.
        fadeIn(layoutConfirmarBond);
    }

    /**
     * Cancelable alert with a single OK button that only dismisses it; show does not block, so
     * callers that call finish right after it still display the message.
     */
    private void showAlerta(String title, String msg){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(true);
        builder.setNegativeButton("OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        builder.show();
    }

    private class GetDataForOperation extends AsyncTask<Void, Void, Void> {

        private String retorno;
        public String idBond, idIssuer;

        @Override
        protected Void doInBackground(Void... arg0) {
            String url = "Products/rendaFixa/RendaFixaService.cfc?method=getValuesToRepurchase";
            url += "&id_bond="+idBond;
            url += "&id_issuer="+idIssuer;
            retorno = httpRequest.sendGetWithCookies(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            ValeLog.e("Voltou", retorno);
            try{
                JSONObject retornoJSON = new JSONObject(retorno);
                if(retornoJSON.getBoolean("success")){
                    bond = new BondVO(retornoJSON.getJSONObject("result"), "result");
                    showDialogAplicacao();
                } else {
                    showAlerta("Atenção!", "Houve um erro ao realizar a operação. Por favor, tente novamente.");
                    finish();
                }

            }catch(Exception e){
                showAlerta("Atenção", "Falha de comunicação. Por favor, tente novamente.");
                finish();
            }
        }
    }


    /**
     * Asks the service whether this account already accepted the bond's term document, then routes
     * to either the term viewer or the amount form; AcceptBond runs it again after a successful
     * acceptance.
     */
    private class GetBondTitleTerm extends AsyncTask<Void, Void, Void> {

        private String retorno;
        private int account_number;
        private String id_bond;

        public GetBondTitleTerm(int account_number, String id_bond){
            this.account_number = account_number;
            this.id_bond = id_bond;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String url = "";
            url += "Products/rendaFixa/RendaFixaService.cfc?method=getBondTitleTerm";
            url += "&vl_account="+account_number;
            url += "&id_bond="+id_bond;
            retorno = httpRequest.sendGetWithCookies(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            try {
                ValeLog.e("GetBondTitleTerm", retorno);
                JSONObject ret = new JSONObject(retorno);

                // A success reply carries result.has_accepted. When it is false, result.termo
                // supplies the document sequence and title used to build the document path. A
                // missing result or termo object throws and lands in the communication-failure
                // branch.
                if(ret.optBoolean("success")){
                    JSONObject result_ret = ret.optJSONObject("result");
                    Boolean ja_aceito = result_ret.optBoolean("has_accepted");
                    if(!ja_aceito) {
                        JSONObject termo = result_ret.optJSONObject("termo");
                        String seq = termo.optString("seq_document");
                        String title = termo.optString("ds_document");
                        String ur = "Products/rendaFixa/open_document.cfm?id_bond=" + id_bond + "&seq_document=" + seq;
                        showPDF(ur, title, seq);
                    } else {
                        // Hides the term panel in case this run follows an acceptance, then opens
                        // the amount form.
                        pdfContainer.setVisibility(GONE);
                        iniciaCompra(bond.getId_bond().toString(), bond.getId_issuer().toString());
                    }
                } else {
                    // A refused reply, like an unreadable one below, ends the flow after the
                    // alert.
                    progressBar.setVisibility(GONE);
                    showAlerta("Atenção!", "Houve um erro ao realizar a operação. Por favor, tente novamente.");
                    finish();
                }
            }catch(Exception e){
                progressBar.setVisibility(GONE);
                showAlerta("Atenção", "Falha de comunicação. Por favor, tente novamente.");
                finish();
            }
        }
    }

    /**
     * Downloads the term document to a fixed file under the external Download folder and loads it
     * into the PDF viewer, wiring the accept and cancel buttons once the download ends.
     */
    private class OpenPdfFromUrl extends AsyncTask<String, Void, File> {

        private String seq;

        public OpenPdfFromUrl(String seq){
            this.seq = seq;
        }

        @Override
        protected File doInBackground(String... param1) {
            InputStream in = null;
            FileOutputStream out = null;
            HttpURLConnection urlConnection = null;
            URL url = null;

            // Connection errors return null before any file is touched.
            try {
                url = new URL(param1[0]);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setRequestMethod("GET");
                urlConnection.setDoOutput(false);
                urlConnection.connect();


            } catch (IOException e) {
                if (urlConnection != null)
                    urlConnection.disconnect();
                return null;
            }

            // The same file name is reused, so any earlier download is deleted first and each term
            // overwrites the last.
            File tempPath = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Download");
            File tempFile = new File(tempPath, "___termos___.pdf");

            if(tempFile.exists())
                tempFile.delete();

            try {
                // mkdirs returns false when the folder already exists, hence the isDirectory
                // check; if neither holds, the task returns null.
                if (tempPath.mkdirs() || tempPath.isDirectory()) {
                    in = urlConnection.getInputStream();
                    out = new FileOutputStream(tempPath + "/___termos___.pdf");
                    // Copies the body in 1 KB chunks until read returns -1 at the end of the
                    // stream.
                    byte[] buffer = new byte[1024];
                    int len;
                    while ((len = in.read(buffer)) != -1)
                        out.write(buffer, 0, len);

                    out.close();
                    in.close();

                    return tempFile;
                } else
                    return null;
            } catch (Exception exception){
                return null;
            } finally {
                // Closes the streams again in case the copy threw before the explicit closes, then
                // disconnects.
                try { if (out != null) out.close(); } catch (IOException e) { }
                try { if (in != null) in.close(); } catch (IOException e) { }
                urlConnection.disconnect();
            }

        }

        @Override
        protected void onPostExecute(File file) {
            // The accept and cancel listeners are attached only once the download has ended,
            // whether or not it produced a file.
            progressBar.setVisibility(GONE);

            cancelarBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancel hides the term panel and the root without detaching the root, unlike
                    // finish.
                    pdfContainer.setVisibility(GONE);
                    mainRelativeLayout.setVisibility(GONE);
                }
            });

            aceitarBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Stays disabled until AcceptBond's reply re-enables it, so a second tap
                    // cannot send the acceptance twice.
                    aceitarBtn.setEnabled(false);
                    // The password is read at tap time from the field in the term panel.
                    new AcceptBond(seq, ((EditText)findViewById(R.id.password)).getText().toString()).execute();
                }
            });

            // A document with zero pages still loads without error, so it gets its own message;
            // load errors show a download-failure toast.
            pdfView.fromFile(file).onLoad(new OnLoadCompleteListener() {
                @Override
                public void loadComplete(int nbPages) {
                        if(nbPages == 0)
                            Toast.makeText(context, "Arquivo indisponível no momento.", Toast.LENGTH_LONG).show();
                    }
                }).onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        Toast.makeText(context, "Falha ao realizar download. Tente novamente. ", Toast.LENGTH_LONG).show();
            }
                }).load();
        }

    }

    /**
     * Sends the acceptance of one term document, carrying the account, bond, document sequence and
     * typed password.
     */
    private class AcceptBond extends AsyncTask<Void, Void, Void> {

        private String retorno;
        private String seq;
        private String password;

        public AcceptBond(String seq, String password){
            this.seq = seq;
            this.password = password;
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String url = "";

            url += "Products/rendaFixa/RendaFixaService.cfc?method=acceptTerm";
            url += "&vl_account="+conta.accountNumber;
            url += "&id_bond="+bond.getId_bond();
            url += "&seq_document="+seq;
            // The password is URL-encoded so characters such as & or = cannot split the query
            // string.
            url += "&password="+Uri.encode(password);

            retorno = httpRequest.sendGetWithCookies(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            try{
                // Re-enabled before parsing so the user can retry after any outcome.
                aceitarBtn.setEnabled(true);
                JSONObject ret = new JSONObject(retorno);
                if(ret.optBoolean("success")){
                    // On success the term status is checked again, which opens the amount form
                    // once has_accepted comes back true.
                    new GetBondTitleTerm(conta.accountNumber, bond.getId_bond()).execute();
                } else {
                    // A refusal shows the service's errormessage text as the alert body.
                    AlertDialog alert = new AlertDialog.Builder(context).create();
                    alert.setTitle("Erro");
                    alert.setMessage(ret.optString("errormessage"));
                    alert.setButton(AlertDialog.BUTTON_NEUTRAL , "OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alert.show();
                }

            } catch (Exception ex) {
                showAlerta("Atenção", "Falha de comunicação. Por favor, tente novamente.");
            }
        }
    }


    /**
     * Loads the fixed-income balance available to the selected investor and account into
     * conta.saldoBond.
     */
    private class GetSaldoAccount extends AsyncTask<Void, Void, Void> {

        private String retorno;

        @Override
        protected Void doInBackground(Void... arg0) {
            String url = "Products/rendaFixa/RendaFixaService.cfc?method=getSaldoDisponivelRendaFixa";
            url += "&id_investor="+investidor.idInvestor;
            url += "&account_number="+conta.accountNumber;
            retorno = httpRequest.sendGetWithCookies(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            try{
                ValeLog.e("Ret saldo", retorno);
                JSONObject r = new JSONObject(retorno);
                // Any parse failure or missing result is treated as a zero balance, which keeps
                // Yes disabled for any positive amount.
                conta.saldoBond = r.getDouble("result");
            }catch(Exception e){
                conta.saldoBond = 0d;
            }
            txtDetalhesBondSaldo.setText(FormaterValues.numeroComDigitos(conta.saldoBond));
            // Revalidated because the balance bounds the amount that may be accepted.
            validarBoleta();
        }
    }



    /**
     * Submits the buy order and handles three outcomes: success, the risk-awareness requirement,
     * and any other error.
     */
    private class ConfirmarBondOperation extends AsyncTask<Void, Void, Void> {

        private String retorno;

        @Override
        protected void onPreExecute(){
            super.onPreExecute();
            // The confirmation screen fades out while the request runs and fades back in when the
            // reply arrives.
            fadeOut(layoutConfirmarBond);
            progressBar.setVisibility(VISIBLE);
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            String url = "";

            // A null term is sent empty; title types 4 to 7, compared as the text of
            // getId_title_type, override it with -1.
            String pz = ((bond.getPz_maturity()==null) ? "":String.valueOf(bond.getPz_maturity()));

            if(Arrays.asList("4","5","6","7").contains(String.valueOf(bond.getId_title_type()))) {
                pz = "-1";
            }

            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
            url += "Products/rendaFixa/RendaFixaService.cfc?method=createBondOperation";



            url += "&id_investor="+investidor.idInvestor;
            url += "&account_number="+conta.accountNumber;
            url += "&id_contract="+bond.getId_contract();
            url += "&id_operation_core="+"-1";
            url += "&id_bond="+bond.getId_bond();
            // Today's date from the device clock, formatted as yyyyMMdd.
            url += "&dt_operation="+formatter.format(new Date());
            // Side B, operation core -1, status 0 and available 1 are sent unchanged for every
            // purchase from this view.
            url += "&side="+"B";
            url += "&qtd_solicited="+bond.getQuantidadeSolicitada();
            url += "&vl_solicited="+bond.getValorSolicitado();
            url += "&pc_indexer="+bond.getPc_indexer();
            url += "&tx_title="+bond.getTx_title();
            url += "&vl_pu="+bond.getVl_pu();
            url += "&id_status="+"0";
            url += "&qt_available="+"1";
            url += "&id_issuer="+bond.getId_issuer();
            url += "&dt_maturity="+bond.getDt_maturity_calc();
            url += "&pz_maturity="+pz;

            // Builds a one-field JSON object from aceite, for example {"flagCienciaRisco":false}
            // on a first submission.
            String agreeInfo= "{\"flagCienciaRisco\":" + (aceite ? "true":"false") + "}";
            url += "&agreeInfo="+agreeInfo;
            ValeLog.e("URL GERADA", url);
            retorno = httpRequest.sendGetWithCookies(url);

            return null;
        }

        @Override
        protected void onPostExecute(Void result){
            ValeLog.e("Voltou", retorno);
            progressBar.setVisibility(GONE);
            // The confirmation screen comes back even on success; finish then fades the whole root
            // out.
            fadeIn(layoutConfirmarBond);
            try{
                JSONObject ret = new JSONObject(retorno);
                if(ret.getBoolean("success")) {
                    showAlerta("Atenção","Sua ordem foi enviada com sucesso!");
                    finish();
                }else{
                    // errorcode stays 0 when the field is absent or not an integer, which falls
                    // through to the plain error message.
                    int errorcode = 0;
                    try{
                        errorcode = ret.getInt("errorcode");
                    } catch (Exception ex) { }

                    try {
                        // Código 210: é preciso exibir o termo de ciência de risco
                        if (errorcode == 210) {
                            // For code 210, errormessage is a JSON object rather than text. It
                            // feeds a CienciaRisco view added on top of the root, and the user's
                            // answer comes back through aceitarTermo, rejeitarTermo or erroTermo.
                            CienciaRisco cienciaRisco = new CienciaRisco(mainRelativeLayout.getContext());
                            cienciaRisco.setDelegate(referencia);
                            mainRelativeLayout.addView(cienciaRisco);
                            cienciaRisco.carregarDados(ret.getJSONObject("errormessage"));

                        } else {
                            showAlerta("Atenção", ret.getString("errormessage"));
                        }
                    } catch (Exception ex) {
                        // Reached when errormessage is missing or has the wrong type for its
                        // branch.
                        showAlerta("Atenção", "Falha ao efetuar transação.\nTente novamente em alguns instantes.");
                    }
                }
            }catch(Exception e){
                showAlerta("Atenção","Falha ao efetuar transação.\nTente novamente em alguns instantes.");
            }
        }
    }


    //Remove o foco do campo de valor e esconde o teclado
    public void clearAllFocus(){
        // Only the amount field is listed; the loop stops at the first focused field after hiding
        // the keyboard for its window.
        EditText allEdits[] = {txtDetalhesBondValor};
        for(EditText e: allEdits){
            if(e.isFocused()) {
                e.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(e.getWindowToken(), 0);
                return;
            }
        }
    }
    /**
     * Fades the root out, then detaches it from its parent 300 ms later, the same length as the
     * fade, so the removal follows the animation.
     */
    public void finish(){
        fadeOut(mainRelativeLayout);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The parent check lets finish run twice without failing, for example when a No
                // button is pressed during the delay.
                ViewGroup parent = (ViewGroup) mainRelativeLayout.getParent();
                if (parent != null) {
                    parent.removeView(mainRelativeLayout);
                }
            }
        }, 300);
    }


    /**
     * Makes the view visible before animating so the 300 ms fade-in can be seen; focus is cleared
     * first so the keyboard is hidden.
     */
    private void fadeIn(View v){
        clearAllFocus();
        v.setVisibility(VISIBLE);
        Animation a = new AlphaAnimation(0.0f, 1.0f);
        a.setDuration(300);
        v.startAnimation(a);
    }

    /**
     * The view is set GONE only when the 300 ms animation ends, so it stays laid out while it
     * fades.
     */
    private void fadeOut(final View v){
        clearAllFocus();
        Animation a = new AlphaAnimation(1.0f, 0.0f);
        a.setDuration(300);
        a.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                v.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        v.startAnimation(a);
    }

}
