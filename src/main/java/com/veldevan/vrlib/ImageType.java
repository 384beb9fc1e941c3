/*
 * Tells filters whether the source picture is plain or a fisheye circle to be unwrapped.
 */
package com.veldevan.vrlib;

/**
 * What the camera image is: an ordinary picture, or a fisheye circle to be unwrapped.
 */
public enum ImageType {
    Normal,
    Fisheye
}
