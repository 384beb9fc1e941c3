/*
 * There are only two outcomes; BaseData defaults to ERROR, so an unset result reads as failed.
 */
package com.veldevan.common.http

/**
 * Outcome of one request wrapped in a [BaseData].
 */
enum class ReqState {
    SUCCESS,
    ERROR
}
