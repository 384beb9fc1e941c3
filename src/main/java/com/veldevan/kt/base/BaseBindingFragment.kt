/*
 * Base fragment that inflates its data-binding layout in onCreateView and runs its setup hooks
 * once the view exists. A new binding is made each time the view is recreated and is tied to the
 * view's lifecycle, while the coroutine scope lasts for the whole fragment and is cancelled only
 * in onDestroy. Handler messages are dropped while the fragment is not added and cleared when its
 * view is destroyed.
 */
package com.veldevan.kt.base

import android.annotation.SuppressLint
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel

/**
 * A fragment whose layout is a data-binding layout. After the view is created the hooks run in
 * this order: bindModel, initView, initListener, registerEvent, initData.
 */
abstract class BaseBindingFragment<VB : ViewDataBinding>(val layoutId: Int) : Fragment(), IRootView,
    CoroutineScope by MainScope() {

    lateinit var binding: VB
        private set

    /** The hosting activity when it is one of the app's base activities. */
    val baseActivity: BaseActivity?
        get() = activity as? BaseActivity

    @SuppressLint("HandlerLeak")
    val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            // Messages are dropped while the fragment is not added to an activity, so
            // handleMessage overrides run only while it is attached.
            if (isAdded) {
                this@BaseBindingFragment.handleMessage(msg)
            }
        }
    }

    /** The same handler as mHandler. */
    val handler: Handler
        get() = mHandler

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, layoutId, container, false)
        // viewLifecycleOwner rather than the fragment, so LiveData bound in the layout stops
        // updating when the view is destroyed even though the fragment lives on.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindModel()
        initView()
        initListener()
        registerEvent()
        initData()
    }

    /**
     * Throws if called before onCreateView has set binding.
     */
    override fun rootView(): View = binding.root

    open fun bindModel() {}

    open fun initView() {}

    open fun initListener() {}

    open fun registerEvent() {}

    open fun initData() {}

    open fun handleMessage(msg: Message?) {}

    override fun onDestroy() {
        cancel()
        super.onDestroy()
    }

    override fun onDestroyView() {
        mHandler.removeCallbacksAndMessages(null)
        super.onDestroyView()
    }
}
