/*
 * Contract for the event main page. View lists the callbacks a presenter uses to push date text,
 * list items, device tabs, the selection count and load-more state. Present lists the actions the
 * view triggers: date selection, paging, type filtering, device and item selection, long press,
 * delete and download.
 */
package com.veldevan.event.page.eventmain;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.model.EventDevice;

import java.util.List;

public interface EventMainContract {

    /**
     * Callbacks a presenter invokes to update the page.
     */
    interface View {

        /**
         * 确认删除事件
         */
        void onConfirmDelete();

        /**
         * 通知当前日期的文本变更
         */
        void onUpdateCurrentDate(String currentDate);

        /**
         * 显示/隐藏 loadMore
         */
        void onEnableLoadMore(boolean enable);

        /**
         * 更新事件显示类型
         */
        void onUpdateEventsData(List<MultiItemEntity> multiItemEntityList);

        /**
         * 更新需要删除的事件条目
         */
        void onEventSelectCount(int size);

        /**
         * 初始化事件列表
         */
        void onEventTabList(List<EventDevice> tabInfoList);

        /**
         * 事件加载上拉结束
         *
         * @param isNextValid 是否还有下一页
         */
        void onLoadMoreEnd(boolean isNextValid);

        /**
         * 阿里云事件为空
         */
        void onAliCloudEventsEmpty();
    }

    /**
     * Actions the page forwards to its presenter.
     */
    interface Present {
        /**
         * 选择日期弹窗
         */
        void showDateSelectDialog();

        /**
         * 上拉加载更多
         */
        void loadMore();

        /**
         * 筛选事件类型列表
         */
        void filterEventTypeList();

        void initEventTabList();

        void refreshDeviceEvents();

        void selectDevice(int select);

        void selectEventsItem(int select, EventItemInfo eventItemInfo);

        void updateCurrentDate(int nextMonth);

        /**
         * 事件长按
         */
        void eventItemLongClick(EventItemInfo eventItemInfo);

        /**
         * 删除事件
         */
        void deleteEvents();

        /**
         * 下载事件
         */
        void downloadEvent();
    }
}
