// Stand-in for the Aliyun LinkVisual media SDK, older listener-style player API; not served by any
// registry. Written from the app's calls; the players run on the LV players of this stand-in.
package com.aliyun.iotx.linkvisual.media.video.listener;

/** A new picture is ready for the app's own renderer (getYuvFrame). */
public interface OnExternalRenderListener {
    void onVideoFrameUpdate(int width, int height, long timestamp);
}
