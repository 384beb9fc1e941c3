/*
 * Declares the per-device camera cloud calls without an iotId, so an implementation bound to one
 * device can forward each call to the matching LinkVisualAPI method, which takes the iotId as its
 * first argument.
 */
package com.veldevan.iotplan.telvelia.iot.api;

import com.veldevan.netkit.callback.ILRequestCallback;

import java.util.List;

/**
 * The camera cloud services of one device (recording plans, recorded videos and events, the
 * picture album, cloud membership); the device is the one the implementation stands for.
 */
public interface ILinkVisualAPI2Dev {

    void addEventRecordPlan2Dev(String plans, int type, ILRequestCallback callback);

    void getEventRecordPlan2Dev(int type, ILRequestCallback callback);

    void deleteEventRecordPlan2Dev(int planIds, ILRequestCallback callback);

    void queryMonthVideos(String date, ILRequestCallback callback);

    /**
     * eventType is an Integer so it can be null; LinkVisualAPI.queryEventLst leaves the filter out
     * of the request in that case.
     */
    void queryEventLst(long startTime, long endTime, Integer eventType, int pageNo, int pageSize, ILRequestCallback callback);

    void capture(ILRequestCallback callback);

    void queryDevPictureFileList(long beginTime, long endTime, int sortType, int pageNo,
                                 int pageSize, int mediaType, int type, ILRequestCallback callback);

    void deleteDevPictureFile(String imageId, long time, ILRequestCallback callback);

    /**
     * The int codes for type, channel, status and sort, and the desc flag, carry no checks at this
     * level.
     */
    void queryVideoLst(int pageNo, int pageSize, int type, int channel, int status, int sort, boolean desc, ILRequestCallback callback);

    void giveMember(ILRequestCallback callback);

    void getDevPictureFileById(List<String> pictureIds, int returnUrl, ILRequestCallback callback);
}
