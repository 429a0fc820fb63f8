/*
 * Android view that draws a pie chart of status counts. Callers fill the map returned by
 * getStatusCounts and may resize or move the mutable RectF returned by getDrawRectangle. onDraw
 * then sums the positive counts and draws one wedge per status in a fixed order, each colored from
 * app resources by getStatusColor.
 */
package onix.ep.inspection.reports;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

import java.util.HashMap;

import onix.ep.inspection.BaseApplication;
import onix.ep.inspection.R;
import onix.ep.orderimportservice.Enums;
import onix.ep.orderimportservice.Enums.StatusValue;

public class PieChartStatusView extends View
{
	// Order in which the pie slices are drawn
	final int[] msOrderStatus = { StatusValue.STATUS_VALUE_UNKOWN.getValue(),
			StatusValue.STATUS_VALUE_NA.getValue(),
			StatusValue.STATUS_VALUE_U.getValue(),
			StatusValue.STATUS_VALUE_M.getValue(),
			StatusValue.STATUS_VALUE_NC.getValue(),
			StatusValue.STATUS_VALUE_RC.getValue(),
			StatusValue.STATUS_VALUE_MO.getValue(),
			StatusValue.STATUS_VALUE_C.getValue(),
			StatusValue.STATUS_VALUE_OK.getValue()
	};

	/**
	 * One Paint is reused for every wedge, with only its color changed per slice.
	 */
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Keys are StatusValue int values and values are item counts.
	 */
	private HashMap<Integer, Integer> mStatusCounts = new HashMap<Integer, Integer>();

	/**
	 * Default drawing bounds are a 200 by 200 square at the view's top-left corner.
	 */
	private RectF mRect = new RectF(0, 0, 200, 200);

	/**
	 * Suppresses the Android lint hint to use SparseArray for the Integer-keyed map.
	 */
	@SuppressLint("UseSparseArrays")
	public PieChartStatusView(Context context)
	{
		super(context);
	}

	public HashMap<Integer, Integer> getStatusCounts()
	{
		return mStatusCounts;
	}

	public RectF getDrawRectangle()
	{
		return mRect;
	}

	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// Zero and negative counts are skipped, so they neither enlarge the total nor get a wedge.
		int total = 0;
		for (Integer key : mStatusCounts.keySet())
		{
			if (mStatusCounts.get(key) > 0)
			{
				total += mStatusCounts.get(key);
			}
		}

		if (total > 0)
		{
			// Android arc angles run clockwise from the 3 o'clock position, so -90 starts the
			// first wedge at 12 o'clock.
			float degreeStart = -90;
			float degreeSweep = 0;
			// Keys outside msOrderStatus count toward total but get no wedge, leaving their share
			// of the circle blank.
			for (int status : msOrderStatus)
			{
				if (mStatusCounts.containsKey(status))
				{
					if (mStatusCounts.get(status) > 0)
					{
						// Each wedge starts where the previous one ended. With NC=1 and OK=3
						// (total 4), NC comes first in the order and spans -90 to 0 (sweep 90); OK
						// follows from 0 with sweep 270.
						degreeStart += degreeSweep;
						degreeSweep = (float) (360.0 * mStatusCounts.get(status) / total);
						int color = getStatusColor(status);
						mPaint.setColor(color);
						// useCenter true draws filled wedges reaching the center instead of bare
						// arcs.
						canvas.drawArc(mRect, degreeStart, degreeSweep, true, mPaint);
					}
				}
			}
		}
	}

	/**
	 * Maps a status int to its resource color; UNKOWN and any status without its own case fall to
	 * InspectionStatus0.
	 */
	private int getStatusColor(int value)
	{
		int color = 0;

		StatusValue status = Enums.StatusValue.getEnum(value);
		BaseApplication app = BaseApplication.getInstance();
		switch (status)
		{
		case STATUS_VALUE_NC:
			color = app.getResources().getColor(R.color.InspectionStatusNC);
			break;
		case STATUS_VALUE_RC:
			color = app.getResources().getColor(R.color.InspectionStatusRC);
			break;
		case STATUS_VALUE_MO:
			color = app.getResources().getColor(R.color.InspectionStatusMO);
			break;
		case STATUS_VALUE_C:
			color = app.getResources().getColor(R.color.InspectionStatusC);
			break;
		case STATUS_VALUE_OK:
			color = app.getResources().getColor(R.color.InspectionStatusOK);
			break;
		case STATUS_VALUE_U:
			color = app.getResources().getColor(R.color.InspectionStatusU);
			break;
		case STATUS_VALUE_M:
			color = app.getResources().getColor(R.color.InspectionStatusM);
			break;
		case STATUS_VALUE_NA:
			color = app.getResources().getColor(R.color.InspectionStatusNA);
			break;
		default:
			color = app.getResources().getColor(R.color.InspectionStatus0);
			break;
		}

		return color;
	}
}
