// Stand-in for MPAndroidChart's PieData (not served by the registry): slice names plus one data set.
package com.github.mikephil.charting.data;

import java.util.List;

public class PieData {

	private final List<String> xVals;
	private final PieDataSet dataSet;

	public PieData(List<String> xVals, PieDataSet dataSet) {
		this.xVals = xVals;
		this.dataSet = dataSet;
	}

	public List<String> getXVals() {
		return xVals;
	}

	public PieDataSet getDataSet() {
		return dataSet;
	}

	public float getYValueSum() {
		float soma = 0;
		for (Entry e : dataSet.getEntries())
			soma += e.getVal();
		return soma;
	}
}
