/*
 * Builds a menu button from a layout inflated into this LinearLayout: an icon ImageView and a
 * caption TextView. The constructor first inflates and looks up both children, then reads two
 * styleable attribute sets and passes each value to the matching public setter. The public setters
 * can be called at any time afterwards. Each setter does nothing if its child view was not found
 * in the inflated layout.
 */
package onix.ep.inspection.controls;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import onix.ep.inspection.R;

public class MainMenuButton extends LinearLayout {

    private ImageView mImageView;
    private TextView mTextView;

    public MainMenuButton(Context context, AttributeSet attrs) {
        super(context,attrs);

        // Inflating with this as the root attaches the layout's views as children of the button,
        // so the findViewById calls below can find them.
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.button_main_menu, this);

        mImageView = (ImageView)findViewById(R.id.imgButtonIcon);
        mTextView = (TextView)findViewById(R.id.tvButtonText);

        // Only attributes actually set in XML appear in the TypedArray. The loop therefore visits
        // just those, and getIndex gives each one's position in the MainMenuButton styleable.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MainMenuButton);
        if( a!= null && a.getIndexCount() > 0) {
            int count = a.getIndexCount();
            int attrIndex;
            for (int i = 0; i < count; i++) {
                attrIndex = a.getIndex(i);
                if (attrIndex == 0) {
                    setIconHeight(a.getDimensionPixelSize(attrIndex, 0));
                }
                if (attrIndex == 1) {
                    setIconSource(a.getDrawable(attrIndex));
                }
            }
        }
        // The TypedArray is recycled before a is reassigned, so the first array is released before
        // the second is obtained.
        if (a != null) a.recycle();

        a = context.obtainStyledAttributes(attrs, R.styleable.TextAttributes);
        if( a!= null && a.getIndexCount() > 0) {
            int count = a.getIndexCount();
            int attrIndex;
            for (int i = 0; i < count; i++) {
                attrIndex = a.getIndex(i);
                // Whole-padding and per-side padding are applied in loop order, and whichever
                // comes later wins. For example, padding 8 then paddingLeft 4 gives left 4 and the
                // other sides 8, but the reverse order gives all sides 8.
                if (attrIndex == 2) {
                    setText( a.getString(attrIndex));
                }else if (attrIndex == 0) {
                    this.setTextColor(a.getColor(attrIndex,0));
                }
                else if (attrIndex == 1) {
                    // The dimension is already converted to pixels here, and setTextSize then
                    // applies it with COMPLEX_UNIT_PX, so it is not scaled a second time.
                    setTextSize(a.getDimensionPixelOffset(attrIndex,0));
                }
                else if (attrIndex == 3) {
                    setTextPadding(a.getDimensionPixelSize(attrIndex,0));
                }
                else if (attrIndex == 4) {
                    setTextPaddingLeft(a.getDimensionPixelSize(attrIndex,0));
                }
                else if (attrIndex == 5) {
                    setTextPaddingTop(a.getDimensionPixelSize(attrIndex,0));
                }
                else if (attrIndex == 6) {
                    setTextPaddingRight(a.getDimensionPixelSize(attrIndex,0));
                }
                else if (attrIndex == 7) {
                    setTextPaddingBottom(a.getDimensionPixelSize(attrIndex,0));
                }
            }
        }
        if (a != null) a.recycle();
    }

    public void setIconHeight(int height){
        if( mImageView != null ){
            // The cast needs the icon's parent in the inflated layout to be a LinearLayout.
            // Changing the height only takes effect once the params are set back on the view.
            LinearLayout.LayoutParams params = (LayoutParams) mImageView.getLayoutParams();
            params.height = height;
            mImageView.setLayoutParams(params);
        }
    }
    public void setIconSource( Drawable b){
        // A null drawable is ignored, so the icon from the layout stays in place.
        if( mImageView != null && b != null){
            mImageView.setImageDrawable( b );
        }
    }
    public void setText( String text){
        if( mTextView != null){
            mTextView.setText(text);
        }
    }
    public void setTextColor( int color){
        if( mTextView != null){
            mTextView.setTextColor(color);
        }
    }
    public void setTextSize(float size){
        if( mTextView != null){
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }
    public void setTextPadding(int padding){
        if( mTextView != null){
            mTextView.setPadding(padding,padding,padding,padding);
        }
    }
    /**
     * Each single-side setter reads back the other three current paddings, so earlier padding
     * values on the other sides are kept.
     */
    public void setTextPaddingLeft(int padding){
        if( mTextView != null){
            mTextView.setPadding(padding, mTextView.getPaddingTop(), mTextView.getPaddingRight(), mTextView.getPaddingBottom());
        }
    }
    public void setTextPaddingRight(int padding){
        if( mTextView != null){
            mTextView.setPadding(mTextView.getPaddingLeft(), mTextView.getPaddingTop(), padding, mTextView.getPaddingBottom());
        }
    }
    public void setTextPaddingBottom(int padding){
        if( mTextView != null){
            mTextView.setPadding(mTextView.getPaddingLeft() , mTextView.getPaddingTop(), mTextView.getPaddingRight(), padding);
        }
    }
    public void setTextPaddingTop(int padding){
        if( mTextView != null){
            mTextView.setPadding(mTextView.getPaddingLeft() , padding ,mTextView.getPaddingRight(),mTextView.getPaddingBottom() );
        }
    }
    /**
     * The value goes to ImageView.setAlpha(int), which takes 0 (transparent) to 255 (opaque).
     */
    public void setIconAlpha(int alpha){
        if( mImageView != null){
            mImageView.setAlpha(alpha);
        }
    }
}
