/*
 * Row view for one BM&F portfolio position, with a fixed ticker column and a horizontally
 * scrolling set of value columns. The data constructor inflates cell_custody_portifolio_bmf, gives
 * the HorizontalScrollViewRow this class, and fills the row from a CustodyPortifolioBMFVO through
 * atualizarCelula. Every row of this class shares the static posicaoX, which setPosX writes and
 * each atualizarCelula applies through a posted scroll, so the rows scroll in step. hideTitle and
 * hideBackground hide parts that the next atualizarCelula shows again.
 */
package br.com.calveria.coloredDesign.custodia;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.coloredDesign.products.HorizontalScrollViewRow;
import br.com.calveria.interfaces.CellCustodyInterface;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.CustodyPortifolioBMFVO;

public class CellCustodyPortifolioBMF extends RelativeLayout implements CellCustodyInterface {

    /**
     * Shared by all rows of this class and separate from the flexible-options row's offset. Each
     * fill scrolls its row to this value.
     */
    public static int posicaoX = 0;
    private RelativeLayout layoutBackground;
    private TextView cabecalhoView;
    private TextView txtMainColumn;
    private TextView txtMainColumnHead;
    private HorizontalScrollViewRow scrollView;
    private LinearLayout listaCabecalhos;
    private TextView txtAtivo;
    private TextView txtVencimento;
    private TextView txtQtdInicio;
    private TextView txtCompras;
    private TextView txtVendas;
    private TextView txtPosicaoAtual;
    private TextView txtUltimo;
    private TextView txtResultadoDai;

    public CellCustodyPortifolioBMF(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CellCustodyPortifolioBMF(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellCustodyPortifolioBMF(Context context) {
        super(context);
    }

    /**
     * cls must be a CustodyPortifolioBMFVO. Otherwise the cast in atualizarCelula fails and the
     * row's texts are cleared.
     */
    public CellCustodyPortifolioBMF(final Context context, Object cls) {

        super(context);

        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        inflater.inflate(R.layout.cell_custody_portifolio_bmf, this);
        layoutBackground = (RelativeLayout) findViewById(R.id.layoutBackground);
        cabecalhoView = (TextView) findViewById(R.id.cabecalhoView);
        txtMainColumn = (TextView) findViewById(R.id.txtMainColumn);
        txtMainColumnHead = (TextView) findViewById(R.id.txtMainColumnHead);
        scrollView = (HorizontalScrollViewRow) findViewById(R.id.scrollView);
        listaCabecalhos = (LinearLayout) findViewById(R.id.listaCabecalhos);
        txtAtivo = (TextView) findViewById(R.id.txtAtivo);
        txtVencimento = (TextView) findViewById(R.id.txtVencimento);
        txtQtdInicio = (TextView) findViewById(R.id.txtQtdInicio);
        txtCompras = (TextView) findViewById(R.id.txtCompras);
        txtVendas = (TextView) findViewById(R.id.txtVendas);
        txtPosicaoAtual = (TextView) findViewById(R.id.txtPosicaoAtual);
        txtUltimo = (TextView) findViewById(R.id.txtUltimo);
        txtResultadoDai = (TextView) findViewById(R.id.txtResultadoDai);

        scrollView.classCell = this.getClass();
        atualizarCelula(cls);
    }

    /**
     * Hides the column headers, the ticker header and the title. atualizarCelula shows them again,
     * so call this after each fill.
     */
    @Override
    public void hideTitle() {

        listaCabecalhos.setVisibility(View.GONE);
        txtMainColumnHead.setVisibility(View.GONE);
        cabecalhoView.setVisibility(View.GONE);
    }

    /**
     * Hides the background layout and the values inside it, until the next atualizarCelula shows
     * it again.
     */
    public void hideBackground() {
        layoutBackground.setVisibility(View.GONE);

    }

    public void atualizarCelula(Object cls) {

        // Visibility is restored before filling, so a reused row does not keep headers or
        // background hidden by earlier calls.
        this.layoutBackground.setVisibility(View.VISIBLE);
        this.listaCabecalhos.setVisibility(View.VISIBLE);
        this.txtMainColumnHead.setVisibility(View.VISIBLE);
        this.cabecalhoView.setVisibility(View.VISIBLE);


        // Posted to this thread's message loop, so it reads posicaoX when it runs, not when it is
        // posted.
        new Handler().post(new Runnable() {
            public void run() {
                scrollView.scrollTo(CellCustodyPortifolioBMF.posicaoX, 0);
            }
        });

        // Fields are filled in order. An exception stops the fill at that field, is logged,
        // and all fields are cleared so no previous text remains.
        try{
            CustodyPortifolioBMFVO bmfVO = (CustodyPortifolioBMFVO) cls;

            this.txtMainColumn.setText(bmfVO.getCd_ticker());
            this.txtAtivo.setText(bmfVO.getNm_company_valemobi());
            // The maturity value goes through String.valueOf before dataFormatoYYYYMMDD, which
            // takes a string.
            this.txtVencimento.setText(FormaterValues.dataFormatoYYYYMMDD(String.valueOf(bmfVO.getDt_maturity())));
            // The quantities are shown as raw String.valueOf text, while the price and the result
            // below go through numeroComDigitos.
            this.txtQtdInicio.setText(String.valueOf(bmfVO.getQtty_initial_day()));
            this.txtCompras.setText(String.valueOf(bmfVO.getQtty_buy()));
            this.txtVendas.setText(String.valueOf(bmfVO.getQtty_sell()));
            this.txtPosicaoAtual.setText(String.valueOf(bmfVO.getPosi_atual()));
            this.txtUltimo.setText(FormaterValues.numeroComDigitos(bmfVO.getVl_current_price()));
            this.txtResultadoDai.setText(FormaterValues.numeroComDigitos(bmfVO.getNotional_total()));
        }
        catch(Exception ex){
            // Unlike the flexible-options row, the log here includes the exception message.
            ValeLog.e("CellCustodyPortifolioBMF", "atualizarCelula: " + ex.getMessage());
            this.txtMainColumn.setText("");
            this.txtAtivo.setText("");
            this.txtVencimento.setText("");
            this.txtQtdInicio.setText("");
            this.txtCompras.setText("");
            this.txtVendas.setText("");
            this.txtPosicaoAtual.setText("");
            this.txtUltimo.setText("");
            this.txtResultadoDai.setText("");
        }

    }


    /**
     * Lets CellCustodyInterface callers reach this row's scroll view to follow or set the shared
     * horizontal offset.
     */
    @Override
    public HorizontalScrollViewRow getHorizontalScrollView() {

        return scrollView;
    }

    /**
     * Writes the static offset for every row of this class. It takes effect at each row's next
     * atualizarCelula, not on rows already shown.
     */
    @Override
    public void setPosX(int posX) {

        CellCustodyPortifolioBMF.posicaoX = posX;

    }

    public TextView getTitle() {

        return cabecalhoView;
    }

}
