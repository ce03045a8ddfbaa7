/*
 * Stand-in for MPAndroidChart 1.x, written for this project: the chart palettes as colour
 * resource ids of com.github.mikephil.charting.R (the app's res/values/charting_colors.xml
 * holds the colours, public.xml pins their ids). DataSet.setColors resolves them.
 */
package com.github.mikephil.charting.utils;

import com.github.mikephil.charting.R;

public class ColorTemplate {

	public static final int[] COLORFUL_COLORS = { R.color.colorful_1, R.color.colorful_2,
			R.color.colorful_3, R.color.colorful_4, R.color.colorful_5 };
	public static final int[] FRESH_COLORS = { R.color.fresh_1, R.color.fresh_2,
			R.color.fresh_3, R.color.fresh_4, R.color.fresh_5 };
	public static final int[] GREENS_COLORS = { R.color.greens_1, R.color.greens_2,
			R.color.greens_3, R.color.greens_4, R.color.greens_5 };
	public static final int[] JOYFUL_COLORS = { R.color.joyful_1, R.color.joyful_2,
			R.color.joyful_3, R.color.joyful_4, R.color.joyful_5 };
	public static final int[] LIBERTY_COLORS = { R.color.liberty_1, R.color.liberty_2,
			R.color.liberty_3, R.color.liberty_4, R.color.liberty_5 };
	public static final int[] MONO_COLORS = { R.color.mono_1, R.color.mono_2,
			R.color.mono_3, R.color.mono_4, R.color.mono_5 };
	public static final int[] PASTEL_COLORS = { R.color.pastel_1, R.color.pastel_2,
			R.color.pastel_3, R.color.pastel_4, R.color.pastel_5 };
	public static final int[] VORDIPLOM_COLORS = { R.color.vordiplom_1, R.color.vordiplom_2,
			R.color.vordiplom_3, R.color.vordiplom_4, R.color.vordiplom_5 };
}
