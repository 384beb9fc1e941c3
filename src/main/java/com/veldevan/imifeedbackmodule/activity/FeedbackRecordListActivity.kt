/*
 * Shows the user's feedback records in a pull-to-refresh list, opens a record's detail page on
 * tap, and deletes records either singly by long press or in bulk through a manage mode toggled
 * from the title bar. Requests go through the view model: getFeedbackList and delFeedBack start
 * them, and registerEvent collects uiStateFlow, sending fetch results to refurbishAdapter and
 * turning a successful delete into a new fetch. The adapter's isManage flag and selectItem list
 * are the state that title-bar clicks, back presses, item taps and the delete button all read or
 * change. LoadSir wraps the refresh layout to switch between the loading, empty, error and content
 * views.
 */
package com.veldevan.imifeedbackmodule.activity

import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.aliyun.iot.aep.component.router.Router
import com.veldevan.comm.util.BundlePool
import com.veldevan.comm.util.DensityUtil
import com.veldevan.common.http.ReqState
import com.veldevan.common.utils.ILCheckUtils
import com.veldevan.imifeedbackmodule.R
import com.veldevan.imifeedbackmodule.adapter.FeedbackRecordListAdapter
import com.veldevan.imifeedbackmodule.databinding.ActivityFeedbackRecordListBinding
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean
import com.veldevan.imifeedbackmodule.viewmodel.FeedbackListUiState
import com.veldevan.imifeedbackmodule.viewmodel.FeedbackListViewModel
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.flowOnSingleLifecycle
import com.veldevan.kt.ext.toast
import com.fentaria.view.BaseItemDecoration
import com.fentaria.view.CommonBottomPopupWindow
import com.fentaria.view.load.callback.AnimateCallback
import com.fentaria.view.load.callback.EmptyListCallback
import com.fentaria.view.load.callback.ErrorCallback
import com.kingja.loadsir.callback.Callback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class FeedbackRecordListActivity :
    BaseMviActivity<ActivityFeedbackRecordListBinding, FeedbackListViewModel>(R.layout.activity_feedback_record_list, FeedbackListViewModel::class), View.OnClickListener {

    /**
     * Null until initListener registers the refresh layout; refurbishAdapter and the error branch
     * of registerEvent dereference it with !!, so registration must happen before any state is
     * handled.
     */
    var mLoadService: LoadService? = null
    /**
     * AnimateCallback is the default, so the wrapped layout shows that callback until showSuccess
     * or another callback is chosen.
     */
    private val mLoadSir = LoadSir.Builder()
        .addCallback(EmptyListCallback())
        .addCallback(AnimateCallback())
        .addCallback(ErrorCallback())
        .setDefaultCallback(AnimateCallback::class.java)
        .build()

    /**
     * Starts with an empty list; rows only arrive through refurbishData in refurbishAdapter.
     */
    private val mRecordListAdapter: FeedbackRecordListAdapter by lazy {
        FeedbackRecordListAdapter(this, ArrayList())
    }
    /**
     * Last fetched list; null when the response carries no data or no result.
     */
    var mFeedbackBeanList: List<FeedbackBean>? = null

    override fun initListener() {
        binding.llDelete.setOnClickListener(this)
        binding.mainRefreshLayout.setOnRefreshListener {
            getFeedbackList()
        }
        // Tapping the empty or error view runs the same fetch as a pull-to-refresh.
        mLoadService = mLoadSir.register(
            findView(R.id.main_refresh_layout),
            Callback.OnReloadListener { getFeedbackList() })
    }

    override fun initView() {
        setPageTitle(R.string.message_home_feedback)
        setTitleMoreIcon(R.drawable.imi_common_btn_edit)
        setPageTitleColor(R.color.settings_title_text_color_v2)
        val linearLayoutManager = LinearLayoutManager(activity())
        binding.recyclerView.layoutManager = linearLayoutManager
        // The first two spacing arguments are zero and the last two are 7dp, converted to pixels
        // for this screen's density.
        binding.recyclerView.addItemDecoration(
            BaseItemDecoration(
                0,
                0,
                DensityUtil.dip2px(activity(), 7f),
                DensityUtil.dip2px(
                    activity(),
                    7f
                )
            )
        )
        binding.recyclerView.adapter = mRecordListAdapter
        // Long press opens the single-delete popup only outside manage mode, and returns true so
        // the press counts as handled in either mode.
        mRecordListAdapter.setOnItemLongClickListener { _, _, position ->
            if (!mRecordListAdapter.isManage) {
                val bean = mRecordListAdapter.list[position]
                if (bean != null) {
                    showDeleteDialog(bean)
                }
            }
            true
        }
        mRecordListAdapter.setOnItemClickListener { _, _, position ->
                val bean = mRecordListAdapter.list[position]
                if (bean != null) {
                    // In manage mode a tap only toggles selection; outside it the tap opens the
                    // detail page.
                    if (mRecordListAdapter.isManage) {
                        bean.isSelect = !bean.isSelect
                        mRecordListAdapter.notifyItemChanged(
                            position
                        )
                        // The delete bar is fully opaque while anything is selected and falls back
                        // to the dimmed alpha from the imi_common_alpha_bottom_delete dimen when
                        // nothing is.
                        if (mRecordListAdapter.selectItem.size > 0) {
                            binding.llDelete.alpha = 1.0f
                        } else {
                            // The dimen is read through TypedValue so its float value can be used
                            // as an alpha.
                            val tv = TypedValue()
                            this@FeedbackRecordListActivity.resources.getValue(
                                R.dimen.imi_common_alpha_bottom_delete,
                                tv,
                                true
                            )
                            binding.llDelete.alpha = tv.float
                        }
                    } else {
                        // The detail page gets the record's id and flag through the router bundle.
                        val bundle = BundlePool.obtain()
                        bundle.putInt("INTENT_KEY_FEEDBACK_ID", bean.feedBackId)
                        bundle.putInt("INTENT_KEY_FEEDBACK_FLAG", bean.flag)
                        Router.getInstance().toUrl(activity(), "link://feedback/pages/toFeedbackDetail", bundle)
                    }
                }
            }
    }

    /**
     * Only the positive button acts: it wraps the single record in a list and sends it down the
     * same delete path as a bulk delete.
     */
    private fun showDeleteDialog(feedbackBean: FeedbackBean) {
        CommonBottomPopupWindow(activity())
            .setTitle(resources.getString(R.string.imi_delete_feedback_record))
            .setNegative(resources.getString(R.string.cancel))
            .setPositive(resources.getString(R.string.comm_btn_ok))
            .setItemSelectListener(object : CommonBottomPopupWindow.OnItemSelectListener {
                override fun onNegativeSelect() {}
                override fun onPositiveSelect(itemBean: CommonBottomPopupWindow.ItemBean<*>?) {
                    val bean = ArrayList<FeedbackBean>()
                    bean.add(feedbackBean)
                    delFeedBack(bean)
                }

                override fun onItemSelect(position: Int, itemBean: CommonBottomPopupWindow.ItemBean<*>?) {}
            }).dismissInternal(true).build().showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)

    }

    fun getFeedbackList() {
        vm.getFeedbackData()
    }

    /**
     * The progress dialog shown here is hidden in the DelFeedback branch of registerEvent, on both
     * success and failure.
     */
    fun delFeedBack(list: List<FeedbackBean>) {
        showProgressDialog(true)
        vm.delFeedBack(list)
    }

    /**
     * Picks the empty view or the content, loads the rows, then resets the title icons, closes
     * item menus and hides the delete bar, so every fetch result also leaves manage mode.
     */
    fun refurbishAdapter() {

        if (ILCheckUtils.isEmpty(mFeedbackBeanList)) {
            mLoadService!!.showCallback(EmptyListCallback::class.java)
        } else {
            mLoadService!!.showSuccess()
        }

        mRecordListAdapter.refurbishData(mFeedbackBeanList)
        setTitleMoreIcon(R.drawable.imi_common_btn_edit)
        setTitleLeftIcon(R.drawable.std_tittlebar_main_device_back)
        mRecordListAdapter.closeItemMenu()
        binding.rlDelete.visibility = View.GONE
    }

    override fun onPause() {
        super.onPause()
        // Stops the refresh spinner on pause; onResume turns it back on with a new fetch.
        binding.mainRefreshLayout.setRefreshing(false)
    }

    /**
     * Finishes the page only when the result is RESULT_OK and the request code is
     * REQUEST_CODE_SHARE_ADD.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (RESULT_OK != resultCode) {
            return
        }
        if (requestCode == REQUEST_CODE_SHARE_ADD) {
            finish()
        }
    }

    /**
     * The title's right icon toggles manage mode; with no rows it only resets the icons and dims
     * the delete bar, so manage mode is never entered on an empty list.
     */
    override fun performPageIvRightClick() {
        if (mRecordListAdapter.itemCount == 0) {
            setTitleMoreIcon(R.drawable.imi_common_btn_edit)
            setTitleLeftIcon(R.drawable.std_tittlebar_main_device_back)
            val tv = TypedValue()
            this@FeedbackRecordListActivity.resources.getValue(
                R.dimen.imi_common_alpha_bottom_delete,
                tv,
                true
            )
            binding.llDelete.alpha = tv.float
            return
        }
        // Leaving manage mode clears every selection and hides the delete bar; entering swaps the
        // icons to close and select-all and shows the bar.
        if (mRecordListAdapter.isManage) {
            setTitleMoreIcon(R.drawable.imi_common_btn_edit)
            setTitleLeftIcon(R.drawable.std_tittlebar_main_device_back)
            binding.rlDelete.visibility = View.GONE
            val tv = TypedValue()
            this@FeedbackRecordListActivity.resources.getValue(
                R.dimen.imi_common_alpha_bottom_delete,
                tv,
                true
            )
            binding.llDelete.alpha = tv.float
            mRecordListAdapter.selectAll(false)
            mRecordListAdapter.closeItemMenu()
        } else {
            setTitleMoreIcon(R.drawable.imi_common_icon_title_close)
            setTitleLeftIcon(R.drawable.imi_common_icon_title_select_all)
            binding.rlDelete.visibility = View.VISIBLE
            mRecordListAdapter.openItemMenu()
        }
    }

    /**
     * Outside manage mode back closes the page; inside it the left icon acts as select-all, so a
     * back press flips between selecting all rows and none.
     */
    override fun performBack() {
        if (!mRecordListAdapter.isManage) {
            finish()
            return
        }
        if (mRecordListAdapter.isSelectAll()) {
            mRecordListAdapter.selectAll(false)
            val tv = TypedValue()
            this@FeedbackRecordListActivity.resources.getValue(
                R.dimen.imi_common_alpha_bottom_delete,
                tv,
                true
            )
            binding.llDelete.alpha = tv.float
        } else {
            mRecordListAdapter.selectAll(true)
            binding.llDelete.alpha = 1.0f
        }
    }

    override fun onClick(v: View?) {
        // On an empty list the delete button just dims itself and returns.
        if (v?.id == R.id.ll_delete) {
            if (mRecordListAdapter.itemCount == 0) {
                val tv = TypedValue()
                this@FeedbackRecordListActivity.resources.getValue(
                    R.dimen.imi_common_alpha_bottom_delete,
                    tv,
                    true
                )
                binding.llDelete.alpha = tv.float
                return
            }
            // With nothing selected the title icons are reset and manage mode is left, and no
            // delete request is sent.
            if (mRecordListAdapter.selectItem.size == 0) {
                setTitleMoreIcon(R.drawable.imi_common_btn_edit)
                setTitleLeftIcon(R.drawable.std_tittlebar_main_device_back)
                binding.rlDelete.visibility = View.GONE
                mRecordListAdapter.closeItemMenu()
            } else {
                // Sends every selected record in one request; the list refreshes once the view
                // model reports success.
                delFeedBack(mRecordListAdapter.selectItem)
            }
        }
    }

    /**
     * Refetches on each resume, so returning from the detail page shows current data; the spinner
     * is turned on here because the fetch is started in code rather than by a pull.
     */
    override fun onResume() {
        super.onResume()
        getFeedbackList()
        binding.mainRefreshLayout.isRefreshing = true
    }

    override fun registerEvent() {
        vm.uiStateFlow.apply {
            lifecycleScope.launch {
                // Passes the lifecycle and STARTED to flowOnSingleLifecycle and reacts only to the
                // feedbackListUiState part of each emitted state.
                flowOnSingleLifecycle(lifecycle, Lifecycle.State.STARTED).map { it.feedbackListUiState }.collect { it ->
                    when (it) {
                        is FeedbackListUiState.INIT -> {}
                        is FeedbackListUiState.GetFeedbackData -> {
                            // The spinner stops whether the fetch succeeded or failed.
                            binding.mainRefreshLayout.isRefreshing = false
                            if (it.result.state == ReqState.SUCCESS) {
                                val feedbackBaseDataRet = it.result.data
                                // A missing result leaves the list null, which refurbishAdapter is
                                // expected to show as the empty view.
                                mFeedbackBeanList = feedbackBaseDataRet?.result
                                refurbishAdapter()

                            } else {
                                // A failed fetch switches to the error view; a toast is shown only
                                // when the exception carries a displayMsg.
                                mLoadService!!.showCallback(ErrorCallback::class.java)
                                it.result.exception?.displayMsg?.let { it1 -> toast(it1) }
                            }
                        }
                        is FeedbackListUiState.DelFeedback -> {
                            showProgressDialog(false)
                            if (it.result.state == ReqState.SUCCESS) {
                                // After a delete the whole list is fetched again instead of
                                // removing rows locally, and that fetch's refurbishAdapter call
                                // ends manage mode.
                                getFeedbackList()
                            } else {
                                it.result.exception?.displayMsg?.let { msg -> toast(msg) }
                            }
                        }
                    }
                }
            }
        }
    }

    companion object {

        /**
         * Request code matched in onActivityResult to decide whether the page finishes.
         */
        const val REQUEST_CODE_SHARE_ADD = 1000
    }
}
