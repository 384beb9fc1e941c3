/*
 * Defines compile-time negative integer error codes grouped under a sharing namespace, for
 * comparison against returned result codes.
 */
package com.veldevan.independent.constants

object ShareConstants {
    const val ERROR_CODE_PERMISSION_DENIED: Int = -1
    const val ERROR_CODE_NOT_FOUNT_UID: Int = -8
    const val ERROR_CODE_ALAR_SHAER: Int = -11
    const val ERROR_CODE_ALAR_SHAER_WAIT: Int = -12 // 用户在等待好友处理状态
    const val ERROR_CODE_ALAR_SHAER_SELF: Int = -13
}
