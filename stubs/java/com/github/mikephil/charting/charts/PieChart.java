/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: a slice for
 * each entry, clockwise from the top, its share of the sum of the values; a hole in the
 * middle with the centre text.
 */
package com.github.mikephil.charting.charts;

import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

public class PieChart extends Chart<PieData> {

	private float mHoleRadius = 50f;
	private float mTransparentCircleRadius = 55f;
	private String mCenterText = "";
	private float mCenterTextSize = 12f;
	private final RectF mOval = new RectF();

	public PieChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** In percent of the pie's radius. */
	public void setHoleRadius(float percent) {
		mHoleRadius = percent;
	}

	/** In percent of the pie's radius: a half-transparent ring around the hole. */
	public void setTransparentCircleRadius(float percent) {
		mTransparentCircleRadius = percent;
	}

	public void setCenterText(String text) {
		mCenterText = text;
	}

	/** In dp. */
	public void setCenterTextSize(float size) {
		mCenterTextSize = size;
	}

	/* The app shows no x labels on the slices and their values in percent, as drawn here. */
	public void setDrawXValues(boolean enabled) {
	}

	public void setUsePercentValues(boolean enabled) {
	}

	/** One legend line for each slice: its x label in its colour. */
	@Override
	protected void collectLegend(ArrayList<String> labels, ArrayList<Integer> colors) {
		for (PieDataSet set : mData.getDataSets()) {
			ArrayList<Entry> entries = set.getYVals();
			for (int i = 0; i < entries.size(); i++) {
				labels.add(xLabel(entries.get(i)));
				colors.add(set.getColor(i));
			}
		}
	}

	private String xLabel(Entry e) {
		ArrayList<String> xVals = mData.getXVals();
		return e.getXIndex() < xVals.size() ? xVals.get(e.getXIndex()) : "";
	}

	@Override
	protected void drawData(Canvas canvas) {
		float cx = mContent.centerX();
		float cy = mContent.centerY();
		float r = Math.min(mContent.width(), mContent.height()) / 2;
		float textR = r * (1 + mHoleRadius / 100f) / 2;
		mOval.set(cx - r, cy - r, cx + r, cy + r);
		mPaint.setStyle(Paint.Style.FILL);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setColor(Color.BLACK);
		for (PieDataSet set : mData.getDataSets()) {
			ArrayList<Entry> entries = set.getYVals();
			float sum = 0;
			for (Entry e : entries) {
				sum += e.getVal();
			}
			float angle = 270f;
			for (int i = 0; i < entries.size() && sum > 0; i++) {
				Entry e = entries.get(i);
				float sweep = e.getVal() / sum * 360f;
				if (sweep <= 0) {
					continue;
				}
				mPaint.setColor(set.getColor(i));
				canvas.drawArc(mOval, angle + set.getSliceSpace() / 2,
						Math.max(0, sweep - set.getSliceSpace()), true, mPaint);
				double mid = Math.toRadians(angle + sweep / 2);
				float tx = cx + (float) Math.cos(mid) * textR;
				float ty = cy + (float) Math.sin(mid) * textR;
				canvas.drawText(mFormat.format(e.getVal() / sum * 100) + " %", tx, baseline(ty), mTextPaint);
				angle += sweep;
			}
		}
		mPaint.setColor(Color.WHITE);
		mPaint.setAlpha(100);
		canvas.drawCircle(cx, cy, r * mTransparentCircleRadius / 100f, mPaint);
		mPaint.setAlpha(255);
		canvas.drawCircle(cx, cy, r * mHoleRadius / 100f, mPaint);

		float size = mTextPaint.getTextSize();
		mTextPaint.setTextSize(mCenterTextSize * mDensity);
		canvas.drawText(mCenterText, cx, baseline(cy), mTextPaint);
		mTextPaint.setTextSize(size);
	}
}
