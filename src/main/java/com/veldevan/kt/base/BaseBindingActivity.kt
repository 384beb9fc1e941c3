/*
 * Replaces BaseActivity's setContentView with data binding, so the layout's views are reached
 * through binding, which binding(), getViewBinding(), mVb and mBinding all return. bound records
 * whether the binding was ever made, because reading an unset lateinit throws; onDestroy unbinds
 * only then.
 */
package com.veldevan.kt.base

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/**
 * A screen whose layout is a data-binding layout; [binding] is its binding, set up in
 * initContentView and bound to this activity's lifecycle.
 */
abstract class BaseBindingActivity<VB : ViewDataBinding>(layoutId: Int) : BaseActivity(layoutId) {

    lateinit var binding: VB
        private set

    private var bound = false

    fun binding(): VB = binding

    fun getViewBinding(): VB = binding

    val mVb: VB
        get() = binding

    val mBinding: VB
        get() = binding

    override fun initContentView() {
        binding = DataBindingUtil.setContentView(this, layoutId)
        bound = true
        binding.lifecycleOwner = this
        bindModel()
    }

    /**
     * Hands the screen's data to the binding; called right after the layout is set.
     */
    open fun bindModel() {}

    override fun onDestroy() {
        super.onDestroy()
        if (bound) {
            binding.unbind()
        }
    }
}
