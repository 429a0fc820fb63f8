/*
 * Stand-in for AChartEngine's org.achartengine.renderer.XYMultipleSeriesRenderer, written from the
 * app's calls: it holds only the bar chart settings the app sets. GraphicalView reads the axis limits,
 * the axes colour and the bar width.
 */
package org.achartengine.renderer;

import android.graphics.Color;
import android.graphics.Paint;

public class XYMultipleSeriesRenderer extends DefaultRenderer {
	private String mChartTitle = "";
	private float mChartTitleTextSize;
	private float mAxisTitleTextSize;
	/**
	 * Unset axis limits are NaN here, which GraphicalView's orElse takes as unset; AChartEngine
	 * marks an unset limit with its own null value instead of NaN.
	 */
	private double mXAxisMin = Double.NaN;
	private double mXAxisMax = Double.NaN;
	private double mYAxisMin = Double.NaN;
	private double mYAxisMax = Double.NaN;
	private boolean mPanXEnabled;
	private boolean mPanYEnabled;
	private boolean mZoomXEnabled;
	private boolean mZoomYEnabled;
	private int mAxesColor = Color.LTGRAY;
	private int mGridColor;
	private boolean mShowGridX;
	private boolean mShowGridY;
	private int mXLabelsColor;
	private int[] mYLabelsColor = new int[1];
	private Paint.Align mXLabelsAlign;
	private Paint.Align mYLabelsAlign;
	private int mMarginsColor;
	private float mBarWidth = -1;

	public void setChartTitle(String title) {
		mChartTitle = title;
	}

	public void setChartTitleTextSize(float textSize) {
		mChartTitleTextSize = textSize;
	}

	public void setAxisTitleTextSize(float textSize) {
		mAxisTitleTextSize = textSize;
	}

	public void setXAxisMin(double min) {
		mXAxisMin = min;
	}

	public double getXAxisMin() {
		return mXAxisMin;
	}

	public void setXAxisMax(double max) {
		mXAxisMax = max;
	}

	public double getXAxisMax() {
		return mXAxisMax;
	}

	public void setYAxisMin(double min) {
		mYAxisMin = min;
	}

	public double getYAxisMin() {
		return mYAxisMin;
	}

	public void setYAxisMax(double max) {
		mYAxisMax = max;
	}

	public double getYAxisMax() {
		return mYAxisMax;
	}

	public void setPanEnabled(boolean enabledX, boolean enabledY) {
		mPanXEnabled = enabledX;
		mPanYEnabled = enabledY;
	}

	public void setZoomEnabled(boolean enabledX, boolean enabledY) {
		mZoomXEnabled = enabledX;
		mZoomYEnabled = enabledY;
	}

	public void setAxesColor(int color) {
		mAxesColor = color;
	}

	public int getAxesColor() {
		return mAxesColor;
	}

	public void setGridColor(int color) {
		mGridColor = color;
	}

	public void setShowGridX(boolean showGrid) {
		mShowGridX = showGrid;
	}

	public void setShowGridY(boolean showGrid) {
		mShowGridY = showGrid;
	}

	public void setXLabelsColor(int color) {
		mXLabelsColor = color;
	}

	public void setYLabelsColor(int scale, int color) {
		mYLabelsColor[scale] = color;
	}

	public void setXLabelsAlign(Paint.Align align) {
		mXLabelsAlign = align;
	}

	public void setYLabelsAlign(Paint.Align align) {
		mYLabelsAlign = align;
	}

	public void setMarginsColor(int color) {
		mMarginsColor = color;
	}

	public void setBarWidth(float width) {
		mBarWidth = width;
	}

	public float getBarWidth() {
		return mBarWidth;
	}
}
