/*
 * A plane view whose non-fisheye texture builder is the OSD variant, with its own mesh density
 * from Profile; it forwards OSD positions to that builder and rebuilds the texture coordinates
 * when they change.
 */
package com.veldevan.vrlib.filters;

import android.content.Context;
import android.util.Log;

import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.texture.GlTexPlane2PanoOSD;
import com.veldevan.vrlib.utils.Profile;

public class PlaneViewOSDFilter extends PlaneViewFilter {
    private float osdX;
    private float osdY;
    private float osdZ;

    public PlaneViewOSDFilter(Context context, ImageType imageType) {
        super(context, imageType);
    }

    /**
     * Called from PlaneViewFilter's constructor. The base builder is created first and then
     * replaced for non-fisheye types, and the OSD rings and sectors (default 100) also size the
     * GlPano that the base constructor builds afterwards.
     */
    @Override
    protected void setupTexture(ImageType imageType) {
        super.setupTexture(imageType);
        switch (this.imageType) {
            case Fisheye:
                break;
            case Normal:
            default:
                rings = Profile.getIntParam(context, "OSDPlaneRings", 100);
                sectors = Profile.getIntParam(context, "OSDPlaneSectors", 100);
                textureBuilder = new GlTexPlane2PanoOSD(sectors, rings, defaultX, defaultY);
                break;
        }
    }

    /**
     * Only valid when the builder is GlTexPlane2PanoOSD, that is for non-fisheye types; with
     * Fisheye the cast throws ClassCastException.
     */
    public void updateOSDXY(float osdX, float osdY, float osdZ) {
        Log.d("PlaneViewOSDFilter", "updateOSDWaterXY: osdX " + osdX + "  osdY " + osdY);
        // Calls with unchanged x and y are ignored even when z differs; both start at 0, so a
        // first call with (0, 0, z) is ignored too.
        if (this.osdY == osdY && this.osdX == osdX) {
            return;
        }
        this.osdX = osdX;
        this.osdY = osdY;
        this.osdZ = osdZ;
        ((GlTexPlane2PanoOSD) textureBuilder).updateOSDXY(osdX, osdY, osdZ);
        // Sets texCoordDirty so that the next frame re-uploads the coordinates.
        recalculateTextureSize(defaultX, defaultY);
    }
}
