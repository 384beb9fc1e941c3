/*
 * Lists the outcomes the feedback screen can be given: an empty starting case, then one case per
 * request carrying that request's BaseData result.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import com.veldevan.common.http.BaseData
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem

sealed class FAQFeedbackUiState {
    /**
     * 空指令
     */
    object INIT : FAQFeedbackUiState()

    /**
     * 获取反馈FAQ子项
     */
    data class GetFeedBackConfigItem(val result: BaseData<List<FeedBackConfigItem>>) : FAQFeedbackUiState()

    /**
     * 获取用户绑定的设备
     */
    data class GetUserDevices(val result: BaseData<List<DeviceInfo>>) : FAQFeedbackUiState()

    /**
     * 上传反馈信息
     */
    data class GetFeedbackMessage(val result: BaseData<Boolean>) : FAQFeedbackUiState()
}
