package com.veldevan.framwork.plugin;

import android.content.Context;
import android.content.Intent;
import android.view.View;

/**
 * Contract a plugin implements so PluginMgr can hand it intents by their action string.
 */
public interface IPluginMessage {

    /**
     * 处理收到的广播或intent（一般由host转发）
     * @param context 上下文
     * @param intent 携带信息
     * @param view 打开类似socketpage时需要的
     */
    void onReceive(Context context, Intent intent, View view);

    /**
     * 收到仅intent类型消息
     * @param context 上下文
     * @param intent 携带信息
     */
    void onReceive(Context context, Intent intent);

    /**
     * 开启页面
     * @param intent 携带信息
     * @param context 上下文
     * @param view 允许window存在的view
     */
    void doHandleStartMessage(Intent intent, Context context, View view);

    /**
     * 收到推送
     * @param intent 携带信息
     * @param context 上下文
     * @return 所需要的信息已经到齐（如支持插件内部请求或获取相应信息）
     */
    boolean doHandlePushMessage(Intent intent, Context context);

    /**
     * 退出当前页面
     * @param intent 携带信息
     * @param context 上下文
     */
    void doHandleExitMessage(Intent intent, Context context);

}
