/*
 * Shows a flat image on a GlPano plane under an orthographic ±1 projection, with zoom and pan.
 * handleScale sets an absolute zoom clamped to 1..3 and schedules a re-centre. handleScroll turns
 * pixel drags into model-space offsets and clamps them to limits that grow with zoom.
 * updateMVPMatrix, called from the draw loop, applies any pending re-centre, refreshes the limits
 * and builds the ortho projection, then the translation, then the scale. setupTexture reads
 * texture and mesh parameters from Profile, and subclasses may override it.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.object.GlPano;
import com.veldevan.vrlib.texture.GlTexFish2Pano;
import com.veldevan.vrlib.texture.GlTexPlane2Pano;
import com.veldevan.vrlib.utils.Profile;
import com.veldevan.vrlib.utils.displayUtils;

public class PlaneViewFilter extends GlFilter {
    protected float planeWidth;
    protected float planeHeight;
    protected int rings;
    protected int sectors;
    protected float defaultY;
    protected float defaultX;
    private float offsetX;
    private float offsetY;
    private float offsetLimitX;
    private float offsetLimitY;
    /**
     * Set by handleScale and read by the next updateMVPMatrix, which then zeroes the pan offsets.
     */
    private boolean resetPending = false;
    private float minScale;
    private float maxScale;
    private float viewWidth;
    private float viewHeight;
    private float scaleRatio;

    public PlaneViewFilter(Context context, ImageType imageType) {
        super(context, imageType);
        // setupTexture can be overridden and runs during construction, so an override runs before
        // its own class's field initializers.
        setupTexture(imageType);
        minScale = 1.0f;
        maxScale = 3.0f;

        viewWidth = 1.0f;
        viewHeight = 1.0f;
        scaleRatio = 1;
        textureRatio = 1;
        // Built after setupTexture, so rings, sectors and plane size reflect any override; it
        // replaces the GlPano created in setupTexture's Fisheye branch.
        glObject = new GlPano(planeWidth, planeHeight, sectors, rings);
    }

    /**
     * Turns a pixel delta into a model-space offset by dividing by the scaled surface size; e.g.
     * width 1000, scale 2 and deltaX 100 add 0.05. The Y divisor is also multiplied by
     * textureRatio / aspectRatio.
     */
    private void applyDrag(float deltaX, float deltaY) {
        offsetX += deltaX / (width * this.scaleRatio);
        offsetY += deltaY / (height * (textureRatio / aspectRatio * this.scaleRatio));
    }

    /**
     * Each axis is held within ±limit; at zoom 1 both limits are 0, so panning stays pinned to the
     * centre.
     */
    private void clampOffset() {
        if (offsetX < -offsetLimitX) {
            offsetX = -offsetLimitX;
        }
        if (offsetX > offsetLimitX) {
            offsetX = offsetLimitX;
        }
        if (offsetY < -offsetLimitY) {
            offsetY = -offsetLimitY;
        }
        if (offsetY > offsetLimitY) {
            offsetY = offsetLimitY;
        }
        mvpDirty = true;
    }

    /**
     * Each limit is half the plane size times the zoom, minus the view half-extent, floored at 0;
     * with planeWidth 2 and viewWidth 1, zoom 1 gives 0 and zoom 3 gives 2.
     */
    private void updateOffsetLimits() {
        offsetLimitX = Math.max(0f, (this.planeWidth / 2) * this.scaleRatio - this.viewWidth);
        offsetLimitY = Math.max(0f, planeHeight / 2 * this.scaleRatio - this.viewHeight);
    }

    private void resetOffset() {
        offsetX = 0f;
        offsetY = 0f;
    }

    @Override
    protected void onBeforeStMatrixUpload() {
        super.onBeforeStMatrixUpload();
    }

    /**
     * Runs with the mvpMatrix lock held. The view extents are reset to 1 before the limits are
     * recomputed, and the offsets are translated before the scale is applied.
     */
    @Override
    protected void updateMVPMatrix() {
        displayUtils.isScreenChange(context);
        viewWidth = 1f;
        viewHeight = 1;
        if (resetPending) {
            resetOffset();
            resetPending = false;
        }
        updateOffsetLimits();
        mvpMatrix.orthoM(-viewWidth, viewWidth, -viewHeight, viewHeight, -1f, 1f);
        mvpMatrix.resetModelMatrix();

        mvpMatrix.translate(offsetX, offsetY, 0);
        mvpMatrix.scale(this.scaleRatio, this.scaleRatio, 1);

    }

    /**
     * Branches on the imageType field, which GlFilter's constructor has already set, not on the
     * parameter; non-fisheye types use a fixed 2x2 plane.
     */
    protected void setupTexture(ImageType imageType) {
        switch (this.imageType) {
            case Fisheye:
                planeWidth = Profile.getFloatParam(context, "PlaneWidth", 2.0f);
                planeHeight = Profile.getFloatParam(context, "PlaneHeight", 2.0f);
                float ratio = Profile.getFloatParam(context, "FishImageRatio", 1.0f);
                float radius = Profile.getFloatParam(context, "FishImageRadius", 0.5f);
                float translateX = Profile.getFloatParam(context, "FishImageMarginLeft", 0.0f);
                float translateY = Profile.getFloatParam(context, "FishImageMarginTop", 0.0f);
                float trimCenter = Profile.getFloatParam(context, "FishImageTrimCenter", 0.05f);
                rings = Profile.getIntParam(context, "PanoFishRings", 30);
                sectors = Profile.getIntParam(context, "PanoFishSectors", 30);
                textureBuilder = new GlTexFish2Pano(rings, sectors, ratio, radius, translateY, translateX, trimCenter, true);
                glObject = new GlPano(planeWidth, planeHeight, sectors, rings);
                break;

            case Normal:
            default:
                rings = Profile.getIntParam(context, "PlaneRings", 1);
                sectors = Profile.getIntParam(context, "PlaneSectors", 1);
                defaultX = Profile.getFloatParam(context, "defaultX", 1.0f);
                defaultY = Profile.getFloatParam(context, "defaultY", 1.0f);
                textureBuilder = new GlTexPlane2Pano(sectors, rings, defaultX, defaultY);
                planeWidth = 2;
                planeHeight = 2;
                break;
        }
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    /**
     * The factor is an absolute zoom, not a multiplier: it is stored as is and clamped to
     * [minScale, maxScale], so e.g. 4 becomes 3. Every zoom re-centres the image through
     * resetPending.
     */
    @Override
    public void handleScale(float factor) {
        synchronized (mvpMatrix) {
            this.scaleRatio = factor;
            if (factor <= minScale) {
                this.scaleRatio = minScale;
            } else if (factor >= maxScale) {
                this.scaleRatio = maxScale;
            }
            resetPending = true;
            mvpDirty = true;
        }
    }

    @Override
    public void handleScroll(float offsetX, float offsetY) {
        synchronized (mvpMatrix) {
            applyDrag(offsetX, offsetY);
            clampOffset();
        }
    }

    /**
     * A height of 0 makes textureRatio infinite or NaN. Both the MVP matrix (for the pan limits)
     * and the ST matrix are flagged for upload, and recalculateTexture marks the texture
     * coordinates dirty.
     */
    @Override
    public void handleTextureSizeChanged(int width, int height) {
        synchronized (mvpMatrix) {
            this.textureWidth = width;
            this.textureHeight = height;
            this.textureRatio = (float) width / height;
            recalculateTexture();
            updateOffsetLimits();
            mvpDirty = true;
            stMatrixDirty = true;
        }
    }

    /**
     * Repeats the base bookkeeping and also refreshes the pan limits; existing offsets are only
     * re-clamped on the next scroll.
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        synchronized (mvpMatrix) {
            this.width = width;
            this.height = height;
            this.aspectRatio = (float) width / height;
            updateOffsetLimits();
            mvpDirty = true;
        }
    }

    /**
     * Rebuilds the texture coordinates from the profile's defaultX and defaultY, not from the
     * actual texture size.
     */
    public void recalculateTexture() {
        Profile.getStringParam(context, "ResolvingPowerFl", "640 * 360");
        Profile.getStringParam(context, "ResolvingPowerHD", "1280 * 720");

        this.recalculateTextureSize(defaultX, defaultY);
    }
}
