/*
 * Declares a React Native module named IMessageEventModule that carries the event name for message
 * changes. It exposes no bridge methods.
 */
package com.veldevan.rn.core.iotkit.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nonnull;

/**
 * APP层的消息模块
 */
public class IMessageEventModule extends ReactContextBaseJavaModule {

    public static final String MODULE_NAME = "IMessageEventModule";

    public IMessageEventModule(@Nonnull ReactApplicationContext context) {
        super(context);

    }

    /**
     * SOURCE retention means only the string constant is used; the annotation is dropped at
     * compile time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageEvents {
        //消息变更
        String EVENT_ON_MSG_CHANGE = "onMessageChange";

    }

    public void registerAPPEventMessage() {

    }

    public void registerDeviceEventMessage() {
    }


    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }


}
