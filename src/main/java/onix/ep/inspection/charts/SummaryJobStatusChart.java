/*
 * Builds an achartengine stacked bar chart of job counts, with one bar per year and one series per
 * status. setSummaryData stores the request and marks the chart for rebuild. drawChart then builds
 * the renderer and the dataset from that request and adds a new GraphicalView, or only repaints
 * when nothing changed. Statuses come from the request's comma-separated status list, and position
 * i in that list is both series i and renderer i. The dataset stores running totals per year so
 * the stacked bars reach the year's total.
 */
package onix.ep.inspection.charts;

import android.content.Context;
import android.view.ViewGroup;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.GlobalSettings;
import onix.ep.orderimportservice.Enums.StatusValue;
import onix.ep.orderimportservice.entities.CompanyItem;
import onix.ep.orderimportservice.entities.JobStatusRequest;
import onix.ep.orderimportservice.entities.JobStatusResponseItem;
import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;
import onix.ep.utils.UIHelper;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

public class SummaryJobStatusChart {
	/**
	 * Implemented by the hosting screen to style the chart; the methods are called only when a new
	 * view is built.
	 */
	public interface ISummaryJobStatusChartView {
		public void initStatusRenderer(XYSeriesRenderer renderer, StatusValue statusValue);
		public void initRenderer(XYMultipleSeriesRenderer renderer);
	}

	private GraphicalView mGraphicalView;
	private JobStatusRequest mJobStatusSummary;
	private boolean mRedraw;
	private Context mContext;
	private ISummaryJobStatusChartView mView;
	
	public SummaryJobStatusChart(Context context, ISummaryJobStatusChartView view) {
		mContext = context;
		mGraphicalView = null;
		mView = view;
		mRedraw = false;
	}
	
	@Override
	protected void finalize() {
		if(mGraphicalView != null) {
	    	 mGraphicalView.destroyDrawingCache();
	    	 mGraphicalView.removeCallbacks(null);
		}
	}
	
	public void setSummaryData(JobStatusRequest jobStatusSumary) {
		mJobStatusSummary = jobStatusSumary;
		mRedraw = true;
	}
	
	/**
	 * A null container does nothing. The flow matches the pie chart: a pending rebuild removes the
	 * old view, and otherwise the existing view is only repainted.
	 */
	public void drawChart(ViewGroup chartContainer) {
		if(chartContainer != null) {
			if(mRedraw) {
				if(mGraphicalView != null) {
					chartContainer.removeView(mGraphicalView);
				}
				mRedraw = false;
				mGraphicalView = null;
			}
			
			if(mGraphicalView == null) {
				XYMultipleSeriesRenderer barChartRenderer = buildBarRenderer();
				XYMultipleSeriesDataset barChartDataset = buildBarDataset();
				// STACKED draws the series of one year over each other, which is why
				// buildBarDataset stores cumulative values.
				mGraphicalView = ChartFactory.getBarChartView(mContext, barChartDataset, barChartRenderer, BarChart.Type.STACKED);
				chartContainer.addView(mGraphicalView);
			} else {
				mGraphicalView.repaint();
			}
		}
	}

	private XYMultipleSeriesDataset buildBarDataset() {
		XYMultipleSeriesDataset barChartDataset = new XYMultipleSeriesDataset();
		if(mJobStatusSummary != null) 
		{
			// The order of this list fixes the order of the series; buildBarRenderer splits the
			// same string so its renderers line up.
			String[] statuses = StringHelper.getEscapeNullValue(mJobStatusSummary.getJobStatues()).split(",");
			// series:
			XYSeries series;
			if(statuses != null && statuses.length > 0) {
				for(int i = 0; i < statuses.length; i++) {
	    			StatusValue statusValue = StatusValue.getEnum(TypeHelper.toInteger(statuses[i]));
					series = new XYSeries(UIHelper.getResourceString(mContext, statusValue.getResourceId()) + "   ");
					barChartDataset.addSeries(series);
				}
				
				// values:
				int yearCount = mJobStatusSummary.getToYear() - mJobStatusSummary.getFromYear() + 1;
				int[][] values = new int[yearCount][statuses.length];
				for(int i = 0; i < yearCount; i++)  {
					for(int j = 0; j <statuses.length; j++ ) {
						values[i][j] = 0;
					}
				}
				
				int col;
				int row;
				int columnIndex;
				// Each response is placed by its year offset and by the first listed status with
				// the same value. Items outside the year range or with an unlisted status are
				// skipped. A later item for the same cell replaces the earlier count rather than
				// adding to it.
				for (JobStatusResponseItem responseItem : mJobStatusSummary.getResponses().getItems()) {
					col = -1;
					row = responseItem.getYear() - mJobStatusSummary.getFromYear();
					for(int i = 0; i < statuses.length; i++ ) {
		    			StatusValue statusValue = StatusValue.getEnum(TypeHelper.toInteger(statuses[i]));
						if(responseItem.getStatus() == statusValue.getValue()) {
							col = i;
							break;
						}
					}
					if(row > -1 && row < yearCount && col > -1) values[row][col] = responseItem.getCount();
				}
				
				// insert data:
				for(int i = 0; i < yearCount; i++) {
					int val = 0;
					// Statuses are walked from last to first, so series j holds the sum of
					// statuses j through the last. For counts [2,3,5], series 2 gets 5, series 1
					// gets 8 and series 0 gets 10, which is the year total.
					for(int j = statuses.length - 1; j >= 0; j--)  {
						// A zero cell adds no point, so that series has no bar segment for that
						// year.
						if(values[i][j] > 0 && i > -1 && j > -1) {
							val = val + values[i][j];
							series = barChartDataset.getSeriesAt(j);
							// The x value is the actual year, not the row index.
							columnIndex  = mJobStatusSummary.getFromYear() + i;
							series.add(columnIndex, val);
						}
					}
				}
			}
		}
    	return barChartDataset;
	}
	
	private XYMultipleSeriesRenderer buildBarRenderer() {
		int[] ourYearValues;
		int maxValue;
		XYMultipleSeriesRenderer barChartRenderer = new XYMultipleSeriesRenderer();
		if(mView != null) {
			// The callback runs first, so the axis limits set below override any it chose.
			mView.initRenderer(barChartRenderer);
		}
		if(mJobStatusSummary != null) {
			GlobalSettings settings = GlobalSettings.getInstance();
			BaseApplication mApplication = ((BaseApplication)mContext.getApplicationContext());
			int companyId = settings.getCurrentCompany();
			CompanyItem companyItem =  mApplication.getCacheData().getCompanyItem(companyId);
			if(companyItem != null) {
				companyItem.getFieldText();
				barChartRenderer.setChartTitle("");
			} else {
				barChartRenderer.setChartTitle("");
			}

			// The x axis is padded by one year on each side so the first and last bars are not
			// drawn on the edges.
			barChartRenderer.setXAxisMin(mJobStatusSummary.getFromYear() - 1);
			barChartRenderer.setXAxisMax(mJobStatusSummary.getToYear() + 1);
			barChartRenderer.setYAxisMin(0);
			maxValue = 0;
			
			int yearCount = mJobStatusSummary.getToYear() - mJobStatusSummary.getFromYear() + 1;
			ourYearValues = new int[yearCount];
			for(int i = 1; i < yearCount; i++) ourYearValues[i] = 0;
			int ourYearIndex;
			// The per-year totals add every item in range, whatever its status, and duplicates are
			// summed here.
			for(JobStatusResponseItem responseItem : mJobStatusSummary.getResponses().getItems()) {
				ourYearIndex = responseItem.getYear() - mJobStatusSummary.getFromYear();
				if( ourYearIndex >= 0 && ourYearIndex < ourYearValues.length) {
					ourYearValues[ourYearIndex] += responseItem.getCount(); 
				}
			}
			
			for(int i = 0; i < yearCount; i++) {
				if(maxValue < ourYearValues[i]) {
					maxValue = ourYearValues[i];
				}
			}
			// The y maximum is the largest year total, which matches the top of the tallest
			// stacked bar when every status is listed.
			barChartRenderer.setYAxisMax(maxValue);
		}
		else return barChartRenderer;

		String[] statuses = StringHelper.getEscapeNullValue(mJobStatusSummary.getJobStatues()).split(",");
		// series:
		XYSeriesRenderer renderer;
		if(statuses != null && statuses.length > 0) {
			for(int i = 0; i < statuses.length; i++) {
    			StatusValue statusValue = StatusValue.getEnum(TypeHelper.toInteger(statuses[i]));
				renderer = new XYSeriesRenderer();
				if(mView != null) {
					mView.initStatusRenderer(renderer, statusValue);
				}
				barChartRenderer.addSeriesRenderer(renderer);
			}
		}
		
		return barChartRenderer;
	}
	
}
