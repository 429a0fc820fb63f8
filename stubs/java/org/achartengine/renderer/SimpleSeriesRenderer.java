/*
 * Stand-in for AChartEngine's org.achartengine.renderer.SimpleSeriesRenderer, written from the
 * app's calls: it holds only what the app sets on one series (its colour and display flags).
 */
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int mColor = Color.BLUE;
	private boolean mDisplayBoundingPoints;
	private boolean mDisplayChartValues;

	public void setColor(int color) {
		mColor = color;
	}

	public int getColor() {
		return mColor;
	}

	public void setDisplayBoundingPoints(boolean display) {
		mDisplayBoundingPoints = display;
	}

	public void setDisplayChartValues(boolean display) {
		mDisplayChartValues = display;
	}
}
