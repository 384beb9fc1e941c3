/*
 * Lays a rows-by-columns grid of texture coordinates over a plane, stretched to scaleX by scaleY,
 * and lets the texture matrix pan and zoom what that grid samples. build fills the buffer from the
 * current scales. updateTexCoordinateBuffer changes the scales and rebuilds while leaving the
 * matrix as it is, and updateOSDXY rewrites only the matrix.
 */
package com.veldevan.vrlib.texture;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * A plane's texture coordinates with a movable window: updateOSDXY pans the window to (x, y) and
 * zooms by z, through the texture matrix.
 */
public class GlTexPlane2PanoOSD extends GlTextureBuilder {

    private final int columns;
    private final int rows;
    private float scaleX;
    private float scaleY;

    public GlTexPlane2PanoOSD(int sectors, int rings, float defaultX, float defaultY) {
        this.columns = sectors;
        this.rows = rings;
        this.pointCount = (sectors + 1) * (rings + 1);
        this.scaleX = defaultX;
        this.scaleY = defaultY;
        build();
    }

    private void build() {
        float[] coords = new float[pointCount * 2];
        int i = 0;
        for (int r = 0; r <= rows; r++) {
            float v = (float) r / rows * scaleY;
            for (int c = 0; c <= columns; c++) {
                coords[i++] = (float) c / columns * scaleX;
                coords[i++] = v;
            }
        }
        texCoordinateBuffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(coords);
    }

    public void updateOSDXY(float osdX, float osdY, float osdZ) {
        resetSTMatrix();
        // A zero or negative z is treated as 1, meaning no zoom.
        float zoom = osdZ <= 0 ? 1f : osdZ;
        Matrix.translateM(stMatrix, 0, osdX, osdY, 0f);
        // translateM followed by scaleM gives T·S, so a coordinate becomes st / zoom + (x, y).
        // With z = 2 and x = y = 0.25, the range 0..1 maps to 0.25..0.75, the middle half.
        Matrix.scaleM(stMatrix, 0, 1f / zoom, 1f / zoom, 1f);
    }

    @Override
    public void updateTexCoordinateBuffer(float scaleX, float scaleY) {
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        build();
    }

    @Override
    public void rotate(float degree) {
    }
}
