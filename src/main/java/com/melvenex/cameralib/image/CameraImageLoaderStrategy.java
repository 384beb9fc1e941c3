package com.melvenex.cameralib.image;

import com.veldevan.comm.imagerequest.GlideImageLoaderStrategy;

/**
 * The image loader the camera pages install in ImageUtils (snapshots, alarm pictures, device
 * pictures): the pictures the camera stand-ins serve are plain files and URLs, so it loads them
 * with Glide like the app's default strategy.
 */
public class CameraImageLoaderStrategy extends GlideImageLoaderStrategy {
}
