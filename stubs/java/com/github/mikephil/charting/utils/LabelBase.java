/*
 * Stand-in for MPAndroidChart 1.x, written for this project: what the x and y labels and the
 * legend share, their text colour.
 */
package com.github.mikephil.charting.utils;

import android.graphics.Color;

public class LabelBase {

	private int mTextColor = Color.BLACK;

	public void setTextColor(int color) {
		mTextColor = color;
	}

	public int getTextColor() {
		return mTextColor;
	}
}
