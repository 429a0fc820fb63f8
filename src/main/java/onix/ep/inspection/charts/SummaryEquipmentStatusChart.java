/*
 * Builds an achartengine pie chart of equipment counts per status and shows it inside a caller's
 * ViewGroup. setSummaryStatusCounts stores the count map and marks the chart for rebuild. The next
 * drawChart then folds the map into mValues in msStatuses order and creates a new GraphicalView;
 * otherwise it only repaints the existing one. The dataset and renderer builders both walk mValues
 * with the same positive-count filter, so each slice gets the matching series renderer. The view
 * callback supplies all styling.
 */
package onix.ep.inspection.charts;

import android.content.Context;
import android.view.ViewGroup;

import java.util.HashMap;
import java.util.Map;

import onix.ep.orderimportservice.Enums.StatusValue;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.model.CategorySeries;
import org.achartengine.renderer.DefaultRenderer;
import org.achartengine.renderer.SimpleSeriesRenderer;

public class SummaryEquipmentStatusChart {
	/**
	 * Implemented by the hosting screen to style the chart; both methods run only while a new view
	 * is being built, never on a plain repaint.
	 */
	public interface ISummaryEquipmentStatusChartView {
		public void initStatusRenderer(SimpleSeriesRenderer renderer, StatusValue statusValue);
		public void initRenderer(DefaultRenderer renderer);
	}

	// status values in chart order; index 0 collects negative (empty) statuses
	private  static final int[] msStatuses = new int[]{ 0, 8, 6, 7, 1, 2, 3, 4, 5 };

	private GraphicalView mGraphicalView;
	private HashMap<Integer, Integer> mStatusCounts;
	int[] mValues = new int[9]; // counts per status, in msStatuses order

	/**
	 * When true, the next drawChart discards the current view and rebuilds from mStatusCounts.
	 */
	private boolean mRedraw;
	private Context mContext;
	private ISummaryEquipmentStatusChartView mView;
	
	public SummaryEquipmentStatusChart(Context context, ISummaryEquipmentStatusChartView view) {
		mContext = context;
		mGraphicalView = null;
		mView = view;
		mRedraw = false;
	}
	
	public void setRedraw(boolean redraw) {
		mRedraw = redraw;
	}
	
	@Override
	protected void finalize() {
		if(mGraphicalView != null) {
	    	 mGraphicalView.destroyDrawingCache();
	    	 mGraphicalView.removeCallbacks(null);
		}
	}
	
	public void setSummaryStatusCounts(HashMap<Integer, Integer> statusCounts) {
		mStatusCounts = statusCounts;
		mRedraw = true;
	}
	
	/**
	 * A null container makes this a no-op. Changes made to the same map without calling
	 * setSummaryStatusCounts are not picked up, because only mRedraw forces a rebuild.
	 */
	public void drawChart(ViewGroup chartContainer) {
		if(chartContainer != null) {
			if(mRedraw) {
				// The old view is removed before the reference is dropped, so the container never
				// holds two charts.
				if(mGraphicalView != null) {
					chartContainer.removeView(mGraphicalView);
				}
				mRedraw = false;
				mGraphicalView = null;
			}
			
			if(mGraphicalView == null) {
				int status;
				// Slots are reset before each rebuild so counts do not pile up across redraws.
				for(int i = 0; i < 9; i++) mValues[i] = 0;
				
				if(mStatusCounts != null && mStatusCounts.size() > 0) {
					for  (Map.Entry<Integer, Integer> entry : mStatusCounts.entrySet()) {
						// Entries with a zero or negative count are dropped, as are statuses not
						// listed in msStatuses. Every negative key maps to slot 0, where the counts
						// of all such keys are summed.
						if(entry.getValue() > 0) {
							// For example, {-1:2, -3:1, 8:4, 9:5} gives mValues[0]=3 and
							// mValues[1]=4, and status 9 is dropped.
							if(entry.getKey() < 0) status = 0; else status = entry.getKey();
							for(int i = 0; i < 9; i++) {
								if(status == msStatuses[i]) {
									 mValues[i] += entry.getValue();
									 break;
								}
							}
						}
					}
				}
				
				CategorySeries distributionSeries = buildChartDataset();
				DefaultRenderer defaultRenderer = buildChartRenderer();
				mGraphicalView = ChartFactory.getPieChartView(mContext, distributionSeries, defaultRenderer);
				chartContainer.addView(mGraphicalView);
			} else {
				mGraphicalView.repaint();
			}
		}
	}
	
	private CategorySeries buildChartDataset() {
		CategorySeries distributionSeries = new CategorySeries("");
		for(int i = 0; i < 9; i++) {
			// Only slots with a positive count become slices. buildChartRenderer applies the same
			// test, so the k-th slice is paired with the k-th series renderer.
			if(mValues[i] > 0) {
				StatusValue statusValue = StatusValue.getEnum(msStatuses[i]);
				// The label is the status abbreviation followed by the count in parentheses,
				// padded with a space on each side.
				String text = String.format(" %s (%d) ", statusValue.getAbbreviation(), mValues[i]);
				distributionSeries.add(text, mValues[i]);
			}
		}
		return distributionSeries;
	}
	

	private DefaultRenderer buildChartRenderer() {
		DefaultRenderer defaultRenderer = new DefaultRenderer();
		// The start angle is set before the callback runs, so initRenderer can still override it.
		defaultRenderer.setStartAngle(270);
		if(mView != null) {
			mView.initRenderer(defaultRenderer);
		}
    	for(int i = 0; i < 9; i++) {
    		if(mValues[i] > 0) {
    			StatusValue statusValue = StatusValue.getEnum(msStatuses[i]);
    			SimpleSeriesRenderer seriesRenderer = new SimpleSeriesRenderer();
    			if(mView != null) {
    				mView.initStatusRenderer(seriesRenderer, statusValue);
    			}
        		defaultRenderer.addSeriesRenderer(seriesRenderer);
    		}
    	}
		return defaultRenderer;
	}
	
}
