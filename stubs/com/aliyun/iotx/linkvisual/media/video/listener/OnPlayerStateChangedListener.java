// Stand-in for the Aliyun LinkVisual media SDK, older listener-style player API; not served by any
// registry. Written from the app's calls; the players run on the LV players of this stand-in.
package com.aliyun.iotx.linkvisual.media.video.listener;

/** Player state: 1 idle, 2 buffering, 3 ready (playing), 4 ended. */
public interface OnPlayerStateChangedListener {
    void onPlayerStateChange(int playerState);
}
