/*
 * Enumerates render scenarios. Each constant turns a DisplayMode into a new RenderType for either
 * a fisheye or a flat (Normal) image, passing the display mode through unchanged. The choice of
 * texture source is the only part that differs between constants. Every fisheye variant uses
 * SurfaceTexture except YUV, which uses YUVTexture. For flat images, LOCAL_PHOTO uses
 * ImageTexture, YUV uses YUVTexture and the rest use SurfaceTexture.
 */
package com.veldevan.decoder.utils;

import com.veldevan.decoder.bean.RenderType;
import com.veldevan.vrlib.DisplayMode;
import com.veldevan.vrlib.ImageType;
import com.veldevan.vrlib.TextureSourceType;

public enum VideoRenderFactory {

    /**
     * Local photos pair a SurfaceTexture source for fisheye with an ImageTexture source for flat
     * images, so the two modes feed the renderer from different texture kinds.
     */
    RENDER_LOCAL_PHOTO {
        @Override
        public RenderType createFish(DisplayMode display) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Fisheye, display);
        }

        @Override
        public RenderType createPlane(DisplayMode display) {
            return new RenderType(TextureSourceType.ImageTexture, ImageType.Normal, display);
        }
    },

    RENDER_LOCAL_VIDEO {
        @Override
        public RenderType createFish(DisplayMode display) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Fisheye, display);
        }

        @Override
        public RenderType createPlane(DisplayMode display) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Normal, display);
        }
    },


    /**
     * 预览硬解视频
     */
    RENDER_PREVIEW_VIDEO_HARD {
        @Override
        public RenderType createFish(DisplayMode display) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Fisheye, display);
        }

        @Override
        public RenderType createPlane(DisplayMode display) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Normal, display);
        }
    },


    /**
     * The soft and hard preview variants build identical render types; the constant names tell the
     * scenarios apart, not their output.
     */
    RENDER_PREVIEW_VIDEO_SOFT {
        @Override
        public RenderType createFish(DisplayMode display) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Fisheye, display);
        }

        @Override
        public RenderType createPlane(DisplayMode display) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Normal, display);
        }
    },

    /**
     * This constant uses YUVTexture for both image types, so it is the only choice whose frames
     * arrive as YUV data rather than through a surface or image.
     */
    RENDER_PREVIEW_VIDEO_YUV {
        @Override
        public RenderType createFish(DisplayMode display) {
            return new RenderType(TextureSourceType.YUVTexture, ImageType.Fisheye, display);
        }

        @Override
        public RenderType createPlane(DisplayMode display) {
            return new RenderType(TextureSourceType.YUVTexture, ImageType.Normal, display);
        }
    },

    RENDER_PREVIEW_VIDEO_SURFACE {
        @Override
        public RenderType createFish(DisplayMode display) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Fisheye, display);
        }

        @Override
        public RenderType createPlane(DisplayMode display) {
            return new RenderType(TextureSourceType.SurfaceTexture, ImageType.Normal, display);
        }
    };


    /**
     * Each call builds a fresh RenderType, so callers never share an instance between renders.
     */
    public abstract RenderType createFish(DisplayMode display);

    public abstract RenderType createPlane(DisplayMode display);

    /**
     * 获得支持类型
     */
    public static VideoRenderFactory[] getAll() {
        // A new array is built on each call, in declaration order, so a caller may change it
        // without affecting other callers.
        return new VideoRenderFactory[]{RENDER_LOCAL_PHOTO, RENDER_LOCAL_VIDEO, RENDER_PREVIEW_VIDEO_HARD, RENDER_PREVIEW_VIDEO_SOFT, RENDER_PREVIEW_VIDEO_YUV, RENDER_PREVIEW_VIDEO_SURFACE};
    }


}
