/*
 * Produces texture coordinates for a grid whose rows run from the fisheye circle's rim inward and
 * whose columns go once around it. A mesh built row by row therefore unwraps the circle. The
 * coordinates are built in the constructor, and rotate later turns the lookup about the image
 * centre through stMatrix.
 */
package com.veldevan.vrlib.texture;

import android.opengl.Matrix;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Maps a ring-and-sector grid onto the circle of a fisheye image: row r samples the circle at the
 * radius between the trimmed centre and the edge, column s at angle s / sectors of a turn.
 */
public class GlTexFish2Pano extends GlTextureBuilder {

    private final int rings;
    private final int sectors;
    private final float ratio;
    private final float radius;
    private final float translateY;
    private final float translateX;
    private final float trimCenter;
    private final boolean clockwise;

    public GlTexFish2Pano(int rings, int sectors, float ratio, float trimCenter, boolean clockwise) {
        this(rings, sectors, ratio, 0.5f, 0f, 0f, trimCenter, clockwise);
    }

    public GlTexFish2Pano(int rings, int sectors, float ratio, float radius, float translateY, float translateX,
                          float trimCenter, boolean clockwise) {
        this.rings = rings;
        this.sectors = sectors;
        // A ratio of zero or less falls back to 1, which also keeps the division below nonzero.
        this.ratio = ratio <= 0 ? 1f : ratio;
        this.radius = radius;
        this.translateY = translateY;
        this.translateX = translateX;
        this.trimCenter = trimCenter;
        this.clockwise = clockwise;
        this.pointCount = (rings + 1) * (sectors + 1);
        build(1f, 1f);
    }

    private void build(float scaleX, float scaleY) {
        float[] coords = new float[pointCount * 2];
        int i = 0;
        for (int r = 0; r <= rings; r++) {
            // Row 0 samples at the full radius and the last row at radius · trimCenter; for radius
            // 0.5 and trimCenter 0.2, the middle row lies at 0.3.
            float rr = radius * (1f - (1f - trimCenter) * r / rings);
            for (int s = 0; s <= sectors; s++) {
                double a = 2 * Math.PI * s / sectors * (clockwise ? 1 : -1);
                // Dividing by ratio keeps the circle round in a non-square image. Angle 0 points
                // to (0.5, 0.5 + rr), and clockwise flips the direction of travel.
                coords[i++] = (float) (0.5f + translateX + rr * Math.sin(a) / ratio) * scaleX;
                coords[i++] = (float) (0.5f + translateY + rr * Math.cos(a)) * scaleY;
            }
        }
        texCoordinateBuffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(coords);
        resetSTMatrix();
    }

    @Override
    public void updateTexCoordinateBuffer(float scaleX, float scaleY) {
        build(1f, 1f);
    }

    @Override
    public void rotate(float degree) {
        resetSTMatrix();
        // Moving to the centre, rotating about z and moving back turns coordinates about (0.5,
        // 0.5) rather than about the texture origin.
        Matrix.translateM(stMatrix, 0, 0.5f, 0.5f, 0f);
        Matrix.rotateM(stMatrix, 0, degree, 0f, 0f, 1f);
        Matrix.translateM(stMatrix, 0, -0.5f, -0.5f, 0f);
    }
}
