/*
 * Draws one plane texture into two side-by-side viewports per frame, each sampling a different
 * half of the texture, with the layout picked by a split mode. onDrawFrame uploads vertices and
 * matrices once, then drawSplitViews steps four persistent scale and offset fields, clamps them,
 * and issues two draws that differ only in texture coordinates and viewport. These fields keep
 * their values between frames, so modes with small steps animate over many frames while unit steps
 * snap within one or two.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;
import android.opengl.GLES20;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.texture.GlTexPlaneSplitHorizontal;
import com.veldevan.vrlib.utils.Profile;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.microedition.khronos.opengles.GL10;

public class PlaneViewSplitHorizontalFilter extends PlaneViewFilter {

    private static final float STEP_SMALL = 0.04f;
    private static final float STEP_LARGE = 0.08f;
    private static final float UNIT_STEP = 1.0f;
    private static final float HALF_VALUE = 0.5f;

    private final float maxOffsetX = 1.0f;
    private final float minOffsetX = -1.0f;

    private static float sSpeed;

    final float baseOffsetX = 0.0f;
    final float baseScaleY = 0.5f;
    /**
     * offsetX places the first view and offsetY2 the second, both horizontally in surface widths;
     * scaleX sizes the first view and scaleY the second.
     */
    private float offsetX = baseOffsetX;
    private float offsetY2 = baseOffsetX;
    private float scaleX = 1.0f * baseScaleY;
    private float scaleY = 1.0f * baseScaleY;

    /**
     * With SOURCE retention nothing checks the value at runtime; any int not listed falls to the
     * default branch and draws a single full view.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RenderSplitMode {

        int SPLITMODE_NONE = 0;

        int SPLITMODE_H = 1;

        int SPLITMODE_LEFT_FULL = 2;

        int SPLITMODE_RIGHT_FULL = 3;

        int SPLITMODE_TOP_LEFT_PIP = 10;
    }

    public int mSplitMode = RenderSplitMode.SPLITMODE_H;


    /**
     * Only width and height are clamped to the surface size; x and y are not, so a view can start
     * off-screen, as the full-screen modes produce.
     */
    private void setViewport(int x, int y, int w, int h) {
        GLES20.glViewport(x, y, Math.max(0, Math.min(w, width)), Math.max(0, Math.min(h, height)));
    }

    private boolean splitEnabled = true;

    private void drawSplitViews(GL10 gl) {

        // Each frame moves both views a step toward the layout of the current mode
        switch (mSplitMode) {
            // offsetX ends at 0 every frame because the later clamp caps it there; offsetY2 steps
            // down by 0.04, e.g. 1.0 to 0.96, reaching 0 after 25 frames, and a negative value
            // goes straight to 0.
            case RenderSplitMode.SPLITMODE_H:
                scaleY = baseScaleY;
                scaleX = baseScaleY;
                offsetX = Math.max(0f, offsetX - STEP_SMALL);
                offsetY2 = Math.max(0f, offsetY2 + (offsetY2 < 0f ? STEP_LARGE : 0f) - STEP_SMALL);
                offsetX = offsetX + (offsetX > 0f ? STEP_LARGE : 0f);
                break;

            // scaleX, scaleY and offsetX reach their limits in one frame and offsetY2 within two,
            // leaving 0.5, 1, -1, -0.5: the first view sits one width left, off-screen, and the
            // second fills the surface from x 0.
            case RenderSplitMode.SPLITMODE_RIGHT_FULL:
                scaleX = scaleX - UNIT_STEP;
                scaleY = scaleY + UNIT_STEP;
                offsetX = offsetX - UNIT_STEP;
                offsetY2 = offsetY2 - UNIT_STEP;
                break;

            // Settles at scaleX 1, scaleY 0.5, offsetX 0, offsetY2 1, so the first view fills the
            // surface and the second starts 1.5 widths right, off-screen.
            case RenderSplitMode.SPLITMODE_LEFT_FULL:
                scaleX = scaleX + UNIT_STEP;
                scaleY = scaleY - UNIT_STEP;
                offsetX = offsetX + UNIT_STEP;
                offsetY2 = offsetY2 + UNIT_STEP;
                break;

            // From the split layout scaleY reaches 1 after 13 frames, offsetY2 reaches -0.5 after
            // 7 and offsetX about -1 after 25, ending like SPLITMODE_RIGHT_FULL.
            case RenderSplitMode.SPLITMODE_TOP_LEFT_PIP:
                scaleX = scaleX - STEP_SMALL;
                scaleY = scaleY + STEP_SMALL;
                offsetX = offsetX - STEP_SMALL;
                offsetY2 = offsetY2 - STEP_LARGE;
                break;

            // Returning before the clamps leaves the stored scales and offsets as they were, so a
            // later split mode resumes from them.
            case RenderSplitMode.SPLITMODE_NONE:
                default:
                recalculateTextureSize(defaultX, 1.0f);
                uploadTexCoords();
                setViewport(0, 0, width,height);
                glObject.draw(gl);

                return;
        }

        scaleX = Math.min(Math.max(scaleX, baseScaleY), 1.0f);
        scaleY = Math.min(Math.max(scaleY, baseScaleY), 1.0f);
        offsetX = Math.min(Math.max(offsetX, -1.0f), 0f);
        offsetY2 = Math.min(Math.max(offsetY2, -HALF_VALUE), 1.0f);

        // At 1920x1080 in the settled split layout the first viewport is x 0, y 270, 960x540 and
        // the second x 960 with the same size; height uses the same scale as width, keeping views
        // vertically centred.
        recalculateTextureSize(defaultX, baseScaleY);
        uploadTexCoords();
        setViewport((int) ((offsetX + 0.f) * width), (int) ((height - scaleX * height) / 2), (int) (width * scaleX), (int) (height * (scaleX)));
        glObject.draw(gl);

        // -0.5 here and 0.5 above match the two half-texture cases in
        // GlTexPlaneSplitHorizontal.updateTexCoordinateBuffer.
        recalculateTextureSize(defaultX, -baseScaleY);
        uploadTexCoords();
        setViewport((int) ((offsetY2 + baseScaleY) * width), (int) ((height - scaleY * height) / 2), (int) (width * scaleY), (int) (height * (scaleY)));
        glObject.draw(gl);
    }


    public void setSplitHorizontal(@RenderSplitMode int splitMode) {
        mSplitMode = splitMode;
    }

    public PlaneViewSplitHorizontalFilter(Context context, ImageType type) {
        super(context, type);
    }

    /**
     * For Fisheye this method sets no builder or plane size; other types read grid and default
     * sizes from Profile, falling back to 1.
     */
    @Override
    protected void setupTexture(ImageType type) {

        switch (imageType) {
            case Fisheye:// no support
                break;
            default:
                this.rings = Profile.getIntParam(context, "PlaneRings", 1);
                this.sectors = Profile.getIntParam(context, "PlaneSectors", 1);

                this.defaultX = Profile.getFloatParam(context, "defaultX", 1.0f);
                this.defaultY = Profile.getFloatParam(context, "defaultY", 1.0f);
                this.textureBuilder = new GlTexPlaneSplitHorizontal(sectors, rings);
                this.planeWidth = 2.0f;
                this.planeHeight = 2.0f;
                break;
        }
    }

    /**
     * Both draws in drawSplitViews share these uploads; when onInterceptDrawFrame returns true
     * nothing draws and the split state does not advance.
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        if (onInterceptDrawFrame()) {
            return;
        }
        uploadVertices();
        uploadSTMatrix();
        uploadMVPMatrix();
        drawSplitViews(gl);
    }
}
