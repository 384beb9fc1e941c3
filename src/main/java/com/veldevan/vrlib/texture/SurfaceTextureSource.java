/*
 * Receives frames from a producer through a SurfaceTexture bound to an external OES texture.
 * onSurfaceCreated creates both and registers this object for frame callbacks; onFrameAvailable
 * forwards each callback to the texture and frame listeners, and updateTexture latches the newest
 * frame. Size is not read from frames; callers report it through setTextureSize. Helpers read the
 * current framebuffer into a Bitmap and save a Bitmap as JPEG.
 */
package com.veldevan.vrlib.texture;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLException;
import android.os.Environment;

import com.veldevan.vrlib.OnFrameAvailableListener;
import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.utils.ShaderUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.IntBuffer;

public class SurfaceTextureSource extends GlTextureSource implements SurfaceTexture.OnFrameAvailableListener {

    private static final String TAG = "SurfaceTextureSource";
    private OnFrameAvailableListener frameListener;
    private SurfaceTexture surfaceTexture;
    private int[] textureIds = new int[1];

    public SurfaceTextureSource(Context context) {
        super(context);
    }

    private void notifyFrameAvailable(SurfaceTexture surfaceTexture) {
        if (null != this.frameListener) {
            this.frameListener.onFrameAvailable(surfaceTexture);
        }
    }

    /**
     * Needs a current GL context; glReadPixels fills rows bottom to top, and a GLException returns
     * null.
     */
    public static Bitmap createBitmapFromGLSurface(int x, int y, int w, int h) {
        int b[] = new int[(w * h)];
        int bt[] = new int[(w * h)];
        IntBuffer ib = IntBuffer.wrap(b);
        ib.position(0);
        try {
            GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, ib);
            int i = 0;
            int k = 0;
            // Flip rows vertically and swap the red and blue channels
            while (i < h) {
                for (int j = 0; j < w; j++) {
                    int pix = b[(i * w) + j];
                    bt[((h - k - 1) * w) + j] = ((pix >> 16) & 0xff) | ((-16711936 & pix) | ((pix << 16) & 16711680));
                }
                i++;
                k++;
            }
        } catch (GLException e) {
            return null;
        }
        return Bitmap.createBitmap(bt, w, h, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void destroy() {
        // The listener is cleared before release so no more callbacks reach this object; the size
        // is reset with the texture.
        if (this.surfaceTexture != null) {
            this.surfaceTexture.setOnFrameAvailableListener(null);
            this.surfaceTexture.release();
            this.surfaceTexture = null;
        }
        if (this.textureIds[0] > 0) {
            GLES20.glDeleteTextures(1, this.textureIds, 0);
            this.textureIds[0] = 0;
            this.textureWidth = 0;
            this.textureHeight = 0;
            this.textureAspect = 1f;
        }
    }

    public SurfaceTexture getSurfaceTexture() {
        return this.surfaceTexture;
    }

    /**
     * Returns the stored array itself, so writes through it change the id destroy deletes.
     */
    public int[] getTextureId() {
        return this.textureIds;
    }

    @Override
    public TextureSourceType getTextureType() {
        return TextureSourceType.SurfaceTexture;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        notifyTextureUpdated();
        notifyFrameAvailable(surfaceTexture);
    }

    @TargetApi(15)
    @Override
    public void onSurfaceCreated() {
        super.onSurfaceCreated();
        GLES20.glGenTextures(1, this.textureIds, 0);
        if (this.textureIds[0] == 0) {
            throw new RuntimeException("Generate texture failed");
        }
        // The texture is bound and configured on the external target before the SurfaceTexture
        // attaches to its id.
        GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, this.textureIds[0]);
        ShaderUtils.checkGlError("glBindTexture mTextureID");
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, 9728.0f);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, 9729.0f);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, 33071.0f);
        GLES20.glTexParameterf(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, 33071.0f);
        this.surfaceTexture = new SurfaceTexture(this.textureIds[0]);
        this.surfaceTexture.setOnFrameAvailableListener(this);
    }

    /**
     * Writes a full-quality JPEG named by the current time in milliseconds to a folder on external
     * storage, creating it if absent; I/O errors are printed, not thrown.
     */
    public void saveBitmap(Bitmap mBitmap) {
        File f = new File(Environment.getExternalStorageDirectory(), "Boohee");
        if (!f.exists()) {
            f.mkdir();
        }
        try {
            FileOutputStream out = new FileOutputStream(new File(f, System.currentTimeMillis() + ".jpg"));
            mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
    }

    public void setOnFrameAvailableListener(OnFrameAvailableListener listener) {
        this.frameListener = listener;
    }

    /**
     * Notifies only on a real change; a height of 0 makes the aspect infinite, or NaN when width
     * is also 0.
     */
    public void setTextureSize(int width, int height) {
        if (width != this.textureWidth || height != this.textureHeight) {
            this.textureWidth = width;
            this.textureHeight = height;
            this.textureAspect = ((float) width) / ((float) height);
            notifyTextureDimensionChanged();
        }
    }

    @Override
    public boolean updateTexture() {
        // updateTexImage needs the GL context current on this thread, and onSurfaceCreated must
        // have run or surfaceTexture is null.
        this.surfaceTexture.updateTexImage();
        return true;
    }
}
