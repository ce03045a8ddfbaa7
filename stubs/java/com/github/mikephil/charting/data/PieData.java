/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: the data of
 * a PieChart, one data set whose entries are the slices.
 */
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {

	public PieData(ArrayList<String> xVals, PieDataSet dataSet) {
		super(xVals, new ArrayList<PieDataSet>(Collections.singletonList(dataSet)));
	}
}
