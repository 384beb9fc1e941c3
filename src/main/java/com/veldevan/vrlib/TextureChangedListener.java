/*
 * Tells listeners that a source has new content, or content of a new width and height.
 */
package com.veldevan.vrlib;

/**
 * A texture source has a new picture, or a picture of a new size.
 */
public interface TextureChangedListener {
    void onTextureUpdated();

    void onTextureSizeChanged(int width, int height);
}
