/*
 * Static helpers that open three CnHomeRouter routes through the shared Router. Only the edit page
 * receives a bundle, passed on exactly as the caller built it; the others open with no extras.
 */
package com.aliyun.iot.commonapp.base.router.homecn;

import android.content.Context;
import android.os.Bundle;

import com.aliyun.iot.aep.component.router.Router;

/**
 * Opens the room pages.
 */
public class CnHomeRouterKey {

    public static void toAddRoom(Context context) {
        Router.getInstance().toUrl(context, CnHomeRouter.TO_ADD_ROOM);
    }

    /**
     * The bundle names the room to edit.
     */
    public static void toEditRoom(Context context, Bundle bundle) {
        Router.getInstance().toUrl(context, CnHomeRouter.TO_EDIT_ROOM, bundle);
    }

    public static void toManagerUserRoom(Context context) {
        Router.getInstance().toUrl(context, CnHomeRouter.TO_MANAGER_USER_ROOM);
    }
}
