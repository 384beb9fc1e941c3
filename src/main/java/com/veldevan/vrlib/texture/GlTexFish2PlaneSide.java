/*
 * Builds texture coordinates that sample a circular fisheye picture for a ring of flat panels set
 * around the lens axis. The constructor stores the lens and grid settings, sets pointCount and
 * runs build. build walks each panel's grid and turns every point into an azimuth and an angle
 * from the axis. lens maps that angle to a radius inside the circle. The s,t pairs go into
 * texCoordinateBuffer in panel, row, column order, and the texture matrix is reset to identity.
 */
package com.veldevan.vrlib.texture;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Texture coordinates of the side panels (GlCylinderSide) in a ceiling fisheye image: each panel
 * point's direction is projected into the circle with the lens polynomial
 * r(t) = k1 t + k2 t^2 + k3 t^3 + k4 t^4 (t the angle from the lens axis), scaled to the image.
 */
public class GlTexFish2PlaneSide extends GlTextureBuilder {

    private final int rings;
    private final int sectors;
    private final float fov;
    private final int sideCount;
    private final float k1, k2, k3, k4;
    private final float trim;

    public GlTexFish2PlaneSide(int rings, int sectors, float fov, int sideCount,
                               float k1, float k2, float k3, float k4, float trim) {
        this.rings = rings;
        this.sectors = sectors;
        this.fov = fov;
        this.sideCount = sideCount;
        this.k1 = k1;
        this.k2 = k2;
        this.k3 = k3;
        this.k4 = k4;
        this.trim = trim;
        // Must be set before build runs, because build sizes its array from it at two floats per
        // point.
        this.pointCount = sideCount * (rings + 1) * (sectors + 1);
        build();
    }

    private float lens(double t) {
        return (float) (k1 * t + k2 * t * t + k3 * t * t * t + k4 * t * t * t * t);
    }

    private void build() {
        float[] coords = new float[pointCount * 2];
        int i = 0;
        double half = Math.toRadians(fov) / 2;
        // lens(PI/2) is the radius of the horizon, so dividing by it below puts the horizon at 0.5
        // - trim from the picture's centre.
        float maxR = lens(Math.PI / 2);
        for (int side = 0; side < sideCount; side++) {
            double centre = 2 * Math.PI * side / sideCount;
            for (int r = 0; r <= rings; r++) {
                // Rows run from +tan(half) at the top to -tan(half) at the bottom, and the grid
                // divides by rings and sectors, so both must be positive. For example, fov 90
                // gives tan(half) = 1, so v runs from 1 to -1.
                double v = Math.tan(half) * (1 - 2.0 * r / rings);
                for (int s = 0; s <= sectors; s++) {
                    double u = Math.tan(half) * (2.0 * s / sectors - 1);
                    double azimuth = centre + Math.atan(u);
                    // Each grid point is (1, u, v) on a plane one unit from the axis, so its
                    // horizontal distance is sqrt(1 + u*u). For the centre point, u = v = 0 gives
                    // elevation 0, t = PI/2 and rr = 0.5 - trim; on side 0 that lands at (0.5, 1 -
                    // trim).
                    double elevation = Math.atan2(v, Math.sqrt(1 + u * u));
                    double t = Math.PI / 2 - elevation;
                    float rr = (lens(t) / maxR) * (0.5f - trim);
                    coords[i++] = (float) (0.5 + rr * Math.sin(azimuth));
                    coords[i++] = (float) (0.5 + rr * Math.cos(azimuth));
                }
            }
        }
        texCoordinateBuffer = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer().put(coords);
        resetSTMatrix();
    }

    @Override
    public void updateTexCoordinateBuffer(float scaleX, float scaleY) {
        // Recomputes the same coordinates from the constructor's values, which also resets any
        // texture transform.
        build();
    }

    @Override
    public void rotate(float degree) {
    }
}
