/*
 * Base class of the meshes. Subclasses compute vertices and call setMesh, which copies them into a
 * direct native-order buffer and generates the triangle indices. At draw time,
 * uploadVerticesBuffer binds the positions to a shader attribute, and draw issues glDrawElements
 * with those indices.
 */
package com.veldevan.vrlib.object;

import android.opengl.GLES20;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A mesh drawn as triangles: a grid of (columns + 1) x (rows + 1) vertices, row by row, the order
 * the texture builders give their coordinates in.
 */
public abstract class GlObject {

    protected FloatBuffer verticesBuffer;
    protected ShortBuffer indicesBuffer;
    protected int pointCount;
    protected int indexCount;

    /**
     * Takes xyz triples and builds the triangle indices of grids of columns x rows quads, one grid
     * after another.
     */
    protected void setMesh(float[] vertices, int columns, int rows, int grids) {
        pointCount = vertices.length / 3;
        verticesBuffer = ByteBuffer.allocateDirect(vertices.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        verticesBuffer.put(vertices).position(0);
        // Six indices per quad, e.g. columns 2, rows 1 and one grid give 12 indices over 6
        // vertices. They are read as GL_UNSIGNED_SHORT, so vertex numbers up to 65535 are
        // addressable.
        short[] indices = new short[grids * columns * rows * 6];
        int k = 0;
        int perGrid = (columns + 1) * (rows + 1);
        for (int g = 0; g < grids; g++) {
            int base = g * perGrid;
            for (int r = 0; r < rows; r++) {
                for (int c = 0; c < columns; c++) {
                    // p0 and p1 are neighbours in row r, and p2 and p3 are below them in row r +
                    // 1; for columns 2, the quad at r 0, c 1 uses 1, 2, 4 and 5.
                    int p0 = base + r * (columns + 1) + c;
                    int p1 = p0 + 1;
                    int p2 = p0 + columns + 1;
                    int p3 = p2 + 1;
                    // The triangles (p0, p2, p1) and (p1, p2, p3) share the diagonal p1-p2 and
                    // have the same winding.
                    indices[k++] = (short) p0;
                    indices[k++] = (short) p2;
                    indices[k++] = (short) p1;
                    indices[k++] = (short) p1;
                    indices[k++] = (short) p2;
                    indices[k++] = (short) p3;
                }
            }
        }
        indexCount = indices.length;
        indicesBuffer = ByteBuffer.allocateDirect(indices.length * 2).order(ByteOrder.nativeOrder()).asShortBuffer();
        indicesBuffer.put(indices).position(0);
    }

    public int getPointCount() {
        return pointCount;
    }

    public void uploadVerticesBuffer(int handle) {
        if (verticesBuffer == null || handle < 0) return;
        // Rewound because GL reads from the buffer's current position.
        verticesBuffer.position(0);
        GLES20.glVertexAttribPointer(handle, 3, GLES20.GL_FLOAT, false, 0, verticesBuffer);
        GLES20.glEnableVertexAttribArray(handle);
    }

    public void draw(GL10 gl) {
        if (indicesBuffer == null) return;
        indicesBuffer.position(0);
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, indexCount, GLES20.GL_UNSIGNED_SHORT, indicesBuffer);
    }
}
