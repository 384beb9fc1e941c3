/*
 * Builds sideCount flat panels, each a (sectors + 1) x (rings + 1) grid tangent to the cylinder at
 * its centre angle. They go to setMesh as separate grids, so no triangles join neighbouring
 * panels.
 */
package com.veldevan.vrlib.object;

/**
 * sideCount flat panels standing around the camera, each covering sideAngle degrees of a cylinder
 * of the given radius: the corrected side views of a fisheye camera.
 */
public class GlCylinderSide extends GlObject {

    public GlCylinderSide(float radius, float planeHeight, int rings, int sectors, float sideAngle, int sideCount) {
        float[] v = new float[sideCount * (sectors + 1) * (rings + 1) * 3];
        int i = 0;
        double half = Math.toRadians(sideAngle) / 2;
        // A panel spanning sideAngle at distance radius is 2 · radius · tan(sideAngle / 2) wide;
        // for 90 degrees and radius 1, x runs from -1 to 1.
        float halfWidth = (float) (radius * Math.tan(half));
        for (int side = 0; side < sideCount; side++) {
            double centre = 2 * Math.PI * side / sideCount;
            double cos = Math.cos(centre);
            double sin = Math.sin(centre);
            for (int r = 0; r <= rings; r++) {
                float y = planeHeight / 2f - planeHeight * r / rings;
                for (int s = 0; s <= sectors; s++) {
                    float x = -halfWidth + 2 * halfWidth * s / sectors;
                    // Rotates the panel point (x, ahead at radius) by the centre angle; side 0
                    // gives (x, y, -radius).
                    v[i++] = (float) (x * cos + radius * sin);
                    v[i++] = y;
                    v[i++] = (float) (x * sin - radius * cos);
                }
            }
        }
        setMesh(v, sectors, rings, sideCount);
    }
}
