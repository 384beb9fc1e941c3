/*
 * Shows a help screen with two three-column grids, one for the user's devices and one for feedback
 * categories, and routes every tap to the shared FAQ page or to the feedback and record pages.
 * initData asks the view model for categories and devices, and onResume asks again for devices
 * plus the unread-reply check. registerEvent collects the view model's UI state, stores successful
 * results in the companion lists and calls refreshView. Click handlers read those same companion
 * lists by position, so they must stay in the order last given to the adapters.
 */
package com.veldevan.imifeedbackmodule.activity

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.aliyun.iot.aep.component.router.Router
import com.veldevan.common.http.ReqState
import com.veldevan.common.model.DeviceInfo
import com.veldevan.comm.util.BundlePool
import com.veldevan.comm.util.CPResourceUtil
import com.veldevan.comm.util.DisplayUtils
import com.veldevan.comm.util.OEMUtils
import com.veldevan.imifeedbackmodule.R
import com.veldevan.imifeedbackmodule.adapter.FeedbackDeviceAdapter
import com.veldevan.imifeedbackmodule.adapter.FeedbackMoreAdapter
import com.veldevan.imifeedbackmodule.databinding.ActivityFaqFeedbackBinding
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem
import com.veldevan.imifeedbackmodule.viewmodel.FAQFeedbackState
import com.veldevan.imifeedbackmodule.viewmodel.FAQFeedbackUiState
import com.veldevan.imifeedbackmodule.viewmodel.FAQFeedbackViewModel
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.flowOnSingleLifecycle
import com.veldevan.kt.ext.toast
import com.fentaria.view.BaseItemDecoration
import com.fentaria.view.recyclerview.CustomGLayoutManager
import java.util.ArrayList
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class FAQFeedbackActivity :
    BaseMviActivity<ActivityFaqFeedbackBinding, FAQFeedbackViewModel>(
        R.layout.activity_faq_feedback,
        FAQFeedbackViewModel::class
    ), View.OnClickListener {

    /**
     * Starts with an empty list; refreshView later hands it the shared device list.
     */
    private val mDeviceAdapter: FeedbackDeviceAdapter by lazy {
        FeedbackDeviceAdapter(activity(), ArrayList())
    }

    private val mMoreAdapter: FeedbackMoreAdapter by lazy {
        FeedbackMoreAdapter(activity(), ArrayList())
    }

    /**
     * Called after either request succeeds, so both grids are reloaded even when only one list
     * changed. An empty device list hides the grid and shows the placeholder view instead.
     */
    fun refreshView() {
        mDeviceAdapter.refurbishData(mListDeviceInfo)
        if (mListDeviceInfo.isEmpty()) {
            binding().deviceDefault.visibility = View.VISIBLE
            binding().deviceList.visibility = View.GONE
        } else {
            binding().deviceDefault.visibility = View.GONE
            binding().deviceList.visibility = View.VISIBLE
        }
        mMoreAdapter.refurbishData(mFeedBackConfigItems)
    }

    override fun initData() {
        viewModel().getFeedBackConfigItem()
        viewModel().getUserDevices()
    }

    override fun initListener() {
        binding().nextStep.setOnClickListener(this)
        // The position indexes mListDeviceInfo directly, which matches the adapter only because
        // refreshView passes that same list.
        mDeviceAdapter.setOnItemClickListener { adapter, view, position ->
            val deviceInfo = mListDeviceInfo[position]
            val bundlePool: Bundle = BundlePool.obtain()
            bundlePool.putString("key_device_model", deviceInfo.getModel())
            bundlePool.putString("key_device_name", deviceInfo.getName())
            // Type 1 marks a device-based FAQ request, and type 2 below marks a category-based
            // one.
            bundlePool.putInt("INTENT_KEY_FEEDBACK_TYPE", 1)
            Router.getInstance().toUrl(activity(), "link://feedback/pages/toCommFaq", bundlePool)
        }
        mMoreAdapter.setOnItemClickListener { adapter, view, position ->
            val feedbackConfigItem = mFeedBackConfigItems[position]
            var feedBackName =
                CPResourceUtil.getStringId(activity(), feedbackConfigItem.getName())
            // No string resource for the item name: fall back to a built-in title by code
            if (feedBackName == 0) {
                // The fallback maps codes to titles: with no resource named after the item, code
                // "SBBD" gives imi_feedback_device_bind, and an unlisted code such as "ABC" gives
                // imi_feedback_more_ux.
                feedBackName = when (feedbackConfigItem.getCode()) {
                    "QT" -> R.string.imi_feedback_other
                    "SBBD" -> R.string.imi_feedback_device_bind
                    "ZH" -> R.string.account_name_hint
                    else -> R.string.imi_feedback_more_ux
                }
            }
            // The code is sent as the model unchanged, except that under one specific bundleID the
            // "QT" code gets that id appended.
            var feedbackModel = feedbackConfigItem.getCode()
            if (TextUtils.equals(
                    OEMUtils.getInstance().getApplicationId("bundleID"),
                    "com.assaabloy.smarthome"
                )
            ) {
                if (TextUtils.equals("QT", feedbackConfigItem.getCode())) {
                    feedbackModel = "QT_com.assaabloy.smarthome"
                }
            }
            val bundlePool = BundlePool.obtain()
            bundlePool.putString("key_device_model", feedbackModel)
            // The name sent is the localized title resolved above, not the raw config name.
            bundlePool.putString("key_device_name", activity().resources.getString(feedBackName))
            bundlePool.putInt("INTENT_KEY_FEEDBACK_TYPE", 2)
            Router.getInstance().toUrl(activity(), "link://feedback/pages/toCommFaq", bundlePool)
        }
    }

    override fun initView() {
        setPageTitle(R.string.imi_feedback_help)
        setTitleMoreIcon(R.drawable.imi_feedback_icon_message)
        setPageTitleColor(R.color.settings_title_text_color_v2)

        // Three columns with 7dp item spacing, converted to pixels for the current screen density.
        binding().deviceList.layoutManager = CustomGLayoutManager(activity(), 3)
        binding().deviceList.adapter = mDeviceAdapter
        binding().deviceList.addItemDecoration(BaseItemDecoration(DisplayUtils.dip2px(activity(), 7f)))

        binding().moreList.layoutManager = CustomGLayoutManager(activity(), 3)
        binding().moreList.adapter = mMoreAdapter
        binding().moreList.addItemDecoration(BaseItemDecoration(DisplayUtils.dip2px(activity(), 7f)))
    }

    /**
     * A successful result for INTENT_REQUEST_CODE closes this screen as well.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == INTENT_REQUEST_CODE && resultCode == RESULT_OK) {
            finish()
        }
    }

    /**
     * The view is nullable, so the safe call makes a null view fall through without routing.
     */
    override fun onClick(v: View?) {
        if (v?.id == R.id.next_step) {
            Router.getInstance().toUrl(activity(), "link://feedback/pages/Feedback")
        }
    }

    /**
     * Devices are fetched again on each resume, so changes made on other screens reach the grid,
     * while categories are loaded only once in initData.
     */
    override fun onResume() {
        super.onResume()
        viewModel().getUserDevices()
        viewModel().doCheckFeedbackMessage()
    }

    override fun performPageIvRightClick() {
        Router.getInstance().toUrl(activity(), "link://feedback/pages/FeedbackRecordList")
    }

    override fun registerEvent() {
        // The state flow is limited to the STARTED lifecycle state through flowOnSingleLifecycle
        // and narrowed to faqFeedbackUiState before each case is handled.
        lifecycleScope.launch {
            viewModel().uiStateFlow
                .flowOnSingleLifecycle(lifecycle, Lifecycle.State.STARTED)
                .map { it.faqFeedbackUiState }
                .collect {
                    when (it) {
                        is FAQFeedbackUiState.INIT -> {}
                        is FAQFeedbackUiState.GetFeedbackMessage -> {
                            if (it.result.state == ReqState.SUCCESS) {
                                // A true value shows the unread dot and false hides it, while a
                                // failed check leaves the dot as it was.
                                showRedPoint(it.result.data as Boolean)
                            }
                        }
                        is FAQFeedbackUiState.GetFeedBackConfigItem -> {
                            when (it.result.state) {
                                ReqState.SUCCESS -> {
                                    // The shared list reference is replaced rather than merged, so
                                    // the grid shows exactly the latest server result.
                                    mFeedBackConfigItems = it.result.data as ArrayList<FeedBackConfigItem>
                                    refreshView()
                                }
                                else -> {
                                    // On failure a toast appears only when the exception carries a
                                    // display message, and the previously shown list stays in
                                    // place.
                                    it.result.exception?.displayMsg?.let {
                                        toast(
                                            this@FAQFeedbackActivity,
                                            it
                                        )
                                    }
                                }
                            }
                        }
                        is FAQFeedbackUiState.GetUserDevices -> {
                            when (it.result.state) {
                                ReqState.SUCCESS -> {
                                    mListDeviceInfo = it.result.data as ArrayList<DeviceInfo>
                                    refreshView()
                                }
                                else -> {
                                    it.result.exception?.displayMsg?.let {
                                        toast(
                                            this@FAQFeedbackActivity,
                                            it
                                        )
                                    }
                                }
                            }
                        }
                    }
                }
        }
    }

    companion object {
        const val INTENT_REQUEST_CODE = 1012

        /**
         * These lists live in the companion object, so every instance of this activity shares them
         * and they persist after the activity finishes.
         */
        var mListDeviceInfo = ArrayList<DeviceInfo>()
        var mFeedBackConfigItems = ArrayList<FeedBackConfigItem>()
    }

    /** The unread-reply dot on the title bar's message icon. */
    private fun showRedPoint(show: Boolean) {
        // The lookup is null-safe, so nothing happens when the title bar has no red-dot view.
        findViewById<android.view.View>(R.id.title_bar_redpoint)?.visibility =
            if (show) android.view.View.VISIBLE else android.view.View.GONE
    }
}
