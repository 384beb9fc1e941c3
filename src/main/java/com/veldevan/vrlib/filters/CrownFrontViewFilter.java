/*
 * Renders the GlCrownBack mesh with a panorama texture, built from either a fisheye or a plane
 * image, and views it from a camera at z=1 through a centred square viewport. Touch handlers
 * change the rotation angles and per-axis scales under the mvpMatrix lock and set mvpDirty.
 * GlFilter's draw loop then calls updateMVPMatrix to rebuild the projection, camera and model
 * transforms and upload them. Tilt about X is kept within -54..11, and each scale is kept within a
 * fixed range.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;
import android.opengl.GLES20;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.object.GlCrownBack;
import com.veldevan.vrlib.texture.GlTexFish2Pano;
import com.veldevan.vrlib.texture.GlTexPlane2Pano;
import com.veldevan.vrlib.texture.GlTextureBuilder;

public class CrownFrontViewFilter extends GlFilter {

    /**
     * Per-axis bounds that updateScale applies after each multiplication; Z has a lower ceiling
     * than X and Y.
     */
    private static final float MAX_SCALE_X = 10f;
    private static final float MIN_SCALE_X = 0.3f;
    private static final float MAX_SCALE_Y = 10f;
    private static final float MIN_SCALE_Y = 0.3f;
    private static final float MAX_SCALE_Z = 8.1f;
    private static final float MIN_SCALE_Z = 0.3f;

    protected float angleX = 0;
    protected float angleY = 0;
    protected float angleZ = 0;
    protected float scaleX = 1;
    protected float scaleY = 1;
    protected float scaleZ = 1;
    private float scaleFactor = 1;
    private int rings = 20;
    private int sectors = 50;
    private float fov = 90f;

    public CrownFrontViewFilter(Context context, ImageType imageType) {
        super(context, imageType);

        cameraX = 0;
        cameraY = 0;
        cameraZ = 1;

        near = 1;
        far = 100;

        // rings and sectors are passed both to this mesh and to the texture builder below, so
        // changing either field changes both.
        glObject = new GlCrownBack(1, fov, rings, sectors, false);

        // Every type other than Fisheye, including Normal, falls through to the plane-to-panorama
        // builder.
        switch (this.imageType) {
        case Fisheye:
            textureBuilder = new GlTexFish2Pano(rings, sectors, 1f, 0f, false);
            break;
        case Normal:
        default:
            textureBuilder = new GlTexPlane2Pano(sectors, rings);
            break;
        }
    }

    /**
     * Fits the largest centred square into the surface and letterboxes the longer side; e.g.
     * 1080x1920 gives viewport (0, 420, 1080, 1080). A frustum of ±1 at near 1 gives a 90-degree
     * field of view both ways, and the model is scaled and then rotated about X, Y and Z in that
     * call order.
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

        mvpMatrix.projectFrustum(-1f, 1f, -1f, 1f, near, far);
        mvpMatrix.setCamera(cameraX, cameraY, cameraZ, 0f, 0f, -1f, 0f, 1f, 0f);
        mvpMatrix.resetModelMatrix();
        mvpMatrix.scale(scaleX, scaleY, scaleZ);
        mvpMatrix.rotate(angleX, 1f, 0f, 0f);
        mvpMatrix.rotate(angleY, 0f, 1f, 0f);
        mvpMatrix.rotate(angleZ, 0f, 0f, 1f);
    }

    /**
     * The pinch factor is multiplicative and the same for every axis, but each axis is clamped
     * separately, so the proportions diverge at the bounds; e.g. Z stops at 8.1 while X and Y can
     * reach 10.
     */
    @Override
    public void handleScale(float factorX) {
        synchronized (mvpMatrix) {
            updateScale(factorX, factorX, factorX);
            mvpDirty = true;
        }
    }

    /**
     * Vertical drag tilts about X, which is clamped, and horizontal drag spins about Z; touch
     * never drives the Y rotation here.
     */
    @Override
    public void handleScroll(float offsetX, float offsetY) {
        synchronized (mvpMatrix) {
            updateAngle(offsetY, 0, offsetX);
            mvpDirty = true;
        }
    }

    @Override
    public void handleTextureSizeChanged(int width, int height) {
        synchronized (mvpMatrix) {
        }
    }

    /**
     * Restores the unrotated pose and flags the matrix to be rebuilt on the next frame.
     */
    public void resetAngel() {
        synchronized (mvpMatrix) {
            this.angleX = 0;
            this.angleY = 0;
            this.angleZ = 0;
            mvpDirty = true;
        }
    }

    public void resetScale() {
        synchronized (mvpMatrix) {
            this.scaleX = 1;
            this.scaleY = 1;
            this.scaleZ = 1;
            mvpDirty = true;
        }
    }

    /**
     * Adds the deltas to the stored angles without taking a lock or setting mvpDirty, so callers
     * other than the handlers must hold the mvpMatrix lock and set mvpDirty themselves for the
     * change to be drawn.
     */
    public void updateAngle(float angleX, float angleY, float angleZ) {
        this.angleX += angleX;
        this.angleY += angleY;
        this.angleZ += angleZ;
        // Tilt about X is kept within [-54, 11]; e.g. angleX 5 plus a delta of 10 gives 15, which
        // is stored as 11.
        if (this.angleX > 11) {
            this.angleX = 11;
        }
        if (this.angleX < -54) {
            this.angleX = -54;
        }
    }

    /**
     * Multiplies each scale by its factor and then clamps it; e.g. scaleX 0.5 times 0.5 gives
     * 0.25, which is raised to 0.3. Like updateAngle, it does not set mvpDirty.
     */
    public void updateScale(float factorX, float factorY, float factorZ) {
        this.scaleX *= factorX;
        if (this.scaleX < MIN_SCALE_X) {
            this.scaleX = MIN_SCALE_X;
        }
        if (this.scaleX > MAX_SCALE_X) {
            this.scaleX = MAX_SCALE_X;
        }
        this.scaleY *= factorY;
        if (this.scaleY < MIN_SCALE_Y) {
            this.scaleY = MIN_SCALE_Y;
        }
        if (this.scaleY > MAX_SCALE_Y) {
            this.scaleY = MAX_SCALE_Y;
        }
        this.scaleZ *= factorZ;
        if (this.scaleZ < MIN_SCALE_Z) {
            this.scaleZ = MIN_SCALE_Z;
        }
        if (this.scaleZ > MAX_SCALE_Z) {
            this.scaleZ = MAX_SCALE_Z;
        }
    }
}
