/*
 * A progress bar spanning 0 to 200 percent, with a centered text label drawn on top. setProgress
 * builds the label and then splits the value: the first 100 goes to secondary progress and the
 * excess over 100 goes to primary progress. showTwoHundredText chooses whether the label shows the
 * full value or only the excess, titulo is put in front of every label, and onDraw paints the
 * label when showText is set. init takes the paint color and text size from resources.
 */
package br.com.calveria.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import br.com.calveria.R;

public class TwoHundredPercentPB extends ProgressBar {
	/**
	 * Label drawn by onDraw; it stays null until setProgress or setText is called, so one of them
	 * must run before the first draw while showText is true.
	 */
	private String text;
	private Paint textPaint = new Paint();
	public boolean showText = true;
	private Rect bounds = new Rect();
	public boolean showTwoHundredText = true;
	public String titulo = "";

	public TwoHundredPercentPB(Context context) {
		super(context);
		init();
	}

	public TwoHundredPercentPB(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public TwoHundredPercentPB(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		this.textPaint.setColor(this.getResources().getColor(
				R.color.progressBar_value));
		this.textPaint.setTextSize(this.getResources().getDimension(
				R.dimen.textsize));
	}

	@Override
	public synchronized void setProgress(int progress) {
		if (showTwoHundredText)
			text = titulo + progress + "%";
		else {
			// Example: 150 sets primary 50 and secondary 100 with label "150%", or "50%" when
			// showTwoHundredText is false; 80 sets secondary 80 and primary 0, with label "80%" or
			// "-20%".
			text = titulo + (progress - 100) + "%";
		}

		if (progress > 100) {
			super.setProgress(progress - 100);
			super.setSecondaryProgress(100);
		} else {
			super.setSecondaryProgress(progress);
			super.setProgress(0);
		}
	}
	
	public synchronized void setProgress(Double progress) {
		
		// This label puts a space after titulo and truncates toward zero, so 150.7 shows "150%".
		if (showTwoHundredText) {
      text =  titulo + " " + progress.intValue() + "%";
		}
		else {
		  // If formatting throws, the label keeps its previous value.
		  try {
		    Double progress2 = (progress - 100);
      text = titulo + numeroComDigitos(progress2) + "%";
    } catch (Exception e) {
    }
		}
	
		if (progress > 100) {
			// intValue truncates, so 150.7 gives primary 50.
			super.setProgress(progress.intValue() - 100);
			super.setSecondaryProgress(100);
		} else {
			super.setSecondaryProgress(progress.intValue());
			super.setProgress(0);
		}
	}
	
	public String numeroComDigitos(Object object) {
    NumberFormatCorrect nf = new NumberFormatCorrect();
     // Minimum and maximum both set to 2, so every value shows exactly two fraction digits.
     nf.setMinimumFractionDigits(2);
     nf.setMaximumFractionDigits(2);
    return nf.format(object);
}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (showText) {
			textPaint.getTextBounds(text, 0, text.length(), bounds);

			// Subtracting the center of the text bounds, which are measured from the baseline
			// origin, places the middle of the text box at the middle of the view.
			int x = getWidth() / 2 - bounds.centerX();
			int y = getHeight() / 2 - bounds.centerY();

			canvas.drawText(text, x, y, textPaint);
		}
	}

	public synchronized void setText(String text) {
		// titulo is prepended here just as in setProgress.
		this.text = titulo + text;
		drawableStateChanged();
	}

	public void setTextColor(int textColor) {
		this.textPaint.setColor(textColor);
		drawableStateChanged();
	}
}
