/*
 * Builds one row of a custody table for a Bovespa fixed position. The (Context, Object)
 * constructor inflates the row, caches its views, tags the scroll view with this class and fills
 * it through atualizarCelula. Each update scrolls the row to the static posicaoX, which setPosX
 * sets for all instances.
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
import br.com.calveria.vo.CustodyPortifolioBovFixVO;

public class CellCustodyPortifolioBovFix extends RelativeLayout implements CellCustodyInterface {

	private TextView txtMainColumnHead;
	private TextView txtMainColumn;

	private TextView txtDisponivel;
	private TextView txtAtivo;

	private TextView txtPreco;
	private TextView txtValorTotal;
	/**
	 * One offset for every row of this class, read when the posted scroll executes.
	 */
	public static int posicaoX = 0;
	private HorizontalScrollViewRow scrollView;
	private TextView cabecalhoView;
	private LinearLayout listaCabecalhos;
	private RelativeLayout layoutBackground;

	/**
	 * Without the data constructor no layout is inflated, and the view fields stay null.
	 */
	public CellCustodyPortifolioBovFix(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CellCustodyPortifolioBovFix(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CellCustodyPortifolioBovFix(Context context) {
		super(context);
	}

	public CellCustodyPortifolioBovFix(Context context, Object data) {
		super(context);

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// atualizarCelula, called last in this constructor, relies on these views existing.
		li.inflate(R.layout.cell_custody_portifolio_bov_fix, this);
		layoutBackground = ((RelativeLayout) findViewById(R.id.layoutBackground));
		cabecalhoView = (TextView) findViewById(R.id.cabecalhoView);
		txtMainColumn = (TextView) findViewById(R.id.txtMainColumn);
		txtMainColumnHead = (TextView) findViewById(R.id.txtMainColumnHead);
		scrollView = (HorizontalScrollViewRow) findViewById(R.id.scrollView);

		txtAtivo = (TextView)findViewById(R.id.txtAtivo);
		txtDisponivel = (TextView)findViewById(R.id.txtDisponivel);
		listaCabecalhos = (LinearLayout) findViewById(R.id.listaCabecalhos);

		txtPreco =  (TextView)findViewById(R.id.txtPreco);
		txtValorTotal = (TextView)findViewById(R.id.txtValorTotal);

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
		// Restores the header and background, so hideTitle or hideBackground must be called after
		// each update to keep them hidden.
		layoutBackground.setVisibility(View.VISIBLE);
		listaCabecalhos.setVisibility(View.VISIBLE);
		txtMainColumnHead.setVisibility(View.VISIBLE);
		cabecalhoView.setVisibility(View.VISIBLE);

		// Scrolling is deferred to a later message on the calling thread's looper.
		final Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(posicaoX, 0);
			}
		});

		// A cast failure or a throwing getter is swallowed. Views not yet written keep their
		// previous text.
		try {
			CustodyPortifolioBovFixVO o = (CustodyPortifolioBovFixVO) data;

			txtMainColumn.setText(o.getCod_neg());

			txtAtivo.setText(o.getNome_emp_emi());
			// The available quantity is shown raw, and the net price and position value are passed
			// through FormaterValues.numeroComDigitos.
			txtDisponivel.setText( String.valueOf(o.getQtde_disp()) );

			txtPreco.setText(  FormaterValues.numeroComDigitos(o.getPrec_lqdo()) );
			txtValorTotal.setText( FormaterValues.numeroComDigitos(o.getVal_posi()) );
		} catch (Exception e) {

		}
	}

	@Override
	public HorizontalScrollViewRow getHorizontalScrollView() {
		return scrollView;
	}

	@Override
	public void setPosX(int posicaoX) {
		CellCustodyPortifolioBovFix.posicaoX = posicaoX; 
	}

	@Override
	public TextView getTitle() {
		return cabecalhoView;
	}
}
