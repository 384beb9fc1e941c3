/*
 * Immutable holder for captcha result fields: ret, ticket, randstr, errorCode, errorMessage, app
 * id and state.
 */
package com.veldevan.iot.aep.oa.codeprotect

data class BizStateData(val bizState: String, val appid: String, val ret: Int, val randstr: String, val ticket: String, val errorCode: Int, val errorMessage: String)
