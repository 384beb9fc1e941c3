/*
 * Has a single method, so a lambda or method reference can serve as the provider.
 */
package com.veldevan.decoder.videoview;

import com.veldevan.vrlib.texture.yuv.YUVRenderFrame;

/**
 * Gives the view the newest decoded YUV picture each time it draws; null when there is none.
 */
public interface IYuvFrameProvider {
    YUVRenderFrame poolYuvFrame();
}
