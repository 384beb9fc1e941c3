/*
 * Generates a regular grid of texture coordinates for a plane of sectors by rings cells, scaled
 * per axis, and stores them in a direct float buffer. The grid size is kept so
 * updateTexCoordinateBuffer can rebuild the same grid with new scales, and each build resets the
 * ST matrix.
 */
package com.veldevan.vrlib.texture;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class GlTexPlane2Pano extends GlTextureBuilder {

    private int rows;
    private int columns;
    private float scaleFactor;

    public GlTexPlane2Pano(int sectors, int rings) {
        this(sectors, rings, 1f, 1f, 1f);
    }

    public GlTexPlane2Pano(int sectors, int rings, float scaleX, float scaleY) {
        this(sectors, rings, 1f, scaleX, scaleY);
    }

    public GlTexPlane2Pano(int sectors, int rings, float scaleFactor, float scaleX, float scaleY) {
        this.scaleFactor = scaleFactor;
        columns = sectors;
        rows = rings;
        pointCount = (sectors + 1) * (rings + 1);
        buildTexCoords(sectors, rings, scaleX, scaleY);
    }

    /**
     * Points run row by row, v outer and u inner. Example with sectors 2, rings 1 and scales 1:
     * (0,0) (0.5,0) (1,0) (0,1) (0.5,1) (1,1); a scale of 0.5 maps the grid onto half the texture
     * on that axis.
     */
    private void buildTexCoords(int sectors, int rings, float scaleX, float scaleY) {
        float[] textureCoordinateData = new float[pointCount * 2];

        int iter = 0;
        for (short lat = 0; lat <= rings; lat++) {
            float v = (float) lat / rings * scaleY;
            for (short lon = 0; lon <= sectors; lon++) {
                float u = (float) lon / sectors * scaleX;
                textureCoordinateData[iter++] = u;
                textureCoordinateData[iter++] = v;
            }
        }
        Log.d("GlTexPlane2Pano", "initTexCoords: " + Arrays.toString(textureCoordinateData));
        // Four bytes per float, in native byte order, in a direct buffer that GL can read.
        texCoordinateBuffer = ByteBuffer.allocateDirect(textureCoordinateData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(textureCoordinateData);

        resetSTMatrix();
    }

    @Override
    public void updateTexCoordinateBuffer(float scaleX, float scaleY) {
        buildTexCoords(columns, rows, scaleX, scaleY);
    }

    @Override
    public void rotate(float degree) {
        // no support
    }
}
