/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: one value
 * (y) at one x index, the index of its label in the ChartData's x values.
 */
package com.github.mikephil.charting.data;

public class Entry {

	private float mVal;
	private int mXIndex;

	public Entry(float val, int xIndex) {
		mVal = val;
		mXIndex = xIndex;
	}

	public float getVal() {
		return mVal;
	}

	public int getXIndex() {
		return mXIndex;
	}
}
