package com.veldevan.comm.imagerequest;

import android.content.Context;

/**
 * An image loading engine that ImageUtils hands its requests to (e.g. one that can also read a
 * device's encrypted pictures). Without one, ImageUtils loads through Glide itself.
 */
public interface IImageLoaderStrategy {

    /**
     * Called once when ImageUtils is initialised with the config that names this strategy.
     */
    void init(Context context, ImageLoaderConfig config);

    /**
     * Loads the options' path into its view.
     */
    void display(Context context, ImageLoaderOptions options);
}
