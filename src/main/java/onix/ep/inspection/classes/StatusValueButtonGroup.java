/*
 * Treats several StatusValueButton views as one radio-like group. The button whose status equals
 * the group value is drawn fully opaque and the rest at half opacity. Ids that are not found, or
 * that belong to other view types, are skipped.
 */
package onix.ep.inspection.classes;

import android.app.Activity;
import android.view.View;

import java.util.ArrayList;

import onix.ep.inspection.controls.StatusValueButton;
import onix.ep.orderimportservice.Enums;

public class StatusValueButtonGroup
{
	private ArrayList<StatusValueButton> mButtons = new ArrayList<StatusValueButton>();
	/**
	 * Starts as STATUS_VALUE_UNKOWN. The buttons keep their current alpha until setStatus or
	 * refreshGroup runs.
	 */
	private Enums.StatusValue mValue = Enums.StatusValue.STATUS_VALUE_UNKOWN;

	public StatusValueButtonGroup(Activity activity, int[] buttonIds)
	{
		if((null != activity) && (null != buttonIds) && (buttonIds.length > 0))
		{
			for(int id : buttonIds)
			{
				View current = activity.findViewById(id);
				
				if((null != current) && (current instanceof StatusValueButton))
				{
					mButtons.add((StatusValueButton)current);
				}
			}
		}
	}

	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		mButtons.clear();
	}

	public Enums.StatusValue getStatus()
	{
		return mValue;
	}

	public void setStatus(Enums.StatusValue value)
	{
		mValue = value;
		refreshGroup();
	}

	public void refreshGroup()
	{
		for(StatusValueButton current : mButtons)
		{
			boolean checked = (current.getStatus().getValue() == mValue.getValue());
			current.setAlpha((float)(checked ? 1.0 : 0.5));
		}
	}

	/**
	 * All buttons share one listener. A click does not change the group value, which changes only
	 * when setStatus is called.
	 */
	public void createEventClicks(View.OnClickListener listener)
	{
		for(StatusValueButton current : mButtons)
		{
			current.setOnClickListener(listener);
		}
	}
}
