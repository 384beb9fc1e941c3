/*
 * Drives the submit sequence of the feedback screen from the ui states it receives. A config
 * result is stored, and screen setup is posted. A batch upload URL result starts the media upload.
 * A successful media upload either uploads the log first, when the agree box is checked, or
 * submits at once. A successful log upload submits with the log result attached. A failed step
 * hides the progress dialog and shows the failure toast. It reads view text and fields on the
 * activity directly.
 */
package com.veldevan.imifeedbackmodule.activity

import android.text.TextUtils
import com.veldevan.comm.util.SystemUtil
import com.veldevan.common.http.ReqState
import com.veldevan.imifeedbackmodule.R
import com.veldevan.imifeedbackmodule.viewmodel.FeedbackEditUiState
import com.veldevan.kt.ext.toast
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector

/**
 * Reacts to the ui states of the feedback edit screen.
 */
class FeedbackStateCollector(
    private val scope: CoroutineScope,
    private val activity: FeedbackEditActivity
) : FlowCollector<FeedbackEditUiState> {
    /**
     * Each emission is matched to one branch, and INIT needs no action.
     */
    override suspend fun emit(it: FeedbackEditUiState) {
        when (it) {
            is FeedbackEditUiState.INIT -> {
            }
            is FeedbackEditUiState.GetFeedBackConfigItem -> if (it.result.state == ReqState.SUCCESS) {
                // A successful result with null data is ignored, leaving the config and the screen
                // unchanged.
                it.result.data?.let { data ->
                    activity.mFeedBackConfigItems = data
                    // The setup is posted rather than called, so initFeedbackState runs later on
                    // the handler's looper, after this emission has returned.
                    activity.handler.post(InitFeedbackStateRunnable(activity))
                }
            }
            is FeedbackEditUiState.GetBatchUploadUrl -> if (it.result.state == ReqState.SUCCESS && it.result.data?.isNotEmpty() == true) {
                // Reached only when the list is non-null and non-empty, so a null or empty URL
                // list falls to the failure branch.
                activity.uploadMedia(it.result.data!!)
            } else {
                activity.showProgressDialog(false)
                toast(activity, activity.resources.getString(R.string.feedback_fail))
            }
            is FeedbackEditUiState.UpLoadFeedbackMedia -> if (it.result.state == ReqState.SUCCESS) {
                // 上传日志
                if (activity.binding.ivAgree.isChecked) {
                    // With consent, the log goes first, and submission waits for the UploadLog
                    // state to arrive.
                    activity.uploadLog()
                    // A null or empty mode skips the log time upload.
                    if (!TextUtils.isEmpty(activity.mMode)) {
                        activity.uploadLogTime()
                    }
                } else {
                    val imagePathList = ArrayList<String>()
                    val videoPathList = ArrayList<String>()

                    // Only each item's uploadPath is sent, in the map's iteration order.
                    for (feedbackImage in activity.mImageList.values) {
                        imagePathList.add(feedbackImage.uploadPath)
                    }

                    for (feedbackVideo in activity.mVideoList.values) {
                        videoPathList.add(feedbackVideo.uploadPath)
                    }

                    // Without consent, no log is sent, and the log argument is an empty string.
                    activity.submitFeedback(
                        activity.mFeedbackType,
                        activity.mFeedbackLocation,
                        activity.binding.edFeedbackIssue.text.toString(),
                        activity.mFeedbackDeviceName,
                        imagePathList,
                        videoPathList,
                        activity.binding.edFeedbackEmail.text.toString(),
                        "",
                        "android" + SystemUtil.getSystemVersion(),
                        SystemUtil.getSystemModel()
                    )
                }
            } else {
                // A failed media upload stops the sequence before anything is submitted.
                activity.showProgressDialog(false)
                toast(activity, activity.resources.getString(R.string.feedback_fail))
            }
            is FeedbackEditUiState.UploadLog -> if (it.result.state == ReqState.SUCCESS) {
                val imagePathList = ArrayList<String>()
                val videoPathList = ArrayList<String>()

                for (feedbackImage in activity.mImageList.values) {
                    imagePathList.add(feedbackImage.uploadPath)
                }

                for (feedbackVideo in activity.mVideoList.values) {
                    videoPathList.add(feedbackVideo.uploadPath)
                }

                // Builds the same lists as the no-consent branch, but passes the log upload's data
                // as the log argument, or an empty string when it is null.
                activity.submitFeedback(
                    activity.mFeedbackType,
                    activity.mFeedbackLocation,
                    activity.binding.edFeedbackIssue.text.toString(),
                    activity.mFeedbackDeviceName,
                    imagePathList,
                    videoPathList,
                    activity.binding.edFeedbackEmail.text.toString(),
                    it.result.data ?: "",
                    "android" + SystemUtil.getSystemVersion(),
                    SystemUtil.getSystemModel()
                )
            } else {
                activity.showProgressDialog(false)
                toast(activity, activity.resources.getString(R.string.feedback_fail))
            }
            is FeedbackEditUiState.SubmitFeedback -> {
                // The dialog is closed whatever the outcome, since this state ends the sequence.
                activity.showProgressDialog(false)
                if (it.result.state == ReqState.SUCCESS) {
                    // message 1001: feedback submitted successfully
                    activity.handler.obtainMessage(1001).sendToTarget()
                } else {
                    // On failure, the screen stays open so the user can try again.
                    toast(activity, activity.resources.getString(R.string.feedback_fail))
                }
            }
        }
    }
}
