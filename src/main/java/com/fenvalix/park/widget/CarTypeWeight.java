/*
 * Displays a car-type choice as an icon, a label and a background on a LinearLayout, all taken
 * from XML attributes. setBackground lets callers swap that background later.
 */
package com.fenvalix.park.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.android.frame.widget.Widget;
import com.fenvalix.park.R;

@Layout(id = R.layout.w_cartype)
public class CarTypeWeight extends Widget {
    @Component
    private ImageView img_icon;

    @Component
    private TextView xt_type;

    @Component
    private LinearLayout ll;

    public CarTypeWeight(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindData() {

    }

    @Override
    public void onBindListener() {

    }

    /**
     * These views are used without null checks, so they must be bound before attributes are
     * applied. Missing resource ids fall back to 0 and a missing text to null.
     */
    @Override
    protected void initCustomAttribute(TypedArray typedArray) {
        super.initCustomAttribute(typedArray);
        int imgId = typedArray.getResourceId(R.styleable.FRAME_icon,0);
        String text = typedArray.getString(R.styleable.FRAME_text);
        int bg_id = typedArray.getResourceId(R.styleable.FRAME_background,0);

        img_icon.setImageResource(imgId);
        xt_type.setText(text);
        ll.setBackgroundResource(bg_id);
    }

    /**
     * Takes a resource id and applies it to the inner LinearLayout, not to this widget. That makes
     * it an overload, not an override of View.setBackground(Drawable).
     */
    public void setBackground(int bgId) {
        ll.setBackgroundResource(bgId);
    }
}
