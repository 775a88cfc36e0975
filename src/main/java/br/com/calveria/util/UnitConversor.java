/*
 * Converts dp to pixels by density: 10 dp at density 1.5 gives 15.
 */
package br.com.calveria.util;

import android.content.Context;

public class UnitConversor {

	public static float convertDpToPixel(float dp, Context context) {
		return dp * context.getResources().getDisplayMetrics().density;
	}
}
