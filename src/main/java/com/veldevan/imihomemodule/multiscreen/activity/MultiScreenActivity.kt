/*
 * Shows the user's cameras in one ViewPager2 that switches between pages of up to four live videos
 * and pages of one device each, with a toolbar that acts on the selected camera. initData asks the
 * view model for the device list, and registerEvent collects the result into mUserDevices.
 * refreshView then fills the grid adapter and registers the player callbacks. Page changes, grid
 * clicks and the fullScreen checkbox update selectedCamera and start playback through the
 * MultiScreenVideoView singleton. When fullScreen is checked the pager shows grid pages; otherwise
 * it shows single-device pages. onPause stops all playback and onResume replays the current mode.
 */
package com.veldevan.imihomemodule.multiscreen.activity

import android.content.res.Configuration
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.viewpager2.widget.ViewPager2
import com.veldevan.common.http.ReqState
import com.veldevan.common.model.DeviceInfo
import com.veldevan.common.model.enums.DeviceType
import com.veldevan.common.utils.ILCheckUtils
import com.veldevan.decoder.videoview.OnScrollListener
import com.veldevan.decoder.videoview.OnZoomScaleListener
import com.veldevan.imihomemodule.R
import com.veldevan.imihomemodule.databinding.ActivityMultiScreenBinding
import com.veldevan.imihomemodule.multiscreen.bean.CameraItemInfo
import com.veldevan.imihomemodule.multiscreen.bean.MultiItemDeviceInfo
import com.veldevan.imihomemodule.multiscreen.view.FullScreenAdapter
import com.veldevan.imihomemodule.multiscreen.view.MultiScreenAdapter
import com.veldevan.imihomemodule.multiscreen.view.MultiScreenVideoView
import com.veldevan.imihomemodule.multiscreen.viewmodel.MultiScreenUiState
import com.veldevan.imihomemodule.multiscreen.viewmodel.MultiScreenViewModel
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.flowOnSingleLifecycle
import com.veldevan.kt.ext.isVisible
import com.veldevan.kt.ext.toast
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import org.json.JSONObject
import kotlin.math.max
import kotlin.math.sqrt

/**
 * The activity also receives pan and zoom callbacks from the video views, which it uses to lock or
 * unlock pager swiping while a video is zoomed.
 */
class MultiScreenActivity : BaseMviActivity<ActivityMultiScreenBinding, MultiScreenViewModel>(R.layout.activity_multi_screen, MultiScreenViewModel::class),
    OnScrollListener, OnZoomScaleListener {

    companion object {
        const val TAG = "MultiScreenUI"

        /**
         * Number of video slots on one grid page; playMultiPageVideo walks slots 0 to 3, and
         * touchInSameVideo splits the screen into the same four quadrants.
         */
        const val multiScreenLimit = 4
    }

    /**
     * Grid adapter whose items are CameraItemInfo pages of up to four cameras; it is the pager
     * adapter at start and whenever fullScreen is checked.
     */
    private val multiScreenAdapter by lazy { MultiScreenAdapter(ArrayList()) }

    /**
     * Single-device adapter whose items are MultiItemDeviceInfo; it is the pager adapter while
     * fullScreen is unchecked.
     */
    private val mFullScreenAdapter by lazy { FullScreenAdapter(ArrayList()) }

    // 当前选定的设备可以是单画面或者多画面模式
    private var selectedCamera: DeviceInfo? = null
    /**
     * Coordinates of the last ACTION_DOWN, used to measure how far the finger moved before
     * ACTION_UP.
     */
    private val actionDown = FloatArray(2)
    /**
     * Maps each toolbar button to its bounds as [left, top, right, bottom] in window pixels,
     * offset by 10, filled by initView; empty until then.
     */
    private val titleBarViewMap = HashMap<View, IntArray>()
    /**
     * Toolbar views are looked up lazily inside playerToolBar; the !! throws if a layout lacks one
     * of these ids.
     */
    private val back: ImageView by lazy {
        binding.playerToolBar.findViewById<ImageView>(
            R.id.player_toolbar_back
        )!!
    }
    private val pause: ImageView by lazy {
        binding.playerToolBar.findViewById<ImageView>(
            R.id.player_toolbar_pause
        )!!
    }
    private val mute: CheckBox by lazy {
        binding.playerToolBar.findViewById<CheckBox>(
            R.id.player_toolbar_voice
        )!!
    }
    private val fullScreen: CheckBox by lazy {
        binding.playerToolBar.findViewById<CheckBox>(
            R.id.player_toolbar_full
        )!!
    }
    private val deviceName: TextView by lazy {
        binding.playerToolBar.findViewById<TextView>(
            R.id.player_toolbar_name
        )!!
    }
    /**
     * True only once the selected low-power camera is known to be playing, from the 907 player
     * event or from a grid click on a playing slot. Cleared on selection change, on a player error
     * and on pause. While it is false, a low-power camera is played with the last argument set to
     * true.
     */
    private var isPlaySelectedLowPowerCamera = false
    private val lastActionUp = FloatArray(2)
    /**
     * Quadrant index 0 to 3 of the previous tap, or -1 before the first tap.
     */
    var lastTouchVideoPosition = -1

    /**
     * Grid position and time of the last recorded selection click, -1 when none; reset on page
     * change and after a detected double click.
     */
    private var lastClickItem = -1
    private var lastItemClickTime = -1L

    /**
     * Half the root view's width and height, set by initView after its delay; they are 0 until
     * then, so early taps all fall into quadrant 3.
     */
    var windowMiddleX = 0
    var windowMiddleY = 0

    // 页面暂停后再次恢复时需要重新播放视频
    private var needStartPlay = false

    /**
     * Source list for both adapters, replaced whenever the view model reports a successful device
     * load.
     */
    var mUserDevices: MutableList<DeviceInfo> = mutableListOf()

    override fun onDestroy() {
        super.onDestroy()
        // Releases the shared player singleton once the activity is gone.
        MultiScreenVideoView.get().release()
    }

    fun refreshView() {
        // With no devices, the full-screen toggle is hidden, an add-device toast is posted after
        // one second and the grid shows an empty view.
        if (ILCheckUtils.isEmpty(mUserDevices)) {
            fullScreen.visibility = View.GONE
            // 延迟提示添加设备
            GlobalApp.getMHandler().postDelayed({ toast(R.string.add_device_default_text) }, 1000L)
            // 空白友好提示
            val emptyView = LayoutInflater.from(this)
                .inflate(R.layout.view_multiscreen_item, null)
            multiScreenAdapter.setEmptyView(emptyView)
                multiScreenAdapter.setNewData(null)
            return
        }
        // The selected camera passed here is null, unlike toggleSelectDevFullScreen, which passes
        // selectedCamera to restore the selection.
        multiScreenAdapter.setNewData(
            vm.transFormMultiScreenData(mUserDevices),
            null
        )
        // Player callbacks are registered only when there are devices, and again on each refresh.
        setPlayerEventListener()
    }

    /**
     * Asks the singleton for the view that plays deviceInfo and hands it to grid page position;
     * nothing happens if the device or the view is null.
     */
    private fun changeMultiPlayerContainer(position: Int, deviceInfo: DeviceInfo?) {
        if (deviceInfo == null) {
            return
        }
        val newMultiContainer = MultiScreenVideoView.get().getMultiCameraView(deviceInfo)
        if (newMultiContainer != null) {
            multiScreenAdapter.changePlayerContainer(position, deviceInfo, newMultiContainer)
        }
    }

    /**
     * Detects a second click on the same grid position within 200 ms; for example, clicks at 1000
     * ms and 1150 ms give 150 < 200, so true. A match clears the record so a third tap starts
     * over; recording a click is left to the caller.
     */
    private fun isDoubleClick(position: Int): Boolean {
        val currentTime = System.currentTimeMillis()
        if (lastClickItem == position && currentTime - lastItemClickTime < 200) {
            lastClickItem = -1
            lastItemClickTime = -1
            return true
        }
        return false
    }

    /**
     * 是否是低功耗设备，确定是子设备或者门铃,并且存在低电量属性
     *
     * @param dev 设备信息
     * @return 是否是低功耗
     */
    private fun isLowPower(dev: DeviceInfo): Boolean {
        // Parses deviceModel as JSON: {"BatteryLevel":{...}} gives true, but {"BatteryLevel":80}
        // gives false because optJSONObject returns null for a non-object value. Invalid JSON is
        // caught and also gives false.
        return if ((dev.isSubset || DeviceType.DOORBELL == dev.deviceType)
            && !TextUtils.isEmpty(dev.deviceModel)
        ) {
            try {
                val jObj = JSONObject(dev.deviceModel)
                jObj.optJSONObject("BatteryLevel") != null
            } catch (e: Exception) {
                false
            }
        } else {
            false
        }
    }

    /**
     * Restarts single-device playback for selectedCamera, then applies volume, attaches the player
     * view to the adapter and refreshes the current page. For a null or offline camera the video
     * is only stopped.
     */
    private fun playFullScreenVideo(playMute: Boolean) {
        launch {
            // Because of the wait, selectedCamera and currentItem are read 300 ms after the call,
            // so they reflect any selection change made in between.
            delay(300)
            MultiScreenVideoView.get().stopFullScreenVideo()
            val dev = selectedCamera
            if (dev != null && dev.isOnline) {
                // The last argument is true only for a low-power camera whose playback has not yet
                // been recorded as started.
                if (isLowPower(selectedCamera!!) && !isPlaySelectedLowPowerCamera) {
                    MultiScreenVideoView.get()
                        .doPlayFullScreenVideo(selectedCamera, this@MultiScreenActivity, this@MultiScreenActivity, true)
                } else {
                    MultiScreenVideoView.get()
                        .doPlayFullScreenVideo(selectedCamera, this@MultiScreenActivity, this@MultiScreenActivity, false)
                }
                // Callers pass false from onResume, which forces volume 0; page changes pass true,
                // which follows the mute checkbox.
                toggleSelectDevMute(playMute && mute.isChecked)
                val fullScreenVideoView = MultiScreenVideoView.get().getFullScreenCameraView()
                if (fullScreenVideoView != null) {
                    mFullScreenAdapter.changePlayerContainer(selectedCamera, fullScreenVideoView)
                }
                mFullScreenAdapter.notifyItemChanged(binding.vpMultiScreen.currentItem)
            }
        }
    }

    /**
     * Restarts every online camera on the current grid page. A low-power camera gets true as the
     * last argument unless it is the selected one and already recorded as playing. Afterwards it
     * attaches each player view, sets the selected camera's volume and tells the adapter which
     * camera is selected.
     */
    private fun playMultiPageVideo(playMute: Boolean) {
        launch {
            delay(300)
            MultiScreenVideoView.get().stopAllMultiVideo()
            val position = binding.vpMultiScreen.currentItem
            val multiItemDeviceInfo =
                multiScreenAdapter.getItem(position) as CameraItemInfo?
            if (multiItemDeviceInfo != null) {
                for (i in 0 until multiScreenLimit) {
                    // Slots are looked up by index in the page's map; an absent slot yields null
                    // and is skipped.
                    val camera = multiItemDeviceInfo.map[i]
                    if (camera != null && camera.isOnline) {
                        if (isLowPower(camera)) {
                            if (TextUtils.equals(camera.deviceId, selectedCamera?.deviceId)
                                && isPlaySelectedLowPowerCamera
                            ) { // 休眠的设备是选中的设备并且也已经播放了
                                MultiScreenVideoView.get().doPlayMultiVideo(i, camera, false)
                            } else {
                                MultiScreenVideoView.get().doPlayMultiVideo(i, camera, true)
                            }
                        } else { // 不是低功耗设备
                            MultiScreenVideoView.get().doPlayMultiVideo(i, camera, false)
                        }
                        changeMultiPlayerContainer(position, camera)
                    }
                }
                toggleSelectDevMute(playMute && mute.isChecked)
                multiScreenAdapter.notifyItemPageChanged(position, selectedCamera)
            }
        }
    }

    private fun setOnErrorEventListener() {
        // The bundle key arg2 carries the device id. An error on the selected camera hides pause
        // and mute and clears the low-power flag; errors on other devices change nothing here.
        MultiScreenVideoView.get().setOnErrorEventListener { _: Int, bundle: Bundle ->
            val deviceId = bundle.getString("arg2")
            if (TextUtils.equals(deviceId, selectedCamera?.deviceId)) {
                isPlaySelectedLowPowerCamera = false
                toggleTopController(false)
            }
        }
    }

    private fun setPlayerEventListener() {
        setViewEventHandler()
        setOnErrorEventListener()
    }

    private fun setViewEventHandler() {
        // Only event code 907 is handled, with arg1 as a playing flag and arg2 as the device id.
        // Events for other devices, or with arg1 false, are ignored.
        MultiScreenVideoView.get().setViewEventHandler { i: Int, bundle: Bundle ->
            if (i == 907) {
                val isPlaying = bundle.getBoolean("arg1")
                val deviceId = bundle.getString("arg2")
                if (isPlaying) {
                    if (TextUtils.equals(
                            deviceId,
                            selectedCamera?.deviceId
                        )
                    ) { // 选定的设备已经播放成功
                        // 记录选定设备是否为低功耗，并显示 toolbar
                        isPlaySelectedLowPowerCamera = selectedCamera?.run { isLowPower(this) } ?: false
                        toggleTopController(true)
                    }
                }
            }
        }
    }

    /**
     * Hides pause and mute and clears the low-power flag first, even when nothing is playing. It
     * then stops the selected slot in grid mode, or the single player otherwise, only if that
     * player is playing.
     */
    private fun stopSelectedVideo() {
        if (selectedCamera != null) {
            isPlaySelectedLowPowerCamera = false
            toggleTopController(false)
            if (fullScreen.isChecked) {
                if (!MultiScreenVideoView.get().isMultiCameraViewPlaying(selectedCamera)) {
                    return
                }
                MultiScreenVideoView.get()
                    .stopPlayMultiVideo(selectedCamera)
            } else {
                if (!MultiScreenVideoView.get().isFullScreenCameraViewPlaying()) {
                    return
                }
                MultiScreenVideoView.get().stopFullScreenVideo()
            }
        }
    }

    private fun toggleSelectDevFullScreen(fullChecked: Boolean) {
        // Swiping is re-enabled here in case a zoom left it disabled.
        binding.vpMultiScreen.isUserInputEnabled = true
        if (fullChecked) { // 单画面到多画面
            // 1. 停止播放单画面
            MultiScreenVideoView.get().stopFullScreenVideo()
            // 2. 给出当前选中设备 DeviceInfo 的 index ,如果没有找到默认显示第一页
            val position = multiScreenAdapter.data
                .map { it.getItemIndex(selectedCamera) }
                .indexOfFirst { it >= 0 }
            // 3. 切换到多画面 adapter
            binding.vpMultiScreen.adapter = multiScreenAdapter
            // 4. 重新设置数据并恢复画面选中
            multiScreenAdapter.setNewData(
                vm.transFormMultiScreenData(mUserDevices),
                selectedCamera
            )
            // 5. 显示选中设备所在的多画面页
            binding.vpMultiScreen.setCurrentItem(position, false)
        } else { // 多画面回到单画面
            // 1. 停止所有多画面播放
            MultiScreenVideoView.get().stopAllMultiVideo()
            // 2. 寻找选中设备在单画面中的位置
            val index = mUserDevices.indexOfFirst { device -> device == selectedCamera }
            // 3. 切换到单画面 adapter
            binding.vpMultiScreen.adapter = mFullScreenAdapter
            // 4. 设置新的数据
            mFullScreenAdapter.setNewData(
                vm.transFormFullScreenData(mUserDevices)
            )
            // 5. 显示选中设备所在的单画面
            binding.vpMultiScreen.setCurrentItem(index, false)
        }
    }

    /**
     * Sets volume 1 or 0 on the selected camera's grid slot in grid mode, or on the single player
     * otherwise; nothing happens without a selection.
     */
    private fun toggleSelectDevMute(isChecked: Boolean) {
        if (selectedCamera != null) {
            if (fullScreen.isChecked) {
                MultiScreenVideoView.get()
                    .setMultiVideoVolume(selectedCamera, if (isChecked) 1 else 0)
            } else {
                MultiScreenVideoView.get()
                    .setFullScreenVideoVolume(if (isChecked) 1 else 0)
            }
        }
    }

    /**
     * Only pause and mute are shown or hidden; back and the full-screen toggle stay as they are.
     */
    private fun toggleTopController(isOpen: Boolean) {
        if (isOpen) {
            pause.visibility = View.VISIBLE
            mute.visibility = View.VISIBLE
        } else {
            pause.visibility = View.GONE
            mute.visibility = View.GONE
        }
    }

    /**
     * Assigns the tap to a quadrant around the window middle and reports whether it matches the
     * previous one. With a 1080x1920 root the middle is (540, 960), so two taps at (100, 100) both
     * land in quadrant 0 and the second returns true. A tap exactly on a middle line matches no
     * branch, returns false and leaves the stored quadrant unchanged.
     */
    private fun touchInSameVideo(x: Float, y: Float): Boolean {
        var isDoubleClick = false
        if (x < windowMiddleX && y < windowMiddleY) { // 第一个画面位置
            if (lastTouchVideoPosition == 0) {
                isDoubleClick = true
            }
            lastTouchVideoPosition = 0
        } else if (x > windowMiddleX && y < windowMiddleY) { // 第二个画面位
            if (lastTouchVideoPosition == 1) {
                isDoubleClick = true
            }
            lastTouchVideoPosition = 1
        } else if (x < windowMiddleX && y > windowMiddleY) { // 第三个画面位置
            if (lastTouchVideoPosition == 2) {
                isDoubleClick = true
            }
            lastTouchVideoPosition = 2
        } else if (x > windowMiddleX && y > windowMiddleY) { // 第四个画面位置
            if (lastTouchVideoPosition == 3) {
                isDoubleClick = true
            }
            lastTouchVideoPosition = 3
        }
        return isDoubleClick
    }

    /**
     * Bounds are inclusive on all sides; before initView fills the map, this always returns false.
     */
    private fun touchInTopView(x: Float, y: Float): Boolean {
        for (rect in titleBarViewMap.values) {
            if (y >= rect[1] && y <= rect[3]) {
                if (x >= rect[0] && x <= rect[2]) {
                    return true
                }
            }
        }
        return false
    }

    /**
     * 完全沉浸式，隐藏状态栏和导航栏
     */
    override fun setTranslucentStatus() {
        // 设置状态栏透明并隐藏
        val iSystemUiVisibility = activity().window.decorView.systemUiVisibility
        // The check is exact equality, so any extra or missing flag counts as not immersive and
        // the full set is applied again.
        val bokFullScreen =
            iSystemUiVisibility == (View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY)
        if (!bokFullScreen) {
            activity().window.decorView.systemUiVisibility =
                View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_FULLSCREEN or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        }
    }

    /**
     * An ACTION_UP within 30 px of its ACTION_DOWN counts as a tap. For example, down (100, 100)
     * and up (110, 120) give sqrt(100 + 400) ≈ 22.4, which is a tap. A tap outside the toolbar
     * buttons toggles the toolbar when it lands in the same quadrant as the last tap, and shows it
     * otherwise. The event is always passed on to super, so the pager and video views still
     * receive it.
     */
    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        if (ev == null) {
            return super.dispatchTouchEvent(ev)
        }
        when (ev.action) {
            MotionEvent.ACTION_DOWN -> {
                actionDown[0] = ev.x
                actionDown[1] = ev.y
            }
            MotionEvent.ACTION_UP -> {
                val offsetDistance = sqrt(
                    ((ev.x - actionDown[0]) * (ev.x - actionDown[0]) + (ev.y - actionDown[1]) * (ev.y - actionDown[1])).toDouble()
                )
                if (offsetDistance < 30) {
                    if (!touchInTopView(ev.x, ev.y)) {
                        if (touchInSameVideo(ev.x, ev.y)) { // 同一张画面
                            binding.playerToolBar.visibility =
                                if (binding.playerToolBar.isVisible) View.GONE else View.VISIBLE
                        } else { // 不是同一张画面,显示
                            binding.playerToolBar.visibility = View.VISIBLE
                        }
                    }
                }
                lastActionUp[0] = ev.x
                lastActionUp[1] = ev.y
            }
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun isTitleEnable(): Boolean {
        return false
    }

    override fun initData() {
        // The result arrives asynchronously through the state flow collected in registerEvent.
        vm.getUserCamerasAndModel()
    }

    override fun initListener() {
        back.setOnClickListener {
            finish()
        }
        pause.setOnClickListener {
            stopSelectedVideo()
        }
        mute.setOnCheckedChangeListener { _, isChecked: Boolean ->
            toggleSelectDevMute(isChecked)
        }
        fullScreen.setOnCheckedChangeListener { _: CompoundButton, isChecked: Boolean ->
            toggleSelectDevFullScreen(isChecked)
        }
        binding.vpMultiScreen.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Grid mode: the new page keeps the selected camera if it is on that page;
                // otherwise slot 0 becomes the selection.
                if (fullScreen.isChecked) { // 多画面
                    lastClickItem = -1
                    lastItemClickTime = -1
                    val pageDeviceInfo =
                        multiScreenAdapter.getItem(position) as CameraItemInfo?
                    val itemIndex = pageDeviceInfo?.getItemIndex(selectedCamera) ?: 0
                    val device = pageDeviceInfo?.map?.get(max(itemIndex, 0))
                    if (!TextUtils.equals(device?.deviceId, selectedCamera?.deviceId)) {
                        isPlaySelectedLowPowerCamera = false
                    }
                    // This reads as (ids equal) == false, so the selection, name and mute state
                    // change only when there is no selection or the ids differ.
                    if (selectedCamera == null || selectedCamera!!.deviceId == device?.deviceId == false) {
                        deviceName.text = device?.nickName
                        selectedCamera = device
                        mute.isChecked = false
                    }
                    // A low-power camera shows controls only when it is online and already
                    // recorded as playing; other cameras show them whenever they are online.
                    selectedCamera?.run {
                        if (isLowPower(this)) {
                            toggleTopController(isOnline && isPlaySelectedLowPowerCamera)
                        } else {
                            toggleTopController(isOnline)
                        }
                    } ?: kotlin.run {
                        toggleTopController(false)
                    }
                    playMultiPageVideo(true)
                } else { // 单画面
                    // Single mode: the page's device always becomes the selection, and the flag
                    // and mute reset when its id differs.
                    val fullDeviceInfo = mFullScreenAdapter.getItem(position) as MultiItemDeviceInfo?
                    if (!TextUtils.equals(fullDeviceInfo?.deviceInfo?.deviceId, selectedCamera?.deviceId)) {
                        isPlaySelectedLowPowerCamera = false
                    }
                    if (selectedCamera == null
                        || selectedCamera?.deviceId != fullDeviceInfo?.deviceInfo?.deviceId
                    ) {
                        deviceName.text = fullDeviceInfo?.deviceInfo?.nickName
                        selectedCamera = fullDeviceInfo?.deviceInfo
                        mute.isChecked = false
                    }
                    selectedCamera?.run {
                        if (isLowPower(this)) {
                            toggleTopController(isOnline && isPlaySelectedLowPowerCamera)
                        } else {
                            toggleTopController(isOnline)
                        }
                    } ?: kotlin.run {
                        toggleTopController(false)
                    }
                    playFullScreenVideo(true)
                }
            }
        })
        // A double click on a grid slot unchecks fullScreen, whose listener switches to
        // single-device mode. A single click records the click and selects the camera unless its
        // id equals the current selection.
        multiScreenAdapter.setItemCameraSelectedListener(object :
            MultiScreenAdapter.ItemCameraSelectedListener {
            override fun onItemCameraSelected(position: Int, camera: DeviceInfo?) {
                val isDoubleClick = isDoubleClick(position)
                if (isDoubleClick) {
                    fullScreen.isChecked = false
                    return
                }
                lastClickItem = position
                lastItemClickTime = System.currentTimeMillis()

                if (camera != null) {
                    if (selectedCamera?.deviceId == camera.mDeviceId) {
                        return
                    }
                    // 根据该画面的播放状态显示顶部控制栏
                    val isPlaying = MultiScreenVideoView.get().isMultiCameraViewPlaying(camera)
                    toggleTopController(isPlaying)
                    mute.isChecked = false
                    selectedCamera = camera
                    deviceName.text = camera.nickName
                    isPlaySelectedLowPowerCamera = isLowPower(camera) && isPlaying
                }
            }
        })
    }

    override fun initView() {
        binding.vpMultiScreen.adapter = multiScreenAdapter
        // Measures the toolbar after a 100 ms delay so the views have positions and sizes. Each
        // rectangle is the location plus size with a 10 px offset; back at (20, 40) sized 96x96
        // gives [30, 30, 126, 146].
        launch {
            delay(100)
            titleBarViewMap[back] = IntArray(4)
            titleBarViewMap[pause] = IntArray(4)
            titleBarViewMap[mute] = IntArray(4)
            titleBarViewMap[fullScreen] = IntArray(4)
            for ((key, value) in titleBarViewMap) {
                val location = IntArray(2)
                key.getLocationInWindow(location)
                value[0] = location[0] + 10
                value[1] = location[1] - 10
                value[2] = location[0] + key.measuredWidth + 10
                value[3] = location[1] + key.measuredHeight + 10
            }
            windowMiddleX = binding.rootMultiScreen.width / 2
            windowMiddleY = binding.rootMultiScreen.height / 2
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Landscape re-applies the immersive flags, which a configuration change can reset.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setTranslucentStatus()
        }
    }

    override fun onPause() {
        super.onPause()
        // Both players are stopped because either mode may be active; needStartPlay lets onResume
        // replay.
        MultiScreenVideoView.get().stopAllMultiVideo()
        MultiScreenVideoView.get().stopFullScreenVideo()
        needStartPlay = true
    }

    override fun onResume() {
        super.onResume()
        // After a pause with devices present, it unmutes and shows controls only for an online
        // camera that is not low-power, then replays the current mode at volume 0.
        setTranslucentStatus()
        if (needStartPlay && !ILCheckUtils.isEmpty(mUserDevices)) {
            mute.isChecked = false
            val isShowTopToolBar = selectedCamera?.run { isOnline && !isLowPower(this) } ?: false
            toggleTopController(isShowTopToolBar)
            if (fullScreen.isChecked) {
                playMultiPageVideo(false)
            } else {
                playFullScreenVideo(false)
            }
        }
    }

    override fun onScroll(
        maxOffsetX: Float,
        maxOffsetY: Float,
        realX: Float,
        realY: Float,
        distanceX: Float,
        distanceY: Float
    ) {
        // Swiping is allowed only when a drag pushes past the video's pan edge in its direction.
        // With maxOffsetX 200 and distanceX 5, realX 200 enables it and realX 150 blocks it; a
        // negative distanceX needs realX ≤ -200.
        binding.vpMultiScreen.isUserInputEnabled =
            distanceX > 0 && (realX >= maxOffsetX) || distanceX < 0 && (-realX >= maxOffsetX)
    }

    override fun onZoomScale(scaleRatio: Float) {

    }

    override fun onZoomScaleBegin(scaleRatio: Float) {
        // Swiping is blocked while a pinch is in progress, so the pinch is not taken as a page
        // swipe.
        binding.vpMultiScreen.isUserInputEnabled = false
    }

    override fun onZoomScaleEnd(scaleRatio: Float) {
        // Swiping is allowed again when the pinch ends.
        binding.vpMultiScreen.isUserInputEnabled = true
    }

    override fun registerEvent() {
        // Collects the screen state bound to the STARTED lifecycle state. A successful device load
        // replaces mUserDevices and rebuilds the grid; other request states and INIT change
        // nothing.
        lifecycleScope.launch {
            vm.uiStateFlow
                .flowOnSingleLifecycle(lifecycle, Lifecycle.State.STARTED)
                .map { it.multiScreenUiState }
                .collect {
                    when(it) {
                        is MultiScreenUiState.GetUserDevices -> {
                            if (it.userCameras.state == ReqState.SUCCESS) {
                                mUserDevices = it.userCameras.data as ArrayList
                                refreshView()
                            }
                        }

                        MultiScreenUiState.INIT -> {}
                    }
                }
        }
    }
}
