// Stand-in for MPAndroidChart's PieChart (not served by the registry): draws the slices of its
// PieData as a pie or donut, with the legend and the description below it.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import java.util.List;

public class PieChart extends View {

	private static final float RAIO_CIRCULO_TRANSPARENTE = 55f;

	private final Legend legend = new Legend();
	private final Paint paintFatia = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintCor = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintCirculo = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintTexto = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF oval = new RectF();
	private PieData data;
	private String description = "Description";
	private boolean touchEnabled = true;
	private boolean drawSliceText = true;
	private boolean drawSlicesUnderHole = true;
	private float holeRadius = 50f;
	private float rotationAngle = 270f;

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
		paintFatia.setStyle(Paint.Style.STROKE);
		paintCirculo.setStyle(Paint.Style.STROKE);
		paintCirculo.setColor(Color.WHITE);
		paintCirculo.setAlpha(100);
		paintTexto.setTextSize(10 * getResources().getDisplayMetrics().density);
	}

	public void setTouchEnabled(boolean enabled) {
		touchEnabled = enabled;
	}

	public void setDescription(String desc) {
		description = desc;
	}

	public Legend getLegend() {
		return legend;
	}

	public void setDrawSliceText(boolean enabled) {
		drawSliceText = enabled;
	}

	public void setDrawCenterText(boolean enabled) {
		// this chart never has a centre text to draw
	}

	/** Radius of the hole, in percent of the pie's radius. */
	public void setHoleRadius(float percent) {
		holeRadius = percent;
	}

	public void setDrawSlicesUnderHole(boolean enabled) {
		drawSlicesUnderHole = enabled;
	}

	/** Angle, in degrees clockwise from 3 o'clock, where the first slice starts. */
	public void setRotationAngle(float angle) {
		rotationAngle = angle;
	}

	public void setTransparentCircleAlpha(int alpha) {
		paintCirculo.setAlpha(alpha);
	}

	public void clear() {
		data = null;
		invalidate();
	}

	public void setData(PieData data) {
		this.data = data;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With touch enabled, this stub only passes events on to View. MPAndroidChart's PieChart
		// also rotates the pie on drag and highlights a slice on tap.
		return touchEnabled && super.onTouchEvent(event);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (data == null)
			return;
		PieDataSet dataSet = data.getDataSet();
		List<Entry> fatias = dataSet.getEntries();
		List<String> nomes = data.getXVals();
		float linha = paintTexto.getFontSpacing();
		float largura = getWidth() - getPaddingLeft() - getPaddingRight();
		float altura = getHeight() - getPaddingTop() - getPaddingBottom()
				- (legend.isEnabled() ? fatias.size() * linha : 0) - (description.isEmpty() ? 0 : linha);
		float raio = Math.min(largura, altura) / 2f;
		if (raio <= 0)
			return;
		float cx = getPaddingLeft() + largura / 2f;
		float cy = getPaddingTop() + raio;
		float furo = raio * holeRadius / 100f;
		float interno = drawSlicesUnderHole ? 0 : furo;
		float meio = (raio + interno) / 2f;
		oval.set(cx - meio, cy - meio, cx + meio, cy + meio);
		paintFatia.setStrokeWidth(raio - interno);
		float soma = data.getYValueSum();
		float angulo = rotationAngle;
		for (int i = 0; i < fatias.size(); i++) {
			float varredura = soma > 0 ? 360f * fatias.get(i).getVal() / soma : 0;
			paintFatia.setColor(dataSet.getColor(i));
			canvas.drawArc(oval, angulo, varredura, false, paintFatia);
			angulo += varredura;
		}

		if (furo > 0) {
			float circulo = raio * RAIO_CIRCULO_TRANSPARENTE / 100f;
			if (circulo > furo) {
				paintCirculo.setStrokeWidth(circulo - furo);
				canvas.drawCircle(cx, cy, (circulo + furo) / 2f, paintCirculo);
			}
			if (drawSlicesUnderHole) {
				paintCor.setColor(Color.WHITE);
				canvas.drawCircle(cx, cy, furo, paintCor);
			}
		}

		// Slice names and values sit in the middle of the visible ring of each slice.
		paintTexto.setTextAlign(Paint.Align.CENTER);
		paintTexto.setColor(Color.WHITE);
		float meioTexto = (raio + furo) / 2f;
		angulo = rotationAngle;
		for (Entry e : fatias) {
			float varredura = soma > 0 ? 360f * e.getVal() / soma : 0;
			double centro = Math.toRadians(angulo + varredura / 2f);
			float x = cx + meioTexto * (float) Math.cos(centro);
			float y = cy + meioTexto * (float) Math.sin(centro);
			if (drawSliceText)
				canvas.drawText(nomes.get(e.getXIndex()), x, y, paintTexto);
			if (dataSet.isDrawValuesEnabled())
				canvas.drawText(String.valueOf(e.getVal()), x, y + (drawSliceText ? linha : 0), paintTexto);
			angulo += varredura;
		}

		paintTexto.setColor(Color.BLACK);
		if (legend.isEnabled()) {
			paintTexto.setTextAlign(Paint.Align.LEFT);
			float quadrado = paintTexto.getTextSize();
			float y = cy + raio + linha;
			for (int i = 0; i < fatias.size(); i++) {
				paintCor.setColor(dataSet.getColor(i));
				canvas.drawRect(getPaddingLeft(), y - quadrado, getPaddingLeft() + quadrado, y, paintCor);
				canvas.drawText(nomes.get(fatias.get(i).getXIndex()), getPaddingLeft() + quadrado * 1.5f, y, paintTexto);
				y += linha;
			}
		}
		if (!description.isEmpty()) {
			paintTexto.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - getPaddingRight(), getHeight() - getPaddingBottom() - paintTexto.descent(), paintTexto);
		}
	}
}
