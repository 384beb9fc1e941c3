/*
 * Screen stages: INIT before any request, then the user info result or the account binding result.
 */
package com.veldevan.imihome.activity.userinfo

import com.veldevan.common.http.BaseData
import com.veldevan.common.iot.model.UserInfo
import com.veldevan.common.model.BaseBean

sealed class UserInfoUiState{
    object INIT: UserInfoUiState()
    data class GetUserInfo(val userInfo: BaseData<UserInfo>): UserInfoUiState()
    data class OACodeLogin(val baseBean: BaseBean): UserInfoUiState()
}
