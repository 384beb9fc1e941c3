package com.veldevan.event.listener;

/**
 * 事件选择的监听器
 */
public interface IEventSelectListener {

    /**
     * 显示底部操作条
     *
     * @param isShow 是否显示
     */
    void onShowBottomView(boolean isShow, int count, IEventFunctionListener eventFunctionListener);


}
