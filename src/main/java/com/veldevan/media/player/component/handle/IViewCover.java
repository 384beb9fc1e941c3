package com.veldevan.media.player.component.handle;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * A view layer added to the player view group. initComponent runs before getView is used.
 */
public interface IViewCover {

    /**
     * 注入上下文
     */
    void initComponent(final Context context);

    /**
     * 获取名字
     */
    String getName();

    /**
     * 获取对应的视图
     */
    View getView();

    /**
     * 获取布局参数
     */
    ViewGroup.LayoutParams getLayoutParams();
}
