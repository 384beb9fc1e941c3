/*
 * Declares the calls a client makes directly to one camera. These cover moving the pan-tilt head
 * by command or angle, and looking up recorded-video times either all at once or by page. They
 * also cover downloading a file into byte buffers and setting stream quality. Results come back
 * through callback interfaces. Downloads use the nested IDownloadFileCallback, which receives
 * typed byte buffers or an int error code.
 */
package com.melvenex.cameralib.device;

import com.veldevan.comm.request.ImiCallback;
import com.veldevan.common.callback.ILCallback;
import com.veldevan.common.protocol.IFutureTest;
import com.melvenex.cameralib.model.TimeItem;
import com.melvenex.cameralib.model.TimeSegmentedItem;

import java.util.List;

public interface ICameraClientMessage extends IFutureTest<String> {

    int TYPE_DOWNLOAD_FILE = 0X01;// 文件数据
    int TYPE_DOWNLOAD_THUMB_TIME = 0X05;// 录像时间

    String CONTROL_PTZ = "controlPTZ";
    String CONTROL_HISTORY = "history";

    int POSSIBLE = -30;

    void controlPTZ(String control, IClientMessageCallback<Integer> callback);

    void controlPTZAngle(int angle, IClientMessageCallback<String> callback);

    /**
     * 获取录像时间戳
     */
    void updateHistoryTime(ImiCallback<List<TimeItem>> callback);

    /**
     * Paged lookup between two dates that returns segmented items through an ILCallback. The
     * overload below returns plain TimeItem values through an ImiCallback.
     */
    void updateHistoryTimePaged(long dateStart, long dateEnd, int pageNum, int pageSize,
                                ILCallback<List<TimeSegmentedItem>> callback);

    void updateHistoryPaged(long startTime, long dateStart, int pageNum, int pageSize, ImiCallback<List<TimeItem>> callback);

    /**
     * The file name is passed as raw bytes, and progress and failure arrive on the given
     * IDownloadFileCallback.
     */
    void downloadClientFile(int position, byte[] fileName, IDownloadFileCallback callback);

    void setQuality(int media, ImiCallback<Void> callback);

    /**
     * Callback for downloadClientFile: onResponse receives a type code with a data buffer, and
     * onError receives an int code.
     */
    interface IDownloadFileCallback {
        int ERROR_CODE_PARMS = -4;

        void onResponse(int type, byte[] buffer);

        void onError(int code);
    }
}
