/*
 * Stand-in for AChartEngine's org.achartengine.renderer.XYSeriesRenderer, written from the app's
 * calls: a bar chart series renderer that adds nothing; all the app calls on it is inherited.
 */
package org.achartengine.renderer;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
}
