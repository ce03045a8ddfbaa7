/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: how a chart
 * draws the labels of its x axis.
 */
package com.github.mikephil.charting.utils;

public class XLabels extends LabelBase {

	/**
	 * Only some of the library's positions.
	 */
	public enum XLabelPosition {
		TOP, BOTTOM
	}

	private XLabelPosition mPosition = XLabelPosition.TOP;
	private boolean mCenterXLabelText = false;

	public void setPosition(XLabelPosition position) {
		mPosition = position;
	}

	public XLabelPosition getPosition() {
		return mPosition;
	}

	/** Centres each label on its x value; otherwise the label starts there. */
	public void setCenterXLabelText(boolean enabled) {
		mCenterXLabelText = enabled;
	}

	public boolean isCenterXLabelTextEnabled() {
		return mCenterXLabelText;
	}
}
