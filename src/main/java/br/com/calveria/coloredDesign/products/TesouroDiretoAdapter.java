/*
 * Fills a ListView with Tesouro Direto bond rows, preceded by a bold header row at position 0.
 * Every row is a TDRow built around a HorizontalScrollViewRow, and the rows scroll sideways as
 * one. When any row reports a scroll through hasScrolled, the adapter stores the offset in
 * posicaoScrollX and moves every other visible row to it. New and recycled rows are set to that
 * same offset when they are built or bound. Buy and sell taps are passed to two empty hook methods
 * that a subclass can override.
 */
package br.com.calveria.coloredDesign.products;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.FontFormatting;
import br.com.calveria.util.FormaterValues;
import br.com.calveria.vo.TesouroDiretoVO;

import java.util.ArrayList;

/**
 * Rows look up this adapter as their delegate, so one instance both binds rows and keeps their
 * horizontal scroll in step.
 */
public class TesouroDiretoAdapter extends BaseAdapter implements HorizontalScrollViewRowInterface {
	
	/**
	 * Kept so hasScrolled can walk the visible children and getView can reach the context and
	 * resources.
	 */
	public ListView listView;
    public ArrayList<TesouroDiretoVO> tds;
    
    /**
     * Last horizontal offset reported by any row. hasScrolled, getView and the TDRow constructor
     * all read it, so every row, visible or not yet built, lines up to it.
     */
    private int posicaoScrollX;
    
    public TesouroDiretoAdapter(ListView l) {
    	this.listView = l;
    	tds = new ArrayList<TesouroDiretoVO>();
    }

	/**
	 * The clazz and idItemCarteira arguments are ignored. Only the offset and the source view are
	 * used.
	 */
	@Override
	public void hasScrolled(HorizontalScrollViewRow scroll, Class<?> clazz,
			int posicaoScrollX, int idItemCarteira) {
		
		this.posicaoScrollX = posicaoScrollX;
		// Atualiza todos os itens.
		for (int i = 0; i < this.listView.getChildCount(); i++) {
			// Le a linha referente ao item.
			TDRow row = (TDRow) this.listView.getChildAt(i);
			if (row != null) {
				// Atualiza as demais celulas.
				if (row.scrollViewTesouroDireto != null) {
					// The row that raised the event is already at this offset, so only the other
					// rows are moved.
					if (!row.scrollViewTesouroDireto.equals(scroll)) {
						row.scrollViewTesouroDireto.scrollTo(this.posicaoScrollX, 0);
					}
				}
			}
		}
		
	}

	public Class<?> getClassCell() {
		return TesouroDiretoVO.class;
	}

	@Override
	public int getCount() {
		// Adds one for the header. For example, three bonds give four rows, and positions 1 to 3
		// show tds[0] to tds[2].
		return tds.size() + 1;
	}

	@Override
	public TesouroDiretoVO getItem(int index) {
		// Takes a zero-based index into tds, not a list position. getView subtracts one for the
		// header before it calls this.
		return this.tds.get(index);
	}

	@Override
	public long getItemId(int position) {
		// The header position and positions beyond tds.size() return 0 instead of throwing.
		if (this.tds != null && position > 0 && position <= this.tds.size()) {
			// For example, position 2 returns the identification of tds[1].
			return this.tds.get(position - 1).getIdentification(); 
		} else {
			return 0;
		}
	}

	@Override
	public View getView(int position, View cell, ViewGroup parent) {
		
		// Position 0 becomes index -1, which marks the header row.
		int index = position - 1;

		TDRow row = null;

		// Se tiver criada, reaproveita.
		if (cell != null && cell.getClass().equals(TDRow.class)) {
			row = (TDRow) cell;
		} else { // Senao, cria nova.
			row = new TDRow(listView.getContext());
		}

		// Se for o cabecalho, cria com o cabecalho.
		if (index == -1) {

			setFontBold(row.getTxtTitulo());
			setFontBold(row.getTxtVencimento());
			setFontBold(row.getTxtTxCompra());
			setFontBold(row.getTxtPuCompra());
			setFontBold(row.getTxtTxVenda());
			setFontBold(row.getTxtPuVenda());
			setFontBold(row.getTxtComprar());
			setFontBold(row.getTxtVender());

			row.getTxtTitulo().setText("TÍTULO");
			row.getTxtVencimento().setText("VENCIMENTO");
			row.getTxtTxCompra().setText("TX. COMPRA");
			row.getTxtPuCompra().setText("PU. COMPRA");
			row.getTxtTxVenda().setText("TX. VENDA");
			row.getTxtPuVenda().setText("PU. VENDA");

			// Removing the drawable and the click listener turns the header's buy and sell cells
			// into plain labels.
			row.getTxtComprar().setBackgroundDrawable(null);
			row.getTxtComprar().setTextColor(listView.getContext().getResources().getColor(R.color.guide_dark_gray));
			row.getTxtComprar().setOnClickListener(null);
			row.getTxtComprar().setEnabled(true);

			row.getTxtVender().setBackgroundDrawable(null);
			row.getTxtVender().setTextColor(listView.getContext().getResources().getColor(R.color.guide_dark_gray));
			row.getTxtVender().setOnClickListener(null);
			row.getTxtVender().setEnabled(true);

		} else {

			setFontDefault(row.getTxtTitulo());
			setFontDefault(row.getTxtVencimento());
			setFontDefault(row.getTxtTxCompra());
			setFontDefault(row.getTxtPuCompra());
			setFontDefault(row.getTxtTxVenda());
			setFontDefault(row.getTxtPuVenda());
			setFontDefault(row.getTxtComprar());
			setFontDefault(row.getTxtVender());

			row.getTxtComprar().setSelected(true);
			row.getTxtComprar().setBackground(listView.getResources().getDrawable(R.drawable.colored_button_products));
			row.getTxtComprar().setTextColor(listView.getResources().getColor(R.color.colored_products_selected_text));

			row.getTxtVender().setSelected(true);
			row.getTxtVender().setBackground(listView.getResources().getDrawable(R.drawable.colored_button_products));
			row.getTxtVender().setTextColor(listView.getResources().getColor(R.color.colored_products_selected_text));

			// Dados do item.
			final TesouroDiretoVO td = getItem(index);

			// Atualiza os valores de item.
			row.txtTitulo.setText(td.getTitulo());
			
			row.txtVencimento.setText(td.getDtVenc());
			
			// A zero rate or unit price is left blank rather than formatted. For example, juros 0
			// gives "", and a non-zero value goes through FormaterValues.
			row.txtTxCompra.setText(td.getJuros().doubleValue() == 0 ? "" : FormaterValues.getPercentValue(td.getJuros()));
			row.txtTxVenda.setText(td.getJurosVenda().doubleValue() == 0 ? "" : FormaterValues.getPercentValue(td.getJurosVenda()));
			
			row.txtPuCompra.setText(td.getPu().doubleValue() == 0 ? "" : FormaterValues.numeroComDigitos(td.getPu()));
			row.txtPuVenda.setText(td.getPuVenda().doubleValue() == 0 ? "" : FormaterValues.numeroComDigitos(td.getPuVenda()));
			
			// The item's flag is applied first, then overridden when the price and the rate are
			// both zero. For example, buyEnabled true with pu 0 and juros 0 ends disabled, while
			// pu 0 and juros 5 stays enabled.
			row.txtComprar.setEnabled(td.getBuyEnabled());
			if(td.getPu().doubleValue() == 0 && td.getJuros().doubleValue()  == 0){
				row.txtComprar.setEnabled(false);
			}
			// The listener is replaced on every bind, so a recycled row calls back with its
			// current item.
			row.txtComprar.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemBuyClickListener(td);
				}
			});
			
			row.txtVender.setEnabled(td.getSellEnabled());
			if(td.getPuVenda().doubleValue() == 0 && td.getJurosVenda().doubleValue() == 0){
				row.txtVender.setEnabled(false);
			}
			row.txtVender.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onItemSellClickListener(td);
				}
			});
			
			 final TDRow finalRow = row;
             // The scroll is posted to the current thread's looper so it runs after this call
             // returns, once the row is in the list. posicaoScrollX is read when the runnable
             // runs, not when it is posted.
             new Handler().post(new Runnable() {
                 @Override
                 public void run() {
                     finalRow.scrollViewTesouroDireto.scrollTo(posicaoScrollX, 0);
                 }
             });
		}

		// Makes this row's scrolling report back to hasScrolled so the other rows can follow.
		row.scrollViewTesouroDireto.delegate = this;

		// Only contract 8 stripes rows: even positions, including the header, are white and odd
		// positions are light. Other contracts leave the background untouched.
		if(ValeMobiApplication.ID_CONTRATO == 8)
			row.setBackgroundColor(listView.getResources().getColor((position % 2 == 0)?R.color.branco:R.color.colored_light_color));
		
		return row;
	}
	
	/**
	 * Contract 8 uses the font from FontFormatting. Other contracts apply the default typeface in
	 * bold.
	 */
	private void setFontBold(TextView text) {
        if(ValeMobiApplication.ID_CONTRATO == 8) {
            FontFormatting.setDefaultBoldFont(text);
        } else {
            text.setTypeface(null, Typeface.BOLD);
        }
    }
	
	private void setFontDefault(TextView text) {
        if(ValeMobiApplication.ID_CONTRATO == 8) {
            FontFormatting.setDefaultFont(text);
        } else {
            text.setTypeface(null, Typeface.NORMAL);
        }
    }

	public ArrayList<TesouroDiretoVO> getTds() {
		return tds;
	}

	/**
	 * Keeps the caller's list itself. Changes to it show after the adapter is refreshed.
	 */
	public void setTds(ArrayList<TesouroDiretoVO> tds) {
		this.tds = tds;
	}

	// Linha da tabela.
	public class TDRow extends RelativeLayout {

        private TextView txtTitulo;
        private TextView txtVencimento;
        private TextView txtTxCompra;
        private TextView txtTxVenda;
        private TextView txtPuCompra;
        private TextView txtPuVenda;
        private TextView txtComprar;
        private TextView txtVender;

		/**
		 * Holds the scrollable cells. Its delegate is set in getView.
		 */
		private HorizontalScrollViewRow scrollViewTesouroDireto;

		/**
		 * Inflates the cell layout into this row, caches each cell, and starts the scroll view at
		 * the adapter's shared offset.
		 */
		public TDRow(Context context) {
			super(context);

			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			inflater.inflate(R.layout.cell_products_tesouro_direto, this);

			txtTitulo = ((TextView)findViewById(R.id.txtTitulo));
			txtVencimento = ((TextView)findViewById(R.id.txtVencimento));
			txtTxCompra = ((TextView)findViewById(R.id.txtTxCompra));
			txtTxVenda = ((TextView)findViewById(R.id.txtTxVenda));
			txtPuCompra = ((TextView)findViewById(R.id.txtPuCompra));
			txtPuVenda = ((TextView)findViewById(R.id.txtPuVenda));
			txtComprar = ((TextView)findViewById(R.id.txtComprar));
			txtVender = ((TextView)findViewById(R.id.txtVender));

			scrollViewTesouroDireto = (HorizontalScrollViewRow) findViewById(R.id.scrollViewTesouroDireto);
			scrollViewTesouroDireto.scrollTo(posicaoScrollX, 0);
		}
		
		
		public TextView getTxtTitulo() {
			return txtTitulo;
		}

		public void setTxtTitulo(TextView txtTitulo) {
			this.txtTitulo = txtTitulo;
		}

		public TextView getTxtVencimento() {
			return txtVencimento;
		}

		public void setTxtVencimento(TextView txtVencimento) {
			this.txtVencimento = txtVencimento;
		}

		public TextView getTxtTxCompra() {
			return txtTxCompra;
		}

		public void setTxtTxCompra(TextView txtTxCompra) {
			this.txtTxCompra = txtTxCompra;
		}

		public TextView getTxtTxVenda() {
			return txtTxVenda;
		}

		public void setTxtTxVenda(TextView txtTxVenda) {
			this.txtTxVenda = txtTxVenda;
		}

		public TextView getTxtPuCompra() {
			return txtPuCompra;
		}

		public void setTxtPuCompra(TextView txtPuCompra) {
			this.txtPuCompra = txtPuCompra;
		}

		public TextView getTxtPuVenda() {
			return txtPuVenda;
		}

		public void setTxtPuVenda(TextView txtPuVenda) {
			this.txtPuVenda = txtPuVenda;
		}

		public TextView getTxtComprar() {
			return txtComprar;
		}

		public void setTxtComprar(TextView txtComprar) {
			this.txtComprar = txtComprar;
		}

		public TextView getTxtVender() {
			return txtVender;
		}

		public void setTxtVender(TextView txtVender) {
			this.txtVender = txtVender;
		}

		public HorizontalScrollViewRow getScrollViewTesouroDireto() {
			return scrollViewTesouroDireto;
		}

		public void setScrollViewTesouroDireto(HorizontalScrollViewRow scrollViewTesouroDireto) {
			this.scrollViewTesouroDireto = scrollViewTesouroDireto;
		}

	}
	
	/**
	 * Does nothing here. A subclass can override it to act on the tapped item.
	 */
	public void onItemSellClickListener(TesouroDiretoVO tesouroDiretoVO) {
	}
	
	/**
	 * Called from a data row's buy cell with the item bound at that time. It does nothing unless
	 * it is overridden.
	 */
	public void onItemBuyClickListener(TesouroDiretoVO tesouroDiretoVO) {
	}

}
