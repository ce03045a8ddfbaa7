/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: what a chart
 * shows, the x labels and the data sets whose entries point at them by index.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;

public abstract class ChartData<T extends DataSet<? extends Entry>> {

	private ArrayList<String> mXVals;
	private ArrayList<T> mDataSets;

	/**
	 * Unlike the library, which throws IllegalArgumentException when a data set holds more entries
	 * than there are x values, this stub runs no check.
	 */
	protected ChartData(ArrayList<String> xVals, ArrayList<T> dataSets) {
		mXVals = xVals;
		mDataSets = dataSets;
	}

	public ArrayList<String> getXVals() {
		return mXVals;
	}

	public ArrayList<T> getDataSets() {
		return mDataSets;
	}
}
