/*
 * Singleton that passes each call to ImageUtils, so it follows whatever strategy ImageUtils was
 * initialised with.
 */
package com.veldevan.comm.imagerequest;

import android.widget.ImageView;

/**
 * Older entry point of the image loader; the same as ImageUtils.
 */
public class ImageLoader {

    private static final ImageLoader INSTANCE = new ImageLoader();

    public static ImageLoader getInstance() {
        return INSTANCE;
    }

    public void display(ImageView imageView, String url) {
        ImageUtils.getInstance().display(imageView, url);
    }

    /**
     * 0 for either resource means none.
     */
    public void load(ImageView imageView, String url, int placeholderRes, int errorRes) {
        ImageUtils.getInstance().display(imageView, url, placeholderRes, errorRes);
    }
}
