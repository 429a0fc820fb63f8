/*
 * Stand-in for AChartEngine's org.achartengine.model.XYMultipleSeriesDataset, written from the
 * app's calls: it holds only the series of a bar chart, in the order they are added.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class XYMultipleSeriesDataset {
	private List<XYSeries> mSeries = new ArrayList<XYSeries>();

	public void addSeries(XYSeries series) {
		mSeries.add(series);
	}

	public XYSeries getSeriesAt(int index) {
		return mSeries.get(index);
	}

	public int getSeriesCount() {
		return mSeries.size();
	}
}
