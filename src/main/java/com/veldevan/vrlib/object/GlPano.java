/*
 * Builds a flat (sectors + 1) x (rings + 1) grid in the z = 0 plane, left to right and top to
 * bottom, from (-width / 2, height / 2) to (width / 2, -height / 2).
 */
package com.veldevan.vrlib.object;

/**
 * A flat rectangle of width x height centred on the origin, facing the camera.
 */
public class GlPano extends GlObject {

    public GlPano(float width, float height, int sectors, int rings) {
        float[] v = new float[(sectors + 1) * (rings + 1) * 3];
        int i = 0;
        for (int r = 0; r <= rings; r++) {
            float y = height / 2f - height * r / rings;
            for (int s = 0; s <= sectors; s++) {
                v[i++] = -width / 2f + width * s / sectors;
                v[i++] = y;
                v[i++] = 0f;
            }
        }
        setMesh(v, sectors, rings, 1);
    }
}
