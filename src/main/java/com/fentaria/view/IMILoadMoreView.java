/*
 * Supplies a LoadMoreView with the footer layout and the ids of the loading, failed and end rows
 * inside that layout; the parent class picks which row is shown.
 */
package com.fentaria.view;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.xiaomi.common.R;

/**
 * The app's "load more" list footer: a loading row, a failed row (tap to retry) and an end row.
 */
public class IMILoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        // The three ids returned below must name views inside this layout.
        return R.layout.imi_load_more_view;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.load_more_loading_view;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.load_more_load_fail_view;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.load_more_load_end_view;
    }
}
