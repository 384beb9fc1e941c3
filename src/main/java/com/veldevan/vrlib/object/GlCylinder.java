/*
 * Builds rings + 1 horizontal circles from y = height / 2 down to -height / 2. Each has sectors +
 * 1 points, and the last repeats the first to close the seam.
 */
package com.veldevan.vrlib.object;

/**
 * The inside of an upright cylinder around the camera, for a fisheye image unwrapped around it.
 */
public class GlCylinder extends GlObject {

    public GlCylinder(float radius, float height, int rings, int sectors) {
        float[] v = new float[(sectors + 1) * (rings + 1) * 3];
        int i = 0;
        for (int r = 0; r <= rings; r++) {
            float y = height / 2f - height * r / rings;
            for (int s = 0; s <= sectors; s++) {
                double a = 2 * Math.PI * s / sectors;
                v[i++] = (float) (radius * Math.sin(a));
                v[i++] = y;
                // Angle 0 lies at (0, y, -radius), straight ahead along -z, and the angle grows
                // toward +x.
                v[i++] = (float) (-radius * Math.cos(a));
            }
        }
        setMesh(v, sectors, rings, 1);
    }
}
