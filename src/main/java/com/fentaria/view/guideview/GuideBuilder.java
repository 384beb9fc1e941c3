/*
 * Collects a guide's settings through chained setters and passes the whole builder to the Guide
 * constructor in createGuide. The settings are kept in package-private fields, so code in this
 * package reads them straight from the builder instead of through getters. Once createGuide has
 * run, the built flag makes every setter throw IllegalStateException, so the settings a Guide was
 * made from cannot change afterwards.
 */
package com.fentaria.view.guideview;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Sets up a {@link Guide}: the view to highlight, how the mask looks and the components shown.
 */
public class GuideBuilder {

    /**
     * Values for highTargetGraphStyle; setHighTargetGraphStyle stores any int without checking it
     * against these.
     */
    public static final int RECTANGLE = 0;
    public static final int CIRCLE = 1;

    /** Told when the guide appears and when it goes away. */
    public interface OnVisibilityChangedListener {
        void onShown();

        void onDismiss();
    }

    View targetView;
    int alpha = 150;
    boolean overlayTarget;
    int highTargetCorner;
    int highTargetPadding;
    int highTargetGraphStyle = RECTANGLE;
    boolean outsideTouchable;
    boolean autoDismiss = true;
    OnVisibilityChangedListener onVisibilityChangedListener;
    /**
     * Components in the order addComponent was called; duplicates are kept.
     */
    final List<Component> components = new ArrayList<>();
    private boolean built;

    public GuideBuilder setTargetView(View view) {
        checkNotBuilt();
        this.targetView = view;
        return this;
    }

    /** Alpha of the mask, 0..255. */
    public GuideBuilder setAlpha(int alpha) {
        checkNotBuilt();
        // Clamped into range, e.g. 300 becomes 255 and -20 becomes 0; the default is 150.
        this.alpha = Math.max(0, Math.min(255, alpha));
        return this;
    }

    /** true: the mask also covers the target (no hole). */
    public GuideBuilder setOverlayTarget(boolean overlay) {
        checkNotBuilt();
        this.overlayTarget = overlay;
        return this;
    }

    /** Corner radius of the hole, dp. */
    public GuideBuilder setHighTargetCorner(int corner) {
        checkNotBuilt();
        this.highTargetCorner = corner;
        return this;
    }

    /** Space between the target and the hole's edge, dp. */
    public GuideBuilder setHighTargetPadding(int padding) {
        checkNotBuilt();
        this.highTargetPadding = padding;
        return this;
    }

    /** {@link #RECTANGLE} or {@link #CIRCLE}. */
    public GuideBuilder setHighTargetGraphStyle(int style) {
        checkNotBuilt();
        this.highTargetGraphStyle = style;
        return this;
    }

    public GuideBuilder setOutsideTouchable(boolean touchable) {
        checkNotBuilt();
        this.outsideTouchable = touchable;
        return this;
    }

    /** true (default): a tap on the mask dismisses the guide. */
    public GuideBuilder setAutoDismiss(boolean autoDismiss) {
        checkNotBuilt();
        this.autoDismiss = autoDismiss;
        return this;
    }

    public GuideBuilder setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        checkNotBuilt();
        this.onVisibilityChangedListener = listener;
        return this;
    }

    public GuideBuilder addComponent(Component component) {
        checkNotBuilt();
        components.add(component);
        return this;
    }

    public Guide createGuide() {
        // Set before the Guide is made, so every later setter call fails in checkNotBuilt.
        built = true;
        return new Guide(this);
    }

    private void checkNotBuilt() {
        if (built) {
            throw new IllegalStateException("Already created. rebuild a new one.");
        }
    }
}
