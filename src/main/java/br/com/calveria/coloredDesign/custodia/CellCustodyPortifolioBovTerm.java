/*
 * Builds one row of a custody table for a Bovespa term position. The (Context, Object) constructor
 * inflates the row, caches ten data views and fills them through atualizarCelula. That method
 * casts the data to CustodyPortifolioBovTermVO, reformats the due date and formats the quantity,
 * prices, result and percentage. The static posicaoX, set by setPosX, is shared by every instance,
 * and each update scrolls the row to it.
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
import br.com.calveria.vo.CustodyPortifolioBovTermVO;

public class CellCustodyPortifolioBovTerm extends RelativeLayout implements CellCustodyInterface {

	private TextView txtMainColumnHead;
	private TextView txtMainColumn;

	private TextView txtDisponivel;
	private TextView txtVencimento;

	private TextView txtPreco;
	private TextView txtVlContrato;
	private TextView txtCotacao;
	private TextView txtValor;
	private TextView txtResultado;
	private TextView txtResultPercent;

	/**
	 * Shared by all rows of this class and read at the moment the posted scroll runs.
	 */
	public static int posicaoX = 0;
	private HorizontalScrollViewRow scrollView;
	private TextView cabecalhoView;
	private LinearLayout listaCabecalhos;
	private RelativeLayout layoutBackground;

	/**
	 * Only the data constructor inflates the layout. These leave every view field null.
	 */
	public CellCustodyPortifolioBovTerm(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CellCustodyPortifolioBovTerm(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CellCustodyPortifolioBovTerm(Context context) {
		super(context);
	}

	public CellCustodyPortifolioBovTerm(Context context, Object data) {
		super(context);

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The views below must exist before atualizarCelula runs, since header and background
		// views are used outside its try.
		li.inflate(R.layout.cell_custody_portifolio_bov_term, this);

		layoutBackground = ((RelativeLayout) findViewById(R.id.layoutBackground));
		cabecalhoView = (TextView) findViewById(R.id.cabecalhoView);
		txtMainColumn = (TextView) findViewById(R.id.txtMainColumn);
		txtMainColumnHead = (TextView) findViewById(R.id.txtMainColumnHead);
		scrollView = (HorizontalScrollViewRow) findViewById(R.id.scrollView);
		listaCabecalhos = (LinearLayout) findViewById(R.id.listaCabecalhos);

		txtDisponivel = (TextView)findViewById(R.id.txtDisponivel);
		txtVencimento = (TextView)findViewById(R.id.txtVencimento);
		txtPreco =  (TextView)findViewById(R.id.txtPreco);
		txtVlContrato =  (TextView)findViewById(R.id.txtVlContrato);

		txtCotacao = (TextView)findViewById(R.id.txtCotacao);
		txtValor = (TextView)findViewById(R.id.txtValor);
		txtResultado = (TextView)findViewById(R.id.txtResultado);
		txtResultPercent =  (TextView)findViewById(R.id.txtResultPercent);

		// Tags the scroll view with this cell's class so code holding the scroll view can read the
		// row type.
		scrollView.classCell = this.getClass();

		atualizarCelula(data);
	}

	public void hideTitle() {
		listaCabecalhos.setVisibility(View.GONE);
		txtMainColumnHead.setVisibility(View.GONE);
		cabecalhoView.setVisibility(View.GONE);
	}

	public void hideBackground(){
		layoutBackground.setVisibility(View.GONE);
	}

	@Override
	public void atualizarCelula(Object data) {
		// Any earlier hideTitle or hideBackground is undone here, so callers must repeat them
		// after each update.
		layoutBackground.setVisibility(View.VISIBLE);
		listaCabecalhos.setVisibility(View.VISIBLE);
		txtMainColumnHead.setVisibility(View.VISIBLE);
		cabecalhoView.setVisibility(View.VISIBLE);

		// The scroll runs after this method returns, on the calling thread's looper.
		final Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(posicaoX, 0);
			}
		});

		// Exceptions are swallowed. A failed cast leaves the row untouched, and a failure partway
		// leaves the later views with their previous text.
		try {
			CustodyPortifolioBovTermVO o = (CustodyPortifolioBovTermVO) data;

			txtMainColumn.setText(o.getCod_neg());

			// The quantity uses FormaterValues.numeroFormatado, unlike the prices below, which use
			// numeroComDigitos.
			txtDisponivel.setText( FormaterValues.numeroFormatado(o.getQtde_disp()) );

			// yyyyMMdd -> dd/MM/yyyy
			String date = String.valueOf(o.getData_venc());
			// The digits 12345678 become "78/56/1234". Text shorter than 8 characters shows an
			// empty date. Characters past the eighth are dropped.
			date = date.length() >= 8 ? date.substring(6,8) + "/" + date.substring(4,6) + "/" + date.substring(0,4) : "";

			// Receives either the reordered date or the empty string for short input.
			txtVencimento.setText( date );

			txtPreco.setText(  FormaterValues.numeroComDigitos(o.getPrec_brut_inst()) );
			txtVlContrato.setText( FormaterValues.numeroComDigitos(o.getPrec_brut()) );

			txtCotacao.setText(  FormaterValues.numeroComDigitos(o.getVal_vist_inst()) );
			txtValor.setText( FormaterValues.numeroComDigitos(o.getVal_vist()) );
			txtResultado.setText(  FormaterValues.numeroComDigitos(o.getVal_vist_prec_brut_result()) );
			// The percentage result goes through FormaterValues.getPercentValue, and the absolute
			// result above goes through numeroComDigitos.
			txtResultPercent.setText( FormaterValues.getPercentValue(o.getVal_vist_prec_brut_percent_result()) );
		} catch (Exception e) {

		}
	}

	@Override
	public HorizontalScrollViewRow getHorizontalScrollView() {
		return scrollView;
	}

	@Override
	public void setPosX(int posicaoX) {
		CellCustodyPortifolioBovTerm.posicaoX = posicaoX; 
	}

	@Override
	public TextView getTitle() {
		return cabecalhoView;
	}
}
