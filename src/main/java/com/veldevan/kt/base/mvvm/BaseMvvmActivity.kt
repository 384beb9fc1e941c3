/*
 * Sets an activity's content through data binding and gets a view model keyed to the activity,
 * then sends the view model's error, toast and loading streams to toasts and a progress dialog. In
 * initContentView, the subclass's bindModel runs first, then the binding gets its lifecycle owner,
 * then the observers are attached.
 */
package com.veldevan.kt.base.mvvm

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.veldevan.kt.base.BaseActivity
import com.veldevan.kt.utils.ToastUtil
import kotlin.reflect.KClass

abstract class BaseMvvmActivity<VB : ViewDataBinding, VM : BaseViewModel>(
    layoutId: Int,
    viewModelClass: KClass<VM>,
) : BaseActivity(layoutId) {

    /**
     * The first read calls setContentView with layoutId, so the layout is inflated when binding is
     * first used.
     */
    protected val binding: VB by lazy {
        DataBindingUtil.setContentView(this, layoutId)
    }

    /**
     * ViewModelProvider(this) keys the instance to this activity, so repeated reads return the
     * same view model.
     */
    protected open val viewModel: VM by lazy { ViewModelProvider(this).get(viewModelClass.java) }

    abstract fun bindModel()


    private fun observe() {
        viewModel.toastError.observe(this) {
            // 1 signals a network error
            if (it == 1) {
                ToastUtil.shortToast(com.veldevan.kt.R.string.imi_network_error)
            }
        }
        viewModel.toastErrorByCode.observe(this) { code: Int ->
            ToastUtil.shortToast(code)
        }

        viewModel.debugError.observe(this) { message: String ->
            ToastUtil.shortToast(message)
        }

        // True shows the progress dialog and false hides it.
        viewModel.loadingState.observe(this) { isLoading: Boolean ->
            if (isLoading) {
                showProgressDialog(true)
            } else {
                showProgressDialog(false)
            }
        }

        viewModel.toast.observe(this) {
            ToastUtil.shortToast(it)
        }

    }

    override fun initContentView() {
        bindModel()
        // With a lifecycle owner set, LiveData used in layout expressions updates the views.
        binding.lifecycleOwner = this
        observe()
    }

}
