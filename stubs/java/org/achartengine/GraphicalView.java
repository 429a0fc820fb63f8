/*
 * Stand-in for AChartEngine's org.achartengine.GraphicalView, written from the app's calls; it holds
 * only what the app calls (repaint, and the View it extends) and the chart it was made for. It is
 * not AChartEngine's renderer: it draws plain filled shapes from the values it holds, a pie (one
 * slice per category value) or bars (one bar per x value, series drawn in order over one another
 * when stacked, side by side otherwise), in the series renderers' colours. No labels, legend,
 * grid, zoom or pan.
 */
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class GraphicalView extends View {
	private CategorySeries mPieSeries;
	private XYMultipleSeriesDataset mBarDataset;
	private DefaultRenderer mRenderer;
	private BarChart.Type mBarType;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	GraphicalView(Context context, CategorySeries pieSeries, XYMultipleSeriesDataset barDataset, DefaultRenderer renderer, BarChart.Type barType) {
		super(context);
		mPieSeries = pieSeries;
		mBarDataset = barDataset;
		mRenderer = renderer;
		mBarType = barType;
	}

	public void repaint() {
		postInvalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if(mRenderer.isApplyBackgroundColor()) {
			canvas.drawColor(mRenderer.getBackgroundColor());
		}
		// margins: top, left, bottom, right
		int[] margins = mRenderer.getMargins();
		RectF area = new RectF(margins[1], margins[0], getWidth() - margins[3], getHeight() - margins[2]);
		if(mPieSeries != null) {
			drawPie(canvas, area);
		} else {
			drawBars(canvas, area);
		}
	}

	// The n-th slice or series takes the n-th series renderer's colour.
	private int colorAt(int index) {
		int count = mRenderer.getSeriesRendererCount();
		return count == 0 ? Color.GRAY : mRenderer.getSeriesRendererAt(index % count).getColor();
	}

	private void drawPie(Canvas canvas, RectF area) {
		double total = 0;
		for(int i = 0; i < mPieSeries.getItemCount(); i++) total += mPieSeries.getValue(i);
		if(total <= 0) return;
		float half = Math.min(area.width(), area.height()) / 2;
		float radius = Math.min(half, half * 0.9f * mRenderer.getScale());
		RectF oval = new RectF(area.centerX() - radius, area.centerY() - radius, area.centerX() + radius, area.centerY() + radius);
		float angle = mRenderer.getStartAngle();
		for(int i = 0; i < mPieSeries.getItemCount(); i++) {
			float sweep = (float) (mPieSeries.getValue(i) / total * 360);
			mPaint.setColor(colorAt(i));
			canvas.drawArc(oval, angle, sweep, true, mPaint);
			angle += sweep;
		}
	}

	private void drawBars(Canvas canvas, RectF area) {
		XYMultipleSeriesRenderer renderer = (XYMultipleSeriesRenderer) mRenderer;
		// Axis limits the app leaves unset come from the points.
		double dataMinX = Double.MAX_VALUE, dataMaxX = -Double.MAX_VALUE, dataMaxY = 0;
		for(int s = 0; s < mBarDataset.getSeriesCount(); s++) {
			XYSeries series = mBarDataset.getSeriesAt(s);
			for(int i = 0; i < series.getItemCount(); i++) {
				dataMinX = Math.min(dataMinX, series.getX(i));
				dataMaxX = Math.max(dataMaxX, series.getX(i));
				dataMaxY = Math.max(dataMaxY, series.getY(i));
			}
		}
		double xMin = orElse(renderer.getXAxisMin(), dataMinX - 1);
		double xMax = orElse(renderer.getXAxisMax(), dataMaxX + 1);
		double yMin = orElse(renderer.getYAxisMin(), 0);
		double yMax = orElse(renderer.getYAxisMax(), dataMaxY);
		if(yMax <= yMin) yMax = yMin + 1;

		mPaint.setColor(renderer.getAxesColor());
		canvas.drawLine(area.left, area.bottom - 1, area.right, area.bottom - 1, mPaint);
		canvas.drawLine(area.left, area.top, area.left, area.bottom, mPaint);
		if(dataMinX > dataMaxX || xMax <= xMin) return;

		int seriesCount = mBarDataset.getSeriesCount();
		float width = renderer.getBarWidth() > 0 ? renderer.getBarWidth() : (float) (area.width() / (xMax - xMin + 1) / 2);
		if(mBarType != BarChart.Type.STACKED) width = width / seriesCount;
		float bottom = (float) (area.bottom - (Math.max(yMin, 0) - yMin) / (yMax - yMin) * area.height());
		for(int s = 0; s < seriesCount; s++) {
			XYSeries series = mBarDataset.getSeriesAt(s);
			float offset = mBarType == BarChart.Type.STACKED ? 0 : (s - (seriesCount - 1) / 2f) * width;
			mPaint.setColor(colorAt(s));
			for(int i = 0; i < series.getItemCount(); i++) {
				float x = (float) (area.left + (series.getX(i) - xMin) / (xMax - xMin) * area.width()) + offset;
				float y = (float) (area.bottom - (series.getY(i) - yMin) / (yMax - yMin) * area.height());
				canvas.drawRect(x - width / 2, Math.min(y, bottom), x + width / 2, Math.max(y, bottom), mPaint);
			}
		}
	}

	private static double orElse(double value, double unset) {
		return Double.isNaN(value) ? unset : value;
	}
}
