/*
 * Declares both sides of the event detail page. The activity implements View to receive list,
 * load-more, deletion and video-refresh results, and calls the actions in Present.
 */
package com.veldevan.event.page.eventdetail;

import com.veldevan.download.model.EventItemInfo;
import com.veldevan.event.model.EventDevice;

import java.util.List;

public interface EventDetailContract {

    interface View {

        /**
         * An empty list makes the activity finish. Otherwise the adapter is rebound and the
         * current item recomputed.
         */
        void onEventsDataChange(List<EventItemInfo> data);

        void onLoadMoreEnd(boolean isSuc);

        void onItemDelete();

        void onRefreshItemVideo();
    }

    interface Present {

        void shareEvent(EventItemInfo eventItemInfo);

        void deleteEvent(EventDevice eventDevice, EventItemInfo eventItemInfo);

        /**
         * 加载更多
         */
        void loadMore(EventDevice eventDevice);

        /**
         * 获取视频
         * @param eventItemInfo
         */
        void loadVideo(EventItemInfo eventItemInfo);

        /**
         * 打开SD卡回放
         * @param eventDevice
         * @param eventItemInfo
         */
        void startPlayback(EventDevice eventDevice, EventItemInfo eventItemInfo);
    }
}
