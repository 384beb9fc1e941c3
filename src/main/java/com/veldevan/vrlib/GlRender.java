/*
 * Draws frames from a texture source through a display-mode filter on a GL texture view. The
 * constructor creates the source and registers this object as both of its listeners. It also
 * compiles the source's program and builds the filter. The view then calls onSurfaceCreated, which
 * runs doSurfaceCreated to initialize the source and filter, and onSurfaceChanged, which sets the
 * viewport and the filter's size. onDrawFrame draws with the filter only after onTextureUpdated
 * has raised the shared textureUpdated flag, and both sides lock on this object. seRenderType
 * swaps image type, source and filter together, and destroy and onSurfaceDestroyed release filter,
 * source and program.
 */
package com.veldevan.vrlib;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.veldevan.vrlib.filters.GlFilter;
import com.veldevan.vrlib.texture.GlTextureSource;
import com.veldevan.vrlib.utils.GlProgram;
import com.fentaria.loglib.Ilog;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GlRender implements GLTextureView.Renderer, TextureChangedListener, InternalChangeListener {
    private static final String TAG = "GlRender";

    protected GlTextureSource textureSource;
    protected ImageType imageType;
    protected GlFilter glFilter;
    protected GlProgram glProgram;
    protected RenderStatusListener renderStatusListener;
    protected OnDrawListener onDrawListener;
    protected Context context;
    protected int surfaceWidth;
    protected int surfaceHeight;
    /**
     * Set by onTextureUpdated and consumed by onDrawFrame, both under the lock on this object.
     */
    protected boolean textureUpdated;

    public GlRender(Context context, TextureSourceType textureSourceType, ImageType imageType, DisplayMode displayMode) {
        this.context = context;
        this.imageType = imageType;
        this.textureSource = textureSourceType.create(this.context);
        this.textureSource.setOnTextureChangedListener(this);
        this.textureSource.setOnInternalChangeListener(this);
        glProgram = this.textureSource.getGlProgram();
        glProgram.compile();
        textureUpdated = false;

        if (null != glFilter) {
            glFilter.destroy();
            glFilter = null;
        }
        // The filter gets the already compiled program, but init is not called here.
        // doSurfaceCreated runs it once the surface exists.
        glFilter = displayMode.create(this.context, this.imageType);
        this.glFilter.setGlProgram(glProgram);
    }

    private void setDisplayMode(DisplayMode displayMode) {
        Log.i(TAG, "setDisplayMode()# mode: " + displayMode + " glProgram " + glProgram + " getId()" + Thread.currentThread().getId());

        if (null != glFilter) {
            glFilter.destroy();
            glFilter = null;
        }
        glFilter = displayMode.create(context, imageType);
        glFilter.setGlProgram(glProgram);
        // Unlike the constructor, this calls init straight away instead of waiting for
        // doSurfaceCreated.
        glFilter.init();
    }

    private void setImageType(ImageType imageType) {
        this.imageType = imageType;
    }

    private void setTextureSourceType(TextureSourceType textureSourceType) {
        if (null != textureSource) {
            textureSource.destroy();
        }
        textureSource = textureSourceType.create(context);
        textureSource.setOnTextureChangedListener(this);
        textureSource.setOnInternalChangeListener(this);
        // The new source is told the surface exists right away. The program is then read from it
        // without calling compile, as the constructor does.
        textureSource.onSurfaceCreated();
        glProgram = textureSource.getGlProgram();
    }

    protected void notifySurfaceCreated() {
        if (renderStatusListener != null) {
            renderStatusListener.onSurfaceCreated();
        }
    }

    protected void notifySurfaceChanged(int width, int height) {
        if (renderStatusListener != null) {
            renderStatusListener.onSurfaceChanged(width, height);
        }
    }

    public void destroy() {
        Log.i(TAG, "destroy()#  getId()" + Thread.currentThread().getId());

        // glFilter is destroyed here but the field is not cleared. After this call onDrawFrame
        // stops only because textureSource is null.
        if (null != glFilter) {
            glFilter.destroy();
        }
        if (null != textureSource) {
            textureSource.destroy();
            textureSource = null;
        }
        if (glProgram != null) {
            glProgram.release();
            glProgram = null;
        }
    }

    public void doSurfaceCreated() {
        Log.i(TAG, "doSurfaceCreated()# glTextureSource: " + textureSource + " getId()" + Thread.currentThread().getId());
        // When the source has been released, filter init is skipped too.
        if (textureSource == null) {
            return;
        }
        textureSource.onSurfaceCreated();
        glFilter.init();
    }

    public GlFilter getGlFilter() {
        return glFilter;
    }

    public GlTextureSource getGlTextureSource() {
        return textureSource;
    }

    public void handleScale(float scaleFactor) {
        if (glFilter != null)
            glFilter.handleScale(scaleFactor);
    }

    public void handleScroll(float distanceX, float distanceY) {
        if (glFilter != null) {
            glFilter.handleScroll(distanceX, distanceY);
        }
    }

    public void notifyOnDrawFrame(GL10 gl) {
        if (onDrawListener != null) {
            onDrawListener.onDrawFrame(gl);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (null == textureSource || null == glFilter) {
            return;
        }
        // The listener runs after the clear and before the filter, so the filter draws on top of
        // whatever the listener drew.
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        notifyOnDrawFrame(gl);
        boolean textureChanged = false;
        synchronized (this) {
            // With no new texture, the frame gets only the clear and the listener's output, and
            // the filter does not redraw. An onTextureUpdated call made while this block runs
            // waits for the lock. It then sets the flag again after the reset here, so that update
            // is not lost.
            if (textureUpdated) {
                if (null == textureSource) {
                    return;
                }
                //update texture
                textureChanged = textureSource.updateTexture();
                //draw frame with the current filter
                glFilter.onDrawFrame(gl);
                textureUpdated = false;
            }
        }
        // textureChanged stays false on frames with no new texture, so this log also fires on every
        // idle frame.
        if (!textureChanged) {
            Log.e("OPENGL_RENDER", "埋点 by dev ---> updateTextureChanged false " + " getId()" + Thread.currentThread().getId());
        }
        // Blocks until all GL commands issued for this frame have finished.
        GLES20.glFinish();
    }

    @Override
    public void onProgramChangeRefurbish(TextureSourceType sourceType) {
        if (textureSource == null) {
            Ilog.e(TAG, "glTextureSource is null !");
            return;
        }
        this.glProgram = textureSource.getGlProgram();
        Log.i(TAG, "onProgramChangeRefurbish()# glProgram: " + glProgram);
        this.glFilter.setGlProgram(glProgram);
        this.glFilter.onSurfaceChanged(surfaceWidth, surfaceHeight);
        this.glFilter.init();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        Log.d("GlRender", "onSurfaceChanged: surfaceWidth" + width + " surfaceHeight " + height);
        // Stored so a later program change can re-send the size to the filter.
        surfaceWidth = width;
        surfaceHeight = height;
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        glFilter.onSurfaceChanged(surfaceWidth, surfaceHeight);
        notifySurfaceChanged(width, height);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
        GLES20.glEnable(GLES20.GL_DEPTH_TEST);
        doSurfaceCreated();
        // surfaceWidth and surfaceHeight start at 0, so on the first creation this sets a 0x0
        // viewport until onSurfaceChanged supplies the real size.
        GLES20.glViewport(0, 0, surfaceWidth, surfaceHeight);
        notifySurfaceCreated();
    }

    @Override
    public void onSurfaceDestroyed(GL10 gl) {
        // All three objects are released and their fields cleared, so onDrawFrame returns early
        // from then on.
        if (null != glFilter) {
            glFilter.destroy();
            glFilter = null;
        }
        if (null != textureSource) {
            textureSource.destroy();
            textureSource = null;
        }
        if (glProgram != null) {
            glProgram.release();
            glProgram = null;
        }
    }


    @Override
    public void onTextureSizeChanged(int width, int height) {
        if (glFilter != null) {
            glFilter.handleTextureSizeChanged(width, height);
        }
    }

    @Override
    public void onTextureUpdated() {
        synchronized (this) {
            textureUpdated = true;
        }
    }

    /**
     * The order matters. The image type is set first so the new filter is built with it. The
     * source is replaced before the display mode so the filter receives the new source's program.
     * The final flag makes the next frame draw without waiting for a texture callback.
     */
    public void seRenderType(ImageType imageType, DisplayMode displayMode, TextureSourceType textureSourceType) {
        setImageType(imageType);
        setTextureSourceType(textureSourceType);
        setDisplayMode(displayMode);
        onTextureUpdated();
    }

    public void setOnDrawListener(OnDrawListener onDrawListener) {
        this.onDrawListener = onDrawListener;
    }

    public void setRenderStatusListener(RenderStatusListener renderStatusListener) {
        this.renderStatusListener = renderStatusListener;
    }
}
