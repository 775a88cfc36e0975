/*
 * Row view for one research: the stock name with a translated rating, the previous close, the
 * month target and the percent variation, plus an up or down arrow. setResearch formats each value
 * and posts the text updates to a Handler, while the arrow image and its visibility are set at
 * once.
 */
package br.com.calveria.reseach;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.research.vo.Researches;

public class ResearchListItem extends LinearLayout {

	private Researches research;
	public Handler handler = new Handler();
	private LayoutInflater inflater;
	private TextView cdResearch;
	private TextView researchFechAnt;
	private TextView researchPrecoAlvo;
	private TextView researchVariacao;
	protected ImageView researchArrow;

	public ResearchListItem(Context context) {
		super(context);

		this.inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.inflater.inflate(R.layout.research_list_item, this);
		this.cdResearch = (TextView) this.findViewById(R.id.researchName);
		this.researchFechAnt = (TextView) this.findViewById(R.id.research_vl_previous_close);
		this.researchPrecoAlvo = (TextView) this.findViewById(R.id.research_vl_month_target);
		this.researchVariacao = (TextView) this.findViewById(R.id.research_pc_variation);
		this.researchArrow = (ImageView) this.findViewById(R.id.researchArrow);

	
		
	}

	public void setResearch(Researches quote) {
		this.research = quote;
		this.handler.postDelayed(new MessageRunnable(this.research.getNameStock()+" "+formataRating(this.research.getDsRating()), this.cdResearch), 0);
		// String.format uses the default locale, so 12.5 shows as R$12.50, or as R$12,50 under a
		// comma-decimal locale.
		this.handler.postDelayed(new MessageRunnable("R$"+String.format("%.2f", this.research.getVlPreviousClose()), this.researchFechAnt), 0);
		this.handler.postDelayed(new MessageRunnable("R$"+String.format("%.2f", this.research.getVlMonthTarget()), this.researchPrecoAlvo), 0);
		this.handler.postDelayed(new MessageRunnable(formataVariacao(this.research.getPcVariation()), this.researchVariacao), 0);
		this.researchArrow.setImageResource(formataArrow(this.research.getPcVariation()));
	}

	
	 /**
	  * Positive values get a plus sign and a percent, so 1.5 becomes +1.50%. Negative values keep
	  * their minus, so -0.25 becomes -0.25%. Zero becomes 0.00 with no percent sign. NaN matches
	  * no branch and yields null, and a null argument throws on unboxing.
	  */
	 public String formataVariacao(Double variacao){
    	String retornoVariacao = null;
    	
    	if(variacao >0){
    		retornoVariacao = "+"+String.format("%.2f", variacao)+"%";
    	}
    	if(variacao <0){
    		retornoVariacao = String.format("%.2f", variacao)+"%";
    	}
    	if(variacao ==0){
    		retornoVariacao = String.format("%.2f", variacao);
    	}
		return retornoVariacao;
    
    }
	 
	 /**
	  * Maps Buy, Sell and Neutral, in any case, to Compra, Venda and Neutro; any other rating
	  * gives an empty string, and a null rating throws.
	  */
	 public String formataRating(String rating){
	    String foReturn = "";

	    if(rating.equalsIgnoreCase("Buy"))
	    	foReturn = "Compra";
	    if(rating.equalsIgnoreCase("Sell"))
	    	foReturn = "Venda";
	    if(rating.equalsIgnoreCase("Neutral"))
	    	foReturn = "Neutro";
	    

	    return foReturn;
	 }
	 
	 /**
	  * Besides returning the drawable id, sets the arrow's visibility: green for a rise and red
	  * for a fall, or hidden with 0 returned when there is no change.
	  */
	 public int formataArrow(Double variacao){
		 
		 int returnArrow = 0;
		 if(variacao > 0)
		 {
		   researchArrow.setVisibility(View.VISIBLE);
		   returnArrow = R.drawable.seta_verde;
		 }
	     if(variacao < 0)
	     {
	       researchArrow.setVisibility(View.VISIBLE);
	       returnArrow = R.drawable.seta_vermelho;
	     }
	     if(variacao == 0)
	     { 
	    	 researchArrow.setVisibility(View.INVISIBLE);
	     }
	     
		 return returnArrow;
	 }


	class MessageRunnable implements Runnable {
		private String message;
		private TextView view;

		MessageRunnable(String message, TextView view) {
			this.message = message;
			this.view = view;
		}

		public void run() {
			view.setText(this.message);
			view.invalidate();
		}
	}
	

	

}
