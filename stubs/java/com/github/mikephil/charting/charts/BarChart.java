/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: a bar for each
 * entry, from zero (or the bottom of the axis) to its value, in the data set's colours.
 */
package com.github.mikephil.charting.charts;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;

public class BarChart extends Chart<BarData> {

	public BarChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The app turns the bar shadow off; none is drawn here. */
	public void setDrawBarShadow(boolean enabled) {
	}

	@Override
	protected void drawData(Canvas canvas) {
		drawAxes(canvas);
		float base = yPos(Math.max(mYMin, Math.min(0f, mYMax)));
		mPaint.setStyle(Paint.Style.FILL);
		for (BarDataSet set : mData.getDataSets()) {
			float half = mSlot * (1 - set.getBarSpace()) / 2;
			ArrayList<BarEntry> entries = set.getYVals();
			for (int i = 0; i < entries.size(); i++) {
				BarEntry e = entries.get(i);
				float x = xPos(e.getXIndex());
				float y = yPos(e.getVal());
				mPaint.setColor(set.getColor(i));
				canvas.drawRect(x - half, Math.min(y, base), x + half, Math.max(y, base), mPaint);
				drawValue(canvas, e.getVal(), x, Math.min(y, base));
			}
		}
	}
}
