/*
 * Process-wide singleton: init stores the config, the application context and the config's
 * strategy. Each display call builds or takes an ImageLoaderOptions and passes it to that
 * strategy, or to a GlideImageLoaderStrategy when none is set. The display helpers differ only in
 * the options they build.
 */
package com.veldevan.comm.imagerequest;

import android.content.Context;
import android.widget.ImageView;

/**
 * The app's image loader: requests go to the strategy named by the config given to init(), or
 * to Glide when there is none.
 */
public class ImageUtils {

    private static final ImageUtils INSTANCE = new ImageUtils();

    private final IImageLoaderStrategy defaultStrategy = new GlideImageLoaderStrategy();
    private IImageLoaderStrategy strategy;
    private ImageLoaderConfig config;
    private Context context;

    public static ImageUtils getInstance() {
        return INSTANCE;
    }

    public void init(ImageLoaderConfig config, Context context) {
        this.config = config;
        // Only the application context is kept, so the singleton holds no activity; a null context
        // stays null and display then uses the view's own context.
        this.context = context == null ? null : context.getApplicationContext();
        // Calling init again replaces the strategy; a null config, or one without a strategy, goes
        // back to Glide.
        this.strategy = config == null ? null : config.getStrategy();
        if (strategy != null) {
            strategy.init(this.context, config);
        }
    }

    public ImageLoaderConfig getConfig() {
        return config;
    }

    private IImageLoaderStrategy strategy() {
        return strategy != null ? strategy : defaultStrategy;
    }

    public void display(ImageLoaderOptions options) {
        // Requests without a view are dropped before any engine is asked.
        if (options == null || options.getView() == null) {
            return;
        }
        // Before init, or after init with a null context, the view's own context is used.
        Context ctx = context != null ? context : options.getView().getContext();
        strategy().display(ctx, options);
    }

    public void display(ImageView imageView, String url) {
        display(new ImageLoaderOptions.Builder(imageView, url).build());
    }

    public void display(ImageView imageView, String url, int placeholderRes, int errorRes) {
        display(new ImageLoaderOptions.Builder(imageView, url).placeholder(placeholderRes).error(errorRes).build());
    }

    /**
     * Circle crop, with the given placeholder and error resources.
     */
    public void displayCircleImg(ImageView imageView, String url, int placeholderRes, int errorRes) {
        display(new ImageLoaderOptions.Builder(imageView, url).placeholder(placeholderRes).error(errorRes).circle(true).build());
    }

    /**
     * The image with rounded corners of the given radius (px).
     */
    public void displayCircleImg(ImageView imageView, String url, int cornerRadiusPx) {
        // Sets only cornerRadius, so no placeholder or error image is shown, and with a radius of
        // 0 or less the Glide strategy loads the image uncropped.
        display(new ImageLoaderOptions.Builder(imageView, url).cornerRadius(cornerRadiusPx).build());
    }
}
