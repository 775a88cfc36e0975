/*
 * Lets the user submit a bond operation for some or all of a held fixed-income position, from
 * inside an inflated layout with a form panel, a confirmation panel and a progress bar. Quantity
 * and financial value are kept consistent with the unit price by adjustQuantidade and adjustValor,
 * which rewrite both fields and then call calcularBoleta to refresh the summary labels and
 * re-enable sending. Any edit to either field disables sending until one of those recalculations
 * runs again. Sending swaps the form for the confirmation panel, and confirming runs
 * SellBondsAsync, which issues a GET request and reports the outcome in a dialog. Panels switch
 * through 300 ms fades, and finish removes the main layout once its fade has had time to end.
 */
package br.com.calveria.coloredDesign.venda;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.Conta;
import br.com.calveria.util.EditTextMoney;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.util.Investidor;
import br.com.calveria.util.KeyboardUtils;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.RendaFixaCustodyVO;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

public class VendaBonds extends RelativeLayout {
    private Context context;

    private RelativeLayout layoutBoleta, mainRelativeLayout, layoutConfirmacao, layoutRecalculo;
    private TextView txtSaldoDisponivel, lblConfirmacaoTipoResgate, lblConfirmacaoVlBruto, lblConfirmacaoQtdResgatada, lblQuantidade, lblPU, lblVlBruto, lblIRIOF, lblVlLiquido;
    private EditTextMoney  txtValorFinanceiro, txtQuantidade;
    private Button btnCancelar, btnEnviar, btnConfirmacaoEnviar, btnEditar, btnRecalcularQuantidade, btnRecalcularValor;

    private ConnectionAdapter httpRequest;
    private ProgressBar progressBar;

    /**
     * Position, investor and account given to the constructor; the position supplies the unit
     * price, held quantity, taxes and ids, and all three feed the request URL.
     */
    private RendaFixaCustodyVO rendaFixaCustody;
    private Investidor investidor;
    private Conta conta;

    /**
     * Fields are assigned before init because init already reads the position for the available
     * balance and the starting values.
     */
    public VendaBonds(Context context, RendaFixaCustodyVO rendaFixaCustody, Conta conta, Investidor investidor) {
        super(context);
        this.context = context;
        this.rendaFixaCustody = rendaFixaCustody;
        this.conta = conta;
        this.investidor = investidor;
        init();
    }

    /**
     * Inflates the layout into this view, finds the views and wires every listener. It ends by
     * setting the quantity to 1 and recalculating, so the summary is filled and sending is enabled
     * before the user types anything.
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_venda_bonds, this);

        httpRequest = new ConnectionAdapter();
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        layoutRecalculo = (RelativeLayout) findViewById(R.id.layoutRecalculo);
        btnRecalcularValor = (Button) findViewById(R.id.btnRecalcularValor);
        btnRecalcularQuantidade = (Button) findViewById(R.id.btnRecalcularQuantidade);

        mainRelativeLayout = (RelativeLayout) findViewById(R.id.mainRelativeLayout);

        layoutBoleta = (RelativeLayout) findViewById(R.id.layoutBoleta);
        txtSaldoDisponivel = (TextView) findViewById(R.id.txtSaldoDisponivel);
        txtValorFinanceiro = (EditTextMoney) findViewById(R.id.txtValorFinanceiro);
        txtQuantidade = (EditTextMoney) findViewById(R.id.txtQuantidade);
        txtQuantidade.adjustFormater(0);
        btnCancelar = (Button) findViewById(R.id.btnCancelar);
        btnEnviar = (Button) findViewById(R.id.btnEnviar);
        ajustarBtn(btnCancelar);
        ajustarBtn(btnEnviar);
        ajustarBtn(btnRecalcularQuantidade);
        ajustarBtn(btnRecalcularValor);

        btnCancelar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        lblQuantidade = (TextView) findViewById(R.id.lblQuantidade);
        lblPU = (TextView) findViewById(R.id.lblPU);
        lblVlBruto = (TextView) findViewById(R.id.lblVlBruto);
        lblIRIOF = (TextView) findViewById(R.id.lblIRIOF);
        lblVlLiquido = (TextView) findViewById(R.id.lblVlLiquido);

        CheckBox chkTotal = (CheckBox) findViewById(R.id.ckResgateTotal);
        chkTotal.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checking total fills the quantity with the whole held count, truncated to int,
                // and recalculates. Both fields stay disabled while it is checked, so the value
                // cannot drift from the full quantity; unchecking keeps the current values.
                if(isChecked){
                    txtQuantidade.setText(String.valueOf(rendaFixaCustody.getQt_paper().intValue()));
                    adjustQuantidade();
                }
                txtQuantidade.setEnabled(!isChecked);
                txtValorFinanceiro.setEnabled(!isChecked);
            }

        });

        layoutConfirmacao = (RelativeLayout) findViewById(R.id.layoutConfirmacao);
        lblConfirmacaoTipoResgate = (TextView) findViewById(R.id.lblConfirmacaoTipoResgate);
        lblConfirmacaoVlBruto = (TextView) findViewById(R.id.lblConfirmacaoVlBruto);
        lblConfirmacaoQtdResgatada = (TextView) findViewById(R.id.lblConfirmacaoQtdResgatada);
        btnConfirmacaoEnviar = (Button) findViewById(R.id.btnConfirmacaoEnviar);
        btnEditar = (Button) findViewById(R.id.btnEditar);
        ajustarBtn(btnConfirmacaoEnviar);
        ajustarBtn(btnEditar);
        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lblConfirmacaoVlBruto.setText(txtValorFinanceiro.getText().toString());
                // The type is Total only when the quantity's digits equal the held count.
                // Separators are stripped first, so with 1000 held, a field showing "1.000" gives
                // Total and "999" gives Parcial.
                lblConfirmacaoTipoResgate.setText(txtQuantidade.getText().toString().replaceAll("[^\\d]", "").equals(String.valueOf(rendaFixaCustody.getQt_paper().intValue())) ? "Total" : "Parcial");
                lblConfirmacaoQtdResgatada.setText(txtQuantidade.getText().toString());
                fadeOut(layoutBoleta);
                fadeIn(layoutConfirmacao);
            }
        });
        btnEditar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fadeOut(layoutConfirmacao);
                fadeIn(layoutBoleta);
            }
        });
        btnConfirmacaoEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new task is created on every click because an AsyncTask instance can be
                // executed only once.
                new VendaBonds.SellBondsAsync().execute();
            }
        });

        txtSaldoDisponivel.setText(String.valueOf(rendaFixaCustody.getQt_paper().intValue()));
        txtQuantidade.setFormattedValue(getMinQttyString());
        txtValorFinanceiro.setFormattedValue(getMinValueString());

        fadeIn(layoutBoleta);

        txtValorFinanceiro.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Disables sending on every edit, so a summary computed for older values cannot be
                // confirmed. The recalculation methods also set the field text, which fires this
                // watcher, so calcularBoleta must run after them to enable sending again.
                lockScreen();
            }
        });
        txtQuantidade.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                lockScreen();
            }
        });

        btnRecalcularQuantidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustQuantidade();
            }
        });

        btnRecalcularValor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                adjustValor();
            }
        });

        KeyboardUtils.addKeyboardToggleListener(mainRelativeLayout, new KeyboardUtils.SoftKeyboardToggleListener()
        {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible)
            {
                // The recalculation bar shows only while the soft keyboard is up, and only the
                // button for the field that has focus is shown.
                layoutRecalculo.setVisibility((isVisible ? View.VISIBLE : View.GONE));
                btnRecalcularQuantidade.setVisibility(txtQuantidade.isFocused() ? View.VISIBLE : View.GONE);
                btnRecalcularValor.setVisibility(txtValorFinanceiro.isFocused() ? View.VISIBLE : View.GONE);
            }
        });

        txtQuantidade.setText("1");
        adjustQuantidade();
    }

    private int getMinQtty(){
        return 1;
    }

    /**
     * Rounds price times minimum quantity to two decimals through String.format. The comma is
     * replaced because a locale such as pt-BR formats 1234.567 as "1234,57", which parseDouble
     * would reject; after the swap it parses as 1234.57.
     */
    private Double getMinValue(){
        return Double.parseDouble(String.format("%.2f", new Object[]{
                getPU() * getMinQtty()
        }).replace(",", "."));
    }

    /**
     * Formats the minimum value back with a comma decimal separator, the form the money fields
     * receive elsewhere.
     */
    private String getMinValueString(){ return String.format("%.2f", getMinValue()).replace(".", ","); }
    /**
     * This unit price drives every local calculation and the displayed PU; the request sends
     * getVl_pu_ope instead.
     */
    private Double getPU(){ return rendaFixaCustody.getVl_pu_ope_2(); }
    private String getMinQttyString(){ return String.valueOf(getMinQtty()); }
    /**
     * Unformatted quantity text, parsed by calcularBoleta and sent as qtd_solicited.
     */
    private String getQtty(){ return txtQuantidade.getUnformatedValue();}

    private void lockScreen(){
        btnEnviar.setEnabled(false);
    }

    /**
     * Derives the quantity from the typed value by truncating division, caps it at the held count
     * and rewrites the value as quantity times price. With a price of 100, typing 350 gives
     * quantity 3 and value 300.00; if only 2 are held it gives 2 and 200.00. A value below one
     * unit's price resets both fields to the minimum.
     */
    private void adjustValor(){
        clearAllFocus();
        Double vlSolicitado = txtValorFinanceiro.getDoubleValue();
        if (vlSolicitado < getMinValue() || (int) (vlSolicitado / getPU()) < getMinQtty()) {
            txtValorFinanceiro.setFormattedValue(getMinValueString());
            txtQuantidade.setFormattedValue(getMinQttyString());
        } else {
            int qtdMin = (int) (vlSolicitado / getPU());
            if (qtdMin > rendaFixaCustody.getQt_paper().intValue()) {
                qtdMin = rendaFixaCustody.getQt_paper().intValue();
            }
            txtQuantidade.setFormattedValue(String.valueOf(qtdMin));
            Double vl = qtdMin * getPU();
            txtValorFinanceiro.setFormattedValue(String.format("%.2f", vl));
        }
        calcularBoleta();
    }

    /**
     * Caps the typed quantity at the held count, then sets the value to quantity times price; for
     * example 5 at 100 gives 500.00. A zero quantity resets both fields to the one-unit minimum
     * instead.
     */
    private void adjustQuantidade(){
        clearAllFocus();
        Double qtdFin = txtQuantidade.getDoubleValue();

        if (qtdFin > rendaFixaCustody.getQt_paper().intValue()) {
            qtdFin = rendaFixaCustody.getQt_paper();
        }
        if(qtdFin == 0.0){
            txtValorFinanceiro.setFormattedValue(getMinValueString());
            txtQuantidade.setFormattedValue(getMinQttyString());
        } else {
            Double vlFin = qtdFin * getPU();
            txtValorFinanceiro.setFormattedValue(String.format("%.2f", vlFin));
            txtQuantidade.setFormattedValue(qtdFin);
        }

        calcularBoleta();
    }

    // IR + IOF of the whole position, per unit held
    private Double getImpostosUnitario(){
        return (rendaFixaCustody.getVl_ir() + rendaFixaCustody.getVl_iof()) / rendaFixaCustody.getQt_paper();
    }

    /**
     * Copies the fields into the summary, computes taxes as quantity times the per-unit tax and
     * the net as value minus taxes. For example, IR 30 plus IOF 10 over 20 units held is 2 per
     * unit, so 5 units at 500.00 give taxes 10 and net 490.
     */
    private void calcularBoleta(){
        lblQuantidade.setText(txtQuantidade.getText().toString());
        lblPU.setText(FormaterValues.numeroComDigitos(getPU()));
        lblVlBruto.setText(txtValorFinanceiro.getText().toString());
        double impostos = Double.parseDouble(getQtty()) * getImpostosUnitario();

        lblIRIOF.setText(FormaterValues.numeroComDigitos(impostos));

        Double liquidoFinal = txtValorFinanceiro.getDoubleValue() - impostos;
        lblVlLiquido.setText(FormaterValues.numeroComDigitos(liquidoFinal));
        // Enabling send comes last, after every label reflects the current fields.
        btnEnviar.setEnabled(true);
    }

    /**
     * Both min-width and minimum-width setters are zeroed (and the heights alike) because the
     * TextView and View floors apply independently; buttons then size to their content.
     */
    private void ajustarBtn(Button btn) {
        btn.setMinWidth(0);
        btn.setMinimumWidth(0);
        btn.setMinHeight(0);
        btn.setMinimumHeight(0);
    }

    /**
     * Clears focus and hides the keyboard for the first focused money field; at most one can hold
     * focus, so the loop stops there. Recalculations and fades call it so the keyboard closes and
     * the recalculation bar hides.
     */
    public void clearAllFocus(){
        EditTextMoney[] fieldsClear = new EditTextMoney[]{
                txtValorFinanceiro,
                txtQuantidade
        };

        for(EditTextMoney eText : fieldsClear){
            if(eText.isFocused()){
                eText.clearFocus();
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(eText.getWindowToken(), 0);
                break;
            }
        }
    }

    /**
     * Runs the hook first, then fades the main layout out and removes it from its parent after 300
     * ms, which matches the fade duration so removal follows the animation.
     */
    public void finish(){
        onFinishOperation();
        fadeOut(mainRelativeLayout);
        Handler postDelayed = new Handler();
        postDelayed.postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup parent = (ViewGroup) (mainRelativeLayout.getParent());
                if (parent != null) {
                    parent.removeView(mainRelativeLayout);
                }
            }
        }, 300);
    }

    /**
     * Empty hook called at the start of finish; overriding it lets a host react when the form
     * closes.
     */
    public void onFinishOperation(){

    }

    /**
     * The view is made visible before animating, so the fade from transparent to opaque is seen.
     */
    private void fadeIn(final View view){
        clearAllFocus();
        view.setVisibility(View.VISIBLE);
        Animation fadeIn = new AlphaAnimation(0, 1);
        fadeIn.setDuration(300);
        view.startAnimation(fadeIn);
    }

    /**
     * Visibility becomes GONE only when the animation ends, so the view stays on screen while it
     * fades.
     */
    private void fadeOut(final View view){
        clearAllFocus();
        Animation fadeOut = new AlphaAnimation(1, 0);
        fadeOut.setDuration(300);
        fadeOut.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        view.startAnimation(fadeOut);
    }

    /**
     * Submits the operation. The URL is built in onPreExecute on the UI thread because it reads
     * view contents, doInBackground performs only the network call, and onPostExecute restores the
     * buttons and reports the result.
     */
    public class SellBondsAsync extends AsyncTask<Void, Void, Void>
    {
        private String retorno;
        private String url;

        @Override
        protected void onPreExecute()
        {
            progressBar.setVisibility(View.VISIBLE);
            btnEditar.setEnabled(false);
            btnConfirmacaoEnviar.setEnabled(false);

            // The operation date is the device's current date as yyyyMMdd.
            SimpleDateFormat dateFormatMovimentacao = new SimpleDateFormat("yyyyMMdd");

            url = "Products/rendaFixa/RendaFixaService.cfc?method=createBondOperation";
            // Missing ids are sent as "0" and a missing price as an empty value, so the parameter
            // is always present.
            url += "&id_bond=" + (rendaFixaCustody.getId_instrument() != null ? rendaFixaCustody.getId_instrument() : "0");
            url += "&dt_operation=" + dateFormatMovimentacao.format(new Date());
            url += "&side=W";
            url += "&qtd_solicited=" + getQtty();
            url += "&vl_solicited=" + txtValorFinanceiro.getUnformatedValue();
            url += "&pc_indexer=-1";
            url += "&tx_title=-1";
            url += "&vl_pu=" + (rendaFixaCustody.getVl_pu_ope()  != null ? rendaFixaCustody.getVl_pu_ope() : "");
            url += "&id_status=0";
            url += "&qt_available=1";
            url += "&id_issuer=" + (rendaFixaCustody.getId_issuer() != null ? rendaFixaCustody.getId_issuer() : "0");
            url += "&dt_maturity=0";
            url += "&id_instrument=" + (rendaFixaCustody.getId_instrument() != null ? rendaFixaCustody.getId_instrument() : "0");
            url += "&pz_maturity=0";
            url += "&account_number=" + conta.accountNumber;
            url += "&id_contract=" + ValeMobiApplication.ID_CONTRATO;
            url += "&id_investor=" + investidor.idInvestor;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // The response is kept in a field so onPostExecute can parse it on the UI thread.
            retorno = httpRequest.sendGetWithCookies(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void param)
        {
            ValeLog.e("Ret Sell Bond", retorno);
            btnConfirmacaoEnviar.setEnabled(true);
            btnEditar.setEnabled(true);
            progressBar.setVisibility(View.GONE);
            // The dialog starts with a generic failure message and a dismiss-only button; these
            // remain if the response is null, is not JSON or lacks the keys, since the exception
            // is caught before show.
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle("Atenção");
            builder.setMessage("Falha ao executar operação. Por favor, tente novamente.");
            builder.setCancelable(false);
            builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                }
            });

            try
            {
                JSONObject mainObject = new JSONObject(retorno);
                // Success replaces the message and the button, whose click also calls finish so
                // the form closes. On failure the server's errormessage is shown and the
                // confirmation panel stays, with its buttons re-enabled for another attempt or an
                // edit.
                builder.setMessage(mainObject.getBoolean("success") ? "Operação executada com sucesso." : mainObject.getString("errormessage"));
                if (mainObject.getBoolean("success")) {
                    builder.setNegativeButton("OK", new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            dialog.dismiss();
                            finish();
                        }
                    });
                }
            } catch(Exception e) {
                ValeLog.e("Error", e.getLocalizedMessage());
            }

            // Reached on every path, so a dialog always appears after the request.
            builder.show();
        }
    }
}
