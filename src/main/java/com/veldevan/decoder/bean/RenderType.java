/*
 * Mutable bundle of three rendering settings from vrlib, each of which can be replaced by its
 * setter after construction.
 */
package com.veldevan.decoder.bean;

import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.TextureSourceType;

/**
 * How a video view draws: where its texture comes from, what the picture is, and the display
 * mode (plane, panorama...).
 */
public class RenderType {

    /**
     * None of the fields is checked, so any of them may be null.
     */
    private TextureSourceType textureSourceType;
    private ImageType imageType;
    private DisplayMode displayMode;

    public RenderType(TextureSourceType textureSourceType, ImageType imageType, DisplayMode displayMode) {
        this.textureSourceType = textureSourceType;
        this.imageType = imageType;
        this.displayMode = displayMode;
    }

    public TextureSourceType getTextureSourceType() {
        return textureSourceType;
    }

    /**
     * The setters change this object in place, so every holder of the same RenderType sees the
     * change.
     */
    public void setTextureSourceType(TextureSourceType textureSourceType) {
        this.textureSourceType = textureSourceType;
    }

    public ImageType getImageType() {
        return imageType;
    }

    public void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    public DisplayMode getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(DisplayMode displayMode) {
        this.displayMode = displayMode;
    }

    @Override
    public String toString() {
        // This prints the three values comma-separated inside RenderType{...}, using each value's
        // own toString.
        return "RenderType{" + textureSourceType + ", " + imageType + ", " + displayMode + '}';
    }
}
