/*
 * A Button that shows a status value as a coloured circle background with the status abbreviation
 * as its text. The status and an inactive flag come from XML attributes or the setters. Every
 * change goes through updateStatus, which picks the drawable and text.
 */
package onix.ep.inspection.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import onix.ep.inspection.R;
import onix.ep.orderimportservice.Enums;

public class StatusValueButton extends Button {

    private Enums.StatusValue mStatus;
    private boolean mInactive;

    public StatusValueButton(Context context, AttributeSet attrs){
        super(context,attrs);
        mStatus = Enums.StatusValue.STATUS_VALUE_UNKOWN;
        mInactive = false;


        // The defaults set above (unknown status, active) remain unless the matching attribute is
        // present.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatusValueButton);
        if( a!= null && a.getIndexCount() > 0) {
            int count = a.getIndexCount();
            int attrIndex;
            for (int i = 0; i < count; i++) {
                attrIndex = a.getIndex(i);
                if (attrIndex == 0) {
                    mInactive = a.getBoolean(attrIndex , false);
                }
                else if (attrIndex == 1) {
                    int status = a.getInt(attrIndex, 0);
                    mStatus = Enums.StatusValue.getEnum(status);
                }
            }
        }

        if (a != null) {
            a.recycle();
        }

        // Padding is cleared so the abbreviation sits inside the circle drawable without the
        // Button's default inset.
        this.setPadding(0,0,0,0);

        updateStatus();
    }

    @Override
    public void setEnabled(boolean enabled){
        super.setEnabled(enabled);
        // Disabled buttons are dimmed to 30% opacity, and enabling restores full opacity.
        this.setAlpha((float) (enabled ? 1.0 : 0.3));
    }

    public Enums.StatusValue getStatus(){
        return mStatus;
    }
    public void setStatus(Enums.StatusValue value){
        mStatus = value;
        updateStatus();
    }

    public void setInactive(boolean value){
        mInactive = value;
        updateStatus();
    }

    private void updateStatus() {
        int drawResourceId = 0;
        // The inactive flag takes priority over the status colour, but the text below still shows
        // the status abbreviation.
        if ( mInactive) {
            drawResourceId = R.drawable.circle_status_disabled;
        }else {
            switch (mStatus) {
                case STATUS_VALUE_NC:
                    drawResourceId = R.drawable.circle_status_nc;
                    break;
                case STATUS_VALUE_RC:
                    drawResourceId = R.drawable.circle_status_rc;
                    break;
                case STATUS_VALUE_MO:
                    drawResourceId = R.drawable.circle_status_mo;
                    break;
                case STATUS_VALUE_C:
                    drawResourceId = R.drawable.circle_status_c;
                    break;
                case STATUS_VALUE_OK:
                    drawResourceId = R.drawable.circle_status_ok;
                    break;
                case STATUS_VALUE_U:
                    drawResourceId = R.drawable.circle_status_u;
                    break;
                case STATUS_VALUE_M:
                    drawResourceId = R.drawable.circle_status_m;
                    break;
                case STATUS_VALUE_NA:
                    drawResourceId = R.drawable.circle_status_na;
                    break;
                // The unknown status, and any value not listed above, uses the plain circle
                // drawable.
                default:
                    drawResourceId = R.drawable.circle_status_;
                    break;
            }
        }
        this.setBackgroundResource(drawResourceId);
        this.setText(mStatus.getAbbreviation());
    }
}
