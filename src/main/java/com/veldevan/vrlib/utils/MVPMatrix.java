/*
 * Keeps the three matrices the renderer combines for uMVPMatrix. rotate, scale and translate build
 * up the model matrix, and setCamera sets the view. projectFrustum or orthoM sets the projection,
 * with the later call replacing the earlier one.
 */
package com.veldevan.vrlib.utils;

import android.opengl.Matrix;

/**
 * Model, view and projection matrices, and their product for the vertex shader.
 */
public class MVPMatrix {

    private final float[] model = new float[16];
    private final float[] view = new float[16];
    private final float[] projection = new float[16];
    private final float[] mvp = new float[16];
    private final float[] temp = new float[16];

    public MVPMatrix() {
        Matrix.setIdentityM(model, 0);
        Matrix.setIdentityM(view, 0);
        Matrix.setIdentityM(projection, 0);
    }

    public void resetModelMatrix() {
        Matrix.setIdentityM(model, 0);
    }

    /**
     * Post-multiplies the model matrix, so the transform called last is applied to the vertex
     * first: translate then rotate spins the mesh before moving it.
     */
    public void rotate(float angle, float x, float y, float z) {
        Matrix.rotateM(model, 0, angle, x, y, z);
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(model, 0, x, y, z);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(model, 0, x, y, z);
    }

    public void setCamera(float eyeX, float eyeY, float eyeZ, float centerX, float centerY, float centerZ,
                          float upX, float upY, float upZ) {
        Matrix.setLookAtM(view, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    public void projectFrustum(float left, float right, float bottom, float top, float near, float far) {
        Matrix.frustumM(projection, 0, left, right, bottom, top, near, far);
    }

    public void orthoM(float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(projection, 0, left, right, bottom, top, near, far);
    }

    public float[] getMVPMatrix() {
        // multiplyMM's result must not overlap its inputs, so view times model goes through temp
        // before the projection is applied. The same mvp array is returned each time and is
        // overwritten by the next call.
        Matrix.multiplyMM(temp, 0, view, 0, model, 0);
        Matrix.multiplyMM(mvp, 0, projection, 0, temp, 0);
        return mvp;
    }
}
