package com.melvenex.cameralib.alibaba.ui.housekeeping;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Scroll listener of the housekeeping picture grid: when the user scrolls down to the last item,
 * onLoadMore gets the first and last visible positions, once per reach of the end (it fires
 * again only after new items were added).
 */
public abstract class OnLoadMoreListener extends RecyclerView.OnScrollListener {

    private int mLastTotal = -1;

    protected abstract void onLoadMore(int firstVisible, int lastVisible);

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        if (dy <= 0) {
            return;
        }
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        if (!(lm instanceof LinearLayoutManager)) {
            return;
        }
        LinearLayoutManager manager = (LinearLayoutManager) lm;
        int total = manager.getItemCount();
        int first = manager.findFirstVisibleItemPosition();
        int last = manager.findLastVisibleItemPosition();
        if (total > 0 && last >= total - 1 && total != mLastTotal) {
            mLastTotal = total;
            onLoadMore(first, last);
        }
    }

    /** Lets the end trigger again (after a refresh). */
    public void reset() {
        mLastTotal = -1;
    }
}
