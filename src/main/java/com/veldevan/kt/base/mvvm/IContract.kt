/*
 * Declares the contract that view models implement: data loading, a loading flag, toasts by text,
 * resource id or error code, and awaiting RxJava results.
 */
package com.veldevan.kt.base.mvvm

import io.reactivex.Observable

interface IContract {

     interface BaseViewModelFun {
        fun loadData()
        fun setLoading(isLoading: Boolean)
        fun toast(msg: String)
        fun toastError(id: Int)
        fun toastErrorByCode(id: Int)
        fun toastDebugError(e: Exception)
        /**
         * A member extension, so it can only be called inside an implementing scope; the result
         * type is nullable.
         */
        suspend fun <T : Any> Observable<T>.await(): T?
    }

}
