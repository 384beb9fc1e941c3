/*
 * Holds one inflated ListView row and remembers child lookups, so findViewById runs once per id.
 * getHolder either reuses the holder stored as the row's tag or inflates a fresh row whose
 * constructor stores itself as that tag. Callers then read children through getItemView, keep
 * views they built through getDiyView, and hand getConvertView back to the list.
 */
package com.veldevan.comm.adapter;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * ListView row holder: kept as the row view's tag and caching the child views it has looked up.
 */
public class ViewHolder {

    private final SparseArray<View> views = new SparseArray<>();
    private final SparseArray<View> diyViews = new SparseArray<>();
    private final View convertView;

    private ViewHolder(Context context, int layoutId, ViewGroup parent) {
        convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        // Storing the holder as the tag is what lets getHolder find it again when the list
        // recycles this view.
        convertView.setTag(this);
    }

    /**
     * Reuses the holder of convertView, or inflates a new row when there is none or the layout
     * is to change.
     */
    public static ViewHolder getHolder(Context context, int layoutId, View convertView, ViewGroup parent, boolean changeLayout) {
        // A recycled view is reused only when it carries a ViewHolder tag and no new layout is
        // asked for; otherwise a fresh row is inflated and convertView is dropped.
        if (convertView == null || changeLayout || !(convertView.getTag() instanceof ViewHolder)) {
            return new ViewHolder(context, layoutId, parent);
        }
        return (ViewHolder) convertView.getTag();
    }

    public View getConvertView() {
        return convertView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getItemView(int viewId) {
        View view = views.get(viewId);
        if (view == null) {
            view = convertView.findViewById(viewId);
            // A missing id is stored as null, but get then returns null for it, so the lookup
            // repeats on the next call.
            views.put(viewId, view);
        }
        return (T) view;
    }

    /**
     * A view made by the caller and kept with the row under the key; the first view given for a
     * key is the one returned from then on.
     */
    @SuppressWarnings("unchecked")
    public <T extends View> T getDiyView(int key, T view) {
        View cached = diyViews.get(key);
        // Only the first view offered for a key is stored; later arguments are ignored, so a
        // caller may pass a freshly built view each time and still get the first one back.
        if (cached == null) {
            diyViews.put(key, view);
            cached = view;
        }
        return (T) cached;
    }

    public ViewHolder setTextView(int viewId, CharSequence text) {
        TextView textView = getItemView(viewId);
        // Ids not found in the row are skipped silently; returning this lets calls be chained.
        if (textView != null) {
            textView.setText(text);
        }
        return this;
    }
}
