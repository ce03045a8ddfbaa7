/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: a series
 * drawn as a line with a circle on each entry.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

import android.graphics.Color;

public class LineDataSet extends DataSet<Entry> {

	private float mLineWidth = 1f;
	private float mCircleSize = 3f;
	private int mCircleColor = Color.rgb(100, 150, 220);

	public LineDataSet(ArrayList<Entry> yVals, String label) {
		super(yVals, label);
	}

	/** In dp. */
	public void setLineWidth(float width) {
		mLineWidth = width;
	}

	public float getLineWidth() {
		return mLineWidth;
	}

	/** Circle radius in dp. */
	public void setCircleSize(float size) {
		mCircleSize = size;
	}

	public float getCircleSize() {
		return mCircleSize;
	}

	public void setCircleColor(int color) {
		mCircleColor = color;
	}

	public int getCircleColor() {
		return mCircleColor;
	}

	/** Nothing is highlighted here (no touch). */
	public void setHighLightColor(int color) {
	}
}
