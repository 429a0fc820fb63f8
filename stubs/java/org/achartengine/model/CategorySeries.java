/*
 * Stand-in for AChartEngine's org.achartengine.model.CategorySeries, written from the app's calls:
 * it holds only the title and the category/value pairs of a pie chart.
 */
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

public class CategorySeries {
	private String mTitle;
	private List<String> mCategories = new ArrayList<String>();
	private List<Double> mValues = new ArrayList<Double>();

	public CategorySeries(String title) {
		mTitle = title;
	}

	public void add(String category, double value) {
		mCategories.add(category);
		mValues.add(value);
	}

	public int getItemCount() {
		return mValues.size();
	}

	public double getValue(int index) {
		return mValues.get(index);
	}
}
