/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: a series
 * drawn as bars.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class BarDataSet extends DataSet<BarEntry> {

	private float mBarSpace = 0.15f;

	public BarDataSet(ArrayList<BarEntry> yVals, String label) {
		super(yVals, label);
	}

	/** The share of each x slot, in percent, left empty beside the bar. */
	public void setBarSpacePercent(float percent) {
		mBarSpace = percent / 100f;
	}

	public float getBarSpace() {
		return mBarSpace;
	}

	/** Nothing is highlighted here (no touch). */
	public void setHighLightAlpha(int alpha) {
	}
}
