/*
 * Route strings of the room pages, all sharing one prefix; CnHomeRouterKey opens only the first
 * three of them.
 */
package com.aliyun.iot.commonapp.base.router.homecn;

/**
 * Routes of the room pages.
 */
public interface CnHomeRouter {

    String TO_ADD_ROOM = "link://room/pages/toAddRoom";

    String TO_EDIT_ROOM = "link://room/pages/toEditRoom";

    String TO_MANAGER_USER_ROOM = "link://room/pages/toRoomManager";

    String TO_SELECT_ROOM = "link://room/pages/toSelectRoom";

    String TO_MOVE_ROOM = "link://room/pages/toMoveRoom";

    String TO_CAMERA_LIST = "link://room/pages/toCameraList";
}
