/*
 * Holds an MVI screen's state. A StateFlow keeps the persistent UI state, built lazily from
 * initUiState and replaced through updateUiState. Two unbuffered channels carry one-shot events
 * and load states, and each value reaches only one collector. requestDataWithFlow runs a request
 * in viewModelScope and routes SUCCESS or ERROR to callbacks, and when showLoading is true it
 * always clears loading at the end.
 */
package com.veldevan.kt.base.mvi

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.veldevan.common.exception.ILException
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.ReqState
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

abstract class BaseMviViewModel<UiState : IUiState, SingleUiState : ISingleUiState> :ViewModel(){

    /**
     * Lazy, so the abstract initUiState runs on first access, after the subclass is constructed,
     * not inside this base constructor.
     */
    private val _uiStateFlow:MutableStateFlow<UiState> by lazy {
        MutableStateFlow(initUiState())
    }
    val uiStateFlow:StateFlow<UiState> get() = _uiStateFlow
    /**
     * Rendezvous channel: send suspends until a collector takes the value, and values are never
     * replayed to later collectors.
     */
    private val _sUiStateFlow = Channel<SingleUiState>()
    val sUiStateFlow:Flow<SingleUiState> = _sUiStateFlow.receiveAsFlow()

    private val _loadUiStateFlow = Channel<LoadUiState>()
    val loadUiStateFlow:Flow<LoadUiState> = _loadUiStateFlow.receiveAsFlow()

    // successCallBack / failCallback / failCallBack are other names callers use for successCallback
    // and errorCallback; a given one replaces the default.
    protected fun  <T> requestDataWithFlow(
        showLoading:Boolean = true,
        request:suspend () -> BaseData<T>,
        successCallback:((T) -> Unit)? = null,
        errorCallback:suspend (ILException?) -> Unit = {
            e-> e?.apply { sendLoadUiState(LoadUiState.Error(this)) }
    },
        successCallBack:((T) -> Unit)? = null,
        failCallback:(suspend (ILException?) -> Unit)? = null,
        failCallBack:(suspend (ILException?) -> Unit)? = null){
        // Pick order: successCallback, then successCallBack, then a no-op; for errors
        // failCallback, then failCallBack, then errorCallback.
        val onSuccess: (T) -> Unit = successCallback ?: successCallBack ?: {}
        val onError: suspend (ILException?) -> Unit = failCallback ?: failCallBack ?: errorCallback
        viewModelScope.launch {
            try {
                if (showLoading){
                    sendLoadUiState(LoadUiState.Loading(true))
                }
                try {
                    // 请求网络接口
                    val data = request.invoke()
                    when(data.state){
                        ReqState.SUCCESS -> {
                            sendLoadUiState(LoadUiState.ShowMainView)
                            // A null payload skips onSuccess but still shows the main view.
                            data.data?.apply {
                                onSuccess.invoke(this)
                            }
                        }
                        ReqState.ERROR -> {
                            onError.invoke(data.exception)
                        }
                        else -> {}
                    }
                }catch (e:Exception){
                    // Exceptions from request or onSuccess are wrapped with code -1 and the
                    // original message.
                    onError.invoke(ILException(-1, e.message))
                }
            }finally {
                // Runs on every exit path, pairing Loading(false) with the Loading(true) above.
                if (showLoading){
                    sendLoadUiState(LoadUiState.Loading(false))
                }
            }
        }
    }

    /**
     * Returns the Job, which stays suspended until a collector receives the event.
     */
    fun sendSingleUiState(sUiState: SingleUiState) =
        viewModelScope.launch {
            _sUiStateFlow.send(sUiState)
        }


    protected abstract fun initUiState(): UiState

    /**
     * StateFlow ignores a value equal to the current one, so returning an equal state emits
     * nothing.
     */
    fun updateUiState(copy: UiState.(UiState) -> UiState) =
        _uiStateFlow.update { copy.invoke(_uiStateFlow.value, _uiStateFlow.value) }
    // The lambda gets the current state both as receiver and as its parameter (it).
    fun sendUiState(copy: UiState.(UiState) -> UiState) = updateUiState(copy)

    fun sendLoadUiState(loadState: LoadUiState) =
        viewModelScope.launch { _loadUiStateFlow.send(loadState) }


}
