/*
 * Turns one ImageLoaderOptions into a Glide request tied to the ImageView's context, adding
 * placeholder, error image, signature, crop and cross-fade only when set, then loads into the
 * view.
 */
package com.veldevan.comm.imagerequest;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import android.graphics.drawable.Drawable;

/**
 * Loads images with Glide.
 */
public class GlideImageLoaderStrategy implements IImageLoaderStrategy {

    /**
     * Nothing to prepare here; Glide.with is called for each request instead.
     */
    @Override
    public void init(Context context, ImageLoaderConfig config) {
    }

    @Override
    public void display(Context context, ImageLoaderOptions options) {
        // Targets that are not ImageViews, including a null view, are dropped without loading
        // anything.
        if (!(options.getView() instanceof ImageView)) {
            return;
        }
        ImageView imageView = (ImageView) options.getView();
        // Glide.with on the view's own context ties the request to the lifecycle of the screen
        // holding that view.
        RequestBuilder<Drawable> request = Glide.with(imageView.getContext()).load(options.getPath());
        // A drawable placeholder wins over a resource one; resource id 0 means none, the same for
        // the error image.
        if (options.getPlaceholderDrawable() != null) {
            request = request.placeholder(options.getPlaceholderDrawable());
        } else if (options.getPlaceholderRes() != 0) {
            request = request.placeholder(options.getPlaceholderRes());
        }
        if (options.getErrorRes() != 0) {
            request = request.error(options.getErrorRes());
        }
        if (options.getSignature() != null) {
            request = request.signature(options.getSignature());
        }
        // Circle wins over rounded corners; corners apply only for a radius above 0 px.
        if (options.isCircle()) {
            request = request.transform(new CircleCrop());
        } else if (options.getCornerRadius() > 0) {
            request = request.transform(new RoundedCorners(options.getCornerRadius()));
        }
        if (options.isCrossFade()) {
            request = request.transition(DrawableTransitionOptions.withCrossFade());
        }
        // into clears any earlier request on this view before starting, so a recycled row shows
        // the newest image.
        request.into(imageView);
    }
}
