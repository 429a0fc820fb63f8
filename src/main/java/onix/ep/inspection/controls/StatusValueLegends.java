/*
 * Shows a grid of status legends, each a coloured square with a label, built from views taken out
 * of an inflated template layout. Sizes and the list of statuses come from XML attributes read in
 * the constructor. The comma-separated status list is parsed, de-duplicated and passed to
 * setStatusValues, which rebuilds the grid. refreshStatusValueCounts can later rewrite each label
 * with a count from a map. It only does so when the show-values attribute was true, and it relies
 * on the legend views keeping their template ids.
 */
package onix.ep.inspection.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

import onix.ep.inspection.R;
import onix.ep.orderimportservice.Enums;
import onix.ep.utils.StringHelper;
import onix.ep.utils.TypeHelper;

public class StatusValueLegends extends GridLayout {
    /**
     * The context is kept because setStatusValues needs it to get a LayoutInflater after
     * construction.
     */
    private Context mContext;
    private int mSquareWidth;
    private int mSquareHeight;
    private int mSquareRightMargin;
    private int mLengendSpacing;
    private int mTextColor;
    private int mTextSize;
    private boolean mIsShowValues;

    public StatusValueLegends(Context context, AttributeSet attrs){
        super(context,attrs);

        mContext = context;
        // These defaults are assigned as raw pixel values with no density conversion. Attributes,
        // when present, replace them with pixel sizes converted from their dimension units.
        mSquareWidth = 16;
        mSquareHeight = 12;
        mLengendSpacing = 8;
        mSquareRightMargin = 4;
        // Unless the text attributes set them, the legend text gets colour 0 and text size 0 (the
        // int field default).
        mTextColor = 0;
        mIsShowValues = false;

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.StatusValueLegends);
        String statusVaues = "";
        if( a!= null && a.getIndexCount() > 0) {
            int count = a.getIndexCount();
            int attrIndex;
            for (int i = 0; i < count; i++) {
                attrIndex = a.getIndex(i);
                if (attrIndex == 2) {
                    mSquareHeight = a.getDimensionPixelSize(attrIndex, mSquareWidth);
                }
                else if (attrIndex == 1) {
                    mSquareWidth = a.getDimensionPixelSize(attrIndex, mSquareWidth);
                }
                else if (attrIndex == 3) {
                    mSquareRightMargin =  a.getDimensionPixelSize(attrIndex, mSquareRightMargin);
                }
                else if (attrIndex == 4) {
                    mLengendSpacing =  a.getDimensionPixelSize(attrIndex, mLengendSpacing);
                }
                else if (attrIndex == 0) {
                    // The string stays empty when absent, which skips the parsing step at the end
                    // of the constructor.
                    statusVaues = a.getString(attrIndex);
                }
                else if (attrIndex == 5) {
                    mIsShowValues = a.getBoolean(attrIndex, mIsShowValues);
                }
            }
        }

        if( a != null) {
            a.recycle();
        }

        a = context.obtainStyledAttributes(attrs, R.styleable.TextAttributes);
        if( a!= null && a.getIndexCount() > 0) {
            int count = a.getIndexCount();
            int attrIndex;
            for (int i = 0; i < count; i++) {
                attrIndex = a.getIndex(i);
                if (attrIndex == 0) {
                    mTextColor = a.getColor(attrIndex,0);
                }
                else if (attrIndex == 1) {
                    mTextSize = a.getDimensionPixelSize(attrIndex,0);
                }
            }
        }


        if( a != null) {
            a.recycle();
        }

        // Parsing keeps the first occurrence of each value in its original order. For example,
        // "1,3,1" yields [1, 3].
        if( !StringHelper.isNullOrEmpty(statusVaues)){
            String[] ssValue = statusVaues.split(",");
            if( ssValue != null && ssValue.length > 0){
                ArrayList<Integer> statusValues = new ArrayList<Integer>();
                for( String s : ssValue){
                    int value = TypeHelper.toInteger(s);
                    if( !statusValues.contains(value)){
                        statusValues.add(value );
                    }
                }
                setStatusValues( statusValues );
            }
        }
    }

    public void setStatusValues(ArrayList<Integer> values) {
        // Existing legends are removed first, so each call replaces the grid. A null or empty list
        // leaves the grid empty.
        this.removeAllViews();
        if( values == null || values.size() == 0){
            return;
        }
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A fresh template is inflated on every call, so the labels start from the template text,
        // and any counts written earlier are lost until refreshStatusValueCounts runs again.
        LinearLayout viewLegends = (LinearLayout)inflater.inflate(R.layout.status_value_legends, null);
        if( viewLegends != null){
            for( int value : values){
                Enums.StatusValue enumStatus = Enums.StatusValue.getEnum(value);
                int viewResourceId = 0;
                // There is no default case. Any status not listed keeps id 0 and is skipped below.
                switch (enumStatus){
                    case STATUS_VALUE_UNKOWN:{
                        viewResourceId = R.id.viewLegend0; break;
                    }
                    case STATUS_VALUE_NC:{
                        viewResourceId = R.id.viewLegendNC; break;
                    }
                    case STATUS_VALUE_RC:{
                        viewResourceId = R.id.viewLegendRC; break;
                    }
                    case STATUS_VALUE_MO:{
                        viewResourceId = R.id.viewLegendMO; break;
                    }
                    case STATUS_VALUE_C:{
                        viewResourceId = R.id.viewLegendC; break;
                    }
                    case STATUS_VALUE_OK:{
                        viewResourceId = R.id.viewLegendOK; break;
                    }
                    case STATUS_VALUE_U:{
                        viewResourceId = R.id.viewLegendU; break;
                    }
                    case STATUS_VALUE_M:{
                        viewResourceId = R.id.viewLegendM; break;
                    }
                    case STATUS_VALUE_NA:{
                        viewResourceId = R.id.viewLegendNA; break;
                    }
                }
                if(viewResourceId !=0){
                    // If the same status occurs twice in the list, the second lookup returns null,
                    // because the first one already removed that view from the template.
                    // Duplicates therefore produce only one legend.
                    LinearLayout viewLegend =  (LinearLayout) viewLegends.findViewById( viewResourceId);
                    if( viewLegend != null){
                        // Each legend in the template must have the square as child 0 and the
                        // TextView label as child 1.
                        View squareView = viewLegend.getChildAt(0);
                        LinearLayout.LayoutParams paramSquareView = (LinearLayout.LayoutParams) squareView.getLayoutParams();
                        paramSquareView.height = mSquareHeight;
                        paramSquareView.width = mSquareWidth;
                        paramSquareView.rightMargin = mSquareRightMargin;

                        TextView tvLegend = (TextView) viewLegend.getChildAt(1);
                        tvLegend.setTextColor(mTextColor);
                        tvLegend.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
                        LinearLayout.LayoutParams paramLegend = (LinearLayout.LayoutParams) tvLegend.getLayoutParams();
                        paramLegend.width = LayoutParams.WRAP_CONTENT;
                        paramLegend.height = LayoutParams.WRAP_CONTENT;

                        // A view can have only one parent. The legend is detached from the
                        // template before being added to this grid, and it keeps its template id,
                        // which refreshStatusValueCounts depends on.
                        viewLegends.removeView(viewLegend);
                        viewLegend.setLayoutParams( new GridLayout.LayoutParams());

                        // The right margin spaces legends apart. The grid params replace the
                        // LinearLayout params the view had inside the template.
                        GridLayout.LayoutParams paramLegendView = new GridLayout.LayoutParams();
                        paramLegendView.width = LayoutParams.WRAP_CONTENT;
                        paramLegendView.height = LayoutParams.WRAP_CONTENT;
                        paramLegendView.rightMargin = mLengendSpacing;
                        viewLegend.setLayoutParams(paramLegendView);

                        this.addView(viewLegend);
                    }
                }
            }
        }
    }

    public void refreshStatusValueCounts(HashMap<Integer,Integer> jobStatusCounts){
        // Counts are only written when the show-values attribute was true, and they act on the
        // legends currently in the grid. Call this after setStatusValues.
        if( !mIsShowValues){
            return;
        }

        if( this.getChildCount() > 0 ){
            for( int i = 0; i < this.getChildCount(); i++){
                final LinearLayout view = (LinearLayout) this.getChildAt(i);
                TextView textView = (TextView) view.getChildAt(1);

                int status = -1;
                int textViewId = 0;
                // Each legend is identified by its template view id and matched to its status
                // value and label string.
                if (view.getId() == R.id.viewLegendOK) {
                    status = Enums.StatusValue.STATUS_VALUE_OK.getValue();
                    textViewId = R.string.enum_status_value_ok;
                }else if (view.getId() == R.id.viewLegendC) {
                    status = Enums.StatusValue.STATUS_VALUE_C.getValue();
                    textViewId = R.string.enum_status_value_c;
                } else if (view.getId() == R.id.viewLegendNA) {
                    status = Enums.StatusValue.STATUS_VALUE_NA.getValue();
                    textViewId = R.string.enum_status_value_na;
                } else if (view.getId() == R.id.viewLegendNC) {
                    status = Enums.StatusValue.STATUS_VALUE_NC.getValue();
                    textViewId = R.string.enum_status_value_nc;
                } else if (view.getId() == R.id.viewLegendRC) {
                    status = Enums.StatusValue.STATUS_VALUE_RC.getValue();
                    textViewId = R.string.enum_status_value_rc;
                } else if (view.getId() == R.id.viewLegendMO) {
                    status = Enums.StatusValue.STATUS_VALUE_MO.getValue();
                    textViewId = R.string.enum_status_value_mo;
                } else if (view.getId() == R.id.viewLegendU) {
                    status = Enums.StatusValue.STATUS_VALUE_U.getValue();
                    textViewId = R.string.enum_status_value_u;
                } else if (view.getId() == R.id.viewLegendM) {
                    status = Enums.StatusValue.STATUS_VALUE_M.getValue();
                    textViewId = R.string.enum_status_value_m;
                } else if (view.getId() == R.id.viewLegend0) {
                    status = Enums.StatusValue.STATUS_VALUE_UNKOWN.getValue();
                    textViewId = R.string.enum_status_value_unkown;
                }
                // String resource ids are positive, so a non-zero id means the view matched a
                // known legend. A status missing from the map counts as 0. For example, with OK
                // mapped to 5, the OK legend reads its label followed by " (5)".
                if (textViewId > 0){
                    int count =  (jobStatusCounts.containsKey(status)) ? jobStatusCounts.get(status) : 0 ;
                    String text = getContext().getString( textViewId );
                    textView.setText( String.format("%s (%d)", text, count));
                }
            }
        }
    }

}
