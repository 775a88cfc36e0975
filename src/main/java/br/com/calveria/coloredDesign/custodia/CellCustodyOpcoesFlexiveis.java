/*
 * Row view for one flexible-options custody position, with a fixed main column and a horizontally
 * scrolling set of value columns. The data constructor inflates the layout, gives the
 * HorizontalScrollViewRow this class, and fills the row from a CustodyOpcoesFlexiveisVO through
 * atualizarCelula. All rows of this class share the static posicaoX, which setPosX writes. Each
 * atualizarCelula posts a scroll to that offset so a new or reused row lines up with the others.
 * hideTitle and hideBackground hide parts that atualizarCelula makes visible again.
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
import br.com.calveria.vo.CustodyOpcoesFlexiveisVO;

public class CellCustodyOpcoesFlexiveis extends RelativeLayout implements CellCustodyInterface{
	
	/**
	 * Shared by every instance of this class and separate from the offset of the BMF row class. It
	 * holds the horizontal scroll offset applied to each row when it is filled.
	 */
	public static int posicaoX = 0;
	private RelativeLayout layoutBackground;
	private TextView cabecalhoView;
	private TextView txtMainColumn;
	private TextView txtMainColumnHead;
	private HorizontalScrollViewRow scrollView;
	private LinearLayout listaCabecalhos;
	private TextView txtQuantidade;
	private TextView txtDtVenc;
	private TextView txtAtivo;
	private TextView txtPRExercicio;
	private TextView txtPRBarreira;
	private TextView txtPRNegociado;
	private TextView txtDtRegist;
	private TextView txtVlFinanceiro;

	private TextView txtTipoBarreira;
	private TextView txtMonitorBarreira;
	private TextView txtPossuiRebate;
	private TextView txtBarreiraAtingida;
	

	public CellCustodyOpcoesFlexiveis(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CellCustodyOpcoesFlexiveis(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CellCustodyOpcoesFlexiveis(Context context) {
		super(context);
	}
	
	
	
	/**
	 * cls is cast inside atualizarCelula. A null or a different type ends in the caught exception,
	 * so the row's value texts are cleared.
	 */
	public CellCustodyOpcoesFlexiveis(final Context context, Object cls) {
        super(context);
        
        final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        inflater.inflate(R.layout.cell_cutody_opcoes_flexiveis, this);
		layoutBackground = (RelativeLayout) findViewById(R.id.layoutBackground);
		cabecalhoView = (TextView) findViewById(R.id.cabecalhoView);
		txtMainColumn = (TextView) findViewById(R.id.txtMainColumn);
		txtMainColumnHead = (TextView) findViewById(R.id.txtMainColumnHead);
		scrollView = (HorizontalScrollViewRow) findViewById(R.id.scrollView);
		listaCabecalhos = (LinearLayout) findViewById(R.id.listaCabecalhos);
		txtQuantidade = (TextView) findViewById(R.id.txtQuantidade);
		txtDtVenc = (TextView) findViewById(R.id.txtDtVenc);
		txtAtivo = (TextView) findViewById(R.id.txtAtivo);
		txtPRExercicio = (TextView) findViewById(R.id.txtPRExercicio);
		txtPRBarreira = (TextView) findViewById(R.id.txtPRBarreira);
		txtPRNegociado = (TextView) findViewById(R.id.txtPRNegociado);
		txtDtRegist = (TextView) findViewById(R.id.txtDtRegist);
		txtVlFinanceiro = (TextView) findViewById(R.id.txtVLFinanceiro);
		txtTipoBarreira = (TextView) findViewById(R.id.txtTipoBarreira);
		txtMonitorBarreira = (TextView) findViewById(R.id.txtMonitorBarreira);
		txtPossuiRebate = (TextView) findViewById(R.id.txtPossuiRebate);
		txtBarreiraAtingida = (TextView) findViewById(R.id.txtBarreiraAtingida);


		scrollView.classCell = this.getClass();
		atualizarCelula(cls);
    }
	
    /**
     * Hides the column headers, the main column header and the title. atualizarCelula shows all
     * three again, so call this after filling the row.
     */
    @Override
    public void hideTitle() {
        
        listaCabecalhos.setVisibility(View.GONE);
    	txtMainColumnHead.setVisibility(View.GONE);
        cabecalhoView.setVisibility(View.GONE);
    }

    /**
     * Hides the whole background layout, including the values. The next atualizarCelula makes it
     * visible again.
     */
    public void hideBackground() {
    	layoutBackground.setVisibility(View.GONE);
   
    }
    
	 /**
	  * Header and background visibility are restored first, so a reused row does not stay hidden
	  * from an earlier hideTitle or hideBackground call.
	  */
	 public void atualizarCelula(Object cls) {
		 
		 this.layoutBackground.setVisibility(View.VISIBLE);
		 
		 this.listaCabecalhos.setVisibility(View.VISIBLE);
		 this.txtMainColumnHead.setVisibility(View.VISIBLE);
		 this.cabecalhoView.setVisibility(View.VISIBLE);
		
		  // The scroll runs on a later turn of this thread's message loop and reads posicaoX at
		  // that time, so a setPosX made before it runs decides the offset.
		  new Handler().post(new Runnable() {
			    public void run() {
			    	scrollView.scrollTo(CellCustodyOpcoesFlexiveis.posicaoX, 0);
			    }
		  });
		  
		  // Fields are filled in order. On any exception all value fields are cleared, and only a
		  // generic message is logged.
		  try{
				  CustodyOpcoesFlexiveisVO opcoesFlexVO = (CustodyOpcoesFlexiveisVO) cls;
				  this.txtMainColumn.setText(opcoesFlexVO.getCall_put());
				  // A null quantity is shown as empty text.
				  this.txtQuantidade.setText(opcoesFlexVO.getQuantidade() == null ? "" : opcoesFlexVO.getQuantidade().toString());
				  this.txtDtVenc.setText(opcoesFlexVO.getDt_vencto());
				  this.txtAtivo.setText(opcoesFlexVO.getAtivo());
				  this.txtPRExercicio.setText(FormaterValues.numeroComDigitos(opcoesFlexVO.getPr_exercicio()));
				  this.txtPRBarreira.setText(opcoesFlexVO.getPr_barreira());
				  this.txtPRNegociado.setText(FormaterValues.numeroComDigitos(opcoesFlexVO.getPr_negociado()));
				  this.txtVlFinanceiro.setText(FormaterValues.numeroComDigitos(opcoesFlexVO.getVl_financeiro()));
				  this.txtDtRegist.setText(opcoesFlexVO.getDt_registrado());
				  this.txtTipoBarreira.setText(opcoesFlexVO.getTpbar());
				  this.txtMonitorBarreira.setText(opcoesFlexVO.getTipo_monc_barera());
				  this.txtPossuiRebate.setText(opcoesFlexVO.getValreb());
				  this.txtBarreiraAtingida.setText(opcoesFlexVO.getSitatu());
			  
		  }
		  catch(Exception ex) {
				  
			  ValeLog.e("Erro cria celula","CellCustodyOpcoesFlexiveis");
			  for (TextView t : new TextView[]{txtMainColumn, txtQuantidade, txtDtVenc, txtAtivo, txtPRExercicio, txtPRBarreira, txtPRNegociado, txtVlFinanceiro, txtDtRegist, txtTipoBarreira, txtMonitorBarreira, txtPossuiRebate, txtBarreiraAtingida}) {
				  t.setText("");
			  }
		  }
    }


	/**
	 * Exposes the scroll row through CellCustodyInterface, so callers can read or drive the shared
	 * horizontal position.
	 */
	@Override
	public HorizontalScrollViewRow getHorizontalScrollView() {
		return scrollView;
	}

	/**
	 * Updates the offset for every row of this class, but only at each row's next atualizarCelula.
	 * Rows already on screen are not scrolled by this call.
	 */
	@Override
	public void setPosX(int posX) {
		
		CellCustodyOpcoesFlexiveis.posicaoX = posX;
		
	}
	
	public TextView getTitle() {

        return cabecalhoView;
    }

}
