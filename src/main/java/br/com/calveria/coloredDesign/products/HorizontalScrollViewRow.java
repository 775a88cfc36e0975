/*
 * A HorizontalScrollView that reports every scroll change, with itself, its classCell tag and the
 * new offsets, to an optional delegate, which FundsAdapter uses to align rows.
 */
package br.com.calveria.coloredDesign.products;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class HorizontalScrollViewRow extends HorizontalScrollView {

    public HorizontalScrollViewRowInterface delegate = null;
    public Class<?> classCell = null;

    public HorizontalScrollViewRow(Context context) {
        super(context);
    }

    public HorizontalScrollViewRow(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HorizontalScrollViewRow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onScrollChanged(int x, int y, int oldX, int oldY) {
        // The superclass runs first so the view's scroll state is current before the delegate
        // reacts; without a delegate it simply scrolls.
        super.onScrollChanged(x, y, oldX, oldY);

        if(delegate != null){
            delegate.hasScrolled(this, this.classCell, x, y);
        }
    }
}
