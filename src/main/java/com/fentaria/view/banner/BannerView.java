/*
 * Builds an auto-scrolling banner: a `ViewPager` with a row of indicator dots laid over its bottom
 * centre. `setViewList` stores the pages, records `viewSize` and installs a `BannerAdapter`. A
 * `DataSetObserver` and the page-change listener then keep the dot count and the highlighted dot
 * in step through `updateLinearPosition`. Autoplay runs on a main-looper `BannerHandler`: each
 * `MSG_LOOP` advances one page, wrapping at the end, and re-posts itself after `LOOP_INTERVAL`. A
 * touch down pauses it, a touch up resumes it, and detaching from the window discards the handler.
 */
package com.fentaria.view.banner;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.xiaomi.common.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class BannerView extends FrameLayout {
    private LinearLayout mLinearPosition = null;
    private ViewPager mViewPager = null;

    private BannerHandler mBannerHandler = null;

    private static final int MSG_LOOP = 1000;

    /**
     * Static and non-final, so `setLoopInterval` on any instance changes the interval for every
     * banner. The default is 5000 ms.
     */
    private static long LOOP_INTERVAL = 5 * 1000;

    private List<View> viewList;
    /**
     * Assigned only by `setViewList` with a non-empty list. `updateLinearPosition` returns early
     * unless `viewList` is non-empty, which keeps its `position % viewSize` from dividing by zero.
     */
    private int viewSize;


    public BannerView(Context context) {
        super(context);
        init();
    }


    private void init() {
        initViewPager();
        initLinearPosition();
        // The pager is added before the dot row because `FrameLayout` draws later children on top,
        // so the dots appear over the pages.
        addView(mViewPager);
        addView(mLinearPosition);
    }

    private void initLinearPosition() {
        mLinearPosition = new LinearLayout(getContext());
        mLinearPosition.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams pointParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        pointParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        pointParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dimen_9dp);
        // Each dot carries a 9dp right margin, and this 9dp left padding balances it so the row
        // looks centred.
        mLinearPosition.setPadding(getResources().getDimensionPixelSize(R.dimen.dimen_9dp), 0, 0, 0);
        mLinearPosition.setLayoutParams(pointParams);
    }

    private void initViewPager() {
        mViewPager = new ViewPager(getContext());
        LayoutParams pagerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        mViewPager.setLayoutParams(pagerParams);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateLinearPosition();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Returns false so the `ViewPager` still receives and handles the swipe itself.
        mViewPager.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_UP:
                        if (mBannerHandler != null) {
                            // With no handler (`startLoop(true)` never called, or loop stopped),
                            // releasing the finger does not start autoplay.
                            mBannerHandler.sendEmptyMessageDelayed(MSG_LOOP, LOOP_INTERVAL);
                        }
                        break;
                    case MotionEvent.ACTION_DOWN:
                        // Drops the pending tick so the pager cannot auto-advance while the user
                        // is dragging it.
                        if (mBannerHandler != null && mBannerHandler.hasMessages(MSG_LOOP)) {
                            mBannerHandler.removeMessages(MSG_LOOP);
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Grows or shrinks the dot row to `viewSize`, then highlights the current page. With 2 dots
     * and `viewSize` 5, `isAdd` is true and `count` is 3, so three dots are appended. With 6 dots
     * and `viewSize` 4, two dots are removed from the front. New dots are 20×20 raw pixels, not
     * dp.
     */
    private void updateLinearPosition() {
        if(viewList == null || viewList.size() == 0) return;
        if (mLinearPosition.getChildCount() != viewSize) {
            boolean isAdd = mLinearPosition.getChildCount() - viewSize < 0;
            int count = Math.abs(mLinearPosition.getChildCount() - viewSize);
            for (int i = 0; i < count; i++) {
                if (isAdd) {
                    View cell = new View(getContext());
                    LinearLayout.LayoutParams imgParam = new LinearLayout.LayoutParams(20, 20);
                    imgParam.rightMargin = getResources().getDimensionPixelOffset(R.dimen.dimen_9dp);
                    cell.setLayoutParams(imgParam);
                    cell.setBackgroundResource(R.drawable.view_banner_point);
                    mLinearPosition.addView(cell);
                } else {
                    mLinearPosition.removeViewAt(0);
                }
            }
        }
        int position = mViewPager.getCurrentItem();
        for (int i = 0; i < mLinearPosition.getChildCount(); i++) {
            // The page index is reduced modulo `viewSize`; for example, current item 7 with
            // `viewSize` 5 highlights dot 2.
            if (i == position % viewSize) {
                // The current page gets view_banner_point_select and every other dot gets
                // view_banner_point.
                mLinearPosition.getChildAt(i).setBackgroundResource(R.drawable.view_banner_point_select);
            } else {
                mLinearPosition.getChildAt(i).setBackgroundResource(R.drawable.view_banner_point);
            }
        }
    }


    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Without this, a queued tick could keep advancing a pager that is no longer shown. After
        // reattaching, autoplay needs `startLoop(true)` again.
        if (mBannerHandler != null) {
            mBannerHandler.removeMessages(MSG_LOOP);
            mBannerHandler = null;
        }
    }

    public void setAdapter(PagerAdapter adapter) {
        mViewPager.setAdapter(adapter);
        // Registers the observer so later dataset changes resize the dots. The call after it syncs
        // the dots immediately for the new adapter.
        adapter.registerDataSetObserver(mDataObserver);
        updateLinearPosition();
    }

    private DataSetObserver mDataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            super.onChanged();
            updateLinearPosition();
        }

        @Override
        public void onInvalidated() {
            super.onInvalidated();
        }
    };

    /**
     * 设置循环间隔时间
     *
     * @param loopInterval 间隔时间
     */
    public void setLoopInterval(long loopInterval) {
        // Affects ticks scheduled after this call; a message already queued keeps its old delay.
        LOOP_INTERVAL = loopInterval;
    }

    /**
     * Passing false installs nothing and leaves any transformer set earlier in place.
     */
    public void setTransformAnim(boolean isAnim) {
        if (isAnim) {
            mViewPager.setPageTransformer(true, new ViewPager.PageTransformer() {

                private static final float MIN_SCALE = 0.75f;

                @Override
                public void transformPage(View view, float position) {
                    view.getWidth();

                    // `position` is the page's offset from the centred page: 0 is centred, -1 is
                    // one full page to the left. For -0.5 the page turns -10 degrees about its
                    // bottom centre; for 0.5 it turns +10 degrees. Pages beyond one page away are
                    // reset to no rotation.
                    if (position < -1) { // [-Infinity, -1)
                        // This page is way off-screen to the left.
                        view.setRotation(0);

                    } else if (position <= 1) { // [-1, 1]
                        // Rotate the page around its bottom center
                        if (position < 0) {
                            view.setPivotX(view.getMeasuredWidth() * 0.5f);
                            view.setPivotY(view.getMeasuredHeight());
                            view.setRotation(20 * position);
                        } else {
                            view.setPivotX(view.getMeasuredWidth() * 0.5f);
                            view.setPivotY(view.getMeasuredHeight());
                            view.setRotation(20 * position);
                        }
                    } else { // (1,+Infinity]
                        // This page is way off-screen to the right.
                        view.setRotation(0);
                    }
                }

            });
        }
    }

    /**
     * A null or empty list is stored but returns before the adapter is replaced, so the pager
     * keeps its previous pages and `viewSize` keeps its old value.
     */
    public void setViewList(List<View> viewList) {
        this.viewList = viewList;
        if(viewList == null || viewList.size() == 0) return;
        viewSize = viewList.size();
        setAdapter(new BannerAdapter(viewList));
    }

    /**
     * Calling with true twice queues two ticks. `handleMessage` removes any pending `MSG_LOOP`
     * before re-posting, so only one survives after the first tick. With false, the handler is
     * discarded only while a tick is pending; otherwise it stays, and the next touch-up restarts
     * autoplay.
     */
    public void startLoop(boolean isLoop) {
        if (isLoop) {
            if (mBannerHandler == null) {
                mBannerHandler = new BannerHandler(this);
            }
            mBannerHandler.sendEmptyMessageDelayed(MSG_LOOP, LOOP_INTERVAL);
        } else {
            if (mBannerHandler != null && mBannerHandler.hasMessages(MSG_LOOP)) {
                mBannerHandler.removeMessages(MSG_LOOP);
                mBannerHandler = null;
            }
        }
    }


    /**
     * Static, and holds the view only through a `WeakReference`, so queued messages do not keep a
     * detached banner alive.
     */
    private static class BannerHandler extends Handler {
        private WeakReference<BannerView> weakReference = null;

        public BannerHandler(BannerView bannerView) {
            // Bound to the main looper so `setCurrentItem` always runs on the UI thread, whichever
            // thread called `startLoop`.
            super(Looper.getMainLooper());
            weakReference = new WeakReference<>(bannerView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (weakReference == null) {
                return;
            }

            BannerView bannerView = weakReference.get();
            if (bannerView == null || bannerView.mViewPager == null
                    || bannerView.mViewPager.getAdapter() == null
                    || bannerView.mViewPager.getAdapter().getCount() <= 0) {
                return;
            }

            int totalCount = bannerView.mViewPager.getAdapter().getCount();
            int currentIndex = bannerView.mViewPager.getCurrentItem();
            // With 3 pages and the current item at 2, the next index is `(2 + 1) % 3 = 0`, so the
            // banner wraps back to the first page.
            currentIndex = (currentIndex + 1) % totalCount;

            bannerView.mViewPager.setCurrentItem(currentIndex);

            // Clears any extra pending ticks, such as one queued by touch-up, so exactly one tick
            // remains scheduled.
            if (hasMessages(MSG_LOOP)) {
                removeMessages(MSG_LOOP);
            }

            sendEmptyMessageDelayed(MSG_LOOP, LOOP_INTERVAL);
        }
    }


}
