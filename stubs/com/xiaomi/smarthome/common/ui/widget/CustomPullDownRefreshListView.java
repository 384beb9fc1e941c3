// Stand-in for the Xiaomi UI kit's CustomPullDownRefreshListView, written from its callers: a
// ListView that asks its listener to refresh when pulled down at the top.
package com.xiaomi.smarthome.common.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ListView;

/**
 * doRefresh() starts a refresh (the listener's startRefresh runs); postRefresh() marks it done.
 * Pulling down while the list is at its top starts one as well.
 */
public class CustomPullDownRefreshListView extends ListView {

    public interface OnRefreshListener {
        void startRefresh();
    }

    private static final int PULL_DISTANCE = 120;

    private OnRefreshListener refreshListener;
    private boolean refreshing;
    private float downY = -1;

    public CustomPullDownRefreshListView(Context context) {
        super(context);
    }

    public CustomPullDownRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void doRefresh() {
        if (refreshing) {
            return;
        }
        refreshing = true;
        if (refreshListener != null) {
            refreshListener.startRefresh();
        }
    }

    public void postRefresh() {
        refreshing = false;
    }

    private boolean atTop() {
        return getChildCount() == 0 || (getFirstVisiblePosition() == 0 && getChildAt(0).getTop() >= getPaddingTop());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = atTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_UP:
                if (downY >= 0 && ev.getY() - downY > PULL_DISTANCE && atTop()) {
                    doRefresh();
                }
                downY = -1;
                break;
            default:
                break;
        }
        return super.onTouchEvent(ev);
    }
}
