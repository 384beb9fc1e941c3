package com.fentaria.media;

/**
 * The components of a plain (recorded video) player view.
 */
public class PlayerViewGroup extends VideoViewGroup {
}
