/*
 * Shows trading statistics for one stock: trade count, quantity traded, average daily volume, last
 * quantity, last trade time, traded value and a percentage bar. init inflates the layout, creates
 * the Handler and finds the child views, so it must run before atualizar or setPapel. setPapel
 * stores the PapeisVO that holds the values and hands it to the bar. atualizar uses a
 * Lightstreamer ItemUpdate only to decide which fields changed. The text itself is always read
 * from the stored PapeisVO when each posted task runs.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.util.BarraPorcentagemPapel;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

public class DetalhePapelGrafDireito extends RelativeLayout{

	private TextView  txtQtdeNegocios; 
	private TextView  txtVolume;
	private TextView  txtVolumeMed;
	private TextView  txtQtdeUltimo;
	private TextView  txtHora;
	private Handler handler;
	private TextView  txtValorNeg;
	private BarraPorcentagemPapel barraPorcentagem;
	private Context context;
	private PapeisVO papelAtual;


	
	/**
	 * Constructor used when the view is inflated from XML; it only keeps the context, because the
	 * child views are built later by init.
	 */
	public DetalhePapelGrafDireito(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	public DetalhePapelGrafDireito(Context context) {
		super(context);
		this.context = context;
	}
	
	/**
	 * The Handler is bound to the looper of the thread that calls init, so init must run on the UI
	 * thread for the posted text updates to be allowed to touch views.
	 */
	public void init(){
		handler = new Handler();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.detalhe_papel_graf_direito, this);
		
		txtQtdeNegocios = (TextView) findViewById(R.id.qtdeNegocios);
		txtVolume = (TextView) findViewById(R.id.volume);
		txtVolumeMed = (TextView) findViewById(R.id.volumeMedio);
		txtQtdeUltimo = (TextView) findViewById(R.id.qtdeUltimo);
		txtHora = (TextView) findViewById(R.id.hora);
		
		txtValorNeg = (TextView) findViewById(R.id.valorNeg);
		barraPorcentagem = (BarraPorcentagemPapel) findViewById(R.id.barraPorcentagem);
	}
	
	/**
	 * A snapshot refreshes every field; otherwise only fields whose stream value changed are
	 * redrawn. The value comes from getCurrentPapel() when the task runs, not from update, so the
	 * PapeisVO must already hold the new values. Posting with delay 0 queues each setText on the
	 * Handler's thread.
	 */
	public void atualizar(final ItemUpdate update) {	
	
		if (update.isSnapshot() || update.isValueChanged("qtde_negocios")) {
			handler.postDelayed(new Runnable() {
				public void run() {
					txtQtdeNegocios.setText(getCurrentPapel().qtdeVolumeFormated());
				}}, 0);
		}
		if (update.isSnapshot() || update.isValueChanged("qtde_papel_negociado")) {
			handler.postDelayed(new Runnable() {
				public void run() {
					txtVolume.setText(getCurrentPapel().qtdePapelNegociadoFormated());
					
				}}, 0);
		}
		if (update.isSnapshot() || update.isValueChanged("volume_medio_dia")) {
			handler.postDelayed(new Runnable() {
				public void run() {
					// intValue() converts the average to an int before formatting, so any
					// fractional part is dropped.
					txtVolumeMed.setText(PapeisVO.formataNumeroRealGrande(getCurrentPapel().volume_medio_dia.intValue()));
				}}, 0);
		}
		if (update.isSnapshot() || update.isValueChanged("qtde_ultimo")) {
			handler.postDelayed(new Runnable() {
				public void run() {
					txtQtdeUltimo.setText(getCurrentPapel().qtdeUltimoFormated());
					
				}}, 0);
		}
		if (update.isSnapshot() || update.isValueChanged("hora_ultimo")) {
			handler.postDelayed(new Runnable() {
				public void run() {
					txtHora.setText(getCurrentPapel().hora_ultimo);
				}}, 0);
		}
		if (update.isSnapshot() || update.isValueChanged("volume")) {
			handler.postDelayed(new Runnable() {
				public void run() {
					txtValorNeg.setText(getCurrentPapel().volumeFormated());
					
				}}, 0);
		}
		// Any of the four price fields changing redraws the bar; unlike the text fields, this call
		// runs directly on the caller's thread and is not posted through the Handler.
		if (update.isSnapshot() || 
			update.isValueChanged("preco_minimo") ||
			update.isValueChanged("preco_ultimo") ||
			update.isValueChanged("preco_medio") ||
			update.isValueChanged("preco_maximo"))
		{
			barraPorcentagem.atualizarGrafico();
		}
	}
	
	/**
	 * Returns null until setPapel has been called.
	 */
	protected PapeisVO getCurrentPapel(){
		return papelAtual;
	}

	/**
	 * The field is set at once, so later atualizar tasks see the new stock. The bar receives it
	 * through its own message queue, which runs on the UI thread. barraPorcentagem must already
	 * exist, so init must come first.
	 */
	public void setPapel(final PapeisVO papelAtual) {
		this.papelAtual = papelAtual;
		barraPorcentagem.post(new Runnable() {
			  @Override
			  public void run() {
			    barraPorcentagem.setPapelAtual(papelAtual);
			  }
			});
	}
	
	
}
