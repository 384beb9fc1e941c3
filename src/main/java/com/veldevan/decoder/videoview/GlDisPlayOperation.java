/*
 * Implementers own the picture's zoom and pan. getGlRatio reports the scale in effect, and the
 * onGlReal methods apply each change, with begin and end calls bracketing a pinch.
 */
package com.veldevan.decoder.videoview;

/**
 * Zoom and pan of a displayed video: the gestures of PhotoViewAttach land here, and the view
 * reports its picture's aspect ratios.
 */
public interface GlDisPlayOperation {

    /**
     * Told when the displayed picture's scale changes.
     */
    interface IDisPlayCallback {
        void onDisplayScaleChanged(float scale);
    }

    float getGlRatio();

    float getMidRatio();

    float getFullHeightRatio();

    void setIDisPlayCallback(IDisPlayCallback callback);

    void onGlRealScale(float scale);

    void onGlRealScroll(float offsetX, float offsetY);

    void onGlRealScaleBegin();

    void onGlRealScaleEnd();
}
