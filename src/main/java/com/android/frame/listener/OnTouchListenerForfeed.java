/*
 * Touch listener that tints the view's background while it is pressed and calls onClick with a
 * value when the finger lifts. The value comes from the callback set by setData and is read on
 * each press, so it reflects the data at the moment of touch-down.
 */
package com.android.frame.listener;

import android.annotation.SuppressLint;
import android.graphics.PorterDuff;
import android.view.MotionEvent;
import android.view.View;

public abstract class OnTouchListenerForfeed<T> implements View.OnTouchListener {
    private T data;
    private Callback<T> callback;

    /**
     * @param callback
     *            接口调用
     */
    public void setData(Callback<T> callback) {
        this.callback = callback;
    }

    /**
     * Supplies the value for the next click; it is called once per ACTION_DOWN.
     */
    public interface Callback<T> {
        T bind();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
        // 按下
        case MotionEvent.ACTION_DOWN:
            if (v.getBackground() != null) {
                // SRC_ATOP tints only the opaque pixels of the background.
                v.getBackground().setColorFilter(0x77CCCCCC, PorterDuff.Mode.SRC_ATOP);
            }
            v.invalidate();
            if (callback != null) {
                data = callback.bind();
            }
            break;
        // 抬起或取消
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (v.getBackground() != null) {
                v.getBackground().clearColorFilter();
            }
            v.invalidate();
            break;
        }

        // Only ACTION_UP clicks, not CANCEL; with no callback set, data stays null.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            onClick(v, data);
        }
        // Returning true consumes the gesture so the up event arrives here.
        return true;
    }

    public abstract void onClick(View v, T value);
}
