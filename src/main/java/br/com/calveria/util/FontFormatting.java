/*
 * Static helpers that apply bundled asset fonts only when ValeMobiApplication.ID_CONTRATO is 8;
 * for any other value, each setter leaves views unchanged. The per-view setters load a Typeface
 * from the assets on every call. setAllTextView walks a view tree and applies the bold or regular
 * font to each TextView. setDefaultFont(Context) swaps Typeface's static MONOSPACE field through
 * reflection.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import br.com.calveria.ValeMobiApplication;

import java.lang.reflect.Field;

/**
 * Formata de acordo com a fonte utilizada
 * 
 */
public class FontFormatting {

	/**
	 * Define a fonte padrão
	 */
	public static void setDefaultFont(TextView v) {
		
		if (ValeMobiApplication.ID_CONTRATO == 8) {
			Typeface tf = Typeface.createFromAsset(v.getContext()
					.getAssets(), getDefaultFontName());
			v.setTypeface(tf);
		}
	}
	
	public static void setTitleFont(TextView v) {
		
		if (ValeMobiApplication.ID_CONTRATO == 8) {
			Typeface tf = Typeface.createFromAsset(v.getContext()
					.getAssets(), "Ubuntu-L.ttf");
			v.setTypeface(tf);
		}
	}
	
	public static void setDefaultThinFont(TextView v) {
		
		if (ValeMobiApplication.ID_CONTRATO == 8) {
			Typeface tf = Typeface.createFromAsset(v.getContext()
					.getAssets(), "SourceSansPro-Light.otf");
			v.setTypeface(tf);
		}
	}
	
	public static void setDefaultBoldFont(TextView v) {
		
		if (ValeMobiApplication.ID_CONTRATO == 8) {
			Typeface tf = Typeface.createFromAsset(v.getContext()
					.getAssets(), "SourceSansPro-Bold.otf");
			v.setTypeface(tf);
		}
	}
	
	public static void setTitleFont(Button v) {
		
		if (ValeMobiApplication.ID_CONTRATO == 8) {
			Typeface tf = Typeface.createFromAsset(v.getContext()
					.getAssets(), "Ubuntu-L.ttf");
			v.setTypeface(tf);
		}
	}
	
	public static void setAllTextView(ViewGroup viewTree) {
		

	    // Walks children from last to first and recurses into nested groups, so any depth is
	    // covered. Buttons are TextViews and are included.
	    for(int i = viewTree.getChildCount()-1; i >= 0; i--) {
	        final View child = viewTree.getChildAt(i);

	        if(child instanceof ViewGroup) {

	        	setAllTextView((ViewGroup)child);

	        } else if(child instanceof TextView) {

	        	try {
	        		// A bold typeface gets the bold asset and any other typeface gets the regular
	        		// one. Any exception here is swallowed, so that view keeps its font and the
	        		// walk goes on.
	        		if (((TextView)child).getTypeface().isBold()) {
	        			setDefaultBoldFont(((TextView)child)); 
	        		}
	        		else {
	        			setDefaultFont(((TextView)child)); 
	        		}
	        	}
	        	catch (Exception e) {
				}

	        }
	    }
	}
	


	/**
	 * Override all defaul fonts in Android app
	 */
	public static void setDefaultFont(Context ctx) {

		if (ValeMobiApplication.ID_CONTRATO == 8) {
			// Only MONOSPACE is replaced, so only text drawn with the monospace typeface picks up
			// this font.
			replaceFont(
					"MONOSPACE",
					Typeface.createFromAsset(ctx.getAssets(),
							getDefaultFontName()));
		}
	}

	/**
	 * Substitui a fonte via reflexao
	 * 
	 * @param staticTypefaceFieldName
	 * @param newTypeface
	 */
	protected static void replaceFont(String staticTypefaceFieldName,
			final Typeface newTypeface) {
		try {
			// The static field is looked up by name. A missing field or denied access is printed
			// and not rethrown, so the font stays as it was.
			final Field staticField = Typeface.class
					.getDeclaredField(staticTypefaceFieldName);
			staticField.setAccessible(true);
			staticField.set(null, newTypeface);
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Define a fonte padrao
	 */
	public static String getDefaultFontName() {
		// Both setDefaultFont overloads use this name.
		return "SourceSansPro-Regular.otf";
	}
	
}
