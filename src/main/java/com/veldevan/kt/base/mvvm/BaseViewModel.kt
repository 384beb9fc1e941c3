/*
 * Base view model whose helpers push UI requests (toasts, error codes, loading state) into
 * LiveData that screens observe, plus a bridge from an RxJava Observable to a suspending call.
 * Every helper uses postValue, so it may be called from any thread, and only the latest value
 * posted before the main thread runs is delivered.
 */
package com.veldevan.kt.base.mvvm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**
 * View model of the MVVM screens: what it posts to these LiveData the screen shows as toasts
 * and as the waiting dialog (see BaseMvvmActivity).
 */
open class BaseViewModel : ViewModel(), IContract.BaseViewModelFun {

    /** 1 means a network error. */
    val toastError = MutableLiveData<Int>()
    val toastErrorByCode = MutableLiveData<Int>()
    val debugError = MutableLiveData<String>()
    val loadingState = MutableLiveData<Boolean>()
    val toast = MutableLiveData<String>()

    override fun loadData() {}

    override fun setLoading(isLoading: Boolean) {
        loadingState.postValue(isLoading)
    }

    override fun toast(msg: String) {
        toast.postValue(msg)
    }

    override fun toastError(id: Int) {
        toastError.postValue(id)
    }

    override fun toastErrorByCode(id: Int) {
        toastErrorByCode.postValue(id)
    }

    override fun toastDebugError(e: Exception) {
        // Falls back to toString() when the exception has no message, so some text is always
        // posted.
        debugError.postValue(e.message ?: e.toString())
    }

    /**
     * The first item the observable emits, or null when it completes without one.
     */
    override suspend fun <T : Any> Observable<T>.await(): T? = suspendCancellableCoroutine { cont ->
        var disposable: Disposable? = null
        // firstElement() ends the subscription after one item; an empty source completes and
        // resumes with null, and the isActive checks keep a cancelled call from being resumed.
        disposable = this.firstElement().subscribe(
            { value -> if (cont.isActive) cont.resume(value) },
            { error -> if (cont.isActive) cont.resumeWithException(error) },
            { if (cont.isActive) cont.resume(null) }
        )
        cont.invokeOnCancellation { disposable?.dispose() }
    }
}
