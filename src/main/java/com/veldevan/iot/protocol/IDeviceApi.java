/*
 * Declares the cloud device calls: binding, listing by family or room, removal and renaming. Each
 * result comes back asynchronously through an ILCallback rather than a return value.
 */
package com.veldevan.iot.protocol;

import com.alibaba.fastjson.JSONObject;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.link.telvelia.model.ILDeviceInfo;
import com.veldevan.link.telvelia.model.TelveLiaBindSuccessResult;

import java.util.List;

/**
 * <p>
 *  设备相应 属性 相应接口
 */

public interface IDeviceApi {
    /**
     * Binds a device; the JSONObject carries extra bind fields beside the named ones.
     */
    void bindIMIDevice(String deviceName, String nickName, String productKey,
                       String categoryKey, JSONObject extraInfo,
                       ILCallback<TelveLiaBindSuccessResult> callback);

    /**
     * Results are paged: page and size select the slice of the family's devices.
     */
    void getIMIDevices(ILCallback<List<ILDeviceInfo>> callback, String familyId,
                       int page, int size);

    void getIMIRoomDevice(ILCallback<List<ILDeviceInfo>> callback, String roomId,
                          int page, int size);

    /**
     * Success delivers a String to the callback; isReset is passed through with the device id.
     */
    void removeIMIDevice(ILCallback<String> callback, String did, boolean isReset);

    /**
     * Rename also yields a String result; isUserInput is passed through with the device id and new
     * name.
     */
    void renameIMIDevice(ILCallback<String> callback, String did, String name,
                         boolean isUserInput);

}
