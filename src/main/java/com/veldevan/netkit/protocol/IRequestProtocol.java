/*
 * Contract for sending an ILNetItem and reporting the result to an ILRequestCallback, with
 * separate entry points for two request models and uploads.
 */
package com.veldevan.netkit.protocol;

import com.veldevan.net.model.ILNetItem;
import com.veldevan.netkit.callback.ILRequestCallback;

public interface IRequestProtocol {

    void request(ILNetItem item, ILRequestCallback callback);


    void handleRequestModel1(ILNetItem item, ILRequestCallback callback);


    void handleRequestModel2(ILNetItem item, ILRequestCallback callback);

    void handleUploadRequest(ILNetItem item, ILRequestCallback callback);
}
