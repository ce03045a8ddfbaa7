/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: how a chart
 * draws the labels of its y axis.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class YLabels {

	private int mLabelCount = 6;
	private int mTextColor = Color.BLACK;

	/** The number of values labelled, evenly spaced from the bottom of the axis to its top. */
	public void setLabelCount(int count) {
		mLabelCount = count;
	}

	public int getLabelCount() {
		return mLabelCount;
	}

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}
}
