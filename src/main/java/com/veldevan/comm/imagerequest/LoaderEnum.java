/*
 * Kind tag stored in ImageLoaderConfig; ImageUtils chooses its engine by strategy instead.
 */
package com.veldevan.comm.imagerequest;

/**
 * Which image loading engine a config names.
 */
public enum LoaderEnum {
    IMAGE_LOADER,
    GLIDE
}
