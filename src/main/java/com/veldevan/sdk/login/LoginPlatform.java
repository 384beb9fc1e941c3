/*
 * Holds one lazily created registry of login components and finds or removes entries by SDK type
 * name. Only entries whose type is LOGIN and whose name equals the given string match, and null
 * entries are skipped.
 */
package com.veldevan.sdk.login;

import android.annotation.SuppressLint;

import androidx.annotation.NonNull;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentType;
import com.veldevan.sdk.ImiSDKManager;
import com.veldevan.sdk.Platform;

import java.util.Iterator;

public class LoginPlatform extends Platform<String> {
    /**
     * Private so that getInstance is the only way to reach the platform.
     */
    private LoginPlatform() {
    }

    /**
     * The holder class is loaded on the first call, so the instance is created lazily and class
     * initialization guards its creation.
     */
    public static LoginPlatform getInstance() {
        return SingletonHolder.instance;
    }

    public LoginComponent getLoginComponent() {
        // Uses the SDK type from the global manager's config as the lookup key.
        return getLoginComponent(ImiSDKManager.getInstance().getImiConfig().getSdkType().value());
    }

    public LoginComponent getLoginComponent(@NonNull String sdkType) {
        // Returns the first match, or null if none matches; compareTo == 0 is an exact match, so
        // "abc" matches only "abc".
        for (Component<String> component : components) {
            if (component != null && (component.getType() == ComponentType.LOGIN)
                    && (component.getName().compareTo(sdkType) == 0)) {
                return (LoginComponent) component;
            }
        }
        return null;
    }

    public void removeComponent(String sdkType) {
        // Removes through the iterator so entries can be dropped during the loop; every match is
        // removed, not only the first.
        Iterator<Component<String>> iterator = components.iterator();
        while (iterator.hasNext()) {
            Component<String> component = iterator.next();
            if (component != null && (component.getType() == ComponentType.LOGIN)
                    && (component.getName().compareTo(sdkType) == 0)) {
                iterator.remove();
            }
        }
    }

    private static class SingletonHolder {
        @SuppressLint("StaticFieldLeak")
        public final static LoginPlatform instance = new LoginPlatform();
    }

}
