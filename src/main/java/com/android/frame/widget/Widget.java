/*
 * FrameLayout base for views declared in XML. The constructor inflates the @Layout layout and then
 * runs the hooks in a fixed order: view binding, attribute reading, data binding, listener binding
 * and finally click setup. These hooks run inside the superclass constructor, so a subclass's own
 * field initializers have not run yet when they are called.
 */
package com.android.frame.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.android.frame.BindConstructor;
import com.android.frame.activity.BindApplication;
import com.android.frame.activity.Layout;
import com.fenvalix.park.R;

public abstract class Widget extends FrameLayout implements BindConstructor.Bind {

    protected Context context;
    private   View    container;
    protected OnClickListener onClickListener;

    public Widget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        // The TypedArray stays open until after all the binding hooks and is recycled only then.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FRAME);

        init();

        // Views are bound before initCustomAttribute, onBindData and onBindListener, so those
        // hooks can use the bound fields.
        onBindView();
        initCustomAttribute(a);
        onBindData();
        onBindListener();

        // The array is recycled right after the hooks, so a subclass must not keep the TypedArray
        // passed to initCustomAttribute.
        a.recycle();

        // This runs last, so an override such as the one in GroupWidget decides the final click
        // handling.
        initCustomControl();
    }

    private void init() {

        // A subclass with no @Layout annotation makes layout.id() throw a NullPointerException
        // here.
        Layout layout = getClass().getAnnotation(Layout.class);
        container = LayoutInflater.from(context).inflate(layout.id(), null);
        addView(container);

    }


    protected void initCustomControl() {
        // Clicks go to the subclass onClick hook first and then to any listener given through
        // setClickListener. Calling setOnClickListener from outside would replace this routing.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Widget.this.onClick();
                if (onClickListener != null) {
                    onClickListener.onClick(v);
                }
            }
        });
    }

    @Override
    public void onBindView() {
        try {
            // Binding errors are printed and construction continues with unbound fields.
            BindConstructor.bindView(this, BindApplication.id, container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void initCustomAttribute(TypedArray a) {
    }

    public void onClick() {

    }

    public void setClickListener(OnClickListener listener) {
        // The listener is stored instead of being installed, so the internal routing stays in
        // place and forwards clicks to it.
        this.onClickListener = listener;
    }


}
