/*
 * Lays out a container around a platform Button and styles both from XML attributes: padding and
 * background color go on the container, and a background resource goes on the button.
 * setTouchListener attaches the caller's listener to the container and passes touches on the inner
 * button to the container, so the button's own touch handling no longer runs.
 */
package com.fenvalix.park.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.frame.activity.Layout;
import com.android.frame.listener.OnTouchListenerForfeed;
import com.android.frame.widget.Component;
import com.android.frame.widget.Widget;
import com.fenvalix.park.R;

@Layout(id = R.layout.w_button)
public class Button extends Widget {

    @Component
    private FrameLayout container;

    @Component
    private android.widget.Button button;

    public Button(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindData() {

    }

    /**
     * Missing attributes default to 0: no padding, a transparent color and no background resource.
     * One padding value is applied to all four sides, and each view is styled only if it is
     * non-null at this point.
     */
    @Override
    protected void initCustomAttribute(TypedArray typedArray) {
        int padding = (int) typedArray.getDimension(R.styleable.FRAME_padding, 0);
        if (container != null) {
            container.setPadding(padding, padding, padding, padding);
            container.setBackgroundColor(typedArray.getColor(R.styleable.FRAME_color, 0));
        }
        if (button != null) {
            button.setBackgroundResource(typedArray.getResourceId(R.styleable.FRAME_icon,0));
        }
    }

    @Override
    public void onBindListener() {

    }

    /**
     * Unlike initCustomAttribute, this method has no null checks, so both views must already be
     * bound when it is called.
     */
    public void setTouchListener(OnTouchListenerForfeed<Button> touchListener) {
        container.setOnTouchListener(touchListener);
        button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The button reports the touch as handled only when the container's onTouchEvent
                // does.
                return container.onTouchEvent(motionEvent);
            }
        });
    }
}
