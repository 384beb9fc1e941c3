package com.veldevan.media.player;

/**
 * Empty class with no fields; getAVInfo returns it without any stream data.
 */
public class AVInfo {
}
