/*
 * A horizontal group of ButtonVale children that acts as a single-choice selector. After inflation
 * every child is reset to the unselected look and given a click handler. A click restyles all
 * buttons, marks the clicked one as selected and then runs that button's own action. Background
 * drawables depend on position: the first child gets the left drawable, the last the right one and
 * the rest the middle one.
 */
package br.com.calveria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import br.com.calveria.R;

public class GroupButton extends LinearLayout{
	
	private ButtonVale selecionado;
	
	public GroupButton(Context c, AttributeSet a){
		super(c,a);
		start();
		
	}
	
	public GroupButton(Context c){
		super(c);
		start();
	}
	public void start(){}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();		
		unselectAll();
		// Only children present when inflation finishes get click handlers.
		for(int i =0;i<this.getTotalBotoes();i++){
			addOnClickAction(getBotaoAt(i));	
		}		
	}
	
	public void addOnClickAction(final ButtonVale botao){
		botao.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Resetting all buttons before selecting keeps exactly one selected look, and the
				// selection is stored before the button's action runs.
				unselectAll();
				selectButton(botao);						
				botao.getOnClickButtonVale().clicar();
			}			
		});
	}
	
	private void selectButton(ButtonVale b){
		int t = this.getTotalBotoes();
		for(int i=0;i<t;i++){
			ButtonVale bv = getBotaoAt(i);			
			// Matched by equals against each child, so a button outside the group leaves
			// selecionado null.
			if(bv.equals(b)){
				selecionado = b; 
				bv.setTextAppearance(this.getContext(),R.style.ButtonGroupSelected);
				// Left button
				if(i==0){
					bv.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.grouped_button_left_selected));
				} else if(i==(t - 1)){
					// Right button							
					bv.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.grouped_button_right_selected));
				} else {
					// Middle button																				
					bv.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.grouped_button_middle_selected));
				}
			} 
		}
	}
	
	private void unselectAll(){
		selecionado = null;
		int t = this.getTotalBotoes();
		for(int i=0;i<t;i++){			
			ButtonVale b = getBotaoAt(i);							
			// Text style is skipped in the layout editor, but backgrounds are still applied there.
			if(!isInEditMode()) b.setTextAppearance(this.getContext(),R.style.ButtonGroup);						
			// Left Button
			if(i==0){
				b.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.grouped_button_left));
			} else if(i==(t - 1)){
				// Right button							
				b.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.grouped_button_right));
			} else {
				// Middle button																				
				b.setBackgroundDrawable(this.getResources().getDrawable(R.drawable.grouped_button_middle));
			}
		}
	}
	
	public ButtonVale getSelecionado(){
		return this.selecionado;
	}
	
	public int getTotalBotoes(){
		return this.getChildCount();
	}
	
	/**
	 * Every child must be a ButtonVale, or the cast fails.
	 */
	public ButtonVale getBotaoAt(int i){
		return (ButtonVale)this.getChildAt(i);
	}

}
