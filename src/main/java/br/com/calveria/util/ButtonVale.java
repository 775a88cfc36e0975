/*
 * Button that carries an OnClickButtonVale listener through a getter and a setter. Every
 * constructor installs a listener whose clicar does nothing, so the getter returns non-null until
 * null is set explicitly. This class never calls clicar itself.
 */
package br.com.calveria.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import br.com.calveria.interfaces.OnClickButtonVale;

public class ButtonVale extends Button{
	
	private OnClickButtonVale onClickButtonVale;
	
	public OnClickButtonVale getOnClickButtonVale() {
		return onClickButtonVale;
	}
	
	public void setOnClickButtonVale(OnClickButtonVale onClickButtonVale) {
		this.onClickButtonVale = onClickButtonVale;
	}

	public ButtonVale(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		onClickButtonVale = new OnClickButtonVale() {
			@Override
			public void clicar() {
				
			}
		};
	}

	public ButtonVale(Context context, AttributeSet attrs) {
		super(context, attrs);
		onClickButtonVale = new OnClickButtonVale() {
			@Override
			public void clicar() {
				
			}
		};
	}

	public ButtonVale(Context context) {
		super(context);
		onClickButtonVale = new OnClickButtonVale() {
			@Override
			public void clicar() {
				
			}
		};
	}
	
}
