package com.veldevan.event.listener;

/**
 * 事件删除以及下载的功能监听器
 */
public interface IEventFunctionListener {

    /**
     * Handed to onShowBottomView so the bottom bar can trigger these actions.
     */
    void onDelete();//删除

    void onDownload();//下载

}
