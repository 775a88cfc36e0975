// Stand-in for MPAndroidChart's PieDataSet (not served by the registry): the slices and their colors.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.Collections;
import java.util.List;

public class PieDataSet {

	private final List<Entry> entries;
	private List<Integer> colors = Collections.singletonList(Color.GRAY);
	private boolean drawValues = true;

	public PieDataSet(List<Entry> entries, String label) {
		this.entries = entries;
	}

	public List<Entry> getEntries() {
		return entries;
	}

	public void setColors(List<Integer> colors) {
		this.colors = colors;
	}

	/** Colors repeat when there are fewer colors than slices. */
	public int getColor(int index) {
		return colors.get(index % colors.size());
	}

	public void setDrawValues(boolean drawValues) {
		this.drawValues = drawValues;
	}

	public boolean isDrawValuesEnabled() {
		return drawValues;
	}
}
