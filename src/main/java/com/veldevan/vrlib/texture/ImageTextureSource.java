/*
 * Shows a single bitmap as a 2D GL texture. The setImage overloads decode from a resource, asset
 * or file path and end in setImage(Bitmap), which holds the bitmap as pending and notifies
 * listeners. The next updateTexture uploads it into the texture generated in onSurfaceCreated and
 * recycles it, so each bitmap is uploaded once. imageTextureSource records the active program so
 * updateTexture and subclasses can swap programs through switchProgram.
 */
package com.veldevan.vrlib.texture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.util.Log;

import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.utils.GlProgram;

import java.io.File;
import java.io.InputStream;

public class ImageTextureSource extends GlTextureSource {

    /**
     * Starts null, so the first successful updateTexture always switches program.
     */
    public TextureSourceType imageTextureSource;

    private Bitmap image;
    private static final String TEXTURE_UNIFORM = "sTexture";
    private int textureHandle;
    private static final String TAG = "ImageTextureSource";

    private static final int TEXTURE_UNIT_INDEX = 0;
    /**
     * The bound unit and the index given to the sampler uniform must agree; both derive from
     * TEXTURE_UNIT_INDEX.
     */
    private static final int TEXTURE_UNIT0 = GLES20.GL_TEXTURE0 + TEXTURE_UNIT_INDEX;
    private int[] textureIds = new int[1];

    public ImageTextureSource(Context context) {
        super(context);
    }

    /**
     * Does nothing when no texture exists; zeroing the size makes the next setImage count as a
     * dimension change.
     */
    private void releaseTexture() {
        if (this.textureIds[0] > 0) {
            GLES20.glDeleteTextures(1, this.textureIds, 0);
            this.textureIds[0] = 0;
            this.textureWidth = 0;
            this.textureHeight = 0;
            this.textureAspect = 1f;
        }
    }

    /**
     * super here is GlTextureSource even when a subclass calls this, so only the new program is
     * compiled and activated and no extra texture is generated.
     */
    protected void switchProgram(TextureSourceType type) {
        this.imageTextureSource = type;
        this.program = GlProgram.createInstance(context, type);
        super.onSurfaceCreated();
        notifyProgramChanged(type);
    }

    @Override
    public void destroy() {
        releaseTexture();
        if (this.image != null) {
            this.image.recycle();
            this.image = null;
        }
    }

    /**
     * With no pending bitmap there is nothing to upload, so updateTexture reports false;
     * subclasses override this to draw from another source.
     */
    protected boolean updateTextureFallback() {
        return false;
    }

    @Override
    public TextureSourceType getTextureType() {
        return TextureSourceType.ImageTexture;
    }

    @Override
    public void onSurfaceCreated() {
        super.onSurfaceCreated();
        GLES20.glGenTextures(1, this.textureIds, 0);
        if (this.textureIds[0] == 0) {
            throw new RuntimeException("Generate texture failed");
        }
    }

    /**
     * Decode failures are logged and swallowed, and a null decode result is ignored by
     * setImage(Bitmap).
     */
    public void setImage(Context context, int imageRes) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            setImage(BitmapFactory.decodeResource(context.getResources(), imageRes, options));
        } catch (Exception e) {
            Log.e(TAG, "load texure failed, id = " + imageRes, e);
        }
    }

    public void setImage(Context context, String name) {
        try {
            InputStream is = context.getResources().getAssets().open(name);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            setImage(BitmapFactory.decodeStream(is));
        } catch (Exception e) {
            Log.e(TAG, "load texure failed " + name, e);
        }
    }

    /**
     * A still-pending previous bitmap is recycled before replacement. Size listeners fire only
     * when width or height differ: 1024x512 after 1024x512 sends only the update notice.
     */
    public void setImage(Bitmap srcImage) {
        if (srcImage == null || srcImage.isRecycled()) {
            return;
        }

        if (this.image != null && !this.image.isRecycled()) {
            this.image.recycle();
        }
        this.image = srcImage;

        boolean changed = (this.textureHeight != this.image.getHeight()) || (this.textureWidth != this.image.getWidth());

        this.textureWidth = this.image.getWidth();
        this.textureHeight = this.image.getHeight();
        if (changed) {
            notifyTextureDimensionChanged();
        }

        notifyTextureUpdated();
    }

    /**
     * A missing file does nothing and logs nothing.
     */
    public void setImage(String path) {
        try {
            File file = new File(path);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inScaled = false;
                setImage(BitmapFactory.decodeFile(path));
            }
        } catch (Exception e) {
            Log.e(TAG, "load texure failed " + path, e);
        }
    }

    @Override
    public boolean updateTexture() {
        // Requires onSurfaceCreated to have generated textureIds[0].
        Bitmap bitmap = this.image;
        if (bitmap == null || bitmap.isRecycled()) {
            return updateTextureFallback();
        }
        if (this.imageTextureSource != TextureSourceType.ImageTexture) {
            switchProgram(TextureSourceType.ImageTexture);
        }
        enableForceDraw();
        this.textureHandle = this.program.getUniformHandle(TEXTURE_UNIFORM);
        GLES20.glActiveTexture(TEXTURE_UNIT0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, this.textureIds[0]);
        GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, this.image, 0);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, 9728.0f);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, 9729.0f);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, 33071.0f);
        GLES20.glTexParameterf(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, 33071.0f);
        GLES20.glUniform1i(this.textureHandle, TEXTURE_UNIT_INDEX);
        // After recycling, later calls reach updateTextureFallback until setImage supplies another
        // bitmap.
        this.image.recycle();
        this.image = null;
        return true;
    }
}
