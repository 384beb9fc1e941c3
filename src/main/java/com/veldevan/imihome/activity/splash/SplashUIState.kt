/*
 * Splash phases: INIT before loading, then GetAdvertise carrying the advert request's full
 * BaseData result.
 */
package com.veldevan.imihome.activity.splash

import com.veldevan.common.http.BaseData
import com.veldevan.independent.bean.AdvertiseInfo

sealed class SplashUIState {
    object INIT : SplashUIState()
    data class GetAdvertise(var result: BaseData<List<AdvertiseInfo>>) : SplashUIState()

}
