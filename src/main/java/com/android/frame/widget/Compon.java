/*
 * FrameLayout component that inflates its @Layout layout during construction and adds it as its
 * only child. create stores the JSON data, passes the component to BindConstructor.onBind and
 * returns it for chaining. onBindView binds against the inflated root.
 */
package com.android.frame.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONObject;
import com.android.frame.BindConstructor;
import com.android.frame.activity.BindApplication;
import com.android.frame.activity.Layout;

public abstract class Compon extends FrameLayout implements BindConstructor.Bind {


    protected Context     context;
    private   View        container;
    protected JSONObject data;

    public Compon(Context context) {
        super(context);
        this.context = context;
        // The layout is built in the constructor, so the view tree exists before create or any
        // binding runs.
        init();
    }

    public Compon create(JSONObject data) {
        // The data is assigned before onBind, so binding code can already read it.
        this.data = data;
        BindConstructor.onBind(this);
        return this;
    }

    private void init() {

        Layout layout = getClass().getAnnotation(Layout.class);
        // The layout is inflated with a null parent, so the XML root's layout params are not
        // applied. addView gives the root default FrameLayout params.
        container = LayoutInflater.from(context).inflate(layout.id(), null);
        addView(container);

    }

    @Override
    public void onBindView() {
        try {
            BindConstructor.bindView(this, BindApplication.id, container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
