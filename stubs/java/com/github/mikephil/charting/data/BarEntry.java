/*
 * Stand-in for MPAndroidChart 1.x, written for this project from its callers: an entry
 * drawn as a bar.
 */
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

	public BarEntry(float val, int xIndex) {
		super(val, xIndex);
	}
}
