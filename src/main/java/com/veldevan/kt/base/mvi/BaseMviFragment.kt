/*
 * Gives a data-binding fragment one MVI view model, scoped to the fragment rather than its
 * activity, and reacts to that model's load events. vm resolves lazily to the model passed to
 * useViewModel or the fragment's ViewModelProvider instance, and caches it. onViewCreated collects
 * loadUiStateFlow under the view lifecycle, so collection stops with the view and starts again for
 * a new one. handleLoadUiState turns each event into a dialog or toast call.
 */
package com.veldevan.kt.base.mvi

import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.veldevan.kt.base.BaseBindingFragment
import com.veldevan.kt.utils.ToastUtil
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

/**
 * An MVI fragment: a binding layout and a [BaseMviViewModel] ([vm]) scoped to the
 * fragment. Loading events show and hide the host activity's waiting dialog.
 */
abstract class BaseMviFragment<VB : ViewDataBinding, VM : BaseMviViewModel<*, *>>(
    layoutId: Int,
    private val viewModelClass: KClass<VM>
) : BaseBindingFragment<VB>(layoutId) {

    private var viewModelInstance: VM? = null

    /** The view model: the one set with useViewModel(), else the one scoped to this screen. */
    val vm: VM
        get() = viewModelInstance ?: ViewModelProvider(this)[viewModelClass.java].also { viewModelInstance = it }

    /** Uses the given view model (e.g. one built by a factory); call it from bindModel(). */
    fun useViewModel(viewModel: VM) {
        viewModelInstance = viewModel
    }

    fun viewModel(): VM = vm

    val viewModel: VM
        get() = vm

    val mViewModel: VM
        get() = vm

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        viewLifecycleOwner.lifecycleScope.launch {
            viewLifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                vm.loadUiStateFlow.collect { handleLoadUiState(it) }
            }
        }
    }

    open fun handleLoadUiState(state: LoadUiState) {
        // Loading events are dropped while baseActivity is null; an error without a message shows
        // no toast.
        when (state) {
            is LoadUiState.Loading -> baseActivity?.showProgressDialog(state.isShow)
            is LoadUiState.Error -> state.e?.message?.let { ToastUtil.shortToast(it) }
            LoadUiState.ShowMainView -> {}
        }
    }
}
