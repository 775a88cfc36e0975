/*
 * Statement row view that shows one FinanceClienteVO entry as a description, a settlement date, a
 * signed amount and a balance. The data constructor inflates cell_custody_extrato into this view,
 * looks up the children, styles the header and fills the row through atualizarCelula. The three
 * standard constructors inflate nothing, so atualizarCelula, hideTitle and getTitle need the data
 * constructor to have set the view fields. A row can be refilled by calling atualizarCelula again.
 */
package br.com.calveria.coloredDesign.custodia;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.vo.FinanceClienteVO;

public class CellCustodyExtrato extends RelativeLayout {
	
    public RelativeLayout layoutBackground;
    private TextView txtDtLiq;
    private TextView txtDsLancto;
    private TextView txtValor;
    private TextView txtSaldo;
    private TextView cabecalhoView;

	public CellCustodyExtrato(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CellCustodyExtrato(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CellCustodyExtrato(Context context) {
		super(context);
	}
	
	
	
	public CellCustodyExtrato(final Context context, FinanceClienteVO cls) {
        super(context);

        final LayoutInflater inflater = 
                (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        inflater.inflate(R.layout.cell_custody_extrato, this);
        layoutBackground = (RelativeLayout) findViewById(R.id.layoutBackground);
        cabecalhoView = (TextView) findViewById(R.id.cabecalhoView);
        txtDsLancto = (TextView) findViewById(R.id.txtDsLancto);
        txtDtLiq = (TextView) findViewById(R.id.txtDtLiq);
        txtValor = (TextView) findViewById(R.id.txtValor);
        txtSaldo = (TextView) findViewById(R.id.txtSaldo);

        getTitle().setBackgroundDrawable(getResources().getDrawable(R.drawable.colored_custody_session_background));

		if (ValeMobiApplication.ID_CONTRATO == 15) {

			getTitle().setText(getTitle().getText().toString().replace("\u2022 ", ""));
			getTitle().setTypeface(null, Typeface.BOLD);
		}

        // With a null cls, the texts stay as the layout defines them.
        if (cls != null) {
            
            atualizarCelula(cls);
        }
    }
	
    /**
     * atualizarCelula makes the header visible again, so call this after each refill.
     */
    public void hideTitle() {
        cabecalhoView.setVisibility(View.GONE);
    }
    
	
	 /**
	  * cls must not be null, because its getters are called without a check. Visibility is reset
	  * first so a reused row does not keep views that an earlier entry hid.
	  */
	 public void atualizarCelula(FinanceClienteVO cls) {
		 
		 layoutBackground.setBackgroundColor(getResources().getColor(R.color.guide_light_green));
		 
		 this.cabecalhoView.setVisibility(View.VISIBLE);
		 this.txtDsLancto.setVisibility(View.VISIBLE);
		 this.txtDtLiq.setVisibility(View.VISIBLE);
		 this.txtValor.setVisibility(View.VISIBLE);

		 this.txtDsLancto.setText("");
		 this.txtDtLiq.setText("");
		 this.txtSaldo.setText("");
		 
		 // A null, empty or whitespace-only description hides its view.
		 if (cls.getDs_lancto() != null && cls.getDs_lancto().trim().length() != 0)
			 this.txtDsLancto.setText(cls.getDs_lancto());
		 else {
			 
			 this.txtDsLancto.setVisibility(View.GONE);
			 this.txtDsLancto.setText("");
		 }
		 
    	 // The number must have at least eight digits. Day, month and year are cut from character
    	 // positions 6–8, 4–6 and 2–4, and a shorter value throws from substring.
    	 if (cls.getDt_liquidacao() != null && cls.getDt_liquidacao() != 0) {
    		 
	    	 String data = String.valueOf(cls.getDt_liquidacao());
	    
			 // yyyyMMdd -> dd/MM/yy
			 String formated = data.substring(6, 8) + "/" +
					 			data.substring(4, 6) + "/" +
					 			data.substring(2, 4);
			 
			 this.txtDtLiq.setText(formated);
    	 }
		 else {

			 this.txtDtLiq.setVisibility(View.GONE);
		 }
		 
		 // Credit wins when both values are positive. A debit is shown with a leading minus and a
		 // different color, and when neither value is positive the amount is hidden.
		 if (cls.getVl_credito() != null && cls.getVl_credito() > 0.0) {
			 
			 this.txtValor.setText(FormaterValues.numeroComDigitos(cls.getVl_credito()));
			 this.txtValor.setTextColor(Color.parseColor("#008D50"));
		 }
		 else if (cls.getVl_debito() != null && cls.getVl_debito() > 0.0) {

			 this.txtValor.setText("-" + FormaterValues.numeroComDigitos(cls.getVl_debito()));
			 this.txtValor.setTextColor(Color.parseColor("#FB2500"));
		 }
		 else
			 this.txtValor.setVisibility(View.GONE);
		 
		 // A null balance leaves the text empty, because it was cleared above.
		 if (cls.getSaldo() != null) 
			 this.txtSaldo.setText(FormaterValues.numeroComDigitos(cls.getSaldo()));
		 
    }

    public TextView getTitle() {

        return cabecalhoView;
    }
}
