/*
 * Renders one CustomerTedVo movement as a fixed row showing a header, entry and settlement
 * timestamps, amount and status; the typed constructor inflates the layout, binds the views and
 * fills them through atualizarCelula, which can be called again to refill the row.
 */
package br.com.calveria.coloredDesign.custodia;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.vo.CustomerTedVo;

public class CellCustodyTransferencia extends RelativeLayout  {
    /**
     * Public, so callers can change it directly, but atualizarCelula resets its background to the
     * branco color on every fill.
     */
    public RelativeLayout layoutBackground;
    private TextView txtSituacao,txtValor,txtLancamento,txtEfetivacao;
    private TextView cabecalhoView;

    public TextView getTitle() {
        return cabecalhoView;
    }

    /**
     * Only the CustomerTedVo constructor inflates the layout; these three leave every view null.
     */
    public CellCustodyTransferencia(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public CellCustodyTransferencia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CellCustodyTransferencia(Context context) {
        super(context);
    }

    public CellCustodyTransferencia(Context context, CustomerTedVo custody) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.cell_custody_transferencia, this);

        layoutBackground = (RelativeLayout) findViewById(R.id.layoutBackground);
        cabecalhoView = (TextView) findViewById(R.id.cabecalhoView);
        txtLancamento = (TextView) findViewById(R.id.txtLancamento);
        txtValor = (TextView) findViewById(R.id.txtValor);
        txtSituacao = (TextView) findViewById(R.id.txtSituacao);
        txtEfetivacao = (TextView) findViewById(R.id.txtEfetivacao);

        atualizarCelula(custody);
    }


    /**
     * Undone by the next atualizarCelula, which shows the header again.
     */
    public void hideTitle() {
        cabecalhoView.setVisibility(View.GONE);
    }

    public void atualizarCelula(CustomerTedVo obj) {

        // There is no try block here, so a null obj or a failing formatter throws to the caller.
        layoutBackground.setBackgroundColor(getResources().getColor(R.color.branco));
        cabecalhoView.setVisibility(View.VISIBLE);
        cabecalhoView.setText(obj.getHeaderString());

        // Both timestamps go through the same formatter, dataFormatoYYMMDDHHMMSS.
        txtLancamento.setText(FormaterValues.dataFormatoYYMMDDHHMMSS(obj.getDh_insert()));
        txtValor.setText(FormaterValues.numeroComDigitos(obj.getVl_mov_outer()));
        txtSituacao.setText(obj.getTp_status_mov());
        txtEfetivacao.setText(FormaterValues.dataFormatoYYMMDDHHMMSS(obj.getDh_dealed()));





    }

}
