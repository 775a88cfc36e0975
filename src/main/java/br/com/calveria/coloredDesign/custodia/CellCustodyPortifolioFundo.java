/*
 * Renders one fund position of the custody portfolio as a RelativeLayout row whose columns scroll
 * sideways. The Object constructor inflates one of two layouts according to
 * ValeMobiApplication.ID_CONTRATO, looks up the views, then fills them through atualizarCelula,
 * which can be called again to refill the same row from another CustodyPortifolioFundoVO. The
 * static posicaoX, written by setPosX, is shared by every instance, so every fund row scrolls to
 * the same horizontal offset on each fill.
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
import br.com.calveria.vo.CustodyPortifolioFundoVO;

public class CellCustodyPortifolioFundo extends RelativeLayout implements CellCustodyInterface {


    /**
     * Only txtProvIR and txtProvIOF, or only txtProvIRIOF, are assigned in a given instance,
     * depending on the layout the constructor chose; the other fields stay null.
     */
    private TextView txtSituacao,txtPreco,txtVlBruto,txtVlLiquido,
            txtCotas,txtDtReferencia,txtProvIR,txtProvIOF,txtProvIRIOF,
            txtMainColumn,txtMainColumnHead,cabecalhoView;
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
     * These three constructors inflate nothing and leave every view field null, so only the Object
     * constructor produces a usable row.
     */
    public CellCustodyPortifolioFundo(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CellCustodyPortifolioFundo(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellCustodyPortifolioFundo(Context context) {
        super(context);
    }

    public CellCustodyPortifolioFundo(Context context, Object custody) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // contract 8 shows IR and IOF in separate columns, the others show them summed
        if (ValeMobiApplication.ID_CONTRATO == 8){
            inflater.inflate(R.layout.cell_custody_portifolio_fundo, this);
            txtProvIR = (TextView) findViewById(R.id.txtProvIR);
            txtProvIOF = (TextView) findViewById(R.id.txtProvIOF);
        } else {
            inflater.inflate(R.layout.cell_custody_portifolio_fundo_andb, this);
            txtProvIRIOF = (TextView) findViewById(R.id.txtProvIRIOF);
        }



        layoutBackground = (RelativeLayout) findViewById(R.id.layoutBackground);
        cabecalhoView = (TextView) findViewById(R.id.cabecalhoView);
        txtMainColumn = (TextView) findViewById(R.id.txtMainColumn);
        txtMainColumnHead = (TextView) findViewById(R.id.txtMainColumnHead);
        scrollView = (HorizontalScrollViewRow) findViewById(R.id.scrollView);
        listaCabecalhos = (LinearLayout) findViewById(R.id.listaCabecalhos);

        txtCotas = (TextView) findViewById(R.id.txtCotas);
        txtPreco = (TextView) findViewById(R.id.txtPreco);
        txtDtReferencia = (TextView) findViewById(R.id.txtDtReferencia);
        txtVlBruto = (TextView) findViewById(R.id.txtVlBruto);
        txtVlLiquido = (TextView) findViewById(R.id.txtVlLiquido);
        txtSituacao = (TextView) findViewById(R.id.txtSituacao);
        btnVender = (Button) findViewById(R.id.btnVender);

        scrollView.classCell = this.getClass();
        atualizarCelula(custody);
    }

    /**
     * GONE removes the header views from the layout, but atualizarCelula sets them VISIBLE again,
     * so this must be called after each fill to keep a row without headers.
     */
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
        // Each fill first restores header and background visibility, undoing any earlier hideTitle
        // or hideBackground, and keeps the sell button INVISIBLE, which unlike GONE still reserves
        // its space.
        layoutBackground.setVisibility(View.VISIBLE);
        listaCabecalhos.setVisibility (View.VISIBLE);
        txtMainColumnHead.setVisibility(View.VISIBLE);
        cabecalhoView.setVisibility(View.VISIBLE);
        btnVender.setVisibility(View.INVISIBLE);
        // The scroll is posted instead of run now so it happens after the pending layout; new
        // Handler() binds to the calling thread's Looper, so fills must run on a thread that has
        // one, normally the UI thread.
        new Handler().post(new Runnable() {

            public void run()
            {
                scrollView.scrollTo(posicaoX,0);

            }

        });

        try {
            // A wrong type fails this cast, and any exception in this block is swallowed below,
            // leaving the columns not yet reached with their previous text.
            CustodyPortifolioFundoVO fundo = (CustodyPortifolioFundoVO) obj;

            txtMainColumn.setText(fundo.getNome());
            // Quote count and quote price use numeroComOitoDigitos, while the money columns below
            // use numeroComDigitos.
            txtCotas.setText(FormaterValues.numeroComOitoDigitos(fundo.getQtd_quotes()));
            txtPreco.setText(FormaterValues.numeroComOitoDigitos(fundo.getVl_quote()));

            String dtReferencia = "";
            if (fundo.getDt_reference() != null){
                // substring(6,8) needs at least eight characters; a longer value keeps only its
                // first eight, and a shorter one throws into the catch.
                dtReferencia = String.valueOf(fundo.getDt_reference());

                // yyyyMMdd -> dd/MM/yyyy
                dtReferencia = dtReferencia.substring(6,8) + "/" + dtReferencia.substring(4,6) +
                        "/" + dtReferencia.substring(0,4);

                txtDtReferencia.setText(dtReferencia);
            } else {
                txtDtReferencia.setText("");
            }



            txtVlBruto.setText(FormaterValues.numeroComDigitos(fundo.getVl_posicao_bruta()));
            // Tests the same condition as the constructor, so only the text views that layout
            // provided are touched; ID_CONTRATO must hold the same value as at construction.
            if (ValeMobiApplication.ID_CONTRATO == 8){
                txtProvIR.setText(FormaterValues.numeroComDigitos(fundo.getVl_ir()));
                txtProvIOF.setText(FormaterValues.numeroComDigitos(fundo.getVl_iof()));
            } else {
                txtProvIRIOF.setText(FormaterValues.numeroComDigitos(fundo.getVl_iof() + fundo.getVl_ir()));
            }

            txtVlLiquido.setText(FormaterValues.numeroComDigitos(fundo.getVl_posicao_liquida()));
            txtSituacao.setText(fundo.getStatus());
        }catch (Exception e){
        }

    }

    public Button getBtnVender() {
        return btnVender;
    }

    @Override
    public HorizontalScrollViewRow getHorizontalScrollView() {
        return scrollView;
    }

    @Override
    public void setPosX(int currX) {
        posicaoX = currX;
    }





}
