/*
 * Renders a GlCylinderSide mesh (sideCount 4, sideAngle 180) with a fisheye-to-side texture,
 * viewed from z=1 through a letterboxed square viewport and a frustum sized to the plane height.
 * Zoom is clamped to 1..10, and every zoom recomputes symmetric limits for rotation about X and Y.
 * Scrolling then accumulates angles clamped to those limits. All limits start at 0, so rotation
 * stays locked until handleScale runs.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;
import android.opengl.GLES20;
import android.util.Log;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.object.GlCylinderSide;
import com.veldevan.vrlib.texture.GlTexFish2PlaneSide;
import com.veldevan.vrlib.texture.GlTexPlane2Pano;

public class PlaneSideViewFilter extends GlFilter {
    private float angleX = 0;
    private float angleY = 0;
    private float angleZ = 0;
    private float scale = 1;

    /**
     * Rotation limits. Only handleScale widens the X and Y pairs; the Z pair always stays 0, so
     * angleZ is always clamped back to 0.
     */
    private float angleXMin = 0;
    private float angleXMax = 0;
    private float angleYMin = 0;
    private float angleYMax = 0;
    private float angleZMin = 0;
    private float angleZMax = 0;
    private float sideWidth = 2;
    private float sideHeight = 2;
    private float sideDepth = 2;
    private float radius = 1;
    private float sideAngle = 180;
    private float planeHeight = 2;
    /**
     * Depth factor that updateMVPMatrix applies as a final z-scale; together with radius it also
     * enters the frustum and limit formulas.
     */
    private float ratio = 0.8f;
    private float fov = 40.0f;
    private int rings = 20;
    private int sectors = 20;
    private static final float MIN_SCALE = 1;
    private static final float MAX_SCALE = 10;

    private int sideCount;

    public PlaneSideViewFilter(Context context, ImageType imageType) {
        super(context, imageType);

        cameraX = 0;
        cameraY = 0;
        cameraZ = 1;

        near = 1;
        far = 100;

        sideCount = 4;

        switch (this.imageType) {
            case Fisheye:
                // Fisheye uses the side-panel builder with fixed lens parameters and the same
                // rings, sectors and side count as the mesh.
                textureBuilder = new GlTexFish2PlaneSide(rings, sectors, fov, sideCount, 0.753858f, 0.42477f, 0.069089f,
                        0.167050f, 0.05f);
                break;
            case Normal:
                break;
            default:
                textureBuilder = new GlTexPlane2Pano(rings, sectors);
                break;
        }
        glObject = new GlCylinderSide(radius, planeHeight, rings, sectors, sideAngle, sideCount);
        textureRatio = 1;
    }

    /**
     * Builds the same centred, letterboxed square viewport as CrownFrontViewFilter, but with a
     * vertical frustum extent derived from the plane geometry.
     */
    @Override
    protected void updateMVPMatrix() {
        int x = 0;
        int y = 0;
        int w = width;
        int h = height;
        if (width < height) {
            x = 0;
            y = Math.round((height - width) / 2);
            w = width;
            h = width;
        } else if (height < width) {
            x = Math.round((width - height) / 2);
            y = 0;
            w = height;
            h = height;
        }
        GLES20.glViewport(x, y, w, h);

        // Similar triangles: half the plane height seen at distance cameraZ + radius*ratio is
        // mapped onto the near plane. With the defaults this is 1 * 1 / (1 + 0.8) ≈ 0.556, so the
        // frustum is ±1 wide and ±0.556 high at near 1. The local ratio shadows the field.
        float ratio = this.planeHeight / 2f * this.near / (cameraZ + this.radius * this.ratio);
        mvpMatrix.projectFrustum(-1f, 1f, -ratio, ratio, near, far);
        mvpMatrix.setCamera(cameraX, cameraY, cameraZ, 0f, 0f, -1f, 0f, 1f, 0f);
        mvpMatrix.resetModelMatrix();
        mvpMatrix.scale(scale, scale, scale);
        mvpMatrix.rotate(angleX, 1f, 0f, 0f);
        mvpMatrix.rotate(angleY, 0f, 1f, 0f);
        mvpMatrix.rotate(angleZ, 0f, 0f, 1f);

        // The non-uniform z-scale is issued after the rotations; because it does not commute with
        // them, moving it changes the rendered shape.
        mvpMatrix.scale(1, 1, this.ratio);
    }

    /**
     * Zoom is multiplicative and clamped to [1, 10]; the limits computed below depend on scale,
     * radius, planeHeight and ratio.
     */
    @Override
    public void handleScale(float factor) {
        synchronized (mvpMatrix) {
            this.scale *= factor;
            Log.d("", "handleScale: " + scale);
            if (this.scale < MIN_SCALE) {
                this.scale = MIN_SCALE;
            } else if (this.scale > MAX_SCALE) {
                this.scale = MAX_SCALE;
            }
            // Yaw limit: with radius 1, scale 1 gives t1 = 1 and atan2(0, 2) = 0 degrees, while
            // scale 2 gives t1 = √7 ≈ 2.646 and about 24.3 degrees. With radius 1 and scale at
            // least 1, the value under the root stays at least 1.
            double t1 = Math.sqrt(this.scale * 2F * this.scale * radius * radius - 1F);
            angleYMax = (float) (Math.atan2(t1 - 1D, t1 + 1D) / Math.PI * 180D);
            angleYMin = -angleYMax;
            // The pitch limit is t2 - t3. With the defaults, t2 = atan2(1, 0.8) ≈ 51.3 degrees. At
            // scale 1, t3 equals t2, so the limit is 0. At scale 2, t3 = atan2(0.556, 0.615) ≈
            // 42.1 degrees, which gives about 9.3 degrees.
            double t2 = Math.atan2(this.planeHeight / 2f, this.radius * this.ratio);
            double t3 = Math.atan2(this.planeHeight / 2f / (this.radius * this.ratio + 1f),
                    this.scale * this.ratio * this.radius / (1f + this.scale * this.ratio * this.radius));
            angleXMax = (float) ((t2 - t3) / Math.PI * 180D);
            angleXMin = -angleXMax;
            // Zero deltas re-clamp the current angles into the new limits, which can be narrower
            // after zooming out.
            updateAngle(0, 0, 0);
            mvpDirty = true;
        }
    }

    /**
     * Vertical drag pitches about X and horizontal drag yaws about Y; both are clamped by the
     * limits from the last handleScale.
     */
    @Override
    public void handleScroll(float offsetX, float offsetY) {
        synchronized (mvpMatrix) {
            updateAngle(offsetY, offsetX, 0f);
            mvpDirty = true;
        }
    }

    @Override
    public void handleTextureSizeChanged(int width, int height) {
        synchronized (mvpMatrix) {
        }
    }

    /**
     * Because the limits are zeroed as well, scrolling stays locked until the next handleScale
     * recomputes them.
     */
    public void resetAngel() {
        synchronized (mvpMatrix) {
            this.angleX = 0;
            this.angleY = 0;
            this.angleZ = 0;
            this.angleZMax = 0;
            this.angleYMax = 0;
            this.angleXMax = 0;
            this.angleZMin = 0;
            this.angleYMin = 0;
            this.angleXMin = 0;
            mvpDirty = true;
        }
    }

    /**
     * Resets only the zoom; the rotation limits computed for the previous scale stay until
     * handleScale runs again.
     */
    public void resetScale() {
        synchronized (mvpMatrix) {
            this.scale = 1;
            mvpDirty = true;
        }
    }

    public void updateAngle(float angleX, float angleY, float angleZ) {
        this.angleX += angleX;
        this.angleY += angleY;
        this.angleZ += angleZ;
        if (this.angleX < this.angleXMin) {
            this.angleX = this.angleXMin;
        } else if (this.angleX > this.angleXMax) {
            this.angleX = this.angleXMax;
        }
        if (this.angleY < this.angleYMin) {
            this.angleY = this.angleYMin;
        } else if (this.angleY > this.angleYMax) {
            this.angleY = this.angleYMax;
        }
        if (this.angleZ < this.angleZMin) {
            this.angleZ = this.angleZMin;
        } else if (this.angleZ > this.angleZMax) {
            this.angleZ = this.angleZMax;
        }
    }
}
