/*
 * Callback carrying the source type whose shader program a texture source switched to.
 */
package com.veldevan.vrlib;

/**
 * A texture source switched to the shader program of another source type.
 */
public interface InternalChangeListener {
    void onProgramChangeRefurbish(TextureSourceType type);
}
