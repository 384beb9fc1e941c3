package com.fentaria.media;

import com.facebook.react.uimanager.ThemedReactContext;

/**
 * The cloud video view of the React Native video component; its events reach JavaScript.
 */
public class ExoPlayerView extends CloudVideoView {
    public ExoPlayerView(ThemedReactContext context) {
        super(context);
    }
}
