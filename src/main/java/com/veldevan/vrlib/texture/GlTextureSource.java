/*
 * Base for texture sources feeding the renderer: it owns the GL program, the reported texture size
 * and two optional listeners. Subclasses supply getTextureType, which picks the program at
 * construction, and updateTexture, which refreshes texture content. onSurfaceCreated must run with
 * a GL context before the program is used. Notifications reach whichever listener is set and are
 * dropped while none is.
 */
package com.veldevan.vrlib.texture;

import android.content.Context;

import com.veldevan.vrlib.InternalChangeListener;
import com.veldevan.vrlib.TextureChangedListener;
import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.utils.GlProgram;

public abstract class GlTextureSource {

    protected int textureWidth;
    protected int textureHeight;
    protected float textureAspect;

    protected GlProgram program;
    protected Context context;
    protected boolean forceDraw = false;

    protected InternalChangeListener internalListener;
    protected TextureChangedListener textureListener;

    /**
     * getTextureType runs here, before subclass field initializers, so overrides must not read
     * subclass fields.
     */
    public GlTextureSource(Context context) {
        this.context = context;
        this.program = GlProgram.createInstance(context, getTextureType());
        this.textureWidth = 0;
        this.textureHeight = 0;
    }

    protected void notifyTextureUpdated() {
        if (null != this.textureListener) {
            this.textureListener.onTextureUpdated();
        }
    }

    protected void notifyProgramChanged(TextureSourceType type) {
        if (null != internalListener) {
            this.internalListener.onProgramChangeRefurbish(type);
        }
    }

    public void destroy() {
        this.program.release();
    }

    public void enableForceDraw() {
        this.forceDraw = true;
    }

    public GlProgram getGlProgram() {
        return this.program;
    }

    public int getTextureHeight() {
        return this.textureHeight;
    }

    public abstract TextureSourceType getTextureType();

    public int getTextureWidth() {
        return this.textureWidth;
    }

    public boolean isForceDraw() {
        return this.forceDraw;
    }

    public void notifyTextureDimensionChanged() {
        if (null != this.textureListener) {
            this.textureListener.onTextureSizeChanged(this.textureWidth, this.textureHeight);
        }
    }

    /**
     * Compiles and activates the program; ImageTextureSource.switchProgram calls this to ready a
     * replacement program.
     */
    public void onSurfaceCreated() {
        this.program.compile();
        this.program.use();
    }

    public void setOnInternalChangeListener(InternalChangeListener listener) {
        this.internalListener = listener;
    }

    public void setOnTextureChangedListener(TextureChangedListener listener) {
        this.textureListener = listener;
    }

    public abstract boolean updateTexture();
}
