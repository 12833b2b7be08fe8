/*
 * A row that slides left to show a button laid out just past its right edge. The front child fills
 * the width and the other child sits at x = width. The row scrolls horizontally between 0 and that
 * child's measured width. onInterceptTouchEvent records where a touch began and takes over once
 * startDrag sees a mostly horizontal move; onTouchEvent then follows the finger and snaps open or
 * shut on release.
 */
package com.fenvalix.park.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 可左滑删除的列表行，两个子控件：
 * 铺满宽度（match_parent）的是前面的行，另一个是删除按钮（自身宽度），放在行的右边外侧。
 * 左滑露出删除按钮，右滑收起；松手时滑过一半就展开，否则收起。
 */
public class SwipeListLayout extends FrameLayout {

    private int touchSlop;
    private float downX;
    private float downY;
    private int startScrollX;
    /**
     * True from the moment startDrag accepts a horizontal move until release or the next
     * ACTION_DOWN.
     */
    private boolean dragging;

    public SwipeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    //前面的行：宽度 match_parent 的子控件
    private View getFrontView() {
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i).getLayoutParams().width == ViewGroup.LayoutParams.MATCH_PARENT) {
                return getChildAt(i);
            }
        }
        // With no match_parent child, the first child is the front; with no children this is null.
        return getChildAt(0);
    }

    //删除按钮：另一个子控件
    private View getDeleteView() {
        View front = getFrontView();
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) != front) {
                return getChildAt(i);
            }
        }
        // A single child leaves no button, so getDeleteWidth is 0 and the row cannot scroll.
        return null;
    }

    private int getDeleteWidth() {
        View delete = getDeleteView();
        return delete == null ? 0 : delete.getMeasuredWidth();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int width = right - left;
        View front = getFrontView();
        if (front != null) {
            front.layout(0, 0, width, bottom - top);
        }
        View delete = getDeleteView();
        if (delete != null) {
            // Placed beyond the right edge, it only comes into view as scrollX grows.
            delete.layout(width, 0, width + delete.getMeasuredWidth(), bottom - top);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                // Scroll offset at touch start, so a drag on an already open row continues from
                // the open position.
                startScrollX = getScrollX();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (startDrag(ev)) {
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true keeps later events coming here when no child took the touch.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging || startDrag(ev)) {
                    // Moving left raises scrollX. Example: a 200px button, start 0 and a finger
                    // 120px left give 120. On release 120 > 100 opens the row to 200, while 80
                    // would close it to 0.
                    int x = startScrollX - (int) (ev.getX() - downX);
                    scrollTo(Math.max(0, Math.min(getDeleteWidth(), x)), 0);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) {
                    dragging = false;
                    // 滑过一半展开，否则收起
                    scrollTo(getScrollX() > getDeleteWidth() / 2 ? getDeleteWidth() : 0, 0);
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    //横向滑动超过 touchSlop 开始拖动，列表不再拦截
    private boolean startDrag(MotionEvent ev) {
        float dx = ev.getX() - downX;
        if (Math.abs(dx) > touchSlop && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
            dragging = true;
            // Stops the parent list from taking the gesture back for vertical scrolling.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return dragging;
    }
}
