/*
 * Shows the header of a paper's detail screen: code, last price, time, daily change and arrow,
 * plus, depending on ValeMobiApplication.ID_CONTRATO, a consensus toggle, a research PDF button,
 * or an extended layout with open, high, low, volume and buy/sell buttons. setPapel clears the
 * consensus and research fields, starts a background fetch for contract 7 (consensus) or 12
 * (research) and posts a MessageRunnable. Each streaming update from the PapelDDS subscription
 * also posts one. MessageRunnable runs on the UI thread, rewrites the views from the shared papel
 * object and then calls loadConsensus and loadResearch, which show whatever the background tasks
 * have stored.
 */
package br.com.calveria.paperDetail;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.ConsensusInterface;
import br.com.calveria.interfaces.PapelDDS;
import br.com.calveria.reseach.ResearchDocList;
import br.com.calveria.reseach.ResearchServices;
import br.com.calveria.reuters.ReutersServices;
import br.com.calveria.reuters.vo.Consensus;
import br.com.calveria.util.FontFormatting;
import br.com.calveria.util.ValeLog;
import br.com.calveria.vo.PapeisVO;

import com.lightstreamer.client.ItemUpdate;

public class DetalhePapelTop extends LinearLayout implements PapelDDS{
	public PaperDetail paperDetail;
	
	private ConsensusInterface consensusInterface;
	public Consensus consensus = null;
	/**
	 * Research values are read by index: 0 current rating, 1 target price as a string ("0.00"
	 * means none), 2 previous rating, 3 company id parsed as an int, 4 research stock code; null
	 * until BTGGetResearch stores them.
	 */
	private String[] research = null;
	
	private LayoutInflater inflater;
	private Context context;
	private TextView papelCdStock;
	private TextView papelCodigo;
	public PapeisVO papel;
	private TextView precoUltimo, horaUltima, variacoDia;
	private ImageView papelArrow;
	public ImageButton imgBtnConsensus=null;
	public ImageButton imgBtnPdf;
	
	/**
	 * Consensus toggle state: false pairs with the dark fill, true with the lighter fill; only the
	 * click handler and cleanConsensus change it.
	 */
	private boolean isSelected;
	
	
	//Guide************ABAIXO
	
	private TextView txtOpen, txtHigh, txtLow, txtTraded, txtTrades;
	
	public DetalhePapelTop(Context context, PapeisVO papel, ConsensusInterface consensusInterface){
		super(context);
		this.context = context;
		this.consensusInterface = consensusInterface;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// Contract 8 inflates its own layout and applies font formatting to every text view under
		// mainLayout; every other contract uses the standard layout.
		if(ValeMobiApplication.ID_CONTRATO == 8)
		{
			this.inflater.inflate(R.layout.detalhe_papel_top_guide, this);
			FontFormatting.setAllTextView((ViewGroup)findViewById(R.id.mainLayout));
		}else{
			this.inflater.inflate(R.layout.detalhe_papel_top, this);
		}
		// These lookups run against whichever layout was inflated; for contract 8, montagemGuide
		// later rebinds the price views to the guide ids when that layout has txtOpen.
		this.papelCdStock 	= (TextView)findViewById(R.id.papelCdStock);
		this.papelCodigo 	= (TextView)findViewById(R.id.papelCodigo);
		
		
		
		this.precoUltimo 	= (TextView)findViewById(R.id.precoUltimo);
		this.horaUltima 	= (TextView)findViewById(R.id.horaUltima);
		this.variacoDia 	= (TextView)findViewById(R.id.variacoDia);
		this.papelArrow		= (ImageView)findViewById(R.id.paperArrow);

		if(ValeMobiApplication.ID_CONTRATO!=8) {
			papelCodigo.setTextColor(ValeMobiApplication.MAIN_TEXT_COLOR);
		}
		
		if(ValeMobiApplication.ID_CONTRATO!=8) {
			imgBtnConsensus = (ImageButton) findViewById(R.id.imgBtnConsensus);
			imgBtnPdf = (ImageButton) findViewById(R.id.imgBtnPdf);
			imgBtnPdf.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {


					// Does nothing until the research task has filled research; afterwards it
					// opens the document list for company research[3] and code research[4].
					// FLAG_ACTIVITY_NEW_TASK is needed to start an activity from a non-Activity
					// context.
					if (research == null)
						return;

					Intent it = new Intent(getContext(), ResearchDocList.class);

					Bundle bundle = new Bundle();
					bundle.putInt("idCompany", Integer.parseInt(research[3]));
					bundle.putString("cdPapelResearch", research[4]);
					it.putExtras(bundle);

					it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(it);

				}
			});

			isSelected = false;
			if (imgBtnConsensus != null) {
				OnClickListener oclBtConsnsensus = new OnClickListener() {
					@Override
					public void onClick(View v) {
						ValeLog.i("Clicou", "OK");
						// The button only becomes visible in loadConsensus once consensus is
						// non-null, so the host receives the fetched value.
						consensusInterface.showConsensus(consensus);
						v.performHapticFeedback(1);
						// The fill shows the state after the click: a selected button returns to
						// the dark fill, an unselected one gets the lighter fill, and the flag
						// flips afterwards.
						if (isSelected) {

							int[] border_colors = new int[]{Color.rgb(43, 38, 40), Color.rgb(43, 38, 40)};
							GradientDrawable gradient = new GradientDrawable(
									GradientDrawable.Orientation.LEFT_RIGHT, border_colors);
							gradient.setCornerRadius(20);
							gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							imgBtnConsensus.setBackgroundDrawable(gradient);

						} else {

							int[] border_colors = new int[]{Color.rgb(72, 66, 68), Color.rgb(72, 66, 68)};
							GradientDrawable gradient = new GradientDrawable(
									GradientDrawable.Orientation.LEFT_RIGHT, border_colors);
							gradient.setCornerRadius(20);
							gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
							imgBtnConsensus.setBackgroundDrawable(gradient);

						}
						isSelected = !isSelected;
					}
				};
				imgBtnConsensus.setOnClickListener(oclBtConsnsensus);
			}

			if (ValeMobiApplication.ID_CONTRATO == 12) //BTG
			{
				// For contract 12 the stock code goes into papelCdStock here; loadResearch later
				// hides it or overwrites it.
				this.papelCdStock.setText(papel.codigoPapel.toString());
			}
		}
		// The posted MessageRunnable runs only after the constructor returns, so by then
		// montagemGuide has bound the guide views it writes to. montagemGuide reads the paper
		// through getPapel, so it must run after setPapel.
		setPapel(papel);

		if(ValeMobiApplication.ID_CONTRATO == 8)
			montagemGuide();
	}
	
	/**
	 * True only for contract 8 when the inflated layout lacks txtOpen. In that case the standard
	 * price bindings are kept and the open, high, low and volume values are not filled.
	 */
	private boolean isLandGuide()
	{
		TextView txt = (TextView)findViewById(R.id.txtOpen);

		return (txt == null && ValeMobiApplication.ID_CONTRATO == 8);
	}
	
	private void montagemGuide()
	{
		if(!isLandGuide())
		{
			
			this.precoUltimo 	= (TextView)findViewById(R.id.txtUltimo);
			this.horaUltima 	= (TextView)findViewById(R.id.txtHora);
			this.variacoDia 	= (TextView)findViewById(R.id.txtVariacao);
			this.papelArrow		= (ImageView)findViewById(R.id.imgVariacao);
			
			FontFormatting.setDefaultThinFont(precoUltimo);
			FontFormatting.setDefaultThinFont(horaUltima);
			FontFormatting.setDefaultThinFont(variacoDia);
			
			
			txtOpen = (TextView)findViewById(R.id.txtOpen);
			txtHigh = (TextView)findViewById(R.id.txtHigh);
			txtLow = (TextView)findViewById(R.id.txtLow);
			txtTraded = (TextView)findViewById(R.id.txtTraded);
			txtTrades = (TextView)findViewById(R.id.txtTrades);
			
			Button btnDetalheComprar = (Button) findViewById(R.id.btnDetalheComprar);
			Button btnDetalheVender = (Button) findViewById(R.id.btnDetalheVender);
			
			// Segment 90 hides both order buttons; INVISIBLE keeps the space they take in the
			// layout.
			btnDetalheComprar.setVisibility((getPapel().segmentoPapel == 90) ? View.INVISIBLE: View.VISIBLE);
			btnDetalheVender.setVisibility((getPapel().segmentoPapel == 90) ? View.INVISIBLE : View.VISIBLE);
			
			btnDetalheComprar.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// paperDetail is a public field set from outside, and clicks are ignored until
					// it is set. The buy button passes 1 and the sell button passes 2.
					if (paperDetail != null)
						paperDetail.abrirBoleta(1);					
				}
			});
			
			btnDetalheVender.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (paperDetail != null)
						paperDetail.abrirBoleta(2);
				}
			});
		}
		
	}
	
	/**
	 * Resets the toggle to unselected with the dark fill, but only when a consensus exists and the
	 * button is on screen; otherwise the button is left as it is.
	 */
	public void cleanConsensus() {
		if(imgBtnConsensus != null && consensus != null){
			if (imgBtnConsensus.isShown()) {
				isSelected = false;

				int[] border_colors = new int[]{Color.rgb(43, 38, 40), Color.rgb(43, 38, 40)};
				GradientDrawable gradient = new GradientDrawable(
						GradientDrawable.Orientation.LEFT_RIGHT, border_colors);
				gradient.setCornerRadius(20);
				gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				imgBtnConsensus.setBackgroundDrawable(gradient);

			}
		}
	}
	
	/**
	 * Reveals the button with its image once the fetched consensus is non-null, and never for
	 * contract 12. The isShown check makes later runs from streaming updates skip the work once
	 * the button is on screen.
	 */
	private void loadConsensus() {
		if(imgBtnConsensus != null && ValeMobiApplication.ID_CONTRATO != 12){
			if(consensus != null){
				if(!imgBtnConsensus.isShown()){
					imgBtnConsensus.setVisibility(VISIBLE);
					imgBtnConsensus.setImageResource(R.drawable.reuters_recomendacao);
				}
			}
		}
	}
	
	@Override
	public void updateLightstreamerItem(int itemPos, String itemName, ItemUpdate update) {
		post(new MessageRunnable());		
	}

	class MessageRunnable implements Runnable {
	    @Override
	    public void run() {
	    	
				// Contracts 12 and 8 write the code into papelCodigo only when isLandGuide holds.
				// That needs contract 8, so for 12 it never happens and loadResearch owns that
				// text.
				if (ValeMobiApplication.ID_CONTRATO == 12 || ValeMobiApplication.ID_CONTRATO == 8) //BTG
				{
					if (isLandGuide())
						papelCodigo.setText(papel.codigoPapel.toString());


				} else
					papelCodigo.setText(papel.codigoPapel.toString());
				variacoDia.setText(papel.variacao_diaFormated());
				precoUltimo.setText(papel.precoFormated());
				if (horaUltima != null)
					horaUltima.setText(papel.hora_ultimo);

				papelArrow.setImageResource(papel.getArrow());
				// Only the guide layout that has txtOpen gets the extra values and the coloured
				// change. Zero change always gets the neutral colour; a red or yellow arrow gets
				// the falling colour, green or blue the rising colour, and any other arrow the
				// neutral one.
				if (ValeMobiApplication.ID_CONTRATO == 8 && !isLandGuide()) {
					txtOpen.setText(papel.tickSizeFormated(papel.preco_abertura));
					txtHigh.setText(papel.tickSizeFormated(papel.preco_maximo));
					txtLow.setText(papel.tickSizeFormated(papel.preco_minimo));
					txtTraded.setText(papel.volumeFormated());
					txtTrades.setText(papel.qtdeVolumeFormated());

					if (papel.variacao_dia == 0) {
						variacoDia.setTextColor(getResources().getColor(R.color.guide_papel_cor_padrao));
					} else if (papel.getArrow() == R.drawable.seta_vermelho) {
						variacoDia.setTextColor(getResources().getColor(R.color.guide_papel_cor_descendo));
					} else if (papel.getArrow() == R.drawable.seta_amarelo) {
						variacoDia.setTextColor(getResources().getColor(R.color.guide_papel_cor_descendo));
					} else if (papel.getArrow() == R.drawable.seta_verde) {
						variacoDia.setTextColor(getResources().getColor(R.color.guide_papel_cor_subindo));
					} else if (papel.getArrow() == R.drawable.seta_azul) {
						variacoDia.setTextColor(getResources().getColor(R.color.guide_papel_cor_subindo));
					} else {
						variacoDia.setTextColor(getResources().getColor(R.color.guide_papel_cor_padrao));
					}
				}

				invalidate();

				// These run last so the consensus and research results override the default text
				// just written; for contract 12, papelCodigo ends up showing the target price.
				loadConsensus();
				loadResearch();
	    }
	}
	
	private void loadResearch() {
	
		if(research != null){

				// A target of "0.00" replaces the text and hides the secondary line and the PDF
				// button. Otherwise the text depends on orientation. For example,
				// {"Buy","12.5","Sell",..} in portrait gives a "Preço Alvo" line with 12.5 at two
				// decimals in the default locale, plus "Atual: Compra  / Anterior: Venda".
				// Landscape gives "Compra. Alvo: R$" and the price on one line and leaves
				// papelCdStock as it was.
				if(research[1].equalsIgnoreCase("0.00")){
					papelCodigo.setText("Sem recomendação.");
					papelCdStock.setVisibility(View.INVISIBLE);
					imgBtnPdf.setVisibility(View.INVISIBLE);
				} else {

					papelCdStock.setVisibility(View.VISIBLE);
					imgBtnPdf.setVisibility(View.VISIBLE);

					int orientation = this.getResources().getConfiguration().orientation;

					if(orientation == Configuration.ORIENTATION_PORTRAIT){
						papelCodigo.setText("Preço Alvo: R$"+String.format("%.2f",Double.parseDouble(research[1])));
						papelCdStock.setText("Atual: "+formataRating(research[0])+"  / Anterior: "+formataRating(research[2]));
					}
					else
						if(orientation == Configuration.ORIENTATION_LANDSCAPE){
							papelCodigo.setText(formataRating(research[0])+". Alvo: R$"+String.format("%.2f",Double.parseDouble(research[1])));
					 }
				}
				papelCodigo.setTextColor(getResources().getColor(R.color.book_text));
			}
	}


	@Override
	public void setPapel(PapeisVO papel) {
		// Clearing consensus and research means nothing from the previous paper shows until the
		// new fetch finishes. The consensus button is hidden and reset to the dark fill, but
		// isSelected keeps its value.
		this.papel = papel;
		consensus = null;
		research = null;

			if(imgBtnConsensus != null) {
				imgBtnConsensus.setVisibility(GONE);
				int[] border_colors = new int[]{Color.rgb(43, 38, 40), Color.rgb(43, 38, 40)};
				GradientDrawable gradient = new GradientDrawable(
						GradientDrawable.Orientation.LEFT_RIGHT, border_colors);
				gradient.setCornerRadius(20);
				gradient.setGradientType(GradientDrawable.LINEAR_GRADIENT);
				imgBtnConsensus.setBackgroundDrawable(gradient);
			}

  		if(ValeMobiApplication.ID_CONTRATO == 7){
			new ReutersGetConsensus().execute();
  		}

		if(ValeMobiApplication.ID_CONTRATO == 12){ //BTG
			new BTGGetResearch().execute();
		}
		// Draws the new paper at once; each background task posts another redraw once its result
		// is stored.
		post(new MessageRunnable());
	}

	@Override
	public PapeisVO getPapel() {
		return papel;
	}

	@Override
	public String[] getSubscribedItems() {
		// Subscribes to exactly one streaming item, named from the current paper, so papel must be
		// set.
		return new String[]{papel.getDDSItemName()};
	}

	@Override
	public String getName() {
		return getClass().getSimpleName();
	}

	@Override
	public void connectionClosedDueLogout() {
		ValeLog.i("6 - DETALHE PAPEL TOP------->","6");
	}
	
	
	
	/** AsyncTask que recupera o Consensus do papel
	 * 
	 */
	private class ReutersGetConsensus extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			// Runs on a background thread. It stores the result in the field and then posts the
			// redraw itself, which is why onPostExecute is empty.
			ReutersServices services = new ReutersServices(context);
			consensus = services.getConsensus(papel.codigoPapel);
			post(new MessageRunnable());
			return "OK";
		}
 
		@Override
		protected void onPostExecute(String resultado) {
			
		}
	}

	/** AsyncTask que recupera o research do papel
	 *
	 */
	private class BTGGetResearch extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			ResearchServices services = new ResearchServices(context);
			// Same pattern as the consensus task: research is stored off the UI thread, and the
			// posted MessageRunnable shows it through loadResearch.
			research = services.getResearchesDS(papel.codigoPapel);
			post(new MessageRunnable());
			return "OK";
		}

		@Override
		protected void onPostExecute(String resultado) {

		}
	}

	/**
	 * Maps Buy, Sell and Neutral, ignoring case, to Portuguese labels; any other value gives
	 * "---".
	 */
	public String formataRating(String rating){
		String retorno ="---";
		retorno = (rating.equalsIgnoreCase("Buy")) ? "Compra" : retorno;
		retorno = (rating.equalsIgnoreCase("Sell")) ? "Venda" : retorno;
		retorno = (rating.equalsIgnoreCase("Neutral")) ? "Neutro" : retorno;
		return retorno;
	}

}
