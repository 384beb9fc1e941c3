package com.veldevan.kt.model

/**
 * IDLE=空闲状态 ACTIVE=激活 PAUSE=暂停
 */
enum class IntervalStatus {
    IDLE,
    ACTIVE,
    PAUSE,
}
