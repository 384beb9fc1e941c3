/*
 * Lists the results the view model can publish: INIT before any load, the fetched user info, or
 * the code login response.
 */
package com.veldevan.personal.page.userinfo

import com.veldevan.common.http.BaseData
import com.veldevan.common.iot.model.UserInfo
import com.veldevan.common.model.BaseBean

sealed class UserInfoUiState {

    object INIT : UserInfoUiState()

    data class GetUserInfo(val userInfo: BaseData<UserInfo>) : UserInfoUiState()

    data class OACodeLogin(val baseBean: BaseBean): UserInfoUiState()
}
