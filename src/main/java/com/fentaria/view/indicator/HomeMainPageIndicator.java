/*
 * Shows one equally wide tab per adapter page and keeps the selected tab in step with a ViewPager2
 * in both directions. A registered page-change callback selects the tab for each new page, and
 * each tab's click handler moves the pager and selects itself. Tabs are only created in
 * notifyDataSetChanged, so it must run again whenever the adapter's pages change. Selection uses
 * setSelected, so selector drawables and colour lists in the icon and title follow it.
 */
package com.fentaria.view.indicator;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar of the main page: one tab (icon, title, red point) per page of a ViewPager2
 * whose adapter is an {@link IConPagerAdapter}. Tapping a tab shows its page; the tab of the
 * current page is selected.
 */
public class HomeMainPageIndicator extends LinearLayout {

    private final List<TabView> tabViewList = new ArrayList<>();
    private ViewPager2 viewPager;
    /**
     * -1 until a tab is selected, and again after a rebuild that produced no tabs.
     */
    private int selectedIndex = -1;
    private OnTabReselectedListener onTabReselectedListener;

    public interface OnTabReselectedListener {
        void onTabReselected(int position);
    }

    /**
     * Runs for swipes and for programmatic page changes alike, so the tab bar follows the pager
     * without the caller doing anything.
     */
    private final ViewPager2.OnPageChangeCallback pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
        }
    };

    public HomeMainPageIndicator(Context context) {
        this(context, null);
    }

    public HomeMainPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setViewPager(ViewPager2 pager) {
        // Passing the pager that is already attached returns early and does not rebuild the tabs;
        // call notifyDataSetChanged for that.
        if (viewPager == pager) {
            return;
        }
        if (viewPager != null) {
            viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        }
        // The adapter must already be set on the pager, because it is checked here and read right
        // away to create the tabs.
        RecyclerView.Adapter<?> adapter = pager.getAdapter();
        if (!(adapter instanceof IConPagerAdapter)) {
            throw new IllegalStateException("ViewPager2 does not have an IConPagerAdapter instance.");
        }
        viewPager = pager;
        pager.registerOnPageChangeCallback(pageChangeCallback);
        notifyDataSetChanged();
    }

    public void setOnTabReselectedListener(OnTabReselectedListener listener) {
        this.onTabReselectedListener = listener;
    }

    /** Rebuilds the tabs from the adapter. */
    public void notifyDataSetChanged() {
        removeAllViews();
        tabViewList.clear();
        // Requires setViewPager to have run first; viewPager is null before that.
        IConPagerAdapter adapter = (IConPagerAdapter) viewPager.getAdapter();
        int count = adapter.getCount();
        for (int i = 0; i < count; i++) {
            TabView tab = new TabView(getContext(), i);
            tab.setTitle(adapter.getPageTitle(i), adapter.getTextAppearance(i));
            int icon = adapter.getIconResId(i);
            if (icon != 0) {
                tab.icon.setImageResource(icon);
            }
            tab.setTag(adapter.getTag(i));
            final int index = i;
            tab.setOnClickListener(v -> {
                // The reselect listener fires only when the tapped tab's page is already current,
                // and before the pager is told to move.
                if (viewPager.getCurrentItem() == index && onTabReselectedListener != null) {
                    onTabReselectedListener.onTabReselected(index);
                }
                // Jumps without smooth scrolling. Selecting the tab directly as well is harmless
                // if the callback also selects it, because setCurrentItem only sets the selected
                // flags.
                viewPager.setCurrentItem(index, false);
                setCurrentItem(index);
            });
            // Width 0 with weight 1 splits the bar evenly, e.g. four tabs on a 1080 px bar get 270
            // px each.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
            tabViewList.add(tab);
        }
        selectedIndex = -1;
        // Clamps a pager position that lies past the new last tab, e.g. current item 5 with 3 tabs
        // selects tab 2. With 0 tabs nothing is selected.
        setCurrentItem(Math.min(viewPager.getCurrentItem(), Math.max(0, count - 1)));
    }

    public void setCurrentItem(int item) {
        if (item < 0 || item >= tabViewList.size()) {
            return;
        }
        selectedIndex = item;
        for (int i = 0; i < tabViewList.size(); i++) {
            tabViewList.get(i).setSelected(i == item);
        }
    }

    public int getCurrentItem() {
        return selectedIndex;
    }

    public List<TabView> getTabViewList() {
        // Returns the internal list itself, so changes to it change what setCurrentItem iterates
        // over.
        return tabViewList;
    }

    public TabView getTabView(int index) {
        return tabViewList.get(index);
    }

    /**
     * One tab: icon over title, with a red point at the icon's top right.
     */
    public static class TabView extends LinearLayout {
        private final int index;
        final ImageView icon;
        final TextView title;
        final View redPoint;

        TabView(Context context, int index) {
            super(context);
            this.index = index;
            setOrientation(VERTICAL);
            setGravity(Gravity.CENTER);
            // Sizes are in dp scaled by density, e.g. at density 3 the icon is 72 px and the red
            // point 24 px.
            float density = context.getResources().getDisplayMetrics().density;

            FrameLayout iconFrame = new FrameLayout(context);
            icon = new ImageView(context);
            int iconSize = (int) (24 * density);
            iconFrame.addView(icon, new FrameLayout.LayoutParams(iconSize, iconSize, Gravity.CENTER));
            redPoint = new View(context);
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(Color.RED);
            redPoint.setBackground(dot);
            redPoint.setVisibility(GONE);
            int dotSize = (int) (8 * density);
            // The frame wraps the 24 dp icon, so the 8 dp point sits inside the icon's top-right
            // corner; it stays GONE until showRedPoint(true).
            iconFrame.addView(redPoint, new FrameLayout.LayoutParams(dotSize, dotSize, Gravity.TOP | Gravity.END));
            addView(iconFrame, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

            title = new TextView(context);
            title.setGravity(Gravity.CENTER);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
            addView(title, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }

        void setTitle(CharSequence text, int textAppearance) {
            title.setText(text);
            // 0 keeps the 10 sp default set in the constructor; a style that sets a text size
            // replaces it.
            if (textAppearance != 0) {
                title.setTextAppearance(textAppearance);
            }
        }

        public int getIndex() {
            return index;
        }

        public TextView getTitleView() {
            return title;
        }

        public void showRedPoint(boolean show) {
            redPoint.setVisibility(show ? VISIBLE : GONE);
        }
    }
}
