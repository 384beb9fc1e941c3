package com.veldevan.comm.utils;

import android.content.Context;

/**
 * Finds an app image resource by name, first among the mipmaps, then among the drawables;
 * 0 when there is none.
 */
public class ResourceUtils2 {

    public static int getResourceIdByName(Context context, String name) {
        int id = context.getResources().getIdentifier(name, "mipmap", context.getPackageName());
        if (id == 0) {
            id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
        return id;
    }
}
