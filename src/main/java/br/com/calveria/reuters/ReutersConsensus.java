/*
 * Shows an analyst consensus panel for one stock: a compound RelativeLayout that inflates the
 * reutersconsensus layout into itself, colours its views once, and is then filled by setConsensus.
 * setConsensus writes counts and prices, sizes the buy, hold and sell bars against the largest
 * group, and posts a MessageRunnable that later moves the arrow along the progress bar. The
 * runnable reads the consensus field and the context when it runs, so setConsensus must come first
 * and the context must be an Activity.
 */
package br.com.calveria.reuters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.reuters.vo.Consensus;
import br.com.calveria.vo.PapeisVO;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ReutersConsensus extends RelativeLayout {

	private LayoutInflater inflater;
	
	Context context;
	private ImageView imgLogoConsensus;
	private TextView txtConsensusTitle; 
	private RelativeLayout relativeConsensusDetalhes;
	private TextView txtConsensusCurtoPrazo;
	private TextView txtCurtaAltaLabel;
	private TextView txtCurtaBaixaLabel;
	private TextView txtCurtaEstavalLabel;
	private TextView txtConsensusLongoPrazo;
	
	private TextView txtBarraCompra;
	private TextView txtBarraManter;
	private TextView txtBarraVender;
	
	private TextView txtCompraValor;
	private TextView txtManterValor;
	private TextView txtVenderValor;
	
	private TextView txtPrMedioLabel;
	private TextView txtMaiorPrecoLabel;
	private TextView txtMenorPrecoLabel;
	
	private TextView txtPrMedioValor;
	private TextView txtMaiorPrecoValor;
	private TextView txtMenorPrecoValor;
	
	private TextView txtConsensusCompra;
	private TextView txtConsensusVenda;
	private TextView txtExplicaConsenso;
	private ProgressBar progressBar1;
	private ImageView imgSetaPreta;
	
	/**
	 * Per instance, so each panel keeps its own consensus. A pending arrow update draws from the
	 * most recent setConsensus call made on this panel.
	 */
	private Consensus consensus;
	/**
	 * Created in loadInterface with the no-argument constructor, so it posts to the Looper of the
	 * thread that built the view.
	 */
	private Handler handler;
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();

	public ReutersConsensus(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		loadInterface();
	}

	public ReutersConsensus(Context context) {
		super(context);

		this.context = context;
		loadInterface();
	}

	/**
	 * Inflates the layout with this view as parent, looks up each child by id and applies fixed
	 * colours. An id missing from the layout leaves a null field, and the colour calls below would
	 * then throw NullPointerException.
	 */
	private void loadInterface() {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.reutersconsensus, this);
		handler = new Handler();
		
		imgLogoConsensus = (ImageView) findViewById(R.id.imgLogoConsensus);
		txtConsensusTitle = (TextView) findViewById(R.id.txtConsensusTitle);
		relativeConsensusDetalhes = (RelativeLayout) findViewById(R.id.relativeConsensusDetalhes);
		txtConsensusCurtoPrazo = (TextView) findViewById(R.id.txtConsensusCurtoPrazo);
		txtCurtaAltaLabel = (TextView) findViewById(R.id.txtCurtaAltaLabel);
		txtCurtaBaixaLabel = (TextView) findViewById(R.id.txtCurtaBaixaLabel);
		txtCurtaEstavalLabel = (TextView) findViewById(R.id.txtCurtaEstavalLabel);
		txtConsensusLongoPrazo = (TextView) findViewById(R.id.txtConsensusLongoPrazo);
		txtBarraCompra = (TextView) findViewById(R.id.txtBarraCompra);
		txtBarraManter = (TextView) findViewById(R.id.txtBarraManter);
		txtBarraVender = (TextView) findViewById(R.id.txtBarraVender);
		txtCompraValor = (TextView) findViewById(R.id.txtCompraValor);
		txtManterValor = (TextView) findViewById(R.id.txtManterValor);
		txtVenderValor = (TextView) findViewById(R.id.txtVenderValor);
		txtPrMedioLabel = (TextView) findViewById(R.id.txtPrMedioLabel);
		txtMaiorPrecoLabel = (TextView) findViewById(R.id.txtMaiorPrecoLabel);
		txtMenorPrecoLabel = (TextView) findViewById(R.id.txtMenorPrecoLabel);
		txtPrMedioValor = (TextView) findViewById(R.id.txtPrMedioValor);
		txtMaiorPrecoValor = (TextView) findViewById(R.id.txtMaiorPrecoValor);
		txtMenorPrecoValor = (TextView) findViewById(R.id.txtMenorPrecoValor);
		txtConsensusCompra = (TextView) findViewById(R.id.txtConsensusCompra);
		txtConsensusVenda = (TextView) findViewById(R.id.txtConsensusVenda);
		imgSetaPreta = (ImageView) findViewById(R.id.imgSetaPreta);
		progressBar1 = (ProgressBar) findViewById(R.id.progressNoticias);
		// Tints the bar found as progressNoticias; its width is also the track the arrow moves
		// along.
		progressBar1.getIndeterminateDrawable().setColorFilter(getResources().getColor(R.color.progressBar_pesquisa), PorterDuff.Mode.SRC_IN);
		txtExplicaConsenso = (TextView) findViewById(R.id.txtExplicaConsenso);
		
		relativeConsensusDetalhes.setBackgroundColor(Color.rgb(43, 38, 40));
		
		txtBarraVender.setBackgroundColor(Color.rgb(203, 0, 0));
		txtBarraCompra.setBackgroundColor(Color.rgb(3, 130, 3));
		txtBarraManter.setBackgroundColor(Color.rgb(253, 213, 0));
		
		txtConsensusTitle.setTextColor(ValeMobiApplication.MAIN_TEXT_COLOR);
		txtConsensusCurtoPrazo.setTextColor(Color.WHITE );
		txtConsensusLongoPrazo.setTextColor(Color.WHITE );
		
		txtCompraValor.setTextColor(Color.WHITE );
		txtManterValor.setTextColor(Color.WHITE );
		txtVenderValor.setTextColor(Color.WHITE );
		
		txtCurtaAltaLabel.setTextColor(Color.WHITE );
		txtCurtaBaixaLabel.setTextColor(Color.WHITE );
		txtCurtaEstavalLabel.setTextColor(Color.WHITE );
		
		txtPrMedioLabel.setTextColor(Color.WHITE );
		txtMaiorPrecoLabel.setTextColor(Color.WHITE );
		txtMenorPrecoLabel.setTextColor(Color.WHITE );
		
		txtPrMedioValor.setTextColor(Color.WHITE );
		txtMaiorPrecoValor.setTextColor(Color.WHITE );
		txtMenorPrecoValor.setTextColor(Color.WHITE );
		
		txtConsensusCompra.setTextColor(Color.WHITE );
		txtConsensusVenda.setTextColor(Color.WHITE );
		txtExplicaConsenso.setTextColor(Color.WHITE);
		
	}
	
	/**
	 * Fills the panel from one Consensus and the stock's PapeisVO. sizeMax is the pixel width the
	 * largest bar would reach before halving.
	 */
	public void setConsensus(Consensus consensos, PapeisVO papel, int sizeMax){
		this.consensus = consensos;
		
		//Papel
		txtConsensusCurtoPrazo.setText(papel.nomePapel);
		// The analyst total is the sum of all five counts. For example, buy 3, strong buy 2, hold
		// 4, sell 1 and strong sell 0 give "10 Analistas Consultados".
		txtConsensusLongoPrazo.setText((consensos.getQtBuy().intValue() + consensos.getQtStrongBuy().intValue() + consensos.getQtMaintain().intValue() + consensos.getQtSell().intValue() + consensos.getQtStrongSell().intValue()) + " Analistas Consultados");
		
		
		//Qtd. de recomendações (Barra)
		txtCompraValor.setText(String.valueOf(consensos.getQtBuy().intValue() + consensos.getQtStrongBuy().intValue()));
		txtVenderValor.setText(String.valueOf(consensos.getQtSell().intValue() + consensos.getQtStrongSell().intValue()));
		txtManterValor.setText(String.valueOf(consensos.getQtMaintain()));
		
		
		double vender = consensos.getQtSell().intValue() + consensos.getQtStrongSell().intValue();
		double comprar = consensos.getQtBuy().intValue() + consensos.getQtStrongBuy().intValue(); 
		double manter = consensos.getQtMaintain().intValue();
		Double total = null;
		
		// total is the largest of the three group sizes, which scales the bars so the biggest one
		// spans sizeMax.
		if (vender >= comprar) {
			if (vender >= manter) {
				total = vender;
			}else {
				total = manter;
			}
		}else {		
			if (comprar >= manter) {
				total = comprar;
			}else {
				total = manter;
			}
		}
		
		// Example: buy 5, hold 4, sell 1 and sizeMax 200 give total 5, so the bars are 200, 160
		// and 40 before halving. If every group is zero, 0/0 yields NaN, and intValue turns that
		// into width 0.
		Double vender_barra = (vender/total.doubleValue())*sizeMax;
		Double comprar_barra = (comprar/total.doubleValue())*sizeMax;
		Double manter_barra = (manter/total.doubleValue())*sizeMax;
		
		// Each bar is cut to half, so the largest one ends at sizeMax/2: the example becomes 100,
		// 80 and 20. intValue below truncates any fraction.
		Double valVender = vender_barra - (vender_barra * 0.5);
		Double valComprar = comprar_barra - (comprar_barra * 0.5);
		Double valManter = manter_barra - (manter_barra * 0.5);
		
		txtBarraVender.setWidth(valVender.intValue());
		txtBarraCompra.setWidth(valComprar.intValue());
		txtBarraManter.setWidth(valManter.intValue());
		
		//Preço Medio
		txtPrMedioValor.setText("R$ " + String.format("%.2f", consensos.getVlMedian()) );
		txtMaiorPrecoValor.setText("R$ " + String.format("%.2f", consensos.getVlHigh()));
		txtMenorPrecoValor.setText("R$ " + String.format("%.2f", consensos.getVlLow()));
		
		//Seta no Consenso (Barra)
		handler.postDelayed(new MessageRunnable(), 200);
	}
	
	/**
	 * Posted 200 ms after setConsensus. The bar's width is read when this runs; getWidth returns 0
	 * until the bar has been laid out, which leaves the arrow at margin 0.
	 */
	private class MessageRunnable implements Runnable {
		
		MessageRunnable(){
			
		}

		/**
		 * Hands the work to the UI thread through runOnUiThread, which needs the context to be an
		 * Activity; any other context makes the cast throw ClassCastException.
		 */
		@Override
		public void run() {
			((Activity) context).runOnUiThread(new Runnable() 
	        {
	            public void run() 
	            {

	        		double vender = consensus.getQtSell().intValue() + consensus.getQtStrongSell().intValue();
	        		double comprar = consensus.getQtBuy().intValue() + consensus.getQtStrongBuy().intValue(); 
	        		double manter = consensus.getQtMaintain().intValue();     		
	        		double pesoTotal = vender + comprar + manter;
	        		// Weighted score on a 0 to 1 scale, where sell counts 0, hold 0.5 and buy 1.
	        		// With buy 5, hold 4 and sell 1 the score is (0 + 2 + 5) / 10 = 0.7.
	        		double valorMeio = (vender * 0) + (manter * 0.5) + (comprar * 1);
	        		// With no analysts at all, 0/0 is NaN, and the int cast below turns the margin
	        		// into 0.
	        		double pesoFinal = (valorMeio / pesoTotal);
	        		
	        		RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) imgSetaPreta.getLayoutParams();    		
	        		// The arrow's left margin is that fraction of the bar's width, e.g. 0.7 of 300
	        		// px puts it at 210 px.
	        		params.leftMargin = (int) ((double)progressBar1.getWidth() * pesoFinal);    		
	        		imgSetaPreta.setLayoutParams(params);
	            }
	        });
		}
		
	}


}
