/*
 * Stand-in for AChartEngine's org.achartengine.chart.BarChart, written from the app's calls: it
 * holds only the bar chart type the app passes to ChartFactory.getBarChartView.
 */
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		DEFAULT, STACKED
	}
}
