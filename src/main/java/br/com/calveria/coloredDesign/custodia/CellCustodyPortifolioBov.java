/*
 * Builds one row of a custody table for a Bovespa position and chooses between two layouts by
 * contract id. The (Context, Object) constructor caches the views and fills them through
 * atualizarCelula, which casts the data to CustodyPortifolioBovVO. The static posicaoX, set by
 * setPosX, is shared by every instance, and each update scrolls its row to that offset.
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
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.coloredDesign.products.HorizontalScrollViewRow;
import br.com.calveria.interfaces.CellCustodyInterface;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.vo.CustodyPortifolioBovVO;

public class CellCustodyPortifolioBov extends RelativeLayout implements CellCustodyInterface {

	private TextView txtMainColumnHead;
	private TextView txtMainColumn;

	private TextView txtDisponivel;
	private TextView txtAtivo;
	private TextView txtPendCompra;
	private TextView txtPendVenda;
	private TextView txtTotal;
	private TextView txtDisponivelVenda;
	private TextView txtPreco;
	private TextView txtValorTotal;
	/**
	 * Shared by all rows of this class and separate from the other cell classes' offsets. It is
	 * read when the posted scroll runs.
	 */
	public static int posicaoX = 0;
	private HorizontalScrollViewRow scrollView;
	private TextView cabecalhoView;
	private LinearLayout listaCabecalhos;
	private RelativeLayout layoutBackground;

	/**
	 * Only the (Context, Object) constructor inflates views. The other constructors leave every
	 * view field null.
	 */
	public CellCustodyPortifolioBov(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CellCustodyPortifolioBov(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CellCustodyPortifolioBov(Context context) {
		super(context);
	}

	public CellCustodyPortifolioBov(Context context, Object data) {
		super(context);

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// An ID_CONTRATO of 8 picks cell_custody_portifolio_bov, and any other value picks
		// cell_custody_portifolio_bov_andb. Both layouts need every id looked up below, and
		// scrollView must exist or the next lines throw.
		if(8==ValeMobiApplication.ID_CONTRATO)
			li.inflate(R.layout.cell_custody_portifolio_bov, this);
		else
			li.inflate(R.layout.cell_custody_portifolio_bov_andb, this);
		
		layoutBackground = ((RelativeLayout) findViewById(R.id.layoutBackground));
		cabecalhoView = (TextView) findViewById(R.id.cabecalhoView);
		txtMainColumn = (TextView) findViewById(R.id.txtMainColumn);
		txtMainColumnHead = (TextView) findViewById(R.id.txtMainColumnHead);
		scrollView = (HorizontalScrollViewRow) findViewById(R.id.scrollView);

		txtAtivo = (TextView)findViewById(R.id.txtAtivo);
		txtDisponivel = (TextView)findViewById(R.id.txtDisponivel);
		txtPendCompra = (TextView)findViewById(R.id.txtPendCompra);
		listaCabecalhos = (LinearLayout) findViewById(R.id.listaCabecalhos);
		txtPendVenda = (TextView)findViewById(R.id.txtPendVenda);
		txtDisponivelVenda = (TextView)findViewById(R.id.txtDisponivelVenda);
		txtTotal =  (TextView)findViewById(R.id.txtTotal);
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
		// Undoes any earlier hideTitle or hideBackground, so a reused row shows its header again
		// unless those are called after the update.
		layoutBackground.setVisibility(View.VISIBLE);
		listaCabecalhos.setVisibility(View.VISIBLE);
		txtMainColumnHead.setVisibility(View.VISIBLE);
		cabecalhoView.setVisibility(View.VISIBLE);

		// The posted scroll runs after this method returns, on the calling thread's looper.
		final Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(posicaoX, 0);
			}
		});

		// Nothing is blanked here. A failed cast leaves every view unchanged, and an exception
		// partway leaves the views already written updated and the rest with old text.
		try {
			CustodyPortifolioBovVO o = (CustodyPortifolioBovVO) data;

			txtMainColumn.setText(o.getCd_ticker());

			txtAtivo.setText(o.getNm_instrument());
			// Quantities are written raw with String.valueOf. Only the last price and total value
			// go through FormaterValues.numeroComDigitos.
			txtDisponivel.setText( String.valueOf(o.getQtty_d3()) );
			txtPendCompra.setText( String.valueOf( o.getQtty_nao_neg() ) );
			txtPendVenda.setText( String.valueOf(o.getQtty_c()) );
			txtDisponivelVenda.setText( String.valueOf( o.getQtty_disp()) );
			txtTotal.setText( String.valueOf( o.getQtty_total()) );

			txtPreco.setText(  FormaterValues.numeroComDigitos(o.getVl_end_last()) );
			txtValorTotal.setText( FormaterValues.numeroComDigitos(o.getVl_total()));
		} catch (Exception e) {

		}
	}
	
	@Override
	public HorizontalScrollViewRow getHorizontalScrollView() {
		return scrollView;
	}

	@Override
	public void setPosX(int posicaoX) {
		CellCustodyPortifolioBov.posicaoX = posicaoX; 
	}

	@Override
	public TextView getTitle() {
		return cabecalhoView;
	}
}
