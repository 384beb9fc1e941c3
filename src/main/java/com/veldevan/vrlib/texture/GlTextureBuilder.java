/*
 * Base class for the texture-coordinate builders. Subclasses set pointCount and fill
 * texCoordinateBuffer with two floats per point; the renderer binds that buffer to a shader
 * attribute and reads stMatrix as the texture transform.
 */
package com.veldevan.vrlib.texture;

import android.opengl.GLES20;
import android.opengl.Matrix;

import java.nio.FloatBuffer;

/**
 * Texture coordinates of a mesh's points, in the mesh's order, and the texture transform applied
 * to them in the shader.
 */
public abstract class GlTextureBuilder {

    protected int pointCount;
    protected FloatBuffer texCoordinateBuffer;
    /**
     * getSTMatrix returns this same array, so later changes reach anyone holding it.
     */
    protected final float[] stMatrix = new float[16];

    protected GlTextureBuilder() {
        Matrix.setIdentityM(stMatrix, 0);
    }

    public void resetSTMatrix() {
        Matrix.setIdentityM(stMatrix, 0);
    }

    public float[] getSTMatrix() {
        return stMatrix;
    }

    public int getPointCount() {
        return pointCount;
    }

    public void uploadTexCoordinateBuffer(int handle) {
        // A negative handle, which glGetAttribLocation returns for a missing attribute, uploads
        // nothing.
        if (texCoordinateBuffer == null || handle < 0) return;
        // Builders leave the position at the end after put, so it is rewound before GL reads from
        // it.
        texCoordinateBuffer.position(0);
        // Two floats per point with stride 0; GL fills the shader's z and w with 0 and 1, so the
        // translation column of uSTMatrix takes effect.
        GLES20.glVertexAttribPointer(handle, 2, GLES20.GL_FLOAT, false, 0, texCoordinateBuffer);
        GLES20.glEnableVertexAttribArray(handle);
    }

    public abstract void updateTexCoordinateBuffer(float scaleX, float scaleY);

    public abstract void rotate(float degree);
}
