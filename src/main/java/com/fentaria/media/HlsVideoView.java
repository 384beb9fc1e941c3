package com.fentaria.media;

import android.content.Context;

/**
 * The cloud video view the native event player uses.
 */
public class HlsVideoView extends CloudVideoView {
    public HlsVideoView(Context context) {
        super(context);
    }
}
