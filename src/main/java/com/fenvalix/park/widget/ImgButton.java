/*
 * A two-state icon-and-label control. Attributes supply a normal and a selected icon. onClick
 * switches to the selected icon and a blue label, then notifies the listener. onStateChange puts
 * back the normal icon and the grey label.
 */
package com.fenvalix.park.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.frame.activity.Layout;
import com.android.frame.widget.Component;
import com.android.frame.widget.GroupWidget;
import com.fenvalix.park.R;
import com.fenvalix.park.Utils.Logs;

@Layout(id = R.layout.w_imagebutton)
public class ImgButton extends GroupWidget {
    @Component
    private ImageView im_icon;

    @Component
    private TextView xt_label;

    /**
     * Index 0 holds the normal look and index 1 the selected look. Both arrays are created in
     * initCustomAttribute, so onClick or onStateChange before that would find them null.
     */
    private int[] icons;
    private int[] textColors;
    private com.android.frame.listener.OnClickListener listener;

    public ImgButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initCustomAttribute(TypedArray typedArray) {
        icons = new int[2];
        textColors = new int[2];
        // Full-alpha ARGB: grey for normal, blue for selected.
        textColors[0] = 0xff4D4D4D;
        textColors[1] = 0xff3EA9FF;
        icons[0] = typedArray.getResourceId(R.styleable.FRAME_icon, 0);
        icons[1] = typedArray.getResourceId(R.styleable.FRAME_selectIcon, 0);
        im_icon.setBackgroundResource(icons[0]);
        xt_label.setText(typedArray.getString(R.styleable.FRAME_text));
    }

    @Override
    public void onStateChange() {
        im_icon.setBackgroundResource(icons[0]);
        xt_label.setTextColor(textColors[0]);
    }

    /**
     * The selected look is applied before the listener runs, so the listener already sees the new
     * state. With no listener set, only the look changes.
     */
    @Override
    public void onClick() {
        im_icon.setBackgroundResource(icons[1]);
        xt_label.setTextColor(textColors[1]);
        Logs.e("tag","onClick()----");
        if (listener != null) {
            listener.onClick(this);
        }
    }

    @Override
    public void onBindData() {

    }

    @Override
    public void onBindListener() {

    }

    /**
     * Replaces any earlier listener; passing null turns callbacks off.
     */
    public void setOnClickListener(com.android.frame.listener.OnClickListener listener) {
        this.listener = listener;
    }
}
