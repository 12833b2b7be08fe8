/*
 * Base fragment whose layout id comes from the @Layout annotation on the concrete subclass.
 * setContentView inflates that layout and keeps its root in container. onActivityCreated then
 * hands the fragment to BindConstructor.onBind. onBindView binds against that stored root, so
 * setContentView must have run before binding starts.
 */
package com.android.frame.widget;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.frame.BindConstructor;
import com.android.frame.activity.BindApplication;
import com.android.frame.activity.Layout;
import com.android.frame.intent.Broadcast;

@SuppressLint("NewApi")
public abstract class BindFragment extends Fragment implements BindConstructor.Bind {

    protected Bundle savedInstanceState;
    protected View   container;


    protected View setContentView(LayoutInflater inflater,
                                  ViewGroup container) {

        // If the subclass has no @Layout annotation, getAnnotation returns null and layout.id()
        // throws a NullPointerException.
        Layout layout = getClass().getAnnotation(Layout.class);
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        // The root is kept here only for binding.
        this.container = inflater.inflate(layout.id(), container, false);
        return this.container;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The fragment lifecycle calls onActivityCreated after onCreateView, so container is
        // already set at this point.
        BindConstructor.onBind(this);
    }

    @Override
    public void onBindView() {
        try {
            // Exceptions are printed and swallowed, so a failed binding leaves fields unset
            // without stopping the fragment.
            BindConstructor.bindView(this, BindApplication.id, container);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Null on a fresh start and non-null when state is being restored. It is kept for
        // subclasses to read later.
        this.savedInstanceState = savedInstanceState;
    }

    /*
     * 获取广播实例
     */
    public Broadcast getBroadcast(Class<?> cls, String key) {
        // getActivity() is null while the fragment is detached, so call this only while attached.
        return new Broadcast(getActivity(), cls, key);
    }

}
