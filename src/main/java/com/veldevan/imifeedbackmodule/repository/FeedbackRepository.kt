/*
 * Turns callback-based feedback, device and log calls into suspend functions. Each method starts
 * one call on FeedbackManager, IMIServerFeedbackApi or ReportLogFileUtil and suspends until that
 * call's callback fires. It then resumes once with a BaseData whose state is SUCCESS with the
 * result in data, or ERROR with the failure in exception. Callers branch on state instead of
 * catching exceptions. No method here reads or writes fields of this object, so the methods can be
 * called in any order.
 */
package com.veldevan.imifeedbackmodule.repository

import com.veldevan.comm.request.ImiCallback
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.BaseRepository
import com.veldevan.common.http.ReqState
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imifeedbackmodule.net.FeedbackManager
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean
import com.veldevan.imifeedbackmodule.net.bean.FeedbackResultData
import com.veldevan.imifeedbackmodule.net.bean.UploadBean
import com.veldevan.independent.iot.api.req.IMIServerFeedbackApi
import com.veldevan.independent.iot.api.req.bean.FeedbackParams
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.independent.utils.ReportLogFileUtil
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * Because suspendCoroutine cannot be cancelled, a caller stays suspended until the callback fires.
 * If a callback never fires, the caller never resumes. If a callback fires twice, the second
 * resume throws IllegalStateException.
 */
object FeedbackRepository : BaseRepository() {

    /**
     * Passes the whole list to the manager in one call. Success carries whatever result object the
     * manager returns, which may be null.
     */
    suspend fun delFeedBack(list: List<FeedbackBean>) =   suspendCoroutine<BaseData<Any>> { continuation ->
        FeedbackManager.getInstance().delFeedBack(list, object : ILCallback<Any> {
            override fun onFailed(e: ILException) {
                continuation.resume(BaseData<Any>().apply {
                    state = ReqState.ERROR
                    exception = e
                })
            }

            override fun onSuccess(result: Any?) {
                continuation.resume(BaseData<Any>().apply {
                    state = ReqState.SUCCESS
                    data = result
                })
            }
        })
    }

    /**
     * Gets its Boolean from the manager's readHot call. A SUCCESS with null data is possible, so
     * check data as well as state.
     */
    suspend fun doCheckFeedbackMessage() = suspendCoroutine<BaseData<Boolean>> { continuation ->
        FeedbackManager.getInstance().readHot(object : ILCallback<Boolean> {
            // The exception parameter is nullable here, unlike the other wrappers. An ERROR result
            // from this method may therefore have a null exception.
            override fun onFailed(e: ILException?) {
                continuation.resume(BaseData<Boolean>().apply {
                    state = ReqState.ERROR
                    exception = e
                })
            }

            override fun onSuccess(result: Boolean?) {
                continuation.resume(BaseData<Boolean>().apply {
                    state = ReqState.SUCCESS
                    data = result
                })
            }
        })
    }

    /**
     * Sends the list of format strings in one request and returns the manager's list of UploadBean
     * unchanged.
     */
    suspend fun getBatchUploadUrl(formatList: List<String>) =
        suspendCoroutine<BaseData<List<UploadBean>>> { continuation ->
            FeedbackManager.getInstance().getBatchUploadUrl(formatList, object : ILCallback<List<UploadBean>> {
                override fun onFailed(e: ILException) {
                    continuation.resume(BaseData<List<UploadBean>>().apply {
                        state = ReqState.ERROR
                        exception = e
                    })
                }

                override fun onSuccess(result: List<UploadBean>) {
                    continuation.resume(BaseData<List<UploadBean>>().apply {
                        state = ReqState.SUCCESS
                        data = result
                    })
                }
            })
        }

    /**
     * Reads the config items through getFeedBackConfigItemV2. The callback accepts a null list, so
     * SUCCESS can come with null data.
     */
    suspend fun getFeedBackConfigItem() =
        suspendCoroutine<BaseData<List<FeedBackConfigItem>>> { continuation ->
            FeedbackManager.getInstance().getFeedBackConfigItemV2(object : ILCallback<List<FeedBackConfigItem>> {
                override fun onFailed(e: ILException) {
                    continuation.resume(BaseData<List<FeedBackConfigItem>>().apply {
                        state = ReqState.ERROR
                        exception = e
                    })
                }

                override fun onSuccess(result: List<FeedBackConfigItem>?) {
                    continuation.resume(BaseData<List<FeedBackConfigItem>>().apply {
                        state = ReqState.SUCCESS
                        data = result
                    })
                }
            })
        }

    suspend fun getFeedbackData() = suspendCoroutine<BaseData<FeedbackResultData>> { continuation ->
        FeedbackManager.getInstance().getFeedbackList(object : ILCallback<FeedbackResultData> {
            override fun onFailed(e: ILException) {
                continuation.resume(BaseData<FeedbackResultData>().apply {
                    state = ReqState.ERROR
                    exception = e
                })
            }

            override fun onSuccess(result: FeedbackResultData) {
                continuation.resume(BaseData<FeedbackResultData>().apply {
                    state = ReqState.SUCCESS
                    data = result
                })
            }
        })
    }

    /**
     * Both the id and the flag go to the manager as given. This wrapper does no range or validity
     * check on either.
     */
    suspend fun getFeedbackDetail(mFeedbackId: Int, mFeedbackFlag: Int) =
        suspendCoroutine<BaseData<FeedbackBean>> { continuation ->
            FeedbackManager.getInstance().getFeedbackDetail(mFeedbackId, mFeedbackFlag, object : ILCallback<FeedbackBean> {
                override fun onFailed(e: ILException) {
                    continuation.resume(BaseData<FeedbackBean>().apply {
                        state = ReqState.ERROR
                        exception = e
                    })
                }

                override fun onSuccess(result: FeedbackBean) {
                    continuation.resume(BaseData<FeedbackBean>().apply {
                        state = ReqState.SUCCESS
                        data = result
                    })
                }
            })
        }

    /**
     * 获取拥有的设备
     */
    suspend fun getUserDevices() = suspendCoroutine<BaseData<List<DeviceInfo>>> { continuation ->
        val devices: List<DeviceInfo> = IndependentHelper.getCommDeviceManager().devList
        // Keys devices by model so that only one device per model remains. A later device with the
        // same model overwrites an earlier one. For example, [A(model X), B(model Y), C(model X)]
        // leaves X→C and Y→B.
        val typeMap: MutableMap<String, DeviceInfo> = HashMap()
        // 去除同型号设备
        for (device in devices) {
            typeMap[device.model] = device
        }
        // The values come out in HashMap iteration order, not the order of devList, so the result
        // order is not stable across calls. Copying them into a new ArrayList gives the caller a
        // list that does not depend on the map.
        val deviceList: MutableList<DeviceInfo> = ArrayList()
        deviceList.addAll(typeMap.values)

        // Resumes at once inside the block, so this suspend call returns without waiting. It can
        // never yield ERROR.
        continuation.resume(BaseData<List<DeviceInfo>>().apply {
            state = ReqState.SUCCESS
            data = deviceList
        })
    }

    /**
     * Uses IMIServerFeedbackApi rather than FeedbackManager.
     */
    suspend fun sendFeedbackCommit(params: FeedbackParams) = suspendCoroutine<BaseData<Any>> { continuation ->
        IMIServerFeedbackApi.getInstance().sendFeedbackCommit(params, object : ImiCallback<Any> {
            // This callback reports an int code and a text instead of an exception. Both are
            // wrapped in an ILException, so callers see the same error type as from the other
            // methods.
            override fun onFailed(error: Int, errorInfo: String) {
                continuation.resume(BaseData<Any>().apply {
                    state = ReqState.ERROR
                    exception = ILException(error, errorInfo)
                })
            }

            override fun onSuccess(result: Any?) {
                continuation.resume(BaseData<Any>().apply {
                    state = ReqState.SUCCESS
                    data = result
                })
            }
        })
    }

    /**
     * The image and video lists are nullable and go to the manager as they are. A message can
     * therefore be sent without media.
     */
    suspend fun sendIm(
        feedBackId: Int,
        flag: Int,
        message: String,
        images: List<String>?,
        videos: List<String>?
    ) = suspendCoroutine<BaseData<Any>> { continuation ->
        FeedbackManager.getInstance().sendIm(feedBackId, flag, message, images, videos, object : ILCallback<Any> {
            override fun onFailed(e: ILException) {
                continuation.resume(BaseData<Any>().apply {
                    state = ReqState.ERROR
                    exception = e
                })
            }

            override fun onSuccess(result: Any?) {
                continuation.resume(BaseData<Any>().apply {
                    state = ReqState.SUCCESS
                    data = result
                })
            }
        })
    }

    /**
     * All ten fields go to the manager in the order shown. Swapping two String arguments would
     * still compile, so match the manager's parameter order when changing this.
     */
    suspend fun submitFeedback(
        type: Int,
        position: String,
        detail: String,
        productName: String,
        images: List<String>,
        videos: List<String>,
        email: String,
        logId: String,
        systemVersion: String,
        systemModel: String
    ) = suspendCoroutine<BaseData<FeedbackBean>> { continuation ->
        FeedbackManager.getInstance().submitFeedback(
            type,
            position,
            detail,
            productName,
            images,
            videos,
            email,
            logId,
            systemVersion,
            systemModel,
            object : ILCallback<FeedbackBean?> {
                override fun onFailed(e: ILException) {
                    continuation.resume(BaseData<FeedbackBean>().apply {
                        state = ReqState.ERROR
                        exception = e
                    })
                }

                override fun onSuccess(result: FeedbackBean?) {
                    continuation.resume(BaseData<FeedbackBean>().apply {
                        state = ReqState.SUCCESS
                        data = result
                    })
                }
            })
    }

    /**
     * The key and the format map go to the manager unchanged. This wrapper does not check that the
     * map is non-empty.
     */
    suspend fun upLoadFeedbackMedia(
        key: Int,
        format: Map<String, String>
    ) = suspendCoroutine<BaseData<Any>> { continuation ->
        FeedbackManager.getInstance().upLoadFeedbackMedia(key, format, object : ILCallback<Any> {
            override fun onFailed(e: ILException) {
                continuation.resume(BaseData<Any>().apply {
                    state = ReqState.ERROR
                    exception = e
                })
            }

            override fun onSuccess(result: Any?) {
                continuation.resume(BaseData<Any>().apply {
                    state = ReqState.SUCCESS
                    data = result
                })
            }
        })
    }

    /**
     * Starts the log report through ReportLogFileUtil and returns the String it hands to
     * onSuccess. That String may be null, even when the state is SUCCESS.
     */
    suspend fun uploadLog() = suspendCoroutine<BaseData<String>> { continuation ->
        // 上传日志
        ReportLogFileUtil.report(object : ILCallback<String> {
            override fun onFailed(e: ILException) {
                continuation.resume(BaseData<String>().apply {
                    state = ReqState.ERROR
                    exception = e
                })
            }

            override fun onSuccess(result: String?) {
                continuation.resume(BaseData<String>().apply {
                    state = ReqState.SUCCESS
                    data = result
                })
            }
        })
    }

}
