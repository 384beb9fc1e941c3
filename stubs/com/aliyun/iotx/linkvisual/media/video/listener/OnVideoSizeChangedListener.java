// Stand-in for the Aliyun LinkVisual media SDK, older listener-style player API; not served by any
// registry. Written from the app's calls; the players run on the LV players of this stand-in.
package com.aliyun.iotx.linkvisual.media.video.listener;

/** The picture size changed. */
public interface OnVideoSizeChangedListener {
    void onVideoSizeChanged(int width, int height);
}
