/*
 * Exposes a single constant, minApiLevel, to React Native JavaScript, taken from the SDK level
 * string that ILRnKit reports.
 */
package com.veldevan.rn.core.localkit.module;

import android.text.TextUtils;

import com.veldevan.rn.ILRnKit;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.fentaria.loglib.Ilog;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ILPackageModule extends ReactContextBaseJavaModule {
    private ReactApplicationContext reactApplicationContext;


    public static final String MODULE_NAME = "RTCIMIPackage";

    public ILPackageModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactApplicationContext = reactContext;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // A null context yields a null constants map, so JavaScript sees no minApiLevel at all.
        if (reactApplicationContext == null) {
            Ilog.e(getName(), " getConstants getCurrentActivity()==null ");
            return null;
        } else {
            Map<String, Object> map = new HashMap<>();
            String value_buildLevel = ILRnKit.getSDKLevel();
            // An empty or null level string falls back to 999; otherwise the string is parsed as a
            // decimal integer, so "12" gives 12.
            int api_level = !TextUtils.isEmpty(value_buildLevel) ? Integer.parseInt(value_buildLevel) : 999;
            map.put("minApiLevel", api_level);
            return map;
        }
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

}
