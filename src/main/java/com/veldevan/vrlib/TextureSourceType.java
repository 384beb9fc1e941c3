/*
 * Lists the three picture sources and acts as their factory. Each constant overrides create to
 * build its own GlTextureSource for a context, so callers pick a source by type without naming the
 * implementation class. A new source type needs a new constant with its own create.
 */
package com.veldevan.vrlib;

import android.content.Context;

import com.veldevan.vrlib.texture.GlTextureSource;
import com.veldevan.vrlib.texture.ImageTextureSource;
import com.veldevan.vrlib.texture.SurfaceTextureSource;
import com.veldevan.vrlib.texture.YUVTextureSourceImage;

/**
 * Where the picture a render draws comes from: a SurfaceTexture a decoder writes to, a bitmap, or
 * raw YUV planes; each builds its texture source.
 */
public enum TextureSourceType {
    SurfaceTexture {
        @Override
        public GlTextureSource create(Context context) {
            return new SurfaceTextureSource(context);
        }
    },
    ImageTexture {
        @Override
        public GlTextureSource create(Context context) {
            return new ImageTextureSource(context);
        }
    },
    YUVTexture {
        @Override
        public GlTextureSource create(Context context) {
            return new YUVTextureSourceImage(context);
        }
    };

    public abstract GlTextureSource create(Context context);
}
