/*
 * Binds one market item, returned by getCurrentPapel(), to the row's views inherited from
 * BasicListRow and switches the row between a compact and an expanded layout. setPapelReference
 * first lets the superclass select the item by index and list. It then copies the item's formatted
 * fields into the text, arrow, progress and icon views. The expanded state comes from the item's
 * own expand flag or from the row-wide isExpandAllOn flag. That flag is read only during binding,
 * so setIsExpandAllOn takes effect on the next setPapelReference call.
 */
package br.com.calveria.dynamicList;

import android.content.Context;
import android.view.View;

import br.com.calveria.R;
import br.com.calveria.ValeMobiApplication;
import br.com.calveria.lists.BasicListRow;

public class DynamicListRow extends BasicListRow {
	/**
	 * When true, every detail view is shown whatever the item's own expand flag says; it starts
	 * off.
	 */
	private boolean isExpandAllOn = false;
	public DynamicListRow (Context context, int index, int list ) {
		super(context,index,list);
		isDynamic = true;
	}	

	@Override
	public String toString(){
		// Returns the item's codigoPapel, so anything that relies on toString, such as a filter or
		// a default adapter label, sees the item code.
		return this.getCurrentPapel().codigoPapel;
	}
	
    @Override
    public void setPapelReference(int index, int list){
    	// Must run first: every getCurrentPapel() call below reads the item that the superclass
    	// selects for this index and list.
    	super.setPapelReference(index, list);
    	
    	papelIdView.setText(this.getCurrentPapel().codigoPapel);               
    	papelNomeView.setText(this.getCurrentPapel().nomePapel);      	
    	papeTimeLastUpdateView.setText(this.getCurrentPapel().hora_ultimo);
    	papelPercentView.setText(this.getCurrentPapel().variacao_diaFormated());
    	papelPrecoView.setText(this.getCurrentPapel().precoFormated());
    	papelVomuleTradedValueView.setText(this.getCurrentPapel().volumeFormated());
    	papelBuyValueView.setText(this.getCurrentPapel().compraFormated());
    	papelSellValueView.setText(this.getCurrentPapel().vendaFormated());
    	papelTradesValueView.setText(this.getCurrentPapel().qtdeVolumeFormated());
    	papelArrow.setImageResource(this.getCurrentPapel().getArrow());
    	// The cast drops the fractional part, so a delta of 73.9 gives a progress of 73.
    	papelProgressBarView.setProgress((int)this.getCurrentPapel().getDeltaVolumeIndice());  
    	papelProgressBarView2.setProgress((int)this.getCurrentPapel().getDeltaVolumeHoraIndice());  
    	
    	// Either flag expands the row; it collapses only when both are false. GONE removes the
    	// detail views from the layout, so collapsed rows take less height.
    	if(getCurrentPapel().expand || isExpandAllOn){
			papelProgressBarView.setVisibility(View.VISIBLE);
			papelProgressBarView2.setVisibility(View.VISIBLE);
			papelNomeView.setVisibility(View.VISIBLE);
			cellBottomRow.setVisibility(View.VISIBLE);
			papeTimeLastUpdateView.setVisibility(View.VISIBLE);
			expandimage.setImageResource(R.drawable.expanded_item);  
		} else {
			papelProgressBarView.setVisibility(View.GONE);
			papelProgressBarView2.setVisibility(View.GONE);
			papelNomeView.setVisibility(View.GONE);
			cellBottomRow.setVisibility(View.GONE);
			papeTimeLastUpdateView.setVisibility(View.GONE);
			expandimage.setImageResource(R.drawable.collapsed_item);
		}
    	if (this.getCurrentPapel().variacao_dia.doubleValue() == 0) {
    		// INVISIBLE rather than GONE keeps the arrow's space, so the other columns stay in
    		// place when the day change is exactly zero.
    		papelArrow.setVisibility(View.INVISIBLE);
    	} else {
    		papelArrow.setVisibility(View.VISIBLE);
    	}
    	// These two views are set only when they exist in the inflated layout, hence the null
    	// checks.
    	if(papelMinimo != null) papelMinimo.setText(this.getCurrentPapel().tickSizeFormated(this.getCurrentPapel().preco_minimo));
    	if(papelMaximo != null) papelMaximo.setText(this.getCurrentPapel().tickSizeFormated(this.getCurrentPapel().preco_maximo));
    	
    	// The status icon and guide fields are refreshed only when ID_CONTRATO is 8 or 15.
    	if (ValeMobiApplication.ID_CONTRATO == 8 || ValeMobiApplication.ID_CONTRATO == 15 ){
			iconStatus.setImageResource(getCurrentPapel().getIconStatus());
			updateGuideFields();
		}
    	
	}
	
	public void setIsExpandAllOn(boolean isExpandAllOn) {
		this.isExpandAllOn = isExpandAllOn;	
	}
	

}
