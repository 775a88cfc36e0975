// Stand-in for ViewPagerIndicator's CirclePageIndicator (no usable build is served by the
// registry): one circle per page of the ViewPager, the current page filled. It passes the
// pager's page changes on to its own listener.
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint paintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint paintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	private int currentPage;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		paintFill.setColor(0xFFFFFFFF);
		paintStroke.setStyle(Paint.Style.STROKE);
		paintStroke.setStrokeWidth(density);
		paintStroke.setColor(0xFFDDDDDD);
	}

	public void setViewPager(ViewPager view) {
		if (viewPager != null)
			viewPager.removeOnPageChangeListener(this);
		viewPager = view;
		// There is no adapter check here. ViewPagerIndicator throws IllegalStateException for a
		// pager without an adapter, while this stub simply draws nothing until the pager has one.
		viewPager.addOnPageChangeListener(this);
		currentPage = viewPager.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	public void setCurrentItem(int item) {
		// With no pager bound, this stub fails with a NullPointerException. ViewPagerIndicator
		// throws IllegalStateException instead.
		viewPager.setCurrentItem(item);
		currentPage = item;
		invalidate();
	}

	public void setFillColor(int fillColor) {
		paintFill.setColor(fillColor);
		invalidate();
	}

	public void setStrokeColor(int strokeColor) {
		paintStroke.setColor(strokeColor);
		invalidate();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (listener != null)
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
	}

	@Override
	public void onPageSelected(int position) {
		currentPage = position;
		invalidate();
		if (listener != null)
			listener.onPageSelected(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null)
			listener.onPageScrollStateChanged(state);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int altura = (int) Math.ceil(2 * radius + paintStroke.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), resolveSize(altura, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (viewPager == null || viewPager.getAdapter() == null)
			return;
		int count = viewPager.getAdapter().getCount();
		float distancia = 3 * radius;
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - (count - 1) * distancia) / 2f;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int page = 0; page < count; page++, x += distancia) {
			if (page == currentPage)
				canvas.drawCircle(x, y, radius, paintFill);
			canvas.drawCircle(x, y, radius, paintStroke);
		}
	}
}
