/*
 * Stand-in for AChartEngine's org.achartengine.renderer.DefaultRenderer, written from the app's
 * calls: it holds only the chart settings the app sets and the series renderers in the order they are
 * added. GraphicalView reads the background, margins, scale, start angle and series colours.
 */
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

public class DefaultRenderer {
	private List<SimpleSeriesRenderer> mRenderers = new ArrayList<SimpleSeriesRenderer>();
	private float mStartAngle;
	private boolean mApplyBackgroundColor;
	private int mBackgroundColor;
	private int mLabelsColor;
	private float mLabelsTextSize;
	private boolean mShowLegend;
	private int mLegendHeight;
	private boolean mShowLabels;
	private boolean mDisplayValues;
	private boolean mZoomButtonsVisible;
	private boolean mPanEnabled;
	private float mScale = 1;
	private int[] mMargins = new int[] { 0, 0, 0, 0 };

	public void addSeriesRenderer(SimpleSeriesRenderer renderer) {
		mRenderers.add(renderer);
	}

	public int getSeriesRendererCount() {
		return mRenderers.size();
	}

	public SimpleSeriesRenderer getSeriesRendererAt(int index) {
		return mRenderers.get(index);
	}

	public void setStartAngle(float startAngle) {
		mStartAngle = startAngle;
	}

	public float getStartAngle() {
		return mStartAngle;
	}

	public void setApplyBackgroundColor(boolean apply) {
		mApplyBackgroundColor = apply;
	}

	public boolean isApplyBackgroundColor() {
		return mApplyBackgroundColor;
	}

	public void setBackgroundColor(int color) {
		mBackgroundColor = color;
	}

	public int getBackgroundColor() {
		return mBackgroundColor;
	}

	public void setLabelsColor(int color) {
		mLabelsColor = color;
	}

	public void setLabelsTextSize(float textSize) {
		mLabelsTextSize = textSize;
	}

	public void setShowLegend(boolean showLegend) {
		mShowLegend = showLegend;
	}

	public void setLegendHeight(int height) {
		mLegendHeight = height;
	}

	public void setShowLabels(boolean showLabels) {
		mShowLabels = showLabels;
	}

	public void setDisplayValues(boolean displayValues) {
		mDisplayValues = displayValues;
	}

	public void setZoomButtonsVisible(boolean visible) {
		mZoomButtonsVisible = visible;
	}

	public void setPanEnabled(boolean enabled) {
		mPanEnabled = enabled;
	}

	public void setScale(float scale) {
		mScale = scale;
	}

	public float getScale() {
		return mScale;
	}

	/** Margins in the order top, left, bottom, right. */
	public void setMargins(int[] margins) {
		mMargins = margins;
	}

	public int[] getMargins() {
		return mMargins;
	}
}
