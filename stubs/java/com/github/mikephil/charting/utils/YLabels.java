/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: how a chart
 * draws the labels of its y axis.
 */
package com.github.mikephil.charting.utils;

public class YLabels extends LabelBase {

	private int mLabelCount = 6;

	/** The number of values labelled, evenly spaced from the bottom of the axis to its top. */
	public void setLabelCount(int count) {
		mLabelCount = count;
	}

	public int getLabelCount() {
		return mLabelCount;
	}
}
