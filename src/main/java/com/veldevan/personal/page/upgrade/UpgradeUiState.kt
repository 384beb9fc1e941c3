/*
 * Names the upgrade page's UI states: INIT before any result, one state that carries the app
 * version response, and one that carries the upgrade information response.
 */
package com.veldevan.personal.page.upgrade

import com.veldevan.common.http.BaseData
import com.veldevan.common.iot.model.UpdateInfo
import com.veldevan.independent.iot.api.req.bean.APPVersionInfoResult

sealed class  UpgradeUiState{
    object INIT : UpgradeUiState()
    data class GetAppVersion(val version: BaseData<APPVersionInfoResult>) : UpgradeUiState()
    data class CheckUpgradeInfo(val upgradeInfo: BaseData<UpdateInfo>) : UpgradeUiState()
}
