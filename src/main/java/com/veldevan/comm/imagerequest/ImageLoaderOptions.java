/*
 * Immutable request built by Builder: only the view and path are required, and every other setting
 * defaults to 0, false or null, which the Glide strategy reads as not set. A strategy reads the
 * getters on each display call; the class itself loads nothing.
 */
package com.veldevan.comm.imagerequest;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.bumptech.glide.load.Key;

/**
 * One image request: the view, the path or URL, what to show while loading and on error,
 * whether to cross-fade, a round crop (circle, or corner radius in px) and a cache signature.
 */
public class ImageLoaderOptions {

    private final View view;
    /**
     * A URL or a local path, handed to the engine unchanged.
     */
    private final String path;
    /**
     * When set, it takes precedence over placeholderRes in the Glide strategy.
     */
    private final Drawable placeholderDrawable;
    /**
     * Resource ids; 0 means none.
     */
    private final int placeholderRes;
    private final int errorRes;
    private final boolean crossFade;
    private final boolean circle;
    /**
     * Radius in pixels, used only when circle is false and the value is above 0.
     */
    private final int cornerRadius;
    /**
     * Glide cache key: a new signature for the same path makes Glide load afresh instead of using
     * the cached image.
     */
    private final Key signature;
    private final boolean subset;

    /**
     * Copies every Builder field, so later Builder calls do not change an options object already
     * built.
     */
    private ImageLoaderOptions(Builder builder) {
        view = builder.view;
        path = builder.path;
        placeholderDrawable = builder.placeholderDrawable;
        placeholderRes = builder.placeholderRes;
        errorRes = builder.errorRes;
        crossFade = builder.crossFade;
        circle = builder.circle;
        cornerRadius = builder.cornerRadius;
        signature = builder.signature;
        subset = builder.subset;
    }

    public View getView() {
        return view;
    }

    public String getPath() {
        return path;
    }

    public Drawable getPlaceholderDrawable() {
        return placeholderDrawable;
    }

    public int getPlaceholderRes() {
        return placeholderRes;
    }

    public int getErrorRes() {
        return errorRes;
    }

    public boolean isCrossFade() {
        return crossFade;
    }

    public boolean isCircle() {
        return circle;
    }

    public int getCornerRadius() {
        return cornerRadius;
    }

    public Key getSignature() {
        return signature;
    }

    /**
     * Whether the path names a sub-picture of a device file rather than a whole image.
     */
    public boolean isSubset() {
        return subset;
    }

    public static class Builder {
        private final View view;
        private final String path;
        private Drawable placeholderDrawable;
        private int placeholderRes;
        private int errorRes;
        private boolean crossFade;
        private boolean circle;
        private int cornerRadius;
        private Key signature;
        private boolean subset;

        public Builder(View view, String path) {
            this.view = view;
            this.path = path;
        }

        public Builder placeholder(Drawable drawable) {
            this.placeholderDrawable = drawable;
            return this;
        }

        public Builder placeholder(int resId) {
            this.placeholderRes = resId;
            return this;
        }

        public Builder error(int resId) {
            this.errorRes = resId;
            return this;
        }

        /**
         * Cross-fade stays off unless turned on here.
         */
        public Builder isCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        public Builder circle(boolean circle) {
            this.circle = circle;
            return this;
        }

        /**
         * Pixels, not dp; convert first when the size comes in layout units.
         */
        public Builder cornerRadius(int radiusPx) {
            this.cornerRadius = radiusPx;
            return this;
        }

        public Builder signatureObjectKey(Key signature) {
            this.signature = signature;
            return this;
        }

        public Builder isSubset(boolean subset) {
            this.subset = subset;
            return this;
        }

        /**
         * Each build makes a new, separate options object, so one Builder can produce several
         * requests.
         */
        public ImageLoaderOptions build() {
            return new ImageLoaderOptions(this);
        }
    }
}
