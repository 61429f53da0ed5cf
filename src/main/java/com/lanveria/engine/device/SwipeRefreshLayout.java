/*
 * Child 0 is the header from setHeadView, and the last child is the content whose scroll position
 * decides whether a drag may start. Every position change goes through move, which records
 * distance and slides the header and the other children together; onLayout reapplies it. A
 * downward drag past the touch slop is taken over, and each move reports pulling or can-refresh to
 * the listener. On release the layout either holds at the header's height and calls onRefreshing
 * or springs back, and setRefreshing(false) hides the header again.
 */
package com.lanveria.engine.device;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Holds one content view under a header: dragging the content down while it is at its top pulls
 * the header in; letting go past the header's height starts refreshing.
 */
public class SwipeRefreshLayout extends FrameLayout {
    private View headView;
    private OnPullListener listener;
    private final int touchSlop;
    private float downY;
    private int distance;
    private boolean refreshing = false;

    public SwipeRefreshLayout(Context context) {
        super(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setHeadView(View headView) {
        this.headView = headView;
        addView(headView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnPullListener(OnPullListener listener) {
        this.listener = listener;
    }

    public void hideColorProgressBar() {
        // No colour progress bar is drawn here: the header alone shows the pull and the refresh.
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        move(refreshing ? headView.getHeight() : 0);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        move(distance);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        }
        // canScrollVertically(-1) being false means the content is already at its top, so the drag
        // belongs to the header.
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && isEnabled() && !refreshing
                && ev.getY() - downY > touchSlop && !getChildAt(getChildCount() - 1).canScrollVertically(-1);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return isEnabled() && !refreshing;
            case MotionEvent.ACTION_MOVE:
                // Clamped at 0 so dragging above the start point cannot push the content up; there
                // is no upper bound.
                move(Math.max(0, (int) (ev.getY() - downY)));
                if (distance < headView.getHeight()) {
                    listener.onPulling(headView);
                } else {
                    listener.onCanRefreshing(headView);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A cancel always springs back, even when the header was pulled past its height.
                if (ev.getActionMasked() == MotionEvent.ACTION_UP && distance >= headView.getHeight()) {
                    setRefreshing(true);
                    listener.onRefreshing(headView);
                } else {
                    move(0);
                }
                break;
        }
        return true;
    }

    private void move(int distance) {
        this.distance = distance;
        // e.g. a header 120 px tall sits at -120, fully hidden, at distance 0, and at -60, half
        // shown, at distance 60.
        headView.setTranslationY(distance - headView.getHeight());
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(distance);
        }
    }
}
