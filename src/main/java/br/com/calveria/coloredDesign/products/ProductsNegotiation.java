/*
 * Shows the funds, fixed-income bonds and Tesouro Direto titles on offer to the first investor who
 * has a Bovespa account, grouped into tabs and group filters, and opens a buy or sell panel for a
 * chosen item. onCreate picks the account and starts the loading tasks. Each load appends items
 * and distinct group names to shared lists on the UI thread and then calls loadHasFinished, which
 * reveals the tabs and rebuilds the group bar. montarBarraGruposGuide reads which tab button is
 * selected, installs a fresh adapter and clicks the first group, whose handler filters the full
 * list through adjustCurrentAdapter. The Tesouro Direto tasks run as a chain that shares
 * errorCount and the error panel.
 */
package br.com.calveria.coloredDesign.products;

import android.Manifest;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.ColoredActionbar;
import br.com.calveria.coloredDesign.ColoredTabbar;
import br.com.calveria.coloredDesign.compra.CompraBonds;
import br.com.calveria.coloredDesign.compra.CompraFundos;
import br.com.calveria.http.ConnectionAdapter;
import br.com.calveria.util.Conta;
import br.com.calveria.util.FontFormatting;
import br.com.calveria.util.Investidor;
import br.com.calveria.util.Investidores;
import br.com.calveria.util.ValeLog;
import br.com.calveria.util.ValemobiActivity;
import br.com.calveria.vo.BondVO;
import br.com.calveria.vo.FundVO;
import br.com.calveria.vo.TesouroDiretoVO;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The product lists and group lists are only appended to by the tasks' onPostExecute methods, and
 * the selected state of the three tab buttons is the only record of which tab is active.
 */
public class ProductsNegotiation extends ValemobiActivity {

    private Button btnFundos, btnRF, btnTesouroDireto, btnTesouroDiretoTryAgain;
    private ArrayList<FundVO> fundos;
    private ArrayList<BondVO> bonds;
    /**
     * Each group list keeps group names in the order they were first seen, without duplicates, and
     * this order sets the order of the buttons in the group bar.
     */
    private ArrayList<String> gruposFundos, gruposBonds, gruposTesouroDireto;
    private ArrayList<TesouroDiretoVO> tesouroDireto;
    private ConnectionAdapter httpRequest;
    private Investidores investidores;
    private ListView listViewProdutos;
    private LinearLayout barraGrupos;
    private HorizontalScrollView barraHorizontal;

    private TextView txtTesouroDiretoError;

    private ProgressBar progressBar;

    private ColoredActionbar guideAction;
    private ColoredTabbar guideTab;

    /**
     * Set by the first back press and not reset anywhere in this class, so every later back press
     * logs out.
     */
    private boolean isSecondBackPress = false;

    /**
     * Both stay null when no investor has a Bovespa account, and then no product task is started.
     */
    private Investidor currentInvestor = null;
    private Conta currentAccount = null;

    /**
     * Filled by getCpfCustomer, then sent by setCpfSession and passed to every Tesouro Direto buy
     * or sell panel.
     */
    private String cpf;
    private String cdCustomer;
    /**
     * Retry counter shared by the whole Tesouro Direto chain, and also the delay in seconds that
     * each of its tasks sleeps before its request.
     */
    private int errorCount;

    /**
     * Stays null until showClosedMarket looks the panel up, and getTitles sets it back to null, so
     * tab clicks re-show it only after a failure or a closed market.
     */
    private RelativeLayout painelTesouroDiretoError;

    /**
     * True only when the contract id is 8; it gates the Tesouro Direto tab and the start of its
     * request chain.
     */
    private boolean tesouroDiretoEnabled = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colored_layout_produtos);

        FontFormatting.setAllTextView((RelativeLayout) findViewById(R.id.box));

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ProductsNegotiation.this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The same contract id 8 check also decides whether getBonds adds the account number to
        // its URL.
        if (ValeMobiApplication.ID_CONTRATO == 8) {
            tesouroDiretoEnabled = true;
        }

        guideAction = (ColoredActionbar) findViewById(R.id.guide_action_bar);
        guideAction.titleNavigation.setText("Produtos");

        btnFundos = (Button) findViewById(R.id.btnFundos);
        btnRF = (Button) findViewById(R.id.btnRF);
        btnTesouroDireto = (Button) findViewById(R.id.btnTesouroDireto);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);

        btnTesouroDiretoTryAgain = (Button) findViewById(R.id.btnTesouroDiretoTryAgain);
        txtTesouroDiretoError = (TextView) findViewById(R.id.txtTesouroDiretoError);

        btnTesouroDiretoTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new getCpfCustomer().execute();
            }
        });

        // Funds start selected, so the first montarBarraGruposGuide call fills the funds tab.
        btnFundos.setSelected(true);

        // All tabs stay hidden until loadHasFinished reveals them after a load.
        btnFundos.setVisibility(View.GONE);
        btnRF.setVisibility(View.GONE);
        btnTesouroDireto.setVisibility(View.GONE);

        // Listener shared by the three tabs; a click on the tab that is already selected does
        // nothing, so the list and the chosen group are kept.
        View.OnClickListener buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!v.isSelected()) {
                    unselectAllButtons();
                    v.setSelected(true);
                    ((Button) v).setTextColor(getResources().getColor(R.color.colored_products_selected_text));
                    montarBarraGruposGuide();

                    // unselectAllButtons has just hidden the error panel, so it is shown again
                    // here when the Tesouro Direto tab is chosen while a failure panel is still
                    // held.
                    if (v.equals(btnTesouroDireto) && painelTesouroDiretoError != null) {
                        painelTesouroDiretoError.setVisibility(View.VISIBLE);
                    }
                }
            }
        };

        btnFundos.setOnClickListener(buttonClickListener);
        btnRF.setOnClickListener(buttonClickListener);
        btnTesouroDireto.setOnClickListener(buttonClickListener);

        listViewProdutos = (ListView) findViewById(R.id.listViewProdutos);
        listViewProdutos.setDivider(null);
        listViewProdutos.setDividerHeight(0);

        guideTab = (ColoredTabbar) findViewById(R.id.guideTabbar);
        guideTab.setActivity(this);
        guideTab.setVisibility(View.VISIBLE);

        barraGrupos = (LinearLayout) findViewById(R.id.barraGrupos);
        barraHorizontal = (HorizontalScrollView) findViewById(R.id.scrollBarraGrupos);
        barraHorizontal.setVisibility(View.GONE);

        httpRequest = new ConnectionAdapter();

        bonds = new ArrayList<BondVO>();
        gruposBonds = new ArrayList<String>();
        fundos = new ArrayList<FundVO>();
        gruposFundos = new ArrayList<String>();
        tesouroDireto = new ArrayList<TesouroDiretoVO>();
        gruposTesouroDireto = new ArrayList<String>();

        investidores = new Investidores(getApplicationContext());

        // Takes the first investor with at least one Bovespa account and that investor's first
        // account; investors without such accounts are skipped.
        for (Investidor investidor : investidores.investorList) {
            if (investidor.bovespaAccounts.size() > 0) {
                currentInvestor = investidor;
                currentAccount = investidor.bovespaAccounts.get(0);
                break;
            }
        }

        // With no account no load is started, so loadHasFinished never runs, the tabs stay hidden
        // and the progress bar stays on.
        if ((currentAccount != null) && (currentInvestor != null)) {
            getProdutos();
        }

        // On API 23 and above, asks at runtime for WRITE_EXTERNAL_STORAGE with request code 1 when
        // it has not been granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(ProductsNegotiation.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(ProductsNegotiation.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        1);
            }
        }
    }

    /**
     * Clears the selection and colour of all three tabs and hides the error panel; the caller then
     * selects the clicked tab.
     */
    private void unselectAllButtons() {
        btnFundos.setSelected(false);
        btnFundos.setTextColor(getResources().getColor(R.color.colored_products_unselected_text));
        btnRF.setSelected(false);
        btnRF.setTextColor(getResources().getColor(R.color.colored_products_unselected_text));
        btnTesouroDireto.setSelected(false);
        btnTesouroDireto.setTextColor(getResources().getColor(R.color.colored_products_unselected_text));
        if (painelTesouroDiretoError != null) {
            painelTesouroDiretoError.setVisibility(View.GONE);
        }
    }

    /**
     * Called at the end of getFunds, getBonds and getTitles, even after a failed parse, so it can
     * run several times. Each run rebuilds the group bar and adapter for the current tab, which
     * moves the group selection back to the first group.
     */
    private void loadHasFinished() {
        btnFundos.setVisibility(View.VISIBLE);
        btnRF.setVisibility(View.VISIBLE);
        barraHorizontal.setVisibility(View.VISIBLE);

        if (tesouroDiretoEnabled) {
            btnTesouroDireto.setVisibility(View.VISIBLE);
            findViewById(R.id.layoutTesouroDireto).setVisibility(View.VISIBLE);
        }

        progressBar.setVisibility(View.GONE);

        montarBarraGruposGuide();
    }

    /**
     * The Tesouro Direto groups are the fallback when neither funds nor bonds is selected.
     */
    public void montarBarraGruposGuide() {
        final ArrayList<String> grupos;

        // Old group buttons are removed first so that repeated calls do not stack duplicate
        // buttons.
        barraGrupos.removeAllViews();

        if (btnFundos.isSelected())
            grupos = gruposFundos;
        else if (btnRF.isSelected())
            grupos = gruposBonds;
        else {
            grupos = gruposTesouroDireto;
        }

        for (int i = 0; i < grupos.size(); i++) {
            Button btnGrupo = getButtonGuideBar(grupos.get(i));

            // Copies the index into a final variable so the click handler keeps this button's
            // group.
            final int cont = i;
            btnGrupo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each click resets every group button to the unselected look before it marks
                    // the clicked one.
                    for (int i = 0; i < barraGrupos.getChildCount(); i++) {
                        ajustarBotaoGrupoPadrao((Button) barraGrupos.getChildAt(i));
                    }

                    v.setSelected(true);
                    ((Button) v).setTextColor(getResources().getColor(R.color.colored_products_subgrupo_text_selected));

                    adjustCurrentAdapter(grupos.get(cont));
                }
            });

            barraGrupos.addView(btnGrupo);
        }

        // A new adapter is set before the first group is clicked below, because
        // adjustCurrentAdapter casts the current adapter to the type that matches the selected
        // tab.
        if (btnFundos.isSelected()) {
            FundsAdapter fundsAdapter = new FundsAdapter(listViewProdutos) {
                @Override
                public void onItemBuyClickListener(FundVO fundVO) {
                    // Each buy click adds a new purchase view on top of the root layout and starts
                    // it with the chosen fund and the current investor and account.
                    RelativeLayout box = findViewById(R.id.box);
                    CompraFundos compraFundos = new CompraFundos(box.getContext());
                    box.addView(compraFundos);
                    compraFundos.iniciaCompra(fundVO, currentInvestor, currentAccount);
                }
            };
            listViewProdutos.setAdapter(fundsAdapter);
        } else if (btnRF.isSelected()) {
            BondsAdapter bondsAdapter = new BondsAdapter(listViewProdutos) {
                @Override
                public void onItemBuyClickListener(BondVO bond) {
                    RelativeLayout box = findViewById(R.id.box);
                    CompraBonds compraBonds = new CompraBonds(box.getContext());
                    box.addView(compraBonds);
                    compraBonds.iniciaCompra(bond, currentInvestor, currentAccount);
                }
            };
            listViewProdutos.setAdapter(bondsAdapter);
        } else if (btnTesouroDireto.isSelected()) {
            TesouroDiretoAdapter td = new TesouroDiretoAdapter(listViewProdutos) {
                @Override
                public void onItemBuyClickListener(TesouroDiretoVO titulo) {
                    RelativeLayout box = findViewById(R.id.box);
                    // The Tesouro Direto panel gets "buy" or "sell" together with cpf and
                    // cdCustomer, which getCpfCustomer filled earlier in the chain.
                    CompraVendaTesouroDireto compraTesouroDireto = new CompraVendaTesouroDireto(box.getContext(), cpf, cdCustomer, "buy", titulo, currentAccount.accountNumber);
                    box.addView(compraTesouroDireto);
                }

                @Override
                public void onItemSellClickListener(TesouroDiretoVO titulo) {
                    RelativeLayout box = findViewById(R.id.box);
                    CompraVendaTesouroDireto compraTesouroDireto = new CompraVendaTesouroDireto(box.getContext(), cpf, cdCustomer, "sell", titulo, currentAccount.accountNumber);
                    box.addView(compraTesouroDireto);
                }
            };
            listViewProdutos.setAdapter(td);
        }

        // Clicking the first group button selects it and filters the list, so the list never shows
        // a tab's unfiltered items; with no groups, no filter runs.
        if (grupos.size() > 0) {
            barraGrupos.getChildAt(0).performClick();
        }
    }

    /**
     * Filters the full list of the selected tab by an exact match on the group key: distribution
     * class for funds, title type for bonds and indexer for Tesouro Direto. Only funds are sorted
     * afterwards.
     */
    private void adjustCurrentAdapter(String grupo) {
        if (btnFundos.isSelected()) {
            ArrayList<FundVO> adaptadorFundos = new ArrayList<FundVO>();

            for (FundVO fundVO : fundos) {
                if (fundVO.getNm_dist_class().equals(grupo)) {
                    adaptadorFundos.add(fundVO);
                }
            }

            // Sorts by risk level in ascending order. For example, risks 3, 7 and 1 compare as 3,
            // -2 and 1, which gives the order 7, 1, 3. Collections.sort is stable, so funds with
            // equal risk keep the order of the response.
            Collections.sort(adaptadorFundos, new Comparator<FundVO>() {
                @Override
                public int compare(final FundVO object1, final FundVO object2) {
                    Double risk1 = object1.getRisk_level();
                    Double risk2 = object2.getRisk_level();

                    // Risk level 7 is sorted before all others
                    if (risk1 == 7) {
                        risk1 = -2.0;
                    }
                    if (risk2 == 7) {
                        risk2 = -2.0;
                    }

                    return risk1.compareTo(risk2);
                }
            });

            ((FundsAdapter) listViewProdutos.getAdapter()).fundos = adaptadorFundos;
            ((FundsAdapter) listViewProdutos.getAdapter()).notifyDataSetChanged();

        } else if (btnRF.isSelected()) {
            ArrayList<BondVO> adaptadorBonds = new ArrayList<BondVO>();

            for (BondVO bondVO : bonds) {
                if (bondVO.getNm_title_type().equals(grupo)) {
                    adaptadorBonds.add(bondVO);
                }
            }

            ((BondsAdapter) listViewProdutos.getAdapter()).bonds = adaptadorBonds;
            ((BondsAdapter) listViewProdutos.getAdapter()).notifyDataSetChanged();

        } else if (btnTesouroDireto.isSelected()) {
            ArrayList<TesouroDiretoVO> adaptadorTd = new ArrayList<TesouroDiretoVO>();

            for (TesouroDiretoVO tesouroDiretoVO : tesouroDireto) {
                if (tesouroDiretoVO.getIndexador().equals(grupo)) {
                    adaptadorTd.add(tesouroDiretoVO);
                }
            }

            ((TesouroDiretoAdapter) listViewProdutos.getAdapter()).tds = adaptadorTd;
            ((TesouroDiretoAdapter) listViewProdutos.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * Gives a group button the unselected look. The text colour depends on the contract id and the
     * client: contract 15, contract 8 with the SICREDI client, the GUIDE client, and then every
     * other case.
     */
    private void ajustarBotaoGrupoPadrao(Button botao) {
        botao.setSelected(false);
        botao.setBackground(getResources().getDrawable(R.drawable.colored_button_products_submenu));

        if (ValeMobiApplication.ID_CONTRATO == 15) {
            botao.setTextColor(getResources().getColor(R.color.colored_main_text_unselected));
        } else if ((ValeMobiApplication.ID_CONTRATO == 8) && (ValeMobiApplication.CLIENTE_GUIDE == ValeMobiApplication.clientesGuide.SICREDI)) {
            botao.setTextColor(Color.parseColor("#5A645A"));
        } else {
            if (ValeMobiApplication.CLIENTE_GUIDE == ValeMobiApplication.clientesGuide.GUIDE) {
                botao.setTextColor(getResources().getColor(R.color.branco));
            } else {
                botao.setTextColor(getResources().getColor(R.color.colored_products_subgrupo_selected));
            }
        }
    }

    private Button getButtonGuideBar(String grupo) {
        // Padding of 5 and 10 dp and side margins of 2 dp, scaled by the display density.
        final float density = getResources().getDisplayMetrics().density;
        // For example, at a density of 2.0 the padding is 10 px vertical and 20 px horizontal, and
        // each side margin is 4 px.
        final int paddingVertical = (int) (5 * density);
        final int paddingHorizontal = (int) (10 * density);
        Button btnGrupo = new Button(this);
        ajustarBotaoGrupoPadrao(btnGrupo);
        btnGrupo.setText(grupo);

        btnGrupo.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        // The minimum sizes are set to zero so the button wraps its text instead of keeping the
        // platform's default minimum size.
        btnGrupo.setMinHeight(0);
        btnGrupo.setMinWidth(0);
        btnGrupo.setMinimumHeight(0);
        btnGrupo.setMinimumWidth(0);
        btnGrupo.setGravity(Gravity.CENTER_VERTICAL);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int) (2 * density), 0, (int) (2 * density), 0);

        btnGrupo.setLayoutParams(layoutParams);

        return btnGrupo;
    }

    /**
     * Funds and bonds always load, and the Tesouro Direto chain starts only for contract 8. Each
     * task updates the screen on its own when it finishes.
     */
    private void getProdutos() {
        getFunds minhaTarefa = new getFunds();
        minhaTarefa.execute();

        new getBonds().execute();

        if (tesouroDiretoEnabled) {
            new getCpfCustomer().execute();
        }
    }

    /**
     * Hides the error panel before a new check but keeps the reference, so a later failure or
     * closed market can show it again.
     */
    private void getMarketStatus() {
        if (painelTesouroDiretoError != null) {
            painelTesouroDiretoError.setVisibility(View.GONE);
        }
        new getMarketStatus().execute();
    }

    /**
     * Clearing the reference stops tab clicks from showing an old error panel once the chain has
     * reached the title download.
     */
    private void getTitles() {
        if (painelTesouroDiretoError != null) {
            painelTesouroDiretoError.setVisibility(View.GONE);
            painelTesouroDiretoError = null;
        }
        new getTitles().execute();
    }

    /**
     * A null text means the market is closed and shows "Mercado Fechado". The panel becomes
     * visible only when the Tesouro Direto tab is selected; otherwise the tab listener shows it
     * when that tab is clicked.
     */
    private void showClosedMarket(String text) {
        painelTesouroDiretoError = (RelativeLayout) findViewById(R.id.painelTesouroDiretoError);
        txtTesouroDiretoError.setText(text == null ? "Mercado Fechado" : text);
        painelTesouroDiretoError.setVisibility(btnTesouroDireto.isSelected() ? View.VISIBLE : View.GONE);
    }

    /**
     * Downloads the funds for the current account. The response is parsed in onPostExecute on the
     * UI thread, which is the only place the shared lists are changed.
     */
    public class getFunds extends AsyncTask<Void, Void, Void> {

        private String fundsRet;

        @Override
        protected Void doInBackground(Void... params) {
            String url = "Products/distFundos/DistFundosService.cfc?method=getFundosWithoutGestorWithClass&account_number=" + currentAccount.accountNumber;
            fundsRet = httpRequest.sendGetWithCookies(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                JSONObject jsonObject = new JSONObject(fundsRet);
                // This service uses the lowercase "success" key, while the Tesouro Direto account
                // call reads "SUCCESS".
                if (jsonObject.getBoolean("success")) {
                    JSONArray result = jsonObject.getJSONArray("result");

                    for (int i = 0; i < result.length(); i++) {
                        FundVO fundo = new FundVO(result.getJSONObject(i));
                        fundos.add(fundo);

                        if (!gruposFundos.contains(fundo.getNm_dist_class())) {
                            gruposFundos.add(fundo.getNm_dist_class());
                        }
                    }
                }
            } catch (Exception e) {
                // A null or malformed response ends up here, and any funds parsed before the error
                // stay in the lists.
                ValeLog.e("Error", e.getLocalizedMessage());
            }

            // Runs even after a failure, so the tabs appear with whatever has loaded so far.
            loadHasFinished();
        }
    }

    public class getBonds extends AsyncTask<Void, Void, Void> {

        private String bondsRet;

        @Override
        protected Void doInBackground(Void... params) {
            String url = "Products/rendaFixa/RendaFixaService.cfc?method=getListBondTitleHomeBroker";

            if (ValeMobiApplication.ID_CONTRATO == 8) {
                // The account number is sent without its last digit
                String vl_account_number_rf = String.valueOf(currentAccount.accountNumber);
                // For example, account number 123456 is sent as "12345"; a one-digit account
                // becomes an empty value.
                vl_account_number_rf = vl_account_number_rf.substring(0, vl_account_number_rf.length() - 1);
                url += "&vl_account_number=" + vl_account_number_rf;
            }

            bondsRet = httpRequest.sendGetWithCookies(url);
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                JSONObject jsonObject = new JSONObject(bondsRet);
                if (jsonObject.getBoolean("success")) {
                    JSONArray result = jsonObject.getJSONArray("result");

                    for (int i = 0; i < result.length(); i++) {
                        BondVO bond = new BondVO(result.getJSONObject(i), "titulo");
                        bonds.add(bond);

                        // Bond groups are the distinct title types, kept in the order they first
                        // appear.
                        if (!gruposBonds.contains(bond.getNm_title_type())) {
                            gruposBonds.add(bond.getNm_title_type());
                        }
                    }
                }
            } catch (Exception ex) {
                // As with funds, a parse failure is only logged, and loadHasFinished still runs
                // below.
                ValeLog.e("Error", ex.getLocalizedMessage());
            }

            loadHasFinished();
        }
    }

    /**
     * First step of the Tesouro Direto chain: getCpfCustomer, then setCpfSession, then
     * getMarketStatus, then getTitles. Any exception, including a null or unparsable response,
     * retries, up to three tries in all, then shows the error panel. A response with SUCCESS false
     * stops the chain silently.
     */
    public class getCpfCustomer extends AsyncTask<Void, Void, Void> {

        /**
         * Raw response text; it stays null when sendGetWithCookies returns null, and then the JSON
         * parse throws and takes the retry path.
         */
        private String retorno;

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // errorCount is shared by all Tesouro Direto tasks, so the delay grows by one second
                // per failure until the chain gives up and sets it back to 0.
                Thread.sleep(errorCount * 1000);
            } catch (Exception e) {

            }

            // The response is expected to carry the CPF or CNPJ and the broker customer code under
            // RESULT.
            retorno = httpRequest.sendGetWithCookies("Products/userAccount/UserAccountService.cfc?method=getCnpjCpfById");
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            try {
                JSONObject retJson = new JSONObject(retorno);

                if (retJson.getBoolean("SUCCESS")) {
                    JSONObject jsonCpf = retJson.getJSONObject("RESULT");

                    cpf = jsonCpf.getString("cnpj_cpf");
                    cdCustomer = jsonCpf.getString("cd_customer_broker");

                    new setCpfSession().execute();
                }
            } catch (Exception e) {
                // The counter goes 1 then 2 on the first two failures, each followed by a retry
                // that sleeps that many seconds; the third failure reaches 3, resets it to 0 and
                // shows the panel. A success does not reset it, so later tasks in the chain start
                // with any delay and retries already used.
                if (++errorCount < 3) {
                    new getCpfCustomer().execute();
                } else {
                    errorCount = 0;
                    showClosedMarket("Mercado indisponível no momento.");
                }
            }
        }
    }

    /**
     * Any non-empty response counts as success; the body is not parsed. An empty or null response
     * raises errorCount and retries, up to three tries in all, then shows the error panel.
     */
    public class setCpfSession extends AsyncTask<Void, Void, Void> {

        private String retorno;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Thread.sleep(errorCount * 1000);
            } catch (Exception e) {

            }

            // Sends the CPF taken from getCpfCustomer and the current investor's id.
            String url = "Products/tesouroDireto/TesouroDiretoService.cfc?method=setCpfInSession&cpf=" + cpf;
            url += "&idInvestor=" + String.valueOf(currentInvestor.idInvestor);

            retorno = httpRequest.sendGetWithCookies(url);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            // An empty string counts as a failure just like null, so both lead to a retry.
            if (retorno != null && retorno.length() > 0) {
                getMarketStatus();
            } else if (++errorCount < 3) {
                setCpfSession sessionCpf = new setCpfSession();
                sessionCpf.execute();
            } else {
                errorCount = 0;
                showClosedMarket("Mercado indisponível no momento.");
            }
        }
    }

    /**
     * Checks whether the Tesouro Direto market is open: a closed market shows the closed message,
     * and an open market moves on to getTitles.
     */
    public class getMarketStatus extends AsyncTask<Void, Void, Void> {

        private String retorno;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Thread.sleep(errorCount * 1000);
            } catch (Exception e) {

            }

            String url = "Products/tesouroDireto/TesouroDiretoService.cfc?method=getMarketStatus";

            retorno = httpRequest.sendGetWithCookies(url);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Logs the raw response at error level, including a null response.
            ValeLog.e("Ret market status", retorno);
            try {
                JSONObject retJson = new JSONObject(retorno);

                // && binds tighter than ||, so either a true "success" or a true "SUCCESS" is
                // accepted, and a key that is missing is never read.
                if (retJson.has("success") && retJson.getBoolean("success") || retJson.has("SUCCESS") && retJson.getBoolean("SUCCESS")) {
                    JSONObject result = retJson.getJSONObject("RESULT");

                    // The marketClosed flag is read from the RESULT object, so a success reply
                    // without it throws and shows the unavailable message.
                    if (result.getBoolean("marketClosed")) {
                        showClosedMarket(null);
                    } else {
                        getTitles();
                    }
                } else {
                    // Routes a non-success reply to the same "unavailable" message as a parse
                    // failure. Nothing retries automatically; the retry button starts the chain
                    // again.
                    throw (new Exception());
                }
            } catch (Exception e) {
                showClosedMarket("Mercado indisponível no momento.");
            }
        }
    }

    /**
     * Last step of the Tesouro Direto chain; it adds the titles and their distinct indexer groups
     * to the shared lists and then refreshes the screen.
     */
    public class getTitles extends AsyncTask<Void, Void, Void> {

        private String retorno;

        @Override
        protected Void doInBackground(Void... params) {

            try {
                Thread.sleep(errorCount * 1000);
            } catch (Exception e) {

            }

            String url = "Products/tesouroDireto/TesouroDiretoService.cfc?method=getTitles";

            retorno = httpRequest.sendGetWithCookies(url);

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {

            ValeLog.e("Ret titles", retorno);

            try {
                JSONObject retJson = new JSONObject(retorno);

                if (retJson.has("success") && retJson.getBoolean("success") || retJson.has("SUCCESS") && retJson.getBoolean("SUCCESS")) {
                    // Reads the array under "RESULT" when that key is present and under "result"
                    // otherwise.
                    JSONArray result = retJson.getJSONArray((!retJson.has("RESULT") ? "result" : "RESULT"));

                    for (int i = 0; i < result.length(); i++) {
                        TesouroDiretoVO td = new TesouroDiretoVO(result.getJSONObject(i));
                        tesouroDireto.add(td);

                        if (!gruposTesouroDireto.contains(td.getIndexador())) {
                            gruposTesouroDireto.add(td.getIndexador());
                        }
                    }
                } else {
                    throw (new Exception());
                }
            } catch (Exception e) {
                // Any failure here also shows the error panel, even though getTitles cleared the
                // panel reference just before this request.
                showClosedMarket("Mercado indisponível no momento.");
                ValeLog.e("Parser error", e.getLocalizedMessage());
            }

            // Runs on both success and failure, so the current tab is rebuilt with whatever titles
            // were added.
            loadHasFinished();
        }
    }

    /**
     * Only the back key is handled here; every other key goes straight to the superclass.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // On the first press the box shakes, a toast asks for a second press, and false is
            // returned without calling the superclass.
            if (!isSecondBackPress) {
                Animation shake = AnimationUtils.loadAnimation(ProductsNegotiation.this, R.anim.shake);
                RelativeLayout box = (RelativeLayout) findViewById(R.id.box);

                box.startAnimation(shake);

                Toast.makeText(ProductsNegotiation.this, "Para sair da aplicação clique novamente em voltar", Toast.LENGTH_SHORT).show();

                isSecondBackPress = true;
                return false;
            } else {
                // On the second press the app logs out and goes to the login screen, and then the
                // key event still goes on to the superclass.
                ValeMobiApplication vMApp = (ValeMobiApplication) getApplication();
                vMApp.logoutGeral();
                ValeMobiApplication.logoutAndGoToLogin(ProductsNegotiation.this);
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
