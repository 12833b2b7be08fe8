/*
 * Moves a Pullable child up or down with the finger when a drag starts at its top or bottom edge,
 * and asks the listener to refresh or load more when the drag is released far enough.
 * dispatchTouchEvent sees every event before the children do. After the touch slop it picks a
 * direction, cancels the child's own gesture and then keeps the rest of the gesture for itself. On
 * release the child either snaps back, or stays parked at refreshDist until refreshFinish resets
 * its translation.
 */
package com.fenvalix.park.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.fenvalix.park.Utils.Pullable;

/**
 * 包住一个 Pullable 子控件：在顶部下拉超过一定距离松手刷新，在底部上拉超过一定距离松手加载更多。
 * 拉动时子控件跟着手指移动（距离减半），refreshFinish 后回到原位。
 */
public class PullToRefreshLayout extends FrameLayout {

    //拉动方向
    private static final int NONE = 0;
    private static final int DOWN = 1;
    private static final int UP = 2;

    private OnRefreshListener mListener;
    private View pullableView;
    /**
     * Direction of the current pull; NONE means events reach the children as usual. It is reset on
     * each ACTION_DOWN and on release.
     */
    private int pulling = NONE;
    /**
     * Finger y at ACTION_DOWN, used only to measure the slop before a direction is chosen.
     */
    private float downY;
    /**
     * Finger y when the pull began, so the slop distance already moved is not added to the offset.
     */
    private float startY;
    private int touchSlop;
    //松手触发刷新/加载的距离
    private float refreshDist;

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // 60dp in pixels, e.g. 120px at density 2.
        refreshDist = 60 * context.getResources().getDisplayMetrics().density;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /**
     * 刷新或加载结束，内容回到原位
     *
     * @param refreshResult 0 成功
     */
    public void refreshFinish(int refreshResult) {
        // With no Pullable child there is nothing to move back.
        if (pullableView != null) {
            pullableView.setTranslationY(0);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child that implements Pullable is used; without one, every touch goes
        // straight to the children.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Pullable) {
                pullableView = getChildAt(i);
                break;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (pullableView == null) {
            return super.dispatchTouchEvent(ev);
        }
        Pullable pullable = (Pullable) pullableView;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getY();
                pulling = NONE;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pulling == NONE) {
                    float dy = ev.getY() - downY;
                    // A pull needs both a move past the slop and the child's consent, so a drag in
                    // the middle of the list stays an ordinary scroll.
                    if (dy > touchSlop && pullable.canPullDown()) {
                        pulling = DOWN;
                    } else if (dy < -touchSlop && pullable.canPullUp()) {
                        pulling = UP;
                    }
                    if (pulling != NONE) {
                        startY = ev.getY();
                        // 开始拉动：取消子控件的这次触摸（不滚动、不点击）
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                if (pulling != NONE) {
                    // Half the finger travel since the pull began, clamped so the view cannot
                    // cross to the other side: pulling down and then moving above startY leaves
                    // the offset at 0. Example: 300px below startY gives 150px.
                    float offset = (ev.getY() - startY) / 2;
                    if (pulling == DOWN) {
                        offset = Math.max(0, offset);
                    } else {
                        offset = Math.min(0, offset);
                    }
                    pullableView.setTranslationY(offset);
                    // Consuming the move here keeps it from the children for the rest of the pull.
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pulling != NONE) {
                    // pulling is cleared before the listener runs, so the listener starts from a
                    // reset state.
                    int direction = pulling;
                    pulling = NONE;
                    float offset = pullableView.getTranslationY();
                    // Only ACTION_UP can trigger. A cancel, a missing listener or a short pull
                    // snaps back. With refreshDist 120px, an offset of 150 parks the view at 120
                    // and calls onRefresh, while 100 returns it to 0.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && mListener != null
                            && Math.abs(offset) >= refreshDist) {
                        // 停在刷新位置，等 refreshFinish
                        pullableView.setTranslationY(offset > 0 ? refreshDist : -refreshDist);
                        if (direction == DOWN) {
                            mListener.onRefresh(this);
                        } else {
                            mListener.onLoadMore(this);
                        }
                    } else {
                        pullableView.setTranslationY(0);
                    }
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 刷新、加载更多的监听
     */
    public interface OnRefreshListener {
        //下拉刷新
        void onRefresh(PullToRefreshLayout pullToRefreshLayout);

        //上拉加载更多
        void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
    }
}
