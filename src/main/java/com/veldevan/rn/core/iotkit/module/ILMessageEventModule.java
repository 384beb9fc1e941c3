/*
 * Registers a React Native module under the JS name IMessageEventModule and declares the event
 * name onMessageChange. SOURCE retention keeps the annotation only at compile time, while its
 * string constant stays usable by code.
 */
package com.veldevan.rn.core.iotkit.module;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import javax.annotation.Nonnull;

/**
 * des:消息通知事件监听模块
 */
public class ILMessageEventModule extends ReactContextBaseJavaModule {

    /**
     * JavaScript callers look the module up by this exact string.
     */
    public static final String MODULE_NAME = "IMessageEventModule";

    public ILMessageEventModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Nonnull
    @Override
    public String getName() {
        return MODULE_NAME;
    }

    public void registerAPPEventMessage() {

    }


    public void registerDeviceEventMessage() {
    }

    /**
     * 消息变化事件
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface MessageChangeEvent {
        /**
         * 消息发生变化
         */
        String EVENT_MESSAGE_CHANGE = "onMessageChange";
    }
}
