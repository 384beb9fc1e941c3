/*
 * Shows an armed/disarmed mode status above a list of devices, and lets the user switch that mode
 * through an MVI view model. A pull-to-refresh asks the view model for the device list and the
 * mode status as two separate requests. The refresh is started automatically on every resume.
 * registerEvent collects the resulting UI states and updates the fragment's flags and views. Two
 * completion flags let the refresh spinner stop only after both answers arrive. The mode button
 * sends a turn-on or turn-off request based on the last known mode. A successful switch redraws
 * the status and starts a new refresh.
 */
package com.veldevan.mode.view

import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.veldevan.comm.network.utils.NetWorkUtils
import com.veldevan.comm.util.DensityUtil
import com.veldevan.comm.util.RegexUtils
import com.veldevan.common.application.BaseApp
import com.veldevan.common.http.ReqState
import com.veldevan.common.model.DeviceInfo
import com.veldevan.kt.base.mvi.BaseMviFragment
import com.veldevan.kt.ext.flowOnSingleLifecycle
import com.veldevan.kt.ext.toast
import com.veldevan.mode.R
import com.veldevan.mode.databinding.FragmentModeBinding
import com.veldevan.mode.viewmodel.ModeUiState
import com.veldevan.mode.viewmodel.ModeViewModel
import com.fentaria.view.wheelview.CustomPopWindow
import com.scwang.smart.refresh.layout.constant.RefreshState

import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class ModeFragment : BaseMviFragment<FragmentModeBinding, ModeViewModel>(
    R.layout.fragment_mode,
    ModeViewModel::class
) {

    /**
     * The refresh listener resets both flags to false. Each result handler sets its own flag and
     * finishes the refresh only if the other flag is already true. The spinner therefore stops on
     * whichever response comes second.
     */
    private var isGetModeStatusFinish = false
    private var isGetDevFinish = false
    /**
     * Holds the last mode reported by the server or set after a successful switch. It decides
     * which request the button sends and which text and icons toggleModeUI shows.
     */
    private var isModeOn = false
    private val modeListAdapter by lazy {
        ModeListAdapter(arrayListOf())
    }

    override fun bindModel() {}

    /**
     * The empty placeholder and the list get opposite visibility, so exactly one of them shows.
     * The adapter receives the view model's current list.
     */
    private fun refreshView() {
        binding.modeEmpty.visibility = if (vm.mDevList.isEmpty()) View.VISIBLE else View.GONE
        binding.rvDevList.visibility = if (vm.mDevList.isEmpty()) View.GONE else View.VISIBLE
        modeListAdapter.setNewData(vm.mDevList)
    }

    /**
     * Inserts the armed or disarmed word into the format string, then appends the matching
     * explanation. The word is tinted with the accent colour at its first occurrence in the
     * formatted status line.
     */
    private fun toggleModeUI() {
        val modeState = if (isModeOn) resources.getString(R.string.imi_mode_armed)
        else resources.getString(R.string.imi_mode_disarmed)
        val modeStatusPrefix = resources.getString(R.string.imi_mode_in)
        val modeStatusString = String.format(modeStatusPrefix, modeState)
        val modeExplain = if (isModeOn) resources.getString(R.string.imi_mode_armed_explain)
        else resources.getString(R.string.imi_mode_disarmed_explain)
        val spanString = SpannableString(modeStatusString + modeExplain)
        spanString.setSpan(
            ForegroundColorSpan(ContextCompat.getColor(requireContext(), R.color.newColorAccent)),
            modeStatusString.indexOf(modeState),
            modeStatusString.indexOf(modeState) + modeState.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        // The span runs from the end of the status line to the end of the combined string. For
        // example, a 12-character status plus a 30-character explanation tints positions 12 to 42.
        if (!isModeOn) {
            // Grey out the explanation text that follows the status line
            spanString.setSpan(
                ForegroundColorSpan(
                    ContextCompat.getColor(
                        requireContext(),
                        R.color.imi_item_text_color_f4
                    )
                ),
                modeStatusString.length,
                spanString.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        binding.tvModeExplain.text = spanString
        // The selected variant of an icon marks the current mode, and the other icon shows its
        // plain variant.
        if (isModeOn) {
            binding.ivModeOff.setImageResource(R.drawable.icon_mode_off)
            binding.ivModeOn.setImageResource(R.drawable.icon_mode_on_select)
        } else {
            binding.ivModeOff.setImageResource(R.drawable.icon_mode_off_selected)
            binding.ivModeOn.setImageResource(R.drawable.icon_mode_on)
        }
    }

    override fun initListener() {
        with(binding) {
            // Resetting both flags before issuing the two requests keeps a completion left over
            // from an earlier round from ending this refresh early.
            refreshLayout.setOnRefreshListener {
                isGetModeStatusFinish = false
                isGetDevFinish = false
                vm.getDeviceAndModel()
                vm.getModelStatus()
            }

            ivModeExplain.setOnClickListener {
                val popupContentView = LayoutInflater.from(context)
                    .inflate(R.layout.popup_mode_explain, null)
                // The popup is anchored below the explain icon with a 10dp vertical offset
                // converted to pixels, and the background alpha is set to 0.6.
                CustomPopWindow.PopupWindowBuilder(activity)
                    .size(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    .setFocusable(true)
                    .setOutsideTouchable(true)
                    .setBGAlpha(0.6f)
                    .setView(popupContentView)
                    .create()
                    .showAsDropDown(
                        ivModeExplain,
                        0,
                        DensityUtil.dip2px(context, 10f)
                    )
            }

            // The guards run in order. If there is no network, or checkLocalSSID matches the
            // current SSID, a network error toast shows. A tap during a running refresh, or when
            // isEnableDeployed returns false, is ignored silently. The progress dialog opened
            // below is closed by the TurnOnMode or TurnOffMode handler.
            btnMode.setOnClickListener {
                if (!NetWorkUtils.isNetWorkAvailable() || RegexUtils.checkLocalSSID(
                        NetWorkUtils.getSSID(
                            BaseApp.getApplication()
                        )
                    )
                ) {
                    toast(R.string.device_more_security_network_error)
                    return@setOnClickListener
                }

                if (refreshLayout.state == RefreshState.Refreshing) {
                    return@setOnClickListener
                }

                if (!vm.isEnableDeployed()) {
                    return@setOnClickListener
                }

                baseActivity?.showProgressDialog(true)
                // Requests the opposite of the currently known state.
                if (isModeOn) {
                    vm.turnOffMode()
                } else {
                    vm.turnOnMode()
                }
            }
        }
    }

    override fun initView() {
        super.initView()
        with(binding) {
            rvDevList.layoutManager = LinearLayoutManager(activity)
            rvDevList.adapter = modeListAdapter
        }
        // Draws the disarmed status from the default isModeOn value before any server answer
        // arrives.
        toggleModeUI()
    }

    override fun onPause() {
        super.onPause()
        // Ends any running refresh when the fragment leaves the foreground; onResume starts a new
        // one.
        binding.refreshLayout.finishRefresh()
    }

    override fun onResume() {
        super.onResume()
        // autoRefresh shows the spinner and fires the refresh listener, so each return to the
        // foreground reloads both the devices and the mode status.
        binding.refreshLayout.autoRefresh()
    }

    override fun registerEvent() {
        lifecycleScope.launch {
            // Only the uiState part of each emission is used, collected according to the lifecycle
            // and the STARTED state passed to the extension.
            vm.uiStateFlow.flowOnSingleLifecycle(lifecycle, Lifecycle.State.STARTED)
                .map {
                    it.uiState
                }.collect {
                    when (it) {
                        is ModeUiState.INIT -> {
                        }

                        is ModeUiState.GetDevList -> {
                            isGetDevFinish = true
                            if (isGetModeStatusFinish) {
                                binding.refreshLayout.finishRefresh()
                            }
                            if (it.userCameras.state == ReqState.SUCCESS) {
                                // The response replaces the view model's list rather than merging
                                // into it. On failure the previous list stays on screen.
                                vm.mDevList = it.userCameras.data as MutableList<DeviceInfo>
                                refreshView()
                            }
                        }

                        is ModeUiState.GetModelStatus -> {
                            isGetModeStatusFinish = true
                            if (isGetDevFinish) {
                                binding.refreshLayout.finishRefresh()
                            }
                            if (it.modeState.state == ReqState.SUCCESS) {
                                // Only a data value of 1 counts as armed; any other value,
                                // including null, shows as disarmed.
                                isModeOn = it.modeState.data == 1
                                toggleModeUI()
                            } else {
                                // On failure isModeOn keeps its previous value, and a toast
                                // appears only if the exception carries a display message.
                                it.modeState.exception?.displayMsg?.let { message -> toast(message) }
                            }
                        }

                        is ModeUiState.TurnOnMode -> {
                            baseActivity?.showProgressDialog(false)
                            if (it.status.state == ReqState.SUCCESS) {
                                isModeOn = true
                                // A data value of 0 gives the full-success message, and any other
                                // value gives the partial-failure message. In both cases the mode
                                // is treated as on, and the refresh then reloads the server's
                                // state.
                                toast(if (it.status.data == 0) R.string.action_success else R.string.imi_action_some_fail)
                                toggleModeUI()
                                binding.refreshLayout.autoRefresh()
                            } else {
                                toast(R.string.action_fail)
                            }
                        }

                        is ModeUiState.TurnOffMode -> {
                            baseActivity?.showProgressDialog(false)
                            if (it.status.state == ReqState.SUCCESS) {
                                // Mirrors the TurnOnMode case with the mode set off. A failed
                                // request leaves the flag and the UI unchanged.
                                isModeOn = false
                                toast(if (it.status.data == 0) R.string.action_success else R.string.imi_action_some_fail)
                                toggleModeUI()
                                binding.refreshLayout.autoRefresh()
                            } else {
                                toast(R.string.action_fail)
                            }
                        }
                    }
                }

        }
    }

}
