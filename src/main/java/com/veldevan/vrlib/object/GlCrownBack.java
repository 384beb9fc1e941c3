/*
 * Builds rings + 1 circles from the pole out to fov degrees of polar angle, each with sectors + 1
 * points. The last point repeats the first, which closes the texture seam. flip reverses the
 * direction around the pole.
 */
package com.veldevan.vrlib.object;

/**
 * A spherical cap (the part of a sphere within fov degrees of its pole) seen from inside: where a
 * ceiling fisheye image is laid for the front view.
 */
public class GlCrownBack extends GlObject {

    public GlCrownBack(float radius, float fov, int rings, int sectors, boolean flip) {
        float[] v = new float[(sectors + 1) * (rings + 1) * 3];
        int i = 0;
        double maxPolar = Math.toRadians(fov);
        for (int r = 0; r <= rings; r++) {
            double polar = maxPolar * r / rings;
            for (int s = 0; s <= sectors; s++) {
                double a = 2 * Math.PI * s / sectors * (flip ? -1 : 1);
                v[i++] = (float) (radius * Math.sin(polar) * Math.cos(a));
                v[i++] = (float) (radius * Math.sin(polar) * Math.sin(a));
                // At polar 0 every point is (0, 0, -radius), the pole; for fov 90 the last ring
                // lies in the z = 0 plane.
                v[i++] = (float) (-radius * Math.cos(polar));
            }
        }
        setMesh(v, sectors, rings, 1);
    }
}
