/*
 * Builds one row of a custody table for a BMF gold position. The (Context, Object) constructor
 * inflates the row layout, caches its views, tags the scroll view with this class and fills the
 * row through atualizarCelula. The static posicaoX is written by setPosX and shared by every
 * instance, and each update scrolls its row to that offset.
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
import br.com.calveria.vo.CustodyPortifolioBMFGoldVO;
import br.com.calveria.vo.PapeisVO;

public class CellCustodyPortifolioBMFGold extends RelativeLayout implements CellCustodyInterface {

	private TextView txtMainColumnHead;
	private TextView txtMainColumn;

	private TextView txtDisponivel;
	private TextView txtAtivo;
	private TextView txtPendCompra;
	private TextView txtPendVenda;
	private TextView txtTotal;
	private TextView txtPreco;
	private TextView txtValorTotal;
	/**
	 * Static, so one value serves every row of this class. It is read when the posted scroll runs,
	 * not when atualizarCelula is called.
	 */
	public static int posicaoX = 0;
	private HorizontalScrollViewRow scrollView;
	private TextView cabecalhoView;
	private LinearLayout listaCabecalhos;
	private RelativeLayout layoutBackground;

	/**
	 * These three constructors only call the superclass. No layout is inflated and every view
	 * field stays null, so hideTitle, hideBackground and atualizarCelula would throw on such an
	 * instance.
	 */
	public CellCustodyPortifolioBMFGold(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public CellCustodyPortifolioBMFGold(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CellCustodyPortifolioBMFGold(Context context) {
		super(context);
	}

	/**
	 * Views are looked up before atualizarCelula runs because it uses them unchecked. The layout
	 * must define layoutBackground, listaCabecalhos, txtMainColumnHead and cabecalhoView, since
	 * these are touched outside any try.
	 */
	public CellCustodyPortifolioBMFGold(Context context, Object data) {
		super(context);

		LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.cell_custody_portifolio_bmf_gold, this);

		layoutBackground = ((RelativeLayout) findViewById(R.id.layoutBackground));
		cabecalhoView = (TextView) findViewById(R.id.cabecalhoView);
		txtMainColumn = (TextView) findViewById(R.id.txtMainColumn);
		txtMainColumnHead = (TextView) findViewById(R.id.txtMainColumnHead);
		scrollView = (HorizontalScrollViewRow) findViewById(R.id.scrollView);
		listaCabecalhos = (LinearLayout) findViewById(R.id.listaCabecalhos);

		txtDisponivel = (TextView)findViewById(R.id.txtDisponivel);
		txtAtivo = (TextView)findViewById(R.id.txtAtivo);
		txtPendCompra = (TextView)findViewById(R.id.txtPendCompra);
		txtPendVenda = (TextView)findViewById(R.id.txtPendVenda);
		txtTotal =  (TextView)findViewById(R.id.txtTotal);
		txtPreco =  (TextView)findViewById(R.id.txtPreco);
		txtValorTotal = (TextView)findViewById(R.id.txtValorTotal);

		// Records this cell's class on the scroll view, so code holding only the scroll view can
		// read which row type it belongs to.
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

	/**
	 * Visibility is reset first, so a reused row that was hidden by hideTitle or hideBackground
	 * shows again. Those calls must follow each update.
	 */
	@Override
	public void atualizarCelula(Object data) {
		layoutBackground.setVisibility(View.VISIBLE);
		listaCabecalhos.setVisibility(View.VISIBLE);
		txtMainColumnHead.setVisibility(View.VISIBLE);
		cabecalhoView.setVisibility(View.VISIBLE);

		// The scroll runs later on the calling thread's looper, after this method returns.
		final Handler handler = new Handler();
		handler.post(new Runnable() {

			@Override
			public void run() {
				scrollView.scrollTo(posicaoX, 0);
			}
		});

		// Data of another type fails the cast before the inner try, so the outer catch leaves
		// every view with its previous text.
		try {
			CustodyPortifolioBMFGoldVO o = (CustodyPortifolioBMFGoldVO) data;

			// A throwing getter or format call blanks every field of the row, so no view keeps
			// the previous row's values. Null data passes the cast and blanks the row at the
			// first getter.
			try {
				txtMainColumn.setText(o.getCdTicker());

				// Each number goes through PapeisVO.numeroComDigitos with 2 as its second
				// argument. Only the ticker and instrument name are set as plain text.
				txtDisponivel.setText(PapeisVO.numeroComDigitos(o.getQttyDisp(), 2));
				txtAtivo.setText(o.getNmInstrument());
				
				txtPendCompra.setText(PapeisVO.numeroComDigitos(o.getQttyC(), 2));
				txtPendVenda.setText(PapeisVO.numeroComDigitos(o.getQttyV(), 2));
				txtTotal.setText(PapeisVO.numeroComDigitos(o.getQttyTotal(), 2));
				txtPreco.setText(PapeisVO.numeroComDigitos(o.getVlLast(), 2));
				txtValorTotal.setText(PapeisVO.numeroComDigitos(o.getVlTotal(), 2));
			} catch (Exception e) {
				txtMainColumn.setText("");
				txtDisponivel.setText("");
				txtAtivo.setText("");
				txtPendCompra.setText("");
				txtPendVenda.setText("");
				txtTotal.setText("");
				txtPreco.setText("");
				txtValorTotal.setText("");
			}
		} catch (Exception e) {

		}
	}

	@Override
	public HorizontalScrollViewRow getHorizontalScrollView() {
		return scrollView;
	}

	@Override
	public void setPosX(int posicaoX) {
		CellCustodyPortifolioBMFGold.posicaoX = posicaoX; 
	}

	@Override
	public TextView getTitle() {
		return cabecalhoView;
	}
}
