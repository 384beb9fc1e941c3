/*
 * Shows raw YUV pictures through three GL textures. setBuffer, called directly or through
 * drawYUVFrame, keeps the caller's plane buffers and size and marks the picture dirty.
 * updateTexture, run later on the GL thread, uploads the planes only when a new picture arrived or
 * forceDraw is set. Both methods are synchronized on the object, so a picture's planes and size
 * are never read half replaced. onSurfaceCreated must run before the first upload because it
 * creates the texture ids, and destroy deletes them.
 */
package com.veldevan.vrlib.texture;

import android.content.Context;
import android.opengl.GLES20;

import com.veldevan.vrlib.TextureSourceType;
import com.veldevan.vrlib.texture.yuv.YUVRenderFrame;

import java.nio.ByteBuffer;

/**
 * Draws raw YUV pictures: the three planes go to three luminance textures the YUV shader mixes.
 */
public class YUVTextureSourceImage extends GlTextureSource {

    private final int[] textures = new int[3];
    private ByteBuffer yBuffer;
    private ByteBuffer uBuffer;
    private ByteBuffer vBuffer;
    private boolean dirty;

    public YUVTextureSourceImage(Context context) {
        super(context);
    }

    @Override
    public TextureSourceType getTextureType() {
        return TextureSourceType.YUVTexture;
    }

    @Override
    public void onSurfaceCreated() {
        super.onSurfaceCreated();
        GLES20.glGenTextures(3, textures, 0);
        for (int id : textures) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, id);
            // Linear filtering without mipmaps plus edge clamping is what OpenGL ES 2.0 allows for
            // textures whose sides are not powers of two.
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        }
    }

    /**
     * The buffers are kept by reference and read again at each upload, so later writes by the
     * caller show up on screen. A height of 0 gives aspect 1.
     */
    public synchronized void setBuffer(ByteBuffer y, ByteBuffer u, ByteBuffer v, int width, int height) {
        this.yBuffer = y;
        this.uBuffer = u;
        this.vBuffer = v;
        // Compared before the fields are overwritten, so the dimension listener fires only when
        // the size really changes.
        boolean changed = width != textureWidth || height != textureHeight;
        this.textureWidth = width;
        this.textureHeight = height;
        this.textureAspect = height == 0 ? 1f : (float) width / height;
        dirty = true;
        if (changed) {
            notifyTextureDimensionChanged();
        }
        notifyTextureUpdated();
    }

    public void drawYUVFrame(YUVRenderFrame frame) {
        if (frame == null) return;
        setBuffer(frame.yPlane, frame.uPlane, frame.vPlane, frame.width, frame.height);
    }

    /**
     * The current picture as packed I420 bytes; empty before the first picture.
     */
    public synchronized byte[] getCurrentPixelsByte() {
        if (yBuffer == null) return new byte[0];
        // The duplicates read from position 0 to each limit without moving the shared buffers' own
        // positions.
        ByteBuffer y = yBuffer.duplicate();
        ByteBuffer u = uBuffer.duplicate();
        ByteBuffer v = vBuffer.duplicate();
        y.position(0);
        u.position(0);
        v.position(0);
        byte[] out = new byte[y.remaining() + u.remaining() + v.remaining()];
        y.get(out, 0, y.remaining());
        // y has been read out by this point, so its remaining() is 0 and the offset comes from the
        // U and V lengths. A 4x2 picture gives 8 + 2 + 2 = 12 bytes, with U at 8 and V at 10.
        int off = out.length - u.remaining() - v.remaining();
        int ul = u.remaining();
        u.get(out, off, ul);
        v.get(out, off + ul, v.remaining());
        return out;
    }

    @Override
    public synchronized boolean updateTexture() {
        if (yBuffer == null) return false;
        if (!dirty && !forceDraw) return true;
        String[] names = {"yTexture", "uTexture", "vTexture"};
        ByteBuffer[] planes = {yBuffer, uBuffer, vBuffer};
        // Chroma planes are half width and half height, rounded down, so a 5x3 picture uploads U
        // and V as 2x1.
        int[] widths = {textureWidth, textureWidth / 2, textureWidth / 2};
        int[] heights = {textureHeight, textureHeight / 2, textureHeight / 2};
        for (int i = 0; i < 3; i++) {
            GLES20.glActiveTexture(GLES20.GL_TEXTURE0 + i);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            ByteBuffer plane = planes[i].duplicate();
            plane.position(0);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_LUMINANCE, widths[i], heights[i], 0,
                    GLES20.GL_LUMINANCE, GLES20.GL_UNSIGNED_BYTE, plane);
            // Points the sampler yTexture, uTexture or vTexture at texture unit i, the unit just
            // activated.
            GLES20.glUniform1i(program.getUniformHandle(names[i]), i);
        }
        dirty = false;
        return true;
    }

    @Override
    public void destroy() {
        if (textures[0] != 0) {
            GLES20.glDeleteTextures(3, textures, 0);
            // Zeroed so that a second destroy skips the delete.
            textures[0] = textures[1] = textures[2] = 0;
        }
        super.destroy();
    }
}
