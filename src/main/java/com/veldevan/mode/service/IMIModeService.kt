/*
 * Relative API paths for reading and updating the account's defense setting.
 */
package com.veldevan.mode.service

object IMIModeService {

    val MODE_JUDGE_DEFENSE = "api/app/account/judge/defense"

    val MODE_UPDATE_DEFENSE = "api/app/account/update/defense"

}
