/*
 * Combines a bitmap source with a live SurfaceTexture: while a bitmap is pending, the inherited
 * updateTexture uploads it with the image program, otherwise updateTextureFallback switches to the
 * SurfaceTexture program and latches the newest frame. onSurfaceCreated runs the image setup
 * first, producing the 2D texture, then creates a second, external texture backing the
 * SurfaceTexture. Frame callbacks reach both listeners as in SurfaceTextureSource.
 */
package com.veldevan.vrlib.texture;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.veldevan.vrlib.OnFrameAvailableListener;
import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.utils.ShaderUtils;

public class SurfaceTextureSourceImage extends ImageTextureSource implements SurfaceTexture.OnFrameAvailableListener {

    private OnFrameAvailableListener frameListener;
    private SurfaceTexture surfaceTexture;
    /**
     * Separate from the inherited textureIds, which holds the 2D image texture.
     */
    private int[] textureIds2 = new int[1];

    public SurfaceTextureSourceImage(Context context) {
        super(context);
    }

    private void notifyFrameAvailable(SurfaceTexture surfaceTexture) {
        if (null != this.frameListener) {
            this.frameListener.onFrameAvailable(surfaceTexture);
        }
    }

    @Override
    public void destroy() {
        // The parent releases the 2D texture and pending bitmap first; the external texture is
        // then deleted and the SurfaceTexture released.
        super.destroy();
        if (this.textureIds2[0] > 0) {
            GLES20.glDeleteTextures(1, this.textureIds2, 0);
            this.textureIds2[0] = 0;
            this.textureWidth = 0;
            this.textureHeight = 0;
            this.textureAspect = 1f;
        }
        if (this.surfaceTexture != null) {
            this.surfaceTexture.setOnFrameAvailableListener(null);
            this.surfaceTexture.release();
        }
    }

    @Override
    protected boolean updateTextureFallback() {
        // The parent result is ignored; once an uploaded bitmap is recycled, the next
        // updateTexture lands here and swaps back to the SurfaceTexture program.
        super.updateTextureFallback();
        if (this.imageTextureSource != TextureSourceType.SurfaceTexture) {
            switchProgram(TextureSourceType.SurfaceTexture);
        }
        this.surfaceTexture.updateTexImage();
        return true;
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    @Override
    public TextureSourceType getTextureType() {
        // The GlTextureSource constructor calls this, so the initial program is the SurfaceTexture
        // one.
        return TextureSourceType.SurfaceTexture;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        notifyTextureUpdated();
        notifyFrameAvailable(surfaceTexture);
    }

    @Override
    public void onSurfaceCreated() {
        // Compiles the constructor's program and generates the 2D texture before the external one.
        super.onSurfaceCreated();
        GLES20.glGenTextures(1, this.textureIds2, 0);
        if (this.textureIds2[0] == 0) {
            throw new RuntimeException("Generate texture failed");
        }
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureIds2[0]);
        ShaderUtils.checkGlError("glBindTexture mTextureID");
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, 9728.0f);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, 9729.0f);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, 33071.0f);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, 33071.0f);
        this.surfaceTexture = new SurfaceTexture(this.textureIds2[0]);
        this.surfaceTexture.setOnFrameAvailableListener(this);
    }

    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        this.frameListener = listener;
    }

    public void setTextureSize(int width, int height) {
        if (width != this.textureWidth || height != this.textureHeight) {
            this.textureWidth = width;
            this.textureHeight = height;
            this.textureAspect = ((float) width) / ((float) height);
            notifyTextureDimensionChanged();
        }
    }
}
