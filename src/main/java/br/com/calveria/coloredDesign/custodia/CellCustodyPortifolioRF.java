/*
 * Renders one fixed-income position of the custody portfolio as a sideways-scrolling row. The
 * Object constructor picks one of two layouts by ValeMobiApplication.ID_CONTRATO, binds the views
 * and calls atualizarCelula, which can be called again to refill the row from a
 * CustodyPortifolioRFVO. The rate column is assembled from up to three optional parts, and up to
 * three yyyyMMdd dates are reformatted for display. The static posicaoX set through setPosX is
 * shared by all instances and applied on each fill.
 */
package br.com.calveria.coloredDesign.custodia;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.products.HorizontalScrollViewRow;
import br.com.calveria.interfaces.CellCustodyInterface;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.CustodyPortifolioRFVO;

public class CellCustodyPortifolioRF extends RelativeLayout implements CellCustodyInterface {


    /**
     * txtProvIR and txtProvIOF are assigned only under contract 8, txtProvIRIOF and txtDtRef only
     * otherwise, so the unused pair stays null.
     */
    private TextView txtStatus,txtProvIR,txtProvIOF,txtProvIRIOF,txtVlLiquido,
            txtValorBruto,txtTaxaAA,txtDtOper,txtDtVenc,txtDisponivel,
            txtMainColumn,txtMainColumnHead,cabecalhoView, txtDtRef;
    private HorizontalScrollViewRow scrollView;
    private RelativeLayout layoutBackground;
    public static int posicaoX = 0;
    private LinearLayout listaCabecalhos;
    private Button btnVender;



    @Override
    public TextView getTitle() {
        return cabecalhoView;
    }



    /**
     * These three constructors inflate nothing and leave every view null; only the Object
     * constructor builds a usable row.
     */
    public CellCustodyPortifolioRF(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CellCustodyPortifolioRF(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellCustodyPortifolioRF(Context context) {
        super(context);
    }

    public CellCustodyPortifolioRF(Context context, Object custody) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // contract 8 shows IR and IOF in separate columns, the others show them summed plus a reference date
        if (ValeMobiApplication.ID_CONTRATO == 8){
            inflater.inflate(R.layout.cell_custody_portifolio_rf, this);
            txtProvIR = (TextView) findViewById(R.id.txtProvIR);
            txtProvIOF = (TextView) findViewById(R.id.txtProvIOF);
        } else {
            inflater.inflate(R.layout.cell_custody_portifolio_rf_andb, this);
            txtProvIRIOF = (TextView) findViewById(R.id.txtProvIRIOF);
            txtDtRef = (TextView) findViewById(R.id.txtDtRef);
        }

        layoutBackground = (RelativeLayout) findViewById(R.id.layoutBackground);
        cabecalhoView = (TextView) findViewById(R.id.cabecalhoView);
        txtMainColumn = (TextView) findViewById(R.id.txtMainColumn);
        txtMainColumnHead = (TextView) findViewById(R.id.txtMainColumnHead);
        scrollView = (HorizontalScrollViewRow) findViewById(R.id.scrollView);
        listaCabecalhos = (LinearLayout) findViewById(R.id.listaCabecalhos);

        txtDisponivel = (TextView) findViewById(R.id.txtDisponivel);
        txtDtOper = (TextView) findViewById(R.id.txtDtOper);
        txtDtVenc = (TextView) findViewById(R.id.txtDtVenc);
        txtTaxaAA = (TextView) findViewById(R.id.txtTaxaAA);
        txtValorBruto = (TextView) findViewById(R.id.txtValorBruto);
        txtVlLiquido = (TextView) findViewById(R.id.txtVlLiquido);
        txtStatus = (TextView) findViewById(R.id.txtStatus);
        btnVender = (Button) findViewById(R.id.btnVender);

        scrollView.classCell = this.getClass();
        atualizarCelula(custody);
    }

    @Override
    public void hideTitle() {
        listaCabecalhos.setVisibility(View.GONE);
        txtMainColumnHead.setVisibility(View.GONE);
        cabecalhoView.setVisibility(View.GONE);
    }

    @Override
    public void hideBackground() {
        layoutBackground.setVisibility(View.GONE);
    }

    @Override
    public void atualizarCelula(Object obj) {
        layoutBackground.setVisibility(View.VISIBLE);
        listaCabecalhos.setVisibility (View.VISIBLE);
        txtMainColumnHead.setVisibility(View.VISIBLE);
        cabecalhoView.setVisibility(View.VISIBLE);
        // INVISIBLE, unlike GONE, keeps the button's space in the layout.
        btnVender.setVisibility(View.INVISIBLE);

        // Posted so the scroll runs after the pending layout; the Handler binds to the calling
        // thread's Looper, so fills must happen on a looper thread such as the UI thread.
        new Handler().post(new Runnable() {

            public void run()
            {
                scrollView.scrollTo(posicaoX,0);

            }

        });

        try {
            CustodyPortifolioRFVO rf = (CustodyPortifolioRFVO) obj;

            // The title can arrive as the literal text "null", which is shown as empty, the same
            // as a real null.
            txtMainColumn.setText(rf.getTitle_class() != null && !"null".equals(rf.getTitle_class()) ? rf.getTitle_class() : "");
            txtDisponivel.setText(FormaterValues.numeroComDigitos(rf.getQt_paper()));

            // dates come as yyyyMMdd and are shown as dd/MM/yyyy
            String dtOperacao = "";
            if (rf.getDt_operation() != null){
                // Each date conversion needs at least eight characters; a shorter value throws,
                // and the catch logs it and leaves the columns set after that point with their old
                // text.
                dtOperacao = String.valueOf(rf.getDt_operation());

                dtOperacao = dtOperacao.substring(6,8) + "/" + dtOperacao.substring(4,6) +
                        "/" + dtOperacao.substring(0,4);
                txtDtOper.setText(dtOperacao);
            }else {
                txtDtOper.setText("");
            }


            String dtVencimento = "";
            if (rf.getDt_vencto() != null){
                dtVencimento = String.valueOf(rf.getDt_vencto());

                dtVencimento = dtVencimento.substring(6,8) + "/" + dtVencimento.substring(4,6) +
                        "/" + dtVencimento.substring(0,4);
                txtDtVenc.setText(dtVencimento);
            } else {
                txtDtVenc.setText("");
            }




            // Parts are appended only when present: the percentage, then the index name, then " +
            // " and the spread; with a zero percentage, index name X and spread p the text becomes
            // " X + " followed by the formatted p, and trim() removes the leading space when it is
            // set.
            String taxa = "";

            // Zero is treated like null here and for the spread, so neither adds text.
            if (rf.getVl_percentual() != null && rf.getVl_percentual() != 0){
                taxa+= FormaterValues.getPercentValue(rf.getVl_percentual());
            }

            if (rf.getNm_inx() != null && !"".equals(rf.getNm_inx()) && !"null".equals(rf.getNm_inx())){
                taxa+= " " + rf.getNm_inx();
            }

            if (rf.getPc_tax() != null && rf.getPc_tax() != 0){
                taxa+= " + " +FormaterValues.getPercentValue(rf.getPc_tax());
            }

            // Must see the same ID_CONTRATO value the constructor saw; otherwise the null views of
            // the other layout are used and the catch takes over.
            if (ValeMobiApplication.ID_CONTRATO == 8){
                txtProvIR.setText(FormaterValues.numeroComDigitos(rf.getVl_ir()));
                txtProvIOF.setText(FormaterValues.numeroComDigitos(rf.getVl_iof()));
            } else {
                // IOF and IR are added before formatting because this layout has a single
                // provision column.
                txtProvIRIOF.setText(FormaterValues.numeroComDigitos(rf.getVl_iof() + rf.getVl_ir()));
                String dtRef = "";
                if (rf.getDt_ref() != null){
                    dtRef = String.valueOf(rf.getDt_ref());

                    dtRef = dtRef.substring(6,8) + "/" + dtRef.substring(4,6) +
                            "/" + dtRef.substring(0,4);
                    txtDtRef.setText(dtRef);
                }else {
                    txtDtRef.setText("");
                }
            }

            // The rate is set only after the contract branch, so a failure in that branch leaves
            // the rate column unchanged.
            txtTaxaAA.setText(taxa.trim());
            txtValorBruto.setText(FormaterValues.numeroComDigitos(rf.getVl_gross()));
            txtVlLiquido.setText(FormaterValues.numeroComDigitos(rf.getVl_liq()));
            txtStatus.setText(rf.getStatus());
        }catch (Exception e){
            // Only logs; the row stays partly filled with whatever was set before the failure.
            ValeLog.e("Falha atualizar cell", e.getLocalizedMessage());
        }

    }


    @Override
    public HorizontalScrollViewRow getHorizontalScrollView() {
        return scrollView;
    }

    @Override
    public void setPosX(int currX) {
        CellCustodyPortifolioRF.posicaoX = currX;
    }

    public Button getBtnVender() {
        return btnVender;
    }

}
