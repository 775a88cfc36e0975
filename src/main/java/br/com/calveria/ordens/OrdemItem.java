/*
 * Renders one order as a list row: it inflates the cell layout and, for contract 8, applies a
 * divider, grey labels and a status marker. setOrdem stores the order, and editOrdem posts each
 * text change through a Handler as a MessageRunnable. MessageRunnable sets the text and colours
 * the side field for buy or sell. The row or marker gets the status colour from OrdensPref.
 */
package br.com.calveria.ordens;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.util.FontFormatting;
import br.com.calveria.util.OrdensPref;
import br.com.calveria.vo.OrdemVO;

public class OrdemItem extends LinearLayout{

	/**
	 * Created on the constructing thread, so posted runnables run on that thread's looper. Even
	 * with zero delay they run on a later pass, not inside setOrdem.
	 */
	public Handler handler;
	private LayoutInflater inflater;
	private OrdemVO ordem;
	private OrdensPref ordensPref;
	
	private TextView ordemPapel;
	private TextView ordemTipo;
	private TextView ordemQtdExec;
	private TextView ordemQtdPend;
	private TextView ordemValor;
	private TextView ordemValor1;
	private TextView ordemStatus;
	private TextView ordemSide;
	private TextView ordemDataCreation;
	private TextView ordemHoraCreation;
	private View viewMarcador;
	
	public OrdemItem(Context context, OrdensPref ordensPref) {
		super(context);
		this.ordensPref = ordensPref;
		
		handler = new Handler();
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.cell_ordem_list, this);
		
		ordemPapel = (TextView) findViewById(R.id.ordemPapel);
		ordemTipo = (TextView) findViewById(R.id.ordemTipo);
		ordemQtdExec = (TextView) findViewById(R.id.ordemQtdExec);
		ordemQtdPend = (TextView) findViewById(R.id.ordemQtdPend);
		ordemValor = (TextView) findViewById(R.id.ordemValor);
		ordemValor1 = (TextView) findViewById(R.id.ordemValor1);
		ordemStatus = (TextView) findViewById(R.id.ordemStatus);
		ordemSide = (TextView) findViewById(R.id.ordemSide);
		ordemDataCreation = (TextView) findViewById(R.id.ordemDataCreation);
		ordemHoraCreation = (TextView) findViewById(R.id.ordemHoraCreation);
		if(ValeMobiApplication.ID_CONTRATO == 8){
			View view = findViewById(R.id.view1);
			ViewGroup.LayoutParams params = view.getLayoutParams(); 
			RelativeLayout.LayoutParams relparams = (RelativeLayout.LayoutParams) params; 					
			// Margins are raw pixels, not dp.
			relparams.setMargins(30, 0, 0, 0);  // (left,top,right,bottom)
			view.setLayoutParams(params);  
			view.setBackgroundColor(Color.parseColor("#CCCCCC"));
			int cor = getResources().getColor(R.color.guide_dark_gray);
			((TextView)findViewById(R.id.textAncorCenter)).setTextColor(cor);
			((TextView)findViewById(R.id.textSenha)).setTextColor(cor);
			((TextView)findViewById(R.id.textConta)).setTextColor(cor);
			
			// The marker is looked up only for contract 8; editOrdem touches it only in the same
			// contract-8 branch.
			viewMarcador = findViewById(R.id.viewMarcador);
			viewMarcador.setVisibility(View.VISIBLE);			
		}
		// Runs after inflation so every TextView of the cell is already present.
		FontFormatting.setAllTextView(this);
	}
	
	public void setOrdem(OrdemVO ordem) {
		this.ordem = ordem;
		editOrdem();
	}
	
	public OrdemVO getOrdem(){
		return ordem;
	}
	
	private void editOrdem(){

		handler.postDelayed(new MessageRunnable(ordem.cd_stock, ordemPapel), 0);
		handler.postDelayed(new MessageRunnable(ordem.ds_order_type, ordemTipo), 0);
		handler.postDelayed(new MessageRunnable(ordem.order_qty_exec.toString(), ordemQtdExec), 0);
		handler.postDelayed(new MessageRunnable(ordem.order_qty_left.toString(), ordemQtdPend), 0);
		handler.postDelayed(new MessageRunnable(ordem.ds_order_status, ordemStatus), 0);
		handler.postDelayed(new MessageRunnable(ordem.getSizeString(), ordemSide), 0);
		handler.postDelayed(new MessageRunnable(ordem.getCreationDate(), ordemDataCreation), 0);
		handler.postDelayed(new MessageRunnable(ordem.getCreationTime(), ordemHoraCreation), 0);
		// A price that is null, empty or the literal "null" counts as missing; otherwise it must
		// parse as a double, so "12.5" is formatted by tickSizeFormated(12.5). A negative gain
		// price writes "-" at once instead of posting it.
		if(ordem.price != null && !ordem.price.equals("") && !ordem.price.equals("null")){
			handler.postDelayed(new MessageRunnable(ordem.tickSizeFormated(Double.parseDouble(ordem.price)), ordemValor), 0);
			if(ordem.personalized_gain_price>=0)
				handler.postDelayed(new MessageRunnable(ordem.tickSizeFormated(ordem.personalized_gain_price), ordemValor1), 0);
			else
				ordemValor1.setText("-");
		}else{
			handler.postDelayed(new MessageRunnable("", ordemValor), 0);
			handler.postDelayed(new MessageRunnable("", ordemValor1), 0);
		}
		
		// A cancelled order with executions is relabelled partially cancelled on the shared
		// OrdemVO itself. CANC with 100 executed becomes PCAN, while CANC with 0 executed stays
		// CANC.
		if("CANC".equals(ordem.cd_order_status) && ordem.order_qty_exec.intValue()>0){
			ordem.cd_order_status = "PCAN";
		}
		// Contract 8 colours only the side marker; other contracts colour the whole row.
		if(ordensPref != null && ordem.cd_order_status != null){
			if(ordensPref.getPrefForStatusCod(ordem.cd_order_status) != null)			{
				if(ValeMobiApplication.ID_CONTRATO == 8){
					viewMarcador.setBackgroundColor(ordensPref.getPrefForStatusCod(ordem.cd_order_status).cor);
				}else{
					setBackgroundColor(ordensPref.getPrefForStatusCod(ordem.cd_order_status).cor);
				}
			}
		}
	}
	
	
	/**
	 * Sets one TextView's text when run; it reads the enclosing item's current order at that time,
	 * not when it was posted.
	 */
	class MessageRunnable implements Runnable {
	    private String message;
	    private TextView view;

	    MessageRunnable(String msg, TextView view) {
	        this.message = msg;
	        this.view = view;
	    }

	    @Override
	    public void run() {
	        view.setText(message);
	        // The side field is coloured by ordem.side: "B" gets the buy colour and anything else
	        // the sell colour. Contract 8 applies it to the text, other contracts to the
	        // background.
	        if(view == ordemSide){
	        	if(ValeMobiApplication.ID_CONTRATO == 8){
		        	if (ordem.side.equals("B")) {
		        		view.setTextColor(ValeMobiApplication.BOOK_BODY_BUY_COLOR);
		        	} else {
		        		view.setTextColor(ValeMobiApplication.BOOK_BODY_SELL_COLOR);
		        	}
	        	}else{
	        		if (ordem.side.equals("B")) {
	        			view.setBackgroundColor(ValeMobiApplication.BOOK_BODY_BUY_COLOR);
		        	} else {
		        		view.setBackgroundColor(ValeMobiApplication.BOOK_BODY_SELL_COLOR);
		        	}
	        	}
	        	
	        }else if(ValeMobiApplication.ID_CONTRATO == 8){
	        	view.setTextColor(getResources().getColor(R.color.guide_dark_gray));
	        }
	        view.invalidate();
	    }
	}
	
	
}
