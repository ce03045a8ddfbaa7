/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: a series
 * drawn as the slices of a pie.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public class PieDataSet extends DataSet<Entry> {

	private float mSliceSpace = 0f;

	public PieDataSet(ArrayList<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** The gap between slices, in degrees. */
	public void setSliceSpace(float degrees) {
		mSliceSpace = degrees;
	}

	public float getSliceSpace() {
		return mSliceSpace;
	}
}
