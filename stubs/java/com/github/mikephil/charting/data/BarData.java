/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: the data of
 * a BarChart, one data set.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;

public class BarData extends ChartData<BarDataSet> {

	public BarData(ArrayList<String> xVals, BarDataSet dataSet) {
		super(xVals, new ArrayList<BarDataSet>(Collections.singletonList(dataSet)));
	}
}
