/*
 * Builds one centered TextView per adapter page inside TabStrip, an inner horizontal LinearLayout
 * that fills the scroll view, and draws a 3dp bar under the selected title. setViewPager rebuilds
 * the titles and subscribes to the pager. Scroll events slide the bar between two tab centers in
 * proportion to the offset, and page selection snaps it and restyles the titles. The styling
 * setters store their values and restyle the existing titles through refreshTitles, which marks
 * the pager's current item bold and in the selected color.
 */
package com.veldevan.independent.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A row of tab titles for a ViewPager (one per page, from the adapter's page titles) with a strip
 * under the selected one; tapping a title shows its page.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    public interface TabClickCallback {
        void onTabClick(int position);
    }

    /**
     * The only child of this scroll view; it holds the title views and draws the bar itself.
     */
    private final TabStrip tabStrip;
    private ViewPager viewPager;
    private TabClickCallback tabClickCallback;
    private Typeface typeface = Typeface.DEFAULT;
    private int titleTextSizeSp = 15;
    private int selectedTitleColor = 0xFF000000;
    private int normalTitleColor = 0x80000000;
    /**
     * Read only while setViewPager builds the titles, so it must be set before setViewPager to
     * change the layout.
     */
    private boolean distributeEvenly;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setHorizontalScrollBarEnabled(false);
        // With few tabs the strip is stretched to the full viewport width, which the weight-based
        // even distribution needs to have width to share.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    public void setCurrentTypeface(Typeface typeface) {
        this.typeface = typeface;
        refreshTitles();
    }

    public void setTabTitleTextSize(int sp) {
        this.titleTextSizeSp = sp;
        refreshTitles();
    }

    public void setTitleTextColor(int selectedColor, int normalColor) {
        this.selectedTitleColor = selectedColor;
        this.normalTitleColor = normalColor;
        refreshTitles();
    }

    public void setTabStripWidth(int widthPx) {
        // A width of 0 or less makes the bar as wide as the selected tab (see onDraw).
        tabStrip.stripWidth = widthPx;
        tabStrip.invalidate();
    }

    public void setSelectedIndicatorColors(int... colors) {
        // Only colors[0] is used; a null or empty array leaves the current color.
        if (colors != null && colors.length > 0) {
            tabStrip.paint.setColor(colors[0]);
            tabStrip.invalidate();
        }
    }

    public void setDistributeEvenly(boolean distributeEvenly) {
        this.distributeEvenly = distributeEvenly;
    }

    public void setTabClickCallback(TabClickCallback callback) {
        this.tabClickCallback = callback;
    }

    public void setViewPager(ViewPager pager) {
        // Old titles go first, so a repeat call rebuilds the row. A null pager leaves it empty,
        // and refreshTitles then selects nothing.
        tabStrip.removeAllViews();
        viewPager = pager;
        if (pager == null) {
            return;
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // position is the page on the left and positionOffset, in [0,1), how far the next
                // page has slid in; the bar follows both.
                tabStrip.onPageScrolled(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Snaps the bar to the new page with no offset and moves the bold and color
                // highlight.
                tabStrip.onPageScrolled(position, 0f);
                refreshTitles();
            }
        });
        PagerAdapter adapter = pager.getAdapter();
        // No adapter gives no tabs.
        int count = adapter == null ? 0 : adapter.getCount();
        for (int i = 0; i < count; i++) {
            TextView title = new TextView(getContext());
            title.setGravity(Gravity.CENTER);
            CharSequence text = adapter.getPageTitle(i);
            // A missing title becomes an empty string, so the tab still exists and tab indexes
            // stay equal to page indexes.
            title.setText(text == null ? "" : text);
            // 12dp in pixels, e.g. 24px on every side at density 2.0.
            int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
            title.setPadding(pad, pad, pad, pad);
            // Even distribution gives each title width 0 and weight 1, so the strip's width is
            // split equally. Otherwise each title is as wide as its text.
            LinearLayout.LayoutParams lp = distributeEvenly
                    ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                    : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            // Copied into a final local because the click lambda captures it.
            final int position = i;
            title.setOnClickListener(v -> {
                if (viewPager != null) {
                    viewPager.setCurrentItem(position);
                }
                if (tabClickCallback != null) {
                    tabClickCallback.onTabClick(position);
                }
            });
            tabStrip.addView(title, lp);
        }
        // No page-change event fires for the page already showing, so the bar and styles are set
        // here directly.
        tabStrip.onPageScrolled(pager.getCurrentItem(), 0f);
        refreshTitles();
    }

    private void refreshTitles() {
        // -1 matches no index, so without a pager every title gets the normal style.
        int selected = viewPager == null ? -1 : viewPager.getCurrentItem();
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            View child = tabStrip.getChildAt(i);
            if (child instanceof TextView) {
                TextView tv = (TextView) child;
                tv.setTypeface(typeface, i == selected ? Typeface.BOLD : Typeface.NORMAL);
                // Given in sp, so the size follows the user's font scale.
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleTextSizeSp);
                tv.setTextColor(i == selected ? selectedTitleColor : normalTitleColor);
            }
        }
    }

    private static class TabStrip extends LinearLayout {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        int stripWidth;
        int position;
        float offset;

        TabStrip(Context context) {
            super(context);
            setOrientation(HORIZONTAL);
            // Turns on onDraw, which a LinearLayout skips by default, so the bar gets drawn.
            setWillNotDraw(false);
            paint.setColor(0xFF000000);
        }

        void onPageScrolled(int position, float offset) {
            this.position = position;
            this.offset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            // Nothing to draw before titles exist, or when the stored position is past the last
            // title.
            if (getChildCount() == 0 || position >= getChildCount()) {
                return;
            }
            View tab = getChildAt(position);
            float center = (tab.getLeft() + tab.getRight()) / 2f;
            if (offset > 0f && position + 1 < getChildCount()) {
                View next = getChildAt(position + 1);
                float nextCenter = (next.getLeft() + next.getRight()) / 2f;
                // The center moves linearly toward the next tab's center: centers 50 and 150 with
                // offset 0.25 give 75.
                center += (nextCenter - center) * offset;
            }
            int width = stripWidth > 0 ? stripWidth : tab.getWidth();
            float thickness = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 3, getResources().getDisplayMetrics());
            // The bar is stripped along the bottom edge, from height minus 3dp down to height,
            // centered on center.
            canvas.drawRect(center - width / 2f, getHeight() - thickness, center + width / 2f, getHeight(), paint);
        }
    }
}
