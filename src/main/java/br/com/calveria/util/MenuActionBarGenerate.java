/*
 * Static helpers that build borderless image buttons from drawable resource ids, optionally with a
 * click listener. Drawables are loaded through ResourcesCompat with no theme.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageButton;

import androidx.core.content.res.ResourcesCompat;

public class MenuActionBarGenerate {

    public  static ImageButton getButton(Context context, int idDrawable){
        ImageButton button = new ImageButton(context);
        button.setImageDrawable(getDrawable(context, idDrawable));
        // A null background removes the default button frame, leaving only the image.
        button.setBackground(null);
        return button;
    }

    public  static ImageButton getButton(Context context, int idDrawable, View.OnClickListener onClick){
        ImageButton button = getButton(context, idDrawable);
        button.setOnClickListener(onClick);
        return button;
    }

    public static Drawable getDrawable(Context context ,int id){
        return ResourcesCompat.getDrawable(context.getResources(), id, null);
    }
}
