/*
 * Builds one ranking row view for a buy or sell list, inflating a layout chosen by the type string
 * and writing the broker mnemonic and a whole-number value into two labels. setRanking must follow
 * construction; it picks the buy, sell or net figure and posts each label update through the row's
 * Handler.
 */
package br.com.calveria.ranking_compra_venda;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.vo.PapeisVO;

public class LinhaRankingCompraVenda extends RelativeLayout {

	private LayoutInflater inflater;
	private TextView lblCorretora;
	private TextView lblValor;
	protected RankingCompraVendaVO ranking;
	private String tipo;
	public Handler handler;

	/**
	 * Returning true keeps every touch from reaching the child labels, so the row itself receives
	 * the gestures.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
	    return true;
	}

	public LinhaRankingCompraVenda (Context context, String tipo) {
		super (context);
		this.tipo = tipo;

		// The Handler binds to the looper of the thread running this constructor, so posted label
		// updates run on that thread.
		handler = new Handler();
		inflater = (LayoutInflater) context.getSystemService (Context.LAYOUT_INFLATER_SERVICE);

        // Only the exact string "compra" gives the buy layout; any other value gives the sell
        // layout.
        if (tipo.equals("compra")) {
            inflater.inflate (R.layout.ranking_compra_item, this);
        }
        else {
            inflater.inflate (R.layout.ranking_venda_item, this);
        }

		lblCorretora = (TextView) findViewById (R.id.lblCorretora);
		lblValor = (TextView) findViewById (R.id.lblValor);
	}

	public void setRanking(RankingCompraVendaVO ranking, boolean liquido) {
		this.ranking = ranking;

		// A zero delay still defers setText until the message currently running on that looper has
		// finished.
		handler.postDelayed(new MessageRunnable(ranking.getMnemonicoCorretora(), lblCorretora), 0);

		long valor;

		// In net mode the sell value is vlNet negated, so a net of -1500 shows as 1500. longValue
		// drops decimals, so 99.9 becomes 99.
		if ("compra".equals(tipo)) {
            if(liquido){
                valor = ranking.getVlNet().longValue();
            }else{
                valor = ranking.getVlBuuy().longValue();
            }
		} else {
            if(liquido){
                valor = ranking.getVlNet().longValue() * (-1);
            }else {
                valor = ranking.getVlSell().longValue();
            }
		}

		if (tipo == "compra")
			handler.postDelayed(new MessageRunnable(PapeisVO.formataNumeroRealGrande(valor), lblValor), 0);
		else
			handler.postDelayed(new MessageRunnable(PapeisVO.formataNumeroRealGrande(valor), lblValor), 0);

	}


	class MessageRunnable implements Runnable {
		private TextView view;
		private String message;

		MessageRunnable(String message, TextView view) {
			this.message = message;
			this.view = view;
		}

		public void run() {
			this.view.setText(message);
			this.view.invalidate();
		}

	}

}
