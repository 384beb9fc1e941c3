/*
 * Runs the feedback screen's repository calls in viewModelScope and publishes each result to the
 * UI as its own FeedbackEditUiState variant through sendUiState. Every call hops to the main
 * dispatcher before that publish. uploadLogTime works apart from this state flow: it sends a
 * device service call and only logs the outcome. The companion helpers start gallery or camera
 * activities whose results come back through the calling Activity's onActivityResult under the
 * same requestCode. openCamera returns the target file path, and the caller must keep it to find
 * the captured file.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.MediaStore
import android.text.TextUtils
import android.util.Log
import androidx.core.content.FileProvider
import androidx.lifecycle.viewModelScope
import com.alibaba.fastjson.JSON
import com.alibaba.fastjson.JSONObject
import com.veldevan.comm.util.ToolFile
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imifeedbackmodule.repository.FeedbackRepository
import com.veldevan.iot.ILIotKit
import com.veldevan.iot.model.InvokeServiceRequest
import com.veldevan.kt.base.mvi.BaseMviViewModel
import com.fentaria.loglib.Ilog
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class FeedbackEditViewModel : BaseMviViewModel<FeedbackEditState, FeedbackEditSingleUiState>() {
    override fun initUiState(): FeedbackEditState {
        // The screen starts in INIT until one of the calls below publishes a result.
        return FeedbackEditState(FeedbackEditUiState.INIT)
    }

    fun getBatchUploadUrl(formatList: List<String>) {
        viewModelScope.launch {
            val data = FeedbackRepository.getBatchUploadUrl(formatList)
            // The repository result is published on the main thread, so observers can touch views
            // directly.
            withContext(Dispatchers.Main) {
                // A positional copy replaces only the state's first property with the new variant.
                sendUiState { copy(FeedbackEditUiState.GetBatchUploadUrl(data)) }
            }
        }
    }

    fun getFeedBackConfigItem() {
        viewModelScope.launch {
            val data = FeedbackRepository.getFeedBackConfigItem()
            withContext(Dispatchers.Main) {
                sendUiState { copy(FeedbackEditUiState.GetFeedBackConfigItem(data)) }
            }
        }
    }

    fun submitFeedback(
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
    ) {
        viewModelScope.launch {
            val data = FeedbackRepository.submitFeedback(
                type,
                position,
                detail,
                productName,
                images,
                videos,
                email,
                logId,
                systemVersion,
                systemModel
            )
            withContext(Dispatchers.Main) {
                sendUiState { copy(FeedbackEditUiState.SubmitFeedback(data)) }
            }
        }
    }

    fun uploadLog() {
        viewModelScope.launch {
            val data = FeedbackRepository.uploadLog()
            withContext(Dispatchers.Main) {
                sendUiState { copy(FeedbackEditUiState.UploadLog(data)) }
            }
        }
    }

    /**
     * For each device whose model equals mMode, calls its "UploadLogTime" service with an
     * expiration one day ahead. TextUtils.equals treats two nulls as equal, so a null mMode
     * matches devices whose model is null. An empty list sends nothing.
     */
    fun uploadLogTime(mDevList: List<DeviceInfo>, mMode: String?) {
        // One map and one request are reused for every matching device, and each gets the same
        // expirationTime value.
        val args = mutableMapOf<String, Any>()
        val request = InvokeServiceRequest()
        // 24*60*60*1000 = 86,400,000 ms, which fits in Int before being added to the Long clock.
        // For example, a clock of 1,000 ms gives 86,401,000.
        val mTriggerTime = System.currentTimeMillis() + 24 * 60 * 60 * 1000
        for (deviceInfo in mDevList) {
            Log.i("BaseUI", "UploadLogTime: $deviceInfo")
            if (TextUtils.equals(deviceInfo.model, mMode)) {
                args["expirationTime"] = "$mTriggerTime"
                request.args = args
                // A round trip through a JSON string turns the argument map into the fastjson
                // JSONObject that invokeService takes.
                val jsonObject: JSONObject = JSON.parseObject(JSON.toJSONString(request.args))
                ILIotKit.getThingManager().invokeService(
                    deviceInfo.deviceId, "UploadLogTime", jsonObject,
                    object : ILCallback<Any> {
                        // Success and failure are only logged, and no UI state is sent for either.
                        override fun onSuccess(result: Any?) {
                            Ilog.d("BaseUI", "onSuccess:")
                        }

                        override fun onFailed(e: ILException) {
                            Ilog.e("BaseUI", "onFailed:" + e.message)
                        }
                    })
            }
        }
    }

    /**
     * The hashCode and map are passed through to the repository unchanged, and the outcome is
     * published as UpLoadFeedbackMedia.
     */
    fun uploadMedia(hashCode: Int, temp: Map<String, String>) {
        viewModelScope.launch {
            val data = FeedbackRepository.upLoadFeedbackMedia(hashCode, temp)
            withContext(Dispatchers.Main) {
                sendUiState { copy(FeedbackEditUiState.UpLoadFeedbackMedia(data)) }
            }
        }
    }

    companion object {
        //打开相册/视频
        fun openAlbum(context: Activity, requestCode: Int) {
            // Request code 4 picks from videos, and any other code picks from images.
            val pickIntent: Intent = if (requestCode == 4) {
                Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI)
            } else {
                Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI)
            }

            //允许同时选多张
            pickIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true)

            // The picked items come back in onActivityResult with this requestCode.
            context.startActivityForResult(pickIntent, requestCode)
        }

        /**
         * 拍照
         */
        fun openCamera(context: Activity, requestCode: Int): String? {
            val picName: String
            val intent: Intent
            // Request code 2 records a video to an .mp4 file, and any other code takes a .jpg
            // photo. The file name is the current time in milliseconds.
            if (requestCode == 2) {
                // 拍摄视频
                picName = java.lang.Long.toString(System.currentTimeMillis()) + ".mp4"
                intent = Intent(MediaStore.ACTION_VIDEO_CAPTURE)
                // 视频质量
                intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1)
            } else {
                intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                picName = java.lang.Long.toString(System.currentTimeMillis()) + ".jpg"
            }
            val dirPath =
                ToolFile.getDiskCacheDir(context) + File.separator + "feedback" + File.separator
            // If the cache subdirectory cannot be created, no activity starts and null is
            // returned.
            if (ToolFile.createDir(dirPath)) {
                val picFile = File(dirPath + picName)
                val outFileUri: Uri

                /**7.0 版本后拍照权限变更,使用provider功能*/
                if (Build.VERSION.SDK_INT >= 24) {
                    // Assigning flags replaces any earlier flags with the read grant alone.
                    intent.flags = Intent.FLAG_GRANT_READ_URI_PERMISSION
                    // The authority is packageName + ".provider", so it must match a FileProvider
                    // declared with that authority.
                    outFileUri = FileProvider.getUriForFile(
                        context,
                        context.packageName + ".provider",
                        picFile
                    )
                } else {
                    outFileUri = Uri.fromFile(picFile)
                }

                intent.putExtra(MediaStore.EXTRA_OUTPUT, outFileUri)
                context.startActivityForResult(intent, requestCode)
                // The camera app writes to this path, so the caller checks it after the result
                // arrives.
                return picFile.absolutePath
            }
            return null
        }
    }
}
