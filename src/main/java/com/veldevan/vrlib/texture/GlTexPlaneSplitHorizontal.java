/*
 * Supplies four fixed texture corners for a two-by-two plane, selecting the whole texture or one
 * half of it along v.
 */
package com.veldevan.vrlib.texture;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Arrays;

public class GlTexPlaneSplitHorizontal extends GlTextureBuilder {

    private int rows;
    private int columns;

    // The texture coordinates are fixed; the grid size only sets the point count
    public GlTexPlaneSplitHorizontal(int sectors, int rings) {
        columns = sectors;
        rows = rings;
        pointCount = (columns + 1) * (rows + 1);
    }

    @Override
    public void updateTexCoordinateBuffer(float scaleX, float scaleY) {

        float[] textureCoordinateData = new float[]{0, 0, 1, 0, 0, 1, 1, 1,};
        if (-0.5f == scaleY) {
            textureCoordinateData = new float[]{0, 0.5f, 1, 0.5f, 0, 1, 1, 1,};

        } else if (0.5f == scaleY) {
            textureCoordinateData = new float[]{0, 0, 1, 0, 0, 0.5f, 1, 0.5f,};
        }
        Log.d("initTexCoords", "updateTexCoordinateBuffer: " +  Arrays.toString(textureCoordinateData));
        texCoordinateBuffer = ByteBuffer.allocateDirect(textureCoordinateData.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(textureCoordinateData);


        resetSTMatrix();
    }

    @Override
    public void rotate(float degree) {

    }
}
