/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: the View that
 * BarChart, LineChart and PieChart share. It keeps their settings and data and draws them
 * plainly in onDraw. No gestures and no animation.
 */
package com.github.mikephil.charting.charts;

import java.text.DecimalFormat;
import java.util.ArrayList;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.data.ChartData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.utils.Legend;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.YLabels;

public abstract class Chart<T extends ChartData<?>> extends View {

	protected T mData;
	private String mNoDataTextDescription = "";
	private boolean mDrawYValues = true;
	private boolean mDrawBorder = true;
	private final XLabels mXLabels = new XLabels();
	private final YLabels mYLabels = new YLabels();
	private final Legend mLegend = new Legend();

	protected final float mDensity;
	protected final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mGridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final DecimalFormat mFormat = new DecimalFormat("#.#");
	/** The area left for the data once labels and legend have their room. */
	protected final RectF mContent = new RectF();
	/** Set by drawAxes: the y range shown and the width of one x index. */
	protected float mYMin, mYMax, mSlot;

	public Chart(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = getResources().getDisplayMetrics().density;
		mTextPaint.setTextSize(10 * mDensity);
		mGridPaint.setStyle(Paint.Style.STROKE);
		mGridPaint.setColor(Color.LTGRAY);
		mGridPaint.setStrokeWidth(mDensity);
	}

	public void setData(T data) {
		mData = data;
		invalidate();
	}

	public T getData() {
		return mData;
	}

	/** Drawn in the middle while there is no data. */
	public void setNoDataTextDescription(String text) {
		mNoDataTextDescription = text;
	}

	public void setDrawYValues(boolean enabled) {
		mDrawYValues = enabled;
	}

	public void setDrawBorder(boolean enabled) {
		mDrawBorder = enabled;
	}

	public void setGridColor(int color) {
		mGridPaint.setColor(color);
	}

	/** In dp. */
	public void setGridWidth(float width) {
		mGridPaint.setStrokeWidth(width * mDensity);
	}

	public XLabels getXLabels() {
		return mXLabels;
	}

	public YLabels getYLabels() {
		return mYLabels;
	}

	public Legend getLegend() {
		return mLegend;
	}

	/*
	 * What the app sets to one value only, the one drawn here: no description, a y axis that takes
	 * in zero, no vertical grid and no grid background. Touch and animation are not rebuilt.
	 */
	public void setDescription(String description) {
	}

	public void setStartAtZero(boolean enabled) {
	}

	public void setDrawVerticalGrid(boolean enabled) {
	}

	public void setDrawGridBackground(boolean enabled) {
	}

	public void setTouchEnabled(boolean enabled) {
	}

	public void setDragScaleEnabled(boolean enabled) {
	}

	public void setPinchZoom(boolean enabled) {
	}

	public void animateX(int durationMillis) {
	}

	public void animateY(int durationMillis) {
	}

	public void animateXY(int durationMillisX, int durationMillisY) {
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float pad = 8 * mDensity;
		mContent.set(pad, pad, getWidth() - pad, getHeight() - pad);
		mTextPaint.setColor(Color.BLACK);
		if (mData == null || mData.getXVals().isEmpty()) {
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(mNoDataTextDescription, getWidth() / 2f, baseline(getHeight() / 2f), mTextPaint);
			return;
		}
		drawLegend(canvas);
		drawData(canvas);
	}

	/** Draws the data into mContent. */
	protected abstract void drawData(Canvas canvas);

	/** The legend's labels and colours: one for each data set that has a label. */
	protected void collectLegend(ArrayList<String> labels, ArrayList<Integer> colors) {
		for (DataSet<?> set : mData.getDataSets()) {
			if (set.getLabel() != null && set.getLabel().length() > 0) {
				labels.add(set.getLabel());
				colors.add(set.getColor(0));
			}
		}
	}

	private void drawLegend(Canvas canvas) {
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<Integer> colors = new ArrayList<Integer>();
		collectLegend(labels, colors);
		if (labels.isEmpty()) {
			return;
		}
		float form = mLegend.getFormSize() * mDensity;
		float gap = 4 * mDensity;
		float line = textHeight() + gap;
		boolean right = mLegend.getPosition() == Legend.LegendPosition.RIGHT_OF_CHART;
		mTextPaint.setTextAlign(Paint.Align.LEFT);
		mTextPaint.setColor(mLegend.getTextColor());
		float x, y;
		if (right) {
			float width = 0;
			for (String label : labels) {
				width = Math.max(width, mTextPaint.measureText(label));
			}
			mContent.right -= form + width + 2 * gap;
			x = mContent.right + gap;
			y = mContent.centerY() - line * (labels.size() - 1) / 2f;
		} else {
			x = mContent.left;
			y = mContent.bottom - line / 2;
			mContent.bottom -= line;
		}
		mPaint.setStyle(Paint.Style.FILL);
		for (int i = 0; i < labels.size(); i++) {
			mPaint.setColor(colors.get(i));
			if (mLegend.getForm() == Legend.LegendForm.CIRCLE) {
				canvas.drawCircle(x + form / 2, y, form / 2, mPaint);
			} else {
				canvas.drawRect(x, y - form / 2, x + form, y + form / 2, mPaint);
			}
			canvas.drawText(labels.get(i), x + form + gap, baseline(y), mTextPaint);
			if (right) {
				y += line;
			} else {
				x += form + mTextPaint.measureText(labels.get(i)) + 3 * gap;
			}
		}
	}

	/**
	 * For bar and line charts: takes room for the labels, then draws the grid, the border and the
	 * y and x labels, and sets the y range and the x slot width that xPos and yPos use. Each x
	 * index has one slot, its value at the slot's centre.
	 */
	protected void drawAxes(Canvas canvas) {
		int count = mData.getXVals().size();
		float min = Float.MAX_VALUE, max = -Float.MAX_VALUE;
		for (DataSet<?> set : mData.getDataSets()) {
			for (Entry e : set.getYVals()) {
				min = Math.min(min, e.getVal());
				max = Math.max(max, e.getVal());
				count = Math.max(count, e.getXIndex() + 1);
			}
		}
		min = Math.min(min, 0);
		max = Math.max(max, 0);
		if (max == min) {
			max = min + 1;
		}
		mYMin = min;
		mYMax = max;

		float h = textHeight();
		float gap = 4 * mDensity;
		int n = Math.max(2, mYLabels.getLabelCount());
		String[] yTexts = new String[n];
		float yWidth = 0;
		for (int i = 0; i < n; i++) {
			yTexts[i] = mFormat.format(min + (max - min) * i / (n - 1));
			yWidth = Math.max(yWidth, mTextPaint.measureText(yTexts[i]));
		}
		mContent.left += yWidth + gap;
		float xLabelsY;
		if (mXLabels.getPosition() == XLabels.XLabelPosition.TOP) {
			xLabelsY = mContent.top + h / 2;
			mContent.top += h;
		} else {
			xLabelsY = mContent.bottom - h / 2;
			mContent.bottom -= h;
		}
		if (mDrawYValues) {
			mContent.top += h;
		}
		mSlot = mContent.width() / count;

		mTextPaint.setTextAlign(Paint.Align.RIGHT);
		mTextPaint.setColor(mYLabels.getTextColor());
		for (int i = 0; i < n; i++) {
			float y = yPos(min + (max - min) * i / (n - 1));
			canvas.drawLine(mContent.left, y, mContent.right, y, mGridPaint);
			canvas.drawText(yTexts[i], mContent.left - gap, baseline(y), mTextPaint);
		}
		if (mDrawBorder) {
			canvas.drawRect(mContent, mGridPaint);
		}

		// every step-th x label, so that they do not overlap
		ArrayList<String> xTexts = mData.getXVals();
		float xWidth = 0;
		for (String text : xTexts) {
			xWidth = Math.max(xWidth, mTextPaint.measureText(text));
		}
		int step = Math.max(1, (int) Math.ceil((xWidth + gap) / mSlot));
		mTextPaint.setTextAlign(mXLabels.isCenterXLabelTextEnabled() ? Paint.Align.CENTER
				: Paint.Align.LEFT);
		mTextPaint.setColor(mXLabels.getTextColor());
		for (int i = 0; i < xTexts.size(); i += step) {
			canvas.drawText(xTexts.get(i), xPos(i), baseline(xLabelsY), mTextPaint);
		}
	}

	protected float xPos(int xIndex) {
		return mContent.left + mSlot * (xIndex + 0.5f);
	}

	protected float yPos(float val) {
		return mContent.bottom - (val - mYMin) / (mYMax - mYMin) * mContent.height();
	}

	/** Draws val just above (x, y) if values are drawn. */
	protected void drawValue(Canvas canvas, float val, float x, float y) {
		if (mDrawYValues) {
			mTextPaint.setTextAlign(Paint.Align.CENTER);
			mTextPaint.setColor(Color.DKGRAY);
			canvas.drawText(mFormat.format(val), x, y - mTextPaint.descent() - 2 * mDensity, mTextPaint);
		}
	}

	protected float textHeight() {
		return mTextPaint.descent() - mTextPaint.ascent();
	}

	/** The baseline that centres mTextPaint's text on y. */
	protected float baseline(float y) {
		return y - (mTextPaint.ascent() + mTextPaint.descent()) / 2;
	}
}
