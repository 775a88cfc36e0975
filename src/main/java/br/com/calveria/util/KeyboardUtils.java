package br.com.calveria.util;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Tells a listener when the soft keyboard opens or closes over a root view.
 */
public class KeyboardUtils {

	public interface SoftKeyboardToggleListener {
		void onToggleSoftKeyboard(boolean isVisible);
	}

	// A height difference above this many dp is taken as the keyboard.
	private static final float ALTURA_MINIMA_TECLADO = 100;

	public static void addKeyboardToggleListener(final View root, final SoftKeyboardToggleListener listener) {
		root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			private Boolean visivelAnterior = null;

			@Override
			public void onGlobalLayout() {
				Rect r = new Rect();
				root.getWindowVisibleDisplayFrame(r);
				int diferenca = root.getRootView().getHeight() - (r.bottom - r.top);
				boolean visivel = diferenca > ALTURA_MINIMA_TECLADO * root.getResources().getDisplayMetrics().density;
				if (visivelAnterior == null || visivel != visivelAnterior) {
					visivelAnterior = visivel;
					listener.onToggleSoftKeyboard(visivel);
				}
			}
		});
	}
}
