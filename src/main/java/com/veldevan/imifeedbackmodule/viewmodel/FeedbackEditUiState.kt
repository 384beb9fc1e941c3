/*
 * Lists the edit screen's possible states: INIT, then one data class per request whose field holds
 * the BaseData returned by that request, so a single observer can branch on the variant type.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import com.veldevan.common.http.BaseData
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean
import com.veldevan.imifeedbackmodule.net.bean.UploadBean

//问题反馈页面UiState
sealed class FeedbackEditUiState {
    /**
     * The only variant here with no result attached.
     */
    object INIT : FeedbackEditUiState()

    data class SubmitFeedback(val result: BaseData<FeedbackBean>) : FeedbackEditUiState()
    data class UploadLog(val result: BaseData<String>) : FeedbackEditUiState()
    data class GetBatchUploadUrl(val result: BaseData<List<UploadBean>>) : FeedbackEditUiState()
    data class UpLoadFeedbackMedia(val result: BaseData<Any>) : FeedbackEditUiState()
    data class GetFeedBackConfigItem(val result: BaseData<List<FeedBackConfigItem>>) : FeedbackEditUiState()
}
