/*
 * Ties a data-binding activity to one MVI view model and reacts to that model's load events. vm
 * resolves the model lazily, either the instance passed to useViewModel or the activity's
 * ViewModelProvider instance, and caches it after the first read. onCreate starts a collector that
 * follows loadUiStateFlow only while the activity is at least started and sends each event to
 * handleLoadUiState, which subclasses can override.
 */
package com.veldevan.kt.base.mvi

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.kt.utils.ToastUtil
import kotlinx.coroutines.launch
import kotlin.reflect.KClass

/**
 * An MVI screen: a binding layout and a [BaseMviViewModel] ([vm]) scoped to the
 * activity. The view model's loading events show and hide the waiting dialog, and its error
 * events show the error as a toast.
 */
abstract class BaseMviActivity<VB : ViewDataBinding, VM : BaseMviViewModel<*, *>>(
    layoutId: Int,
    private val viewModelClass: KClass<VM>
) : BaseBindingActivity<VB>(layoutId) {

    /**
     * Null until vm is first read or useViewModel is called.
     */
    private var viewModelInstance: VM? = null

    /** The view model: the one set with useViewModel(), else the one scoped to this screen. */
    val vm: VM
        get() = viewModelInstance ?: ViewModelProvider(this)[viewModelClass.java].also { viewModelInstance = it }

    /** Uses the given view model (e.g. one built by a factory); call it from bindModel(). */
    fun useViewModel(viewModel: VM) {
        viewModelInstance = viewModel
    }

    // Other names the screens use for the view model.
    fun viewModel(): VM = vm

    val viewModel: VM
        get() = vm

    val mViewModel: VM
        get() = vm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                // vm is read each time the block restarts, so the flow followed is whichever model
                // vm returns at that moment.
                vm.loadUiStateFlow.collect { handleLoadUiState(it) }
            }
        }
    }

    open fun handleLoadUiState(state: LoadUiState) {
        // An error with no exception or no message shows no toast; ShowMainView is left to
        // overrides.
        when (state) {
            is LoadUiState.Loading -> showProgressDialog(state.isShow)
            is LoadUiState.Error -> state.e?.message?.let { ToastUtil.shortToast(it) }
            LoadUiState.ShowMainView -> {}
        }
    }
}
