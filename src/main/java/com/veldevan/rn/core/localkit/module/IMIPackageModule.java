/*
 * Publishes to React Native a minApiLevel constant, read from the minRNApiLevel string resource,
 * under the module name RTCIMIPackage.
 */
package com.veldevan.rn.core.localkit.module;

import android.text.TextUtils;

import com.veldevan.rn.core.R;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.fentaria.loglib.Ilog;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * 向 rn 提供本地包的最低 Api 版本
 */
public class IMIPackageModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "RTCIMIPackage";
    private ReactApplicationContext reactApplicationContext;

    public IMIPackageModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
        this.reactApplicationContext = reactContext;
    }

    @Nullable
    @Override
    public Map<String, Object> getConstants() {
        // With no context it logs and returns null, so JS receives no constants at all.
        if(reactApplicationContext==null){
            Ilog.e(getName(), " getConstants getCurrentActivity()==null ");
        return null;
        }
        Map<String, Object> constants = new HashMap<>();

        String version=reactApplicationContext.getResources().getString(R.string.minRNApiLevel);
        // An empty resource leaves the default 999; otherwise the string is parsed as a decimal
        // int, so "12" gives 12, and a non-numeric value throws NumberFormatException out of
        // getConstants.
        int v = 999;
        if(!TextUtils.isEmpty(version)){
            v = Integer.parseInt(version);
        }
        constants.put("minApiLevel", v);
        return constants;
    }






    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }


}
