/*
 * Starts and stops property subscriptions; updateProp takes updates delivered as an Intent.
 */
package com.veldevan.comm.iot.properties;

import android.content.Intent;

public interface IPropertySubscribe {

    /**
     * 由具体实现类来确定如何获取属性
     */
    void subscribe();


    void unSubscribe();


    void updateProp(Intent intent);
}
