/*
 * Stand-in for MPAndroidChart 1.x, written for this project: the chart palette that the app uses,
 * as colour resource ids of com.github.mikephil.charting.R (the app's res/values/charting_colors.xml
 * holds the colours, public.xml pins their ids). DataSet.setColors resolves them.
 */
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.R;

public class ColorTemplate {

	public static final int[] VORDIPLOM_COLORS = { R.color.vordiplom_1, R.color.vordiplom_2,
			R.color.vordiplom_3, R.color.vordiplom_4, R.color.vordiplom_5 };
}
