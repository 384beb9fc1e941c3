package com.veldevan.comm.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Remembers the Wi-Fi passwords the user typed, keyed by network name, in the app's private
 * storage.
 */
public class PasswordHelp {

    private static final String SP_NAME = "imi_wifi_password";
    private static final String NAME_SUFFIX = "_name";
    private static final String PASSWORD_SUFFIX = "_password";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Stores name and password under key when remember is true; otherwise forgets the key.
     */
    public static void savePassword(Context context, String key, String password, String name, boolean remember) {
        if (context == null || key == null) {
            return;
        }
        SharedPreferences.Editor editor = sp(context).edit();
        if (remember) {
            editor.putString(key + NAME_SUFFIX, name).putString(key + PASSWORD_SUFFIX, password);
        } else {
            editor.remove(key + NAME_SUFFIX).remove(key + PASSWORD_SUFFIX);
        }
        editor.apply();
    }

    /**
     * {name, password} stored under key; both "" when nothing is stored.
     */
    public static String[] readPassword(Context context, String key) {
        if (context == null || key == null) {
            return new String[]{"", ""};
        }
        SharedPreferences sp = sp(context);
        return new String[]{sp.getString(key + NAME_SUFFIX, ""), sp.getString(key + PASSWORD_SUFFIX, "")};
    }
}
