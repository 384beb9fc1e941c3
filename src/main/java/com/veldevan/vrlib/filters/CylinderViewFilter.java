/*
 * Renders a GlCylinder whose radius, height and mesh density come from Profile, with a fisheye or
 * plane texture builder also configured from Profile, and views it from a camera at z=8. Touch
 * handlers accumulate rotation and scale under the mvpMatrix lock and set mvpDirty. The draw loop
 * then rebuilds the matrix through updateMVPMatrix. Neither the angles nor the scale are clamped,
 * and the viewport overfills the screen instead of letterboxing it.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;
import android.opengl.GLES20;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.object.GlCylinder;
import com.veldevan.vrlib.texture.GlTexFish2Pano;
import com.veldevan.vrlib.texture.GlTexPlane2Pano;
import com.veldevan.vrlib.utils.Profile;

public class CylinderViewFilter extends GlFilter {

    /**
     * The view starts tilted 33 about X, and resetAngel returns to this value rather than to zero.
     */
    protected float angleX = 33f;
    protected float angleY = 0;
    protected float angleZ = 0;
    protected float scaleX = 1;
    protected float scaleY = 1;
    protected float scaleZ = 1;
    /**
     * These initializers run after GlFilter's constructor has stored context, so Profile is read
     * with the context passed to the constructor.
     */
    private float radius = Profile.getFloatParam(context, "CylinderRadius", 2f);
    private float height2 = Profile.getFloatParam(context, "CylinderHeight", 2f);
    private int rings = Profile.getIntParam(context, "CylinderRings", 30);
    private int sectors = Profile.getIntParam(context, "CylinderSectors", 30);
    private float defaultX;
    private float defaultY;

    public CylinderViewFilter(Context context, ImageType imageType) {
        super(context, imageType);

        cameraX = 0;
        cameraY = 0;
        cameraZ = 8;

        near = 1;
        far = 100;

        glObject = new GlCylinder(radius, height2, rings, sectors);

        switch (this.imageType) {
        case Fisheye:
            float ratio = Profile.getFloatParam(context, "FishImageRatio", 1.0f);
            // This local radius shadows the cylinder radius field; it is only the fisheye image
            // radius passed to the texture builder.
            float radius = Profile.getFloatParam(context, "FishImageRadius", 0.5f);
            float translateX = Profile.getFloatParam(context, "FishImageMarginLeft", 0.0f);
            float translateY = Profile.getFloatParam(context, "FishImageMarginTop", 0.0f);
            float trimCenter = Profile.getFloatParam(context, "FishImageTrimCenter", 0.05f);
            textureBuilder = new GlTexFish2Pano(rings, sectors, ratio, radius, translateY, translateX, trimCenter, true);
            break;
        case Normal:
        default:
            // defaultX and defaultY are only read for non-fisheye types, so with Fisheye both
            // fields stay 0.
            float nomalRatio = Profile.getFloatParam(context, "ImageRatio", 1.0f);
            defaultX = Profile.getFloatParam(context, "defaultX", 1.0f);
            defaultY = Profile.getFloatParam(context, "defaultY", 1.0f);
            textureBuilder = new GlTexPlane2Pano(sectors, rings, nomalRatio, defaultX, defaultY);
            break;
        }
    }

    /**
     * Uses a square viewport whose side is the longer surface dimension, centred by a negative
     * offset so the excess is cropped; e.g. 1080x1920 gives viewport (-420, 0, 1920, 1920). The
     * frustum and transform order are the same as in CrownFrontViewFilter.
     */
    @Override
    protected void updateMVPMatrix() {
        int x = 0;
        int y = 0;
        int w = width;
        int h = height;
        if (width < height) {
            x = Math.round((width - height) / 2);
            y = 0;
            w = height;
            h = height;
        } else if (height < width) {
            x = 0;
            y = Math.round((height - width) / 2);
            w = width;
            h = width;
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

    @Override
    public void handleScale(float factorX) {
        synchronized (mvpMatrix) {
            updateScale(factorX, factorX, factorX);
            mvpDirty = true;
        }
    }

    /**
     * Both offsets are negated: vertical drag rotates about X and horizontal drag rotates about Y,
     * each opposite to the sign of the raw delta.
     */
    @Override
    public void handleScroll(float offsetX, float offsetY) {
        synchronized (mvpMatrix) {
            updateAngle(-offsetY, -offsetX, 0);
            mvpDirty = true;
        }
    }

    @Override
    public void handleTextureSizeChanged(int width, int height) {
        synchronized (mvpMatrix) {
        }
    }

    public void resetAngel() {
        synchronized (mvpMatrix) {
            this.angleX = 33;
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
     * Angles accumulate without bounds and can grow past a full turn; no lock is taken and no
     * dirty flag is set here.
     */
    public void updateAngle(float angleX, float angleY, float angleZ) {
        this.angleX += angleX;
        this.angleY += angleY;
        this.angleZ += angleZ;
    }

    /**
     * Scaling is multiplicative and unbounded; a zero factor collapses an axis for good, because
     * every later product stays 0.
     */
    public void updateScale(float factorX, float factorY, float factorZ) {
        this.scaleX *= factorX;
        this.scaleY *= factorY;
        this.scaleZ *= factorZ;
    }
}
