/*
 * Draws a pie chart: each entry of values is used directly as a sweep in degrees and painted with
 * the color at the same index, inside a square whose size depends on device type and screen width.
 */
package br.com.calveria.ranking_compra_venda;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import br.com.calveria.ValeMobiApplication;

public class MyGraphview extends View {

	private Paint paint;
	private float[] value_degree;
	private float[] values;
	private Color mainColor;
	private int[] COLORS;

	RectF rectf;

	public MyGraphview(Context context, float[] values, int[] colors, int width) {
		super(context);

		
		this.values = values;
		this.COLORS = colors;
		
		int w = width;
		int dim = 200;
		
		// Tablets size the square from the given width, for example 1200 gives dim 580 and a rect
		// from 10 to 580; phones get 400 only at exactly 1080, otherwise 200.
		if (ValeMobiApplication.isTablet) {
			dim = (w/2) - 20;
		} else {
			if (w == 1080) {
				dim = 400;
			} else {
				dim = 200;
			}
		}
		
		this.rectf = new RectF(10, 10, dim , dim);

	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float temp = 0;

		// Values are copied again on every draw; colors must hold at least as many entries as
		// values, or COLORS[i] throws.
		value_degree = new float[values.length];

		for (int i = 0; i < values.length; i++) {
			value_degree[i] = values[i];
		}

		paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		// Each slice starts where the earlier ones end. Sweeps of 90 and 120 put the third slice
		// at 210. Earlier sweeps keep their fractional degrees.
		for (int i = 0; i < value_degree.length; i++) {
			if (i == 0) {
				paint.setColor(COLORS[i]);
				canvas.drawArc(rectf, 0, value_degree[i], true, paint);
			} else {
				temp += value_degree[i - 1];
				paint.setColor(COLORS[i]);
				canvas.drawArc(rectf, temp, value_degree[i], true, paint);
			}
		}

	}
}
