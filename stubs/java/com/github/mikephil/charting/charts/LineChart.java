/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: each data set
 * as a line through its entries, with a circle on each.
 */
package com.github.mikephil.charting.charts;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

public class LineChart extends Chart<LineData> {

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawData(Canvas canvas) {
		drawAxes(canvas);
		for (LineDataSet set : mData.getDataSets()) {
			ArrayList<Entry> entries = set.getYVals();
			Path path = new Path();
			for (int i = 0; i < entries.size(); i++) {
				Entry e = entries.get(i);
				if (i == 0) {
					path.moveTo(xPos(e.getXIndex()), yPos(e.getVal()));
				} else {
					path.lineTo(xPos(e.getXIndex()), yPos(e.getVal()));
				}
			}
			mPaint.setStyle(Paint.Style.STROKE);
			mPaint.setStrokeWidth(set.getLineWidth() * mDensity);
			mPaint.setColor(set.getColor(0));
			canvas.drawPath(path, mPaint);

			float radius = set.getCircleSize() * mDensity;
			mPaint.setStyle(Paint.Style.FILL);
			for (Entry e : entries) {
				mPaint.setColor(set.getCircleColor());
				canvas.drawCircle(xPos(e.getXIndex()), yPos(e.getVal()), radius, mPaint);
				drawValue(canvas, e.getVal(), xPos(e.getXIndex()), yPos(e.getVal()) - radius);
			}
		}
	}
}
