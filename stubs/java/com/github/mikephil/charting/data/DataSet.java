/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: the entries
 * of one series, its label and its colours (used in turn, entry by entry).
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Color;

public abstract class DataSet<T extends Entry> {

	private ArrayList<T> mYVals;
	private String mLabel;
	private ArrayList<Integer> mColors = new ArrayList<Integer>();

	public DataSet(ArrayList<T> yVals, String label) {
		mYVals = yVals;
		mLabel = label;
		mColors.add(Color.rgb(100, 150, 220));
	}

	public ArrayList<T> getYVals() {
		return mYVals;
	}

	public String getLabel() {
		return mLabel;
	}

	public void setColor(int color) {
		mColors.clear();
		mColors.add(color);
	}

	/** Takes colour resource ids (such as ColorTemplate's) and resolves them through context. */
	public void setColors(int[] colorIds, Context context) {
		mColors.clear();
		for (int id : colorIds) {
			mColors.add(context.getResources().getColor(id));
		}
	}

	public int getColor(int index) {
		return mColors.get(index % mColors.size());
	}
}
