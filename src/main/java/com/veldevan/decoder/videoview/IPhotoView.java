/*
 * Adds the view lifecycle (pause, resume, release) and layout inputs to GlDisPlayOperation. In
 * PhotoGLSurfaceView, recalculateMaxOffset takes the image size in pixels and resets the pan
 * bounds.
 */
package com.veldevan.decoder.videoview;

import android.view.View;

/**
 * A view showing a decoded picture that can be zoomed and panned.
 */
public interface IPhotoView extends GlDisPlayOperation {

    View getPhotoView();

    void onPause();

    void onResume();

    void release();

    void setFullHeight();

    void setScale(float scale);

    void setAspectRatio(int aspectRatio);

    void recalculateMaxOffset(int width, int height);

    void setOnScrollListener(OnScrollListener onScrollListener);

    void setZoomScaleListener(OnZoomScaleListener onZoomScaleListener);
}
