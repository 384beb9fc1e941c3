/*
 * Callback that receives a snapshot Bitmap, which may be null.
 */
package com.veldevan.media.player.listener;

import android.graphics.Bitmap;

import javax.annotation.Nullable;

public interface ISnapCallback {

    /**
     * 事件回调
     * @param bit Bitmap
     */
    void onSnap(@Nullable Bitmap bit);
}
