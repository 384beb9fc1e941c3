/*
 * Models the feedback detail screen's state: one variant per request, each wrapping that request's
 * BaseData response, so an observer can tell which call answered by matching on the type.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import com.veldevan.common.http.BaseData
import com.veldevan.imifeedbackmodule.net.bean.AudioBean
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean
import com.veldevan.imifeedbackmodule.net.bean.UploadBean
import java.util.ArrayList

sealed class FeedbackDetailUiState {
    /**
     * Carries no result, unlike every other variant of this class.
     */
    object INIT : FeedbackDetailUiState()

    data class GetFeedbackDetail(val result: BaseData<FeedbackBean>) : FeedbackDetailUiState()
    data class SendIm(val result: BaseData<Any>) : FeedbackDetailUiState()
    data class GetBatchUploadUrl(val result: BaseData<List<UploadBean>>) : FeedbackDetailUiState()
    data class UpLoadFeedbackMedia(val result: BaseData<Any>) : FeedbackDetailUiState()
    data class CopyAlbum(val result: BaseData<ArrayList<AudioBean>>) : FeedbackDetailUiState()
}
