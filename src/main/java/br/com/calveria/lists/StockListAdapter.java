/*
 * Binds each stock of one list page, chosen by basePosition, to a StockListRow. getView either
 * builds a row and looks up its child views into a ViewHolder, or reuses a row with its holder,
 * then points the row at the stock and fills text, icons, progress bars, colors and visibility
 * from its PapeisVO. Which views are looked up and filled depends on two global settings, the
 * contract id (8 or 15 add a status icon, side indicator and min and max) and whether the device
 * is a tablet, and the lookup and binding steps test them in matching ways.
 */
package br.com.calveria.lists;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.interfaces.BasicListVO;
import br.com.calveria.util.TwoHundredPercentPB;
import br.com.calveria.vo.PapeisVO;
import br.com.calveria.vo.StockListVO;

public class StockListAdapter extends BasicListAdapter {


	public StockListAdapter(Activity listActivity, int basePosition, BasicAdapter basicAdapter, String downloadedVariable) {
		super(listActivity, basePosition, basicAdapter,downloadedVariable);
	}
	
	/**
	 * Returns null after sending the user to login and finishing the activity when the stock list
	 * is unavailable.
	 */
	public BasicListVO getBaseList() {
		StockListVO basicList = null;
		try {
			basicList = ValeMobiApplication.getStockList();
		} catch (IllegalStateException e) {
			ValeMobiApplication application = (ValeMobiApplication)(listActivity.getApplication());
	        application.goToLogin(null);
	        listActivity.finish();
		}
		return basicList;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;
		// reuse views
		if(convertView == null || ((StockListRow)convertView).isUpdatingMessage != 0) {
			holder = new ViewHolder();
			convertView = new StockListRow(listActivity,position,basePosition);
			((StockListRow)convertView).position = position;

			holder.papelIdView = (TextView)convertView.findViewById(R.id.paperId);
			holder.papeTimeLastUpdateView = (TextView)convertView.findViewById(R.id.paperTimeLastUpdate);
			holder.papelPercentView = (TextView)convertView.findViewById(R.id.paperPercent);
			holder.papelPrecoView = (TextView)convertView.findViewById(R.id.paperPreco);
			holder.papelBuyValueView = (TextView)convertView.findViewById(R.id.paperBuyValue);
			holder.papelSellValueView = (TextView)convertView.findViewById(R.id.paperSellValue);
			holder.papelTradesValueView = (TextView)convertView.findViewById(R.id.paperTradesValue);
			holder.papelVomuleTradedValueView = (TextView)convertView.findViewById(R.id.paperVolumeTradedValue);
			holder.papelArrow = (ImageView)convertView.findViewById(R.id.paperArrow);
			holder.papelProgressBarView = (TwoHundredPercentPB)convertView.findViewById(R.id.paperProgBar);
			holder.papelProgressBarView2 = (TwoHundredPercentPB)convertView.findViewById(R.id.paperProgBar2);
			
			// extra views for contracts 8 and 15
			if(ValeMobiApplication.ID_CONTRATO==8 || ValeMobiApplication.ID_CONTRATO==15) {
				holder.iconStatus = (ImageView)convertView.findViewById(R.id.iconStatus);
				holder.leftIndicator = (TextView)convertView.findViewById(R.id.leftIndicator);
				holder.papelMinimo = (TextView)convertView.findViewById(R.id.paperMinimo);
		 		holder.papelMaximo = (TextView)convertView.findViewById(R.id.paperMaximo);
			}
			// Tablet and phone rows look up different views, and the binding below tests isTablet
			// the same way, so each branch only touches views it looked up.
			if(ValeMobiApplication.isTablet){
				holder.papelAbertura = (TextView)convertView.findViewById(R.id.paperAbertura);
				holder.papelMinimo = (TextView)convertView.findViewById(R.id.paperMinimo);
		 		holder.papelMaximo = (TextView)convertView.findViewById(R.id.paperMaximo);
		 		holder.iconStatus = (ImageView)convertView.findViewById(R.id.iconStatus);
			} else{
				holder.expandimage = (ImageView)convertView.findViewById(R.id.expandimage);
				holder.papelNomeView = (TextView)convertView.findViewById(R.id.paperFullName);
				holder.cellBottomRow = (LinearLayout)convertView.findViewById(R.id.cellBottomRow);
			}

			convertView.setTag(holder);
		} else {
			// A reused row keeps its holder and gets the new position and a new Handler.
			holder = (ViewHolder)convertView.getTag();
			((StockListRow)convertView).position = position;
			((StockListRow)convertView).handler = new Handler();
		}
		((StockListRow)convertView).setPapelReference(position,basePosition);
		PapeisVO currentPapel = (PapeisVO)this.getBaseList().getPapeisFromItem(basePosition).get(position);

		holder.papelIdView.setText(currentPapel.codigoPapel);
		holder.papeTimeLastUpdateView.setText(currentPapel.hora_ultimo);
		holder.papelPercentView.setText(currentPapel.variacao_diaFormated());
		holder.papelPrecoView.setText(currentPapel.precoFormated());
		holder.papelArrow.setImageResource(currentPapel.getArrow());
		holder.papelVomuleTradedValueView.setText(currentPapel.volumeFormated());

		holder.papelTradesValueView.setText(currentPapel.qtdeVolumeFormated());
		// The indices are truncated to int for the bars, for example 150.9 becomes 150.
		holder.papelProgressBarView.setProgress((int)currentPapel.getDeltaVolumeIndice());
		holder.papelProgressBarView2.setProgress((int)currentPapel.getDeltaVolumeHoraIndice());

		// status icon, indicator and colors for contracts 8 and 15
		if(ValeMobiApplication.ID_CONTRATO==8 || ValeMobiApplication.ID_CONTRATO==15){
			holder.iconStatus.setImageResource(currentPapel.getIconStatus());
			// Only contract 8 shows the side indicator, and the branches below can still hide it
			// for this bind.
			if(ValeMobiApplication.ID_CONTRATO == 8)
	 			holder.leftIndicator.setVisibility(View.VISIBLE);
			else
	 			holder.leftIndicator.setVisibility(View.INVISIBLE);
			// Min and max are set only when their views were found.
			if(holder.papelMinimo!=null)
	 			holder.papelMinimo.setText(currentPapel.tickSizeFormated(currentPapel.preco_minimo));
			if(holder.papelMaximo!=null)
	 			holder.papelMaximo.setText(currentPapel.tickSizeFormated(currentPapel.preco_maximo));
			// Zero change and an unknown arrow use the default text color and hide the indicator;
			// red and yellow arrows use the falling text color, green and blue the rising one,
			// while the indicator takes the full color for red and green and the softer one for
			// yellow and blue.
			if(currentPapel.variacao_dia == 0){
	 			holder.papelPercentView.setTextColor(((ValeMobiApplication)this.listActivity.getApplication())
	 					.getResources().getColor(R.color.guide_papel_cor_padrao));
	 			holder.leftIndicator.setVisibility(View.INVISIBLE);
	 		}else	if(currentPapel.getArrow() == R.drawable.seta_vermelho){
	 			holder.papelPercentView.setTextColor(((ValeMobiApplication)this.listActivity.getApplication())
	 					.getResources().getColor(R.color.guide_papel_cor_descendo));
	 			holder.leftIndicator.setBackgroundColor(((ValeMobiApplication)this.listActivity.getApplication())
	 					.getResources().getColor(R.color.guide_papel_cor_descendo));
	 		}else if(currentPapel.getArrow() == R.drawable.seta_amarelo){
	 			holder.papelPercentView.setTextColor(((ValeMobiApplication)this.listActivity.getApplication())
	 					.getResources().getColor(R.color.guide_papel_cor_descendo));
	 			holder.leftIndicator.setBackgroundColor(((ValeMobiApplication)this.listActivity.getApplication())
	 					.getResources().getColor(R.color.guide_papel_cor_descendo_pouco));
	 		}else if(currentPapel.getArrow() == R.drawable.seta_verde){
	 			holder.papelPercentView.setTextColor(((ValeMobiApplication)this.listActivity.getApplication())
	 					.getResources().getColor(R.color.guide_papel_cor_subindo));
	 			holder.leftIndicator.setBackgroundColor(((ValeMobiApplication)this.listActivity.getApplication())
	 					.getResources().getColor(R.color.guide_papel_cor_subindo));
	 		}else if(currentPapel.getArrow() == R.drawable.seta_azul){
	 			holder.papelPercentView.setTextColor(((ValeMobiApplication)this.listActivity.getApplication())
	 					.getResources().getColor(R.color.guide_papel_cor_subindo));
	 			holder.leftIndicator.setBackgroundColor(((ValeMobiApplication)this.listActivity.getApplication())
	 					.getResources().getColor(R.color.guide_papel_cor_subindo_pouco));
	 		}else{
	 			holder.papelPercentView.setTextColor(((ValeMobiApplication)this.listActivity.getApplication())
					.getResources().getColor(R.color.guide_papel_cor_padrao));
	 			holder.leftIndicator.setVisibility(View.INVISIBLE);
	 		}
		}


		// On a tablet this runs after the contract block, so min and max show the plain values,
		// replacing any tick-size formatted text set above.
		if(ValeMobiApplication.isTablet){
			holder.papelBuyValueView.setText(currentPapel.compraFormatedCompleta());
			holder.papelSellValueView.setText(currentPapel.vendaFormatedCompleta());
			holder.papelAbertura.setText(String.valueOf(currentPapel.preco_abertura));
			holder.papelMinimo.setText(String.valueOf(currentPapel.preco_minimo));
			holder.papelMaximo.setText(String.valueOf(currentPapel.preco_maximo));
			holder.iconStatus.setImageResource(currentPapel.getIconStatus());
		} else{
			holder.papelBuyValueView.setText(currentPapel.compraFormated());
			holder.papelSellValueView.setText(currentPapel.vendaFormated());
			holder.papelNomeView.setText(currentPapel.nomePapel);

			// A collapsed phone row uses GONE so the name, bottom row, time and both bars take no
			// space, and the icon shows the collapsed state.
			if(currentPapel.expand){
				holder.papelNomeView.setVisibility(View.VISIBLE);
				holder.cellBottomRow.setVisibility(View.VISIBLE);
				holder.papeTimeLastUpdateView.setVisibility(View.VISIBLE);
				holder.papelProgressBarView.setVisibility(View.VISIBLE);
				holder.papelProgressBarView2.setVisibility(View.VISIBLE);
				holder.expandimage.setImageResource(R.drawable.expanded_item);
			} else{
				holder.papelNomeView.setVisibility(View.GONE);
				holder.cellBottomRow.setVisibility(View.GONE);
				holder.papeTimeLastUpdateView.setVisibility(View.GONE);
				holder.papelProgressBarView.setVisibility(View.GONE);
				holder.papelProgressBarView2.setVisibility(View.GONE);
				holder.expandimage.setImageResource(R.drawable.collapsed_item);
			}
		}
		// INVISIBLE keeps the arrow's space in the layout when the change is zero.
		if(currentPapel.variacao_dia == 0){
			holder.papelArrow.setVisibility(View.INVISIBLE);
		} else {
			holder.papelArrow.setVisibility(View.VISIBLE);
		}

 		//backgroud color
 		if(ValeMobiApplication.ID_CONTRATO==8 || ValeMobiApplication.ID_CONTRATO==15){
 			// Alternating background: even positions use the first color and odd ones the second,
 			// for example position 3 takes the second.
 			int backgroundColorId = position % 2 == 0 ? R.color.colored_papel_bg_first : R.color.colored_papel_bg_second;
 			convertView.setBackgroundColor(((ValeMobiApplication)this.listActivity.getApplication())
 					.getResources().getColor(backgroundColorId));
 		}
 		((StockListRow)convertView).updateOrdem();
		return convertView;
	}


}
