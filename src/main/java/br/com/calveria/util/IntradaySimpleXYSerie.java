/*
 * A SimpleXYSeries whose getX always returns the point's index, so points are plotted evenly
 * spaced whatever x list was given. The two-list constructor still keeps that list in xValues for
 * callers.
 */
package br.com.calveria.util;

import com.androidplot.xy.SimpleXYSeries;

import java.util.List;

public class IntradaySimpleXYSerie extends SimpleXYSeries{	

	public List<? extends Number> xValues;
	
	public IntradaySimpleXYSerie(
			List<? extends Number> yValues, ArrayFormat format, String title) {
		super(yValues, format, title);
	}

	public IntradaySimpleXYSerie(List<? extends Number> xValues,
			List<? extends Number> yValues, String title) {
		super(xValues, yValues, title);
		this.xValues = xValues;	
	}

	public IntradaySimpleXYSerie(String title) {
		super(title);
	}

	@Override
	public Number getX(int index) {
		return index;
	}
}
