/*
 * Stand-in for AChartEngine's org.achartengine.ChartFactory, written from the app's calls: it
 * holds only the two factory methods the app calls, which wrap what the app passes in a
 * GraphicalView that draws it.
 */
package org.achartengine;

import android.content.Context;

import org.achartengine.chart.BarChart;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;

public class ChartFactory {
	public static GraphicalView getPieChartView(Context context, CategorySeries dataset, DefaultRenderer renderer) {
		return new GraphicalView(context, dataset, null, renderer, null);
	}

	public static GraphicalView getBarChartView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer, BarChart.Type type) {
		return new GraphicalView(context, null, dataset, renderer, type);
	}
}
