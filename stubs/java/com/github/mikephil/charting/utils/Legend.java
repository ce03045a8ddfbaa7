/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: how a chart
 * draws its legend (a form in each colour beside its label).
 */
package com.github.mikephil.charting.utils;

public class Legend extends LabelBase {

	/**
	 * Only some of the library's positions.
	 */
	public enum LegendPosition {
		BELOW_CHART_LEFT, RIGHT_OF_CHART
	}

	public enum LegendForm {
		SQUARE, CIRCLE
	}

	private LegendPosition mPosition = LegendPosition.BELOW_CHART_LEFT;
	private LegendForm mForm = LegendForm.SQUARE;
	private float mFormSize = 8f;

	public void setPosition(LegendPosition position) {
		mPosition = position;
	}

	public LegendPosition getPosition() {
		return mPosition;
	}

	public void setForm(LegendForm form) {
		mForm = form;
	}

	public LegendForm getForm() {
		return mForm;
	}

	/** In dp. */
	public void setFormSize(float size) {
		mFormSize = size;
	}

	public float getFormSize() {
		return mFormSize;
	}
}
