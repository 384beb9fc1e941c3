// Stand-in for the Aliyun LinkVisual media SDK, older listener-style player API; not served by any
// registry. Written from the app's calls; the players run on the LV players of this stand-in.
package com.aliyun.iotx.linkvisual.media.video.player;

import android.content.Context;

/**
 * Playback of a camera's event recording by file name (HLS on the real service), from an offset in
 * ms.
 */
public class HlsPlayer extends VodPlayer {

    public HlsPlayer(Context context) {
        super(context);
    }

    public void setDataSourceByIPCRecordFileName(String iotId, String fileName, int offsetMs) {
        sourceSet = vod().setDataSourceByCloudRecordFileName(iotId, fileName, offsetMs);
    }
}
