/*
 * Supplies BannerView with its page count and with the view for each page position.
 */
package com.veldevan.independent.banner;

import android.view.View;

/**
 * The pages of a BannerView: how many there are and the view of each (a view passed in may be
 * reused).
 */
public abstract class BannerAdapter {

    public abstract int getCount();

    public abstract View getView(int position, View convertView);
}
