/*
 * A ListView that reports when it sits at its top or bottom edge, so an outer drag can start only
 * there.
 */
package com.fenvalix.park.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.fenvalix.park.Utils.Pullable;

/**
 * 可下拉刷新、上拉加载的 ListView
 */
public class PullableListView extends ListView implements Pullable {

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    //在顶部（或没有数据）时可以下拉
    @Override
    public boolean canPullDown() {
        // An empty list counts as being at the top, so refresh still works with no rows; it cannot
        // pull up.
        if (getCount() == 0) {
            return true;
        }
        // The first row must be shown and its top not pushed above the top padding.
        return getFirstVisiblePosition() == 0 && getChildCount() > 0
                && getChildAt(0).getTop() >= getPaddingTop();
    }

    //滑到最后一行底部时可以上拉
    @Override
    public boolean canPullUp() {
        if (getCount() == 0 || getChildCount() == 0) {
            return false;
        }
        // The last adapter row must be visible, with its bottom inside the bottom padding.
        return getLastVisiblePosition() == getCount() - 1
                && getChildAt(getChildCount() - 1).getBottom() <= getHeight() - getPaddingBottom();
    }
}
