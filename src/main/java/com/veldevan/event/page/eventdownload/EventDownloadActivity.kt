/*
 * Shows one device's event recording downloads in a list and lets the user pause, resume, select
 * and delete them. handleIntent stores the device id, bindModel passes it to the view model
 * factory, and registerEvent feeds the view model's state flow and LiveData into the adapter. Taps
 * go back to the view model for selection, or to the download managers and EventDatabaseHelper to
 * change a download's state. The factory reads did when bindModel runs, so handleIntent must set
 * it before that call.
 */
package com.veldevan.event.page.eventdownload

import android.content.DialogInterface
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.lifecycleScope
import com.veldevan.common.model.DeviceInfo
import com.veldevan.download.ILEventMultiDownloadManager
import com.veldevan.download.database.EventDatabaseHelper
import com.veldevan.download.model.EventItemInfo
import com.veldevan.event.IMIEventMultiDownloadManager
import com.veldevan.event.R
import com.veldevan.event.adapter.EventDownloadAdapter
import com.veldevan.event.databinding.ModuleEventDownloadBinding
import com.veldevan.independent.utils.IntentConstant
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.dp2px
import com.veldevan.kt.ext.flowOnSingleLifecycle
import com.veldevan.kt.ext.logE
import com.veldevan.kt.ext.logI
import com.veldevan.kt.ext.setGone
import com.veldevan.kt.ext.setPaddingEx
import com.fentaria.view.recyclerview.FixLinearLayoutManager
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * @desc    : 录像下载页面
 */
class EventDownloadActivity :
    BaseMviActivity<ModuleEventDownloadBinding, EventDownloadViewModel>(
        R.layout.module_event_download,
        EventDownloadViewModel::class) {

    /**
     * Device id taken from the intent extra; it keeps its initial value if the extra is missing.
     */
    private var did = ""
    /**
     * Inflated once on first use; the root is passed only for layout params and is not attached
     * (attachToRoot is false).
     */
    private val mEmptyView: View by lazy {
        LayoutInflater.from(activity()).inflate(R.layout.layout_empty_list, binding.root as ViewGroup, false)
    }
    /**
     * Starts with an empty list; notifyDateChange replaces its data each time the list changes.
     */
    private val mEventDownloadAdapter: EventDownloadAdapter by lazy {
        EventDownloadAdapter(mutableListOf())
    }

    companion object {
        const val TAG = "EventDownloadUI"
    }

    /**
     * Builds the view model through EventViewModelFactory so that it receives did.
     */
    override fun bindModel() {
        useViewModel(
            ViewModelProvider(this, EventViewModelFactory(did))[EventDownloadViewModel::class.java]
        )
        binding.viewModel = vm
    }

    override fun handleIntent(intent: Intent?) {
        intent?.getParcelableExtra<DeviceInfo>(IntentConstant.INTENT_KEY_DEVICE_INFO)?.let {
            did = it.deviceId
        }
    }

    override fun isTitleEnable(): Boolean {
        return false
    }

    override fun initListener() {
        // Outside edit mode the left button closes the screen; in edit mode it triggers select-all
        // in the view model.
        binding.ivLeft.setOnClickListener {
            if (!vm.msfEdit.value) {
                finish()
            } else {
                vm.performSelectAllData()
            }
        }
        binding.ivRight.setOnClickListener {
            performEdit()
        }
        binding.llDelete.setOnClickListener {
            performDelete()
        }
        mEventDownloadAdapter.setEventDownloadListener(object :
            EventDownloadAdapter.IEventDownloadClickListener {
            override fun onItemClick(position: Int, itemInfo: EventItemInfo?) {
                performItemClick(position, itemInfo)
            }

            override fun onItemSelect(position: Int, itemInfo: EventItemInfo?) {
                vm.performCheckData(itemInfo)
            }
        })
    }

    override fun initView() {
        binding.rvDownload.layoutManager = FixLinearLayoutManager(activity())
        binding.rvDownload.adapter = mEventDownloadAdapter
        // Without an item animator, the frequent notifyItemChanged calls from progress updates
        // redraw rows without change animations.
        binding.rvDownload.itemAnimator = null
    }

    override fun registerEvent() {
        lifecycleScope.launch {
            // Collects only while the activity is at least STARTED.
            vm.uiStateFlow.flowOnSingleLifecycle(lifecycle, Lifecycle.State.STARTED)
                .map { it.downloadInfoUiState }.collect { state ->
                    when (state) {
                        is DownloadListUiState.INIT -> {
                            showProgressDialog(true)
                        }

                        is DownloadListUiState.InitData -> {
                            showProgressDialog(false)
                            // Works on a copy, so removing the exception entries does not change
                            // the list held by the state.
                            val downloadInfoList = state.downloadInfoList.toMutableList()
                            if (downloadInfoList.isNotEmpty()) {
                                // Entries listed in vm.exceptionData are logged and left out of
                                // the displayed list.
                                vm.exceptionData.forEach {
                                    logE(
                                        this@EventDownloadActivity,
                                        TAG,
                                        "exception data:$it")
                                    downloadInfoList.remove(it)
                                }
                            }
                            notifyDateChange(downloadInfoList)
                        }

                        is DownloadListUiState.DeleteData -> {
                            // Removes only the row at state.index.
                            launch {
                                mEventDownloadAdapter.notifyItemRemoved(state.index)
                            }
                        }
                    }
                }
        }
        vm.mldDownloadInfo.observe(this) {
            // indexOf uses equality, so an update for an item not in eventDownloadData gives -1
            // and is only logged.
            val index = vm.eventDownloadData.indexOf(it)
            if (index >= 0) {
                // In edit mode the incoming item gets its selection flags back; isCheck is true
                // only if selectData already holds it.
                if (vm.msfEdit.value) {
                    it.isSelect = true
                    it.isCheck = vm.selectData.contains(it)
                }
                vm.eventDownloadData[index] = it
                launch {
                    mEventDownloadAdapter.notifyItemChanged(index)
                }
            } else {
                logE(this@EventDownloadActivity, TAG, "mldDownloadInfo invalid index:$index")
            }
        }
        vm.mldDownloadList.observe(this) {
            notifyDateChange(it)
        }
        // Shows the delete bar only when something is selected. The bottom padding grows from 10dp
        // to 70dp so the last row is not hidden behind the bar.
        vm.mldSelectData.observe(this) {
            launch {
                binding.llDelete.visibility = if (vm.mldSelectData.value!!.isEmpty()) {
                    View.GONE
                } else {
                    View.VISIBLE
                }
                binding.rvDownload.setPaddingEx(
                    bottom = if (vm.mldSelectData.value!!.isEmpty()) {
                        dp2px(10)
                    } else {
                        dp2px(70)
                    }
                )
            }
        }
    }

    private fun performEdit() {
        // msfSelectAll is set to the new edit value, because it is computed before msfEdit flips.
        // Example: with msfEdit false, both become true.
        vm.msfSelectAll.value = !vm.msfEdit.value
        vm.msfEdit.value = !vm.msfEdit.value
        vm.performEditData()
    }

    private fun performDelete() {
        // Asks for confirmation and shows the number of selected items; only the positive button
        // deletes.
        showCommonDialog(
            GlobalApp.getAppContext().getString(R.string.imi_delete_items, vm.selectData.size)
        ) { _, which ->
            if (which == DialogInterface.BUTTON_POSITIVE) {
                vm.performDelete()
            }
        }
    }

    private fun performItemClick(position: Int, itemInfo: EventItemInfo?) {
        logI(this@EventDownloadActivity, TAG, "performItemClick position:$position, itemInfo:$itemInfo")
        // Taps do nothing in edit mode or when there is no item.
        if (vm.msfEdit.value) return
        if (itemInfo == null) return
        when (itemInfo.state) {
            // For states 4 and 6, the row shows state 1 at once. join waits for the old database
            // record to be deleted before prepareDownload starts the download again.
            4, 6 -> { //继续下载
                launch {
                    itemInfo.state = 1
                    mEventDownloadAdapter.notifyItemChanged(position)
                    EventDatabaseHelper.deleteByOutPath(itemInfo.outPath).join()
                    IMIEventMultiDownloadManager.prepareDownload(this@EventDownloadActivity, itemInfo)
                }
            }
            0, //暂停下载
            1,
            2,
            3 -> {
                // Does nothing for state 3 at percent 100. Example: state 3 at 60 percent is
                // stopped, but state 3 at 100 is left unchanged.
                if (itemInfo.state != 3 || itemInfo.percent != 100) {
                    // States 0 and 1 are cancelled; states 2 and 3 are stopped.
                    if (itemInfo.state <= 1) {
                        ILEventMultiDownloadManager.cancel(itemInfo)
                    } else {
                        ILEventMultiDownloadManager.stop(itemInfo)
                    }
                    // Saves state 4 with percent 0, both in memory and by outPath in the database,
                    // so the next tap takes the resume branch.
                    itemInfo.state = 4
                    itemInfo.percent = 0
                    launch {
                        mEventDownloadAdapter.notifyItemChanged(position)
                    }
                    EventDatabaseHelper.updateStateByOutPath(itemInfo.outPath, 4)
                }
            }
            else -> {
                // Any other state value is only logged.
                logE(this@EventDownloadActivity, TAG, "performItemClick invalid state:${itemInfo.state}")
            }
        }
    }

    private fun notifyDateChange(eventData: MutableList<EventItemInfo>) {
        launch {
            // An empty list shows the empty view, hides the edit and delete controls, leaves edit
            // mode and sets the left icon back to the back arrow.
            if (eventData.isNullOrEmpty()) {
                mEventDownloadAdapter.setEmptyView(mEmptyView)
                mEventDownloadAdapter.setNewData(null)
                binding.ivRight.setGone()
                binding.llDelete.setGone()
                vm.msfEdit.value = false
                binding.ivLeft.setImageDrawable(GlobalApp.getDrawable(R.drawable.std_tittlebar_main_device_back))
            } else {
                mEventDownloadAdapter.setNewData(eventData)
            }
        }
    }

}
