/*
 * Returns RoomEvent.ROOM_FOR_IMIID as the room id for imi screens when OEMUtils reports the room
 * feature is open, and otherwise returns null.
 */
package com.aliyun.iot.commonapp.base.channel;

import com.aliyun.iot.commonapp.base.constants.RoomEvent;
import com.veldevan.comm.util.OEMUtils;

public class IMIChannelHelper {

    /**
     * imi界面显示使用roomId
     *
     * @return 开启房间功能时返回 {@link RoomEvent#ROOM_FOR_IMIID}，否则为 null
     */
    public static String getRoomForImi() {
        if(OEMUtils.getInstance().isOpenRoom()) {
            return RoomEvent.ROOM_FOR_IMIID;
        }
        return null;
    }

}
