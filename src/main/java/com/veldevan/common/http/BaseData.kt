/*
 * Starts as ERROR with null data and exception, so a producer must set SUCCESS itself. Nothing
 * ties data or exception to state.
 */
package com.veldevan.common.http

import com.veldevan.common.exception.ILException

/**
 * Result of one request: its state, the payload on success and the exception on failure.
 */
class BaseData<T> {
    var state: ReqState = ReqState.ERROR
    var data: T? = null
    var exception: ILException? = null

    override fun toString(): String {
        return "BaseData(state=$state, data=$data, exception=$exception)"
    }
}
