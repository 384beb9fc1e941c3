/*
 * Supplies per-index tab data to HomeMainPageIndicator, which requires the ViewPager2's adapter to
 * implement it and reads getCount entries by index.
 */
package com.fentaria.view.indicator;

/**
 * A pager adapter whose tabs show an icon and a title in a {@link HomeMainPageIndicator}.
 */
public interface IConPagerAdapter {

    /** Icon (usually a selector with a selected state) of the tab. */
    int getIconResId(int index);

    /** Text appearance style of the tab's title, or 0 for the default. */
    int getTextAppearance(int index);

    CharSequence getPageTitle(int position);

    String getTag(int position);

    int getCount();
}
