/*
 * Builds one row of a detailed order book by inflating a three-cell layout (left, middle, right)
 * into a TableRow. The constructor taking a mode string makes a header row with fixed labels. The
 * one taking an ItemUpdate turns it into a BookDetalhadoItemVO and fills broker, quantity and
 * price. Both use one layout rule: side "A" puts the broker on the left and the value on the
 * right, and any other side mirrors this, so data rows line up under the header of the same side.
 */
package br.com.calveria.bookDetalhado;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TableRow;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.ParserUtil;
import br.com.calveria.vo.BookDetalhadoItemVO;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

public class BookDetalhadoRow extends TableRow {
	
	/**
	 * Set only by the update constructor, and toString reads it, so calling toString on a header
	 * row or a row from the two plain constructors throws NullPointerException.
	 */
	public BookDetalhadoItemVO item;
	private LayoutInflater inflater;
	
	
	//Cabeçalho: coluna da corretora à esquerda para "A", à direita nos demais casos
	public BookDetalhadoRow(Context context, String modo) {
		super(context);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cell_book_detalhado, this);
		
		// Mode "A" takes the buy colour with the broker on the left; every other value, including
		// lower-case "a", takes the sell colour with the columns mirrored. A null mode throws
		// here.
		if(modo.equals("A")){
			corretora = (TextView) this.findViewById(R.id.esquerda);
			qtde = (TextView) this.findViewById(R.id.meio);
			valor = (TextView) this.findViewById(R.id.direita);
			corretora.setTextColor(ValeMobiApplication.BOOK_TEXT_BUY_COLOR);
			qtde.setTextColor(ValeMobiApplication.BOOK_TEXT_BUY_COLOR);
			valor.setTextColor(ValeMobiApplication.BOOK_TEXT_BUY_COLOR);
		}else{
			corretora = (TextView) this.findViewById(R.id.direita);
			qtde = (TextView) this.findViewById(R.id.meio);
			valor = (TextView) this.findViewById(R.id.esquerda);
			corretora.setTextColor(ValeMobiApplication.BOOK_TEXT_SELL_COLOR);
			qtde.setTextColor(ValeMobiApplication.BOOK_TEXT_SELL_COLOR);
			valor.setTextColor(ValeMobiApplication.BOOK_TEXT_SELL_COLOR);
		}
		
		
		corretora.setText("Corr.");
		qtde.setText("Qtde.");
		valor.setText("Valor");
	}
	
	public BookDetalhadoRow(Context context, ItemUpdate updateInfo, PapeisVO papel) {
		super(context);
		item = new BookDetalhadoItemVO(updateInfo, papel);

		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cell_book_detalhado, this);
		
		// Unlike the header, data rows keep the layout's default text colour and only choose the
		// column order.
		if(item.sentido.equals("A")){
			corretora = (TextView) this.findViewById(R.id.esquerda);
			qtde = (TextView) this.findViewById(R.id.meio);
			valor = (TextView) this.findViewById(R.id.direita);
		}else{
			corretora = (TextView) this.findViewById(R.id.direita);
			qtde = (TextView) this.findViewById(R.id.meio);
			valor = (TextView) this.findViewById(R.id.esquerda);
		}

		// Names over four characters are cut to three plus a dot, e.g. "ABCDE" becomes "ABC."; a
		// name of exactly four characters is shown whole.
		if (item.nome_corretora.length() > 4) {
			corretora.setText(item.nome_corretora.substring(0, 3) + ".");
		} else {
			corretora.setText(item.nome_corretora);
		}
		
		qtde.setText(PapeisVO.formataNumeroRealGrande(item.qtde));
		// The price string goes through ParserUtil and is then formatted to the paper's tick size;
		// the raw item.preco is parsed again below.
		valor.setText(papel.tickSizeFormated(ParserUtil.parseDouble(item.preco)));
		// A positive quantity with a price of zero or less, or of 100000000 or more, shows "ABR"
		// instead of a price, e.g. qtde "100" with preco "0". If either value fails to parse, the
		// exception is swallowed and the tick-formatted price stays.
		try {
			Float f_qtde = Float.parseFloat(item.qtde);
			Float f_valor = Float.parseFloat(item.preco);
			if (f_qtde > 0 && (f_valor <= 0 || f_valor >= 100000000)) {
				valor.setText("ABR");
			}
		} catch (Exception e) {
		}
	}
	
	
	public BookDetalhadoRow(Context context) {
		super(context);
	}

	public BookDetalhadoRow(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Assigned only by the two constructors that inflate the layout; the other two leave these
	 * null.
	 */
	private TextView corretora;
	private TextView qtde;
	private TextView valor;
	

	@Override
	public String toString() {
		return "Sentido: " + item.sentido + " Preço: " + item.preco + " Posição Original: " + item.posicao_original + " Id_unico: " + item.id_unico + " Corretora: " + item.nome_corretora;
	}
}
