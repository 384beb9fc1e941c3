/*
 * Collects a feedback report made of a type, a location, an optional device name, the issue text,
 * an email, up to four screenshots and up to two videos, checks it, and hands it to
 * FeedbackEditViewModel. Media that are picked or captured go into two insertion-ordered maps
 * keyed by local path. Album picks are filtered by mime type and size, copied into a cache folder
 * on a background thread, and posted back as handler messages. After every change the grids are
 * rebuilt from those maps, with an add tile while there is room. On submit, attachments first
 * request upload URLs by file extension in map order, and uploadMedia pairs the returned slots
 * with that same order; with no attachments, the log upload or a direct submit runs instead.
 * View-model results come back through the state flow collected in registerEvent.
 */
package com.veldevan.imifeedbackmodule.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.view.Gravity
import android.view.View
import androidx.lifecycle.Lifecycle
import com.veldevan.comm.util.DisplayUtils
import com.veldevan.comm.util.MediaStoreUtil
import com.veldevan.comm.util.SystemUtil
import com.veldevan.comm.util.ToolFile
import com.veldevan.common.model.DeviceInfo
import com.veldevan.imifeedbackmodule.ImiFeedbackSelectDialog
import com.veldevan.imifeedbackmodule.R
import com.veldevan.imifeedbackmodule.adapter.FeedbackAudioAdapter
import com.veldevan.imifeedbackmodule.databinding.ActivityFeedbackEditBinding
import com.veldevan.imifeedbackmodule.net.FeedbackManager
import com.veldevan.imifeedbackmodule.net.bean.AudioBean
import com.veldevan.imifeedbackmodule.net.bean.FeedBackConfigItem
import com.veldevan.imifeedbackmodule.net.bean.UploadBean
import com.veldevan.imifeedbackmodule.utils.AndroidQTransformUtils
import com.veldevan.imifeedbackmodule.viewmodel.FeedbackEditViewModel
import com.veldevan.independent.iot.api.req.IMIServerConfigApi
import com.veldevan.independent.listener.PermissionRequestCallback
import com.veldevan.independent.manager.IMIPermissionManager
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.flowWithLifecycle2
import com.veldevan.kt.ext.toast
import com.veldevan.link.utils.CPResourceUtil
import com.fentaria.loglib.Ilog
import com.fentaria.view.BaseItemDecoration
import com.fentaria.view.CommonBottomPopupWindow
import com.fentaria.view.ImiDialogV2
import com.fentaria.view.recyclerview.CustomGLayoutManager
import java.io.File
import java.util.HashMap

/**
 * Request codes in the companion tell onActivityResult which picker or camera returned. Message
 * codes send background copy results and submit outcomes through handleMessage.
 */
class FeedbackEditActivity :
    BaseMviActivity<ActivityFeedbackEditBinding, FeedbackEditViewModel>(R.layout.activity_feedback_edit,
        FeedbackEditViewModel::class), View.OnClickListener {
    /**
     * 1 means a device problem and 2 an app problem. selectType sets it, and initFeedbackState and
     * onClick read it. handleIntent defaults it to 2.
     */
    internal var mFeedbackType = 0
    /**
     * For type 1 this holds a device model, which is matched against DeviceInfo.model. For type 2
     * it holds the displayed problem text, which is compared with the device-bind string to decide
     * whether the device-name row shows.
     */
    internal var mFeedbackLocation = ""
    /**
     * dealFeedback requires this only when the location equals the device-bind string. selectType
     * clears it when the chosen type is not 2.
     */
    internal var mFeedbackDeviceName = ""
    /**
     * Starts empty. initFeedbackState and selectAppProblem read it, and while it has no items the
     * app-problem picker opens with an empty list.
     */
    internal var mFeedBackConfigItems: List<FeedBackConfigItem> = ArrayList()
    /**
     * onActivityResult uses this both as the map key and as the file path for camera results, so
     * it must hold the capture target before a camera result arrives. A null value makes the
     * result be ignored, and so does an empty value for photos.
     */
    internal var mCameraPath: String? = null

    /**
     * These maps are keyed by path value, so containsKey and remove match any equal path, and
     * iteration follows insertion order.
     */
    internal val mImageList = LinkedHashMap<String, AudioBean>()
    /**
     * Keyed the same way as mImageList. handleMessage and onActivityResult cap it at VIDEO_LIMIT
     * entries.
     */
    internal val mVideoList = LinkedHashMap<String, AudioBean>()
    /**
     * Created on first access, which is createImageItemView during initView. Its rows come only
     * from refurbishImageAdapter.
     */
    private val mImageAdapter: FeedbackAudioAdapter by lazy {  FeedbackAudioAdapter(activity(), ArrayList(), true) }
    private val mVideoAdapter: FeedbackAudioAdapter by lazy { FeedbackAudioAdapter(activity(), ArrayList(), true) }
    /**
     * Cached device list, refreshed from the device manager by initFeedbackState and selectDevice.
     * uploadLogTime does nothing while it is null or empty.
     */
    private var mDevList: List<DeviceInfo>? = null
    /**
     * Model of the chosen device. dealFeedback calls uploadLogTime only when this is non-empty.
     */
    internal var mMode: String? = null


    /**
     * Runs the copy on a new thread so content-resolver reads don't block the UI, then hands the
     * result back through handler() as MSG_FEEDBACK_ADD_IMAGE or MSG_FEEDBACK_ADD_VIDEO. A null or
     * empty input sends no message at all.
     */
    private fun copyAlbum(medias: List<MediaStoreUtil.MediaInfo>?, dataType: String) {
        // Every copy lands in a "feedback" folder under the disk cache dir, so local file names
        // keep the picked display name.
        val mPath = ToolFile.getDiskCacheDir(activity()) + File.separator + "feedback" + File.separator
        Thread {
            if (medias != null && medias.isNotEmpty()) {
                val list = ArrayList<AudioBean>()
                try {
                    for (i in medias.indices) {
                        // The display name comes from the content provider, so joining it to mPath
                        // can yield a path outside that folder, for example a name with ".."
                        // segments.
                        val file = File(mPath, medias[i].name)
                        // Entries that resolve outside the folder are skipped rather than copied.
                        if (!isInsideFolder(File(mPath), file)) {
                            continue
                        }
                        // 2 marks an image and 3 a video, the same codes onActivityResult uses for
                        // camera captures.
                        val audioType: Int = if (dataType == IMAGE_DATA) 2 else 3
                        if (file.exists()) {
                            // A cached file with the same name and byte size counts as the same
                            // media and is reused without copying. A size mismatch, or a directory
                            // at that path, is deleted and copied fresh.
                            if (file.isFile && file.length() == medias[i].size) {
                                list.add(AudioBean(file.absolutePath, "", audioType))
                                continue
                            } else {
                                file.delete()
                            }
                        }
                        // Failed copies are dropped without notice, so the message may carry fewer
                        // items than were picked, or none.
                        val isSuccess = AndroidQTransformUtils.copyPublicMedia(activity(), medias[i].mUri, file.absolutePath)
                        if (isSuccess) {
                            list.add(AudioBean(file.absolutePath, "", audioType))
                        }
                    }
                    val msg = if (dataType == IMAGE_DATA) {
                        handler().obtainMessage(MSG_FEEDBACK_ADD_IMAGE)
                    } else {
                        handler().obtainMessage(MSG_FEEDBACK_ADD_VIDEO)
                    }
                    val data = Bundle()
                    // The bundle key is the dataType string itself, which handleMessage reads back
                    // with IMAGE_DATA or VIDEO_DATA.
                    data.putParcelableArrayList(dataType, list)
                    msg.data = data
                    msg.sendToTarget()
                } catch (e: Exception) {
                    // Any exception aborts the whole batch: items already copied are not reported
                    // and no message is sent.
                    Ilog.e(
                        "BaseUI",
                        " copyAlbum error${e}"
                    )
                }
            }
        }.start()
    }

    /**
     * Comparing canonical paths resolves ".." segments and symlinks first. The trailing separator
     * stops a sibling folder such as "feedbackX" from matching "feedback".
     */
    private fun isInsideFolder(base: File, file: File): Boolean {
        val basePath = base.canonicalPath + File.separator
        return file.canonicalPath.startsWith(basePath)
    }

    // 截图
    private fun createImageItemView() {
        val customGLayoutManager = CustomGLayoutManager(activity(), SCREENSHOT_LIMIT)
        binding.audioList.layoutManager = customGLayoutManager
        binding.audioList.adapter = mImageAdapter
        binding.audioList.addItemDecoration(
            BaseItemDecoration(
                0,
                DisplayUtils.dip2px(activity(), 3f), 0, 0
            )
        )
        // The delete icon removes the row's bean by its path key. Tapping the type-0 placeholder
        // row opens selectImage.
        mImageAdapter.setOnItemClickListener { _, view, position ->
            if (view.id == R.id.iv_delete) {
                // Deleting by path works because every entry added in this class uses the bean's
                // path as its map key.
                mImageList.remove(mImageAdapter.date[position].path)
                refurbishImageAdapter()
            } else {
                if (mImageAdapter.date[position].mAudioType == 0) {
                    selectImage()
                }
            }
        }
    }

    private fun createVideoItemView() {
        val customGLayoutManager = CustomGLayoutManager(activity(), SCREENSHOT_LIMIT)
        binding.videoList.layoutManager = customGLayoutManager
        binding.videoList.adapter = mVideoAdapter
        binding.videoList.addItemDecoration(
            BaseItemDecoration(
                0,
                DisplayUtils.dip2px(activity(), 3f), 0, 0
            )
        )
        // Same pattern as the image grid, except that the placeholder has type 1 and opens
        // openAudio.
        mVideoAdapter.setOnItemClickListener { adapter, view, position ->
            if (view.id == R.id.iv_delete) {
                mVideoList.remove(mVideoAdapter.date[position].path)
                refurbishVideoAdapter()
            } else {
                if (mVideoAdapter.date[position].mAudioType == 1) {
                    openAudio()
                }
            }
        }
    }

    /**
     * Checks run in this order and stop at the first failure, each with its own toast: type,
     * location, device name for device-bind, empty issue, then length.
     */
    private fun dealFeedback() {
        if (TextUtils.isEmpty(binding.tvFeedbackType.text)) {
            toast(R.string.imi_feedback_error_type)
            return
        }
        if (TextUtils.isEmpty(binding.tvFeedbackLocation.text)) {
            toast(R.string.imi_feedback_error_position)
            return
        }

        // A device name is required only when the chosen app problem is the device-bind one.
        if (TextUtils.equals(mFeedbackLocation, resources.getString(R.string.imi_feedback_device_bind))&&TextUtils.isEmpty(mFeedbackDeviceName)) {
            toast(R.string.imi_feedback_error_desc4)
            return
        }
        if (TextUtils.isEmpty(binding.edFeedbackIssue.text)) {
            toast(R.string.imi_feedback_error_desc1)
            return
        }
        // Length is counted in UTF-16 chars, so 5 to 1000 chars inclusive passes. For example,
        // "abcd" fails and a 1000-char text passes.
        if (binding.edFeedbackIssue.text.toString().length < ISSUE_MIN_LIMIT) {
            toast(R.string.imi_feedback_error_desc2)
            return
        }
        if (binding.edFeedbackIssue.text.toString().length > ISSUE_MAX_LIMIT) {
            toast(R.string.imi_feedback_error_desc3)
            return
        }
        // With any attachment this branch only requests upload URLs, one per file extension in map
        // order. Nothing is submitted here in that case.
        if (mImageList.size > 0 || mVideoList.size > 0) {
            val imageSuffix = ArrayList<String>()
            for (entry in mImageList.entries) {
                val key = entry.key
                if (TextUtils.isEmpty(key)) {
                    continue
                }
                // Takes the text after the last dot, so "/cache/feedback/shot.png" gives "png". A
                // key with no dot, or with only a leading dot, adds no entry.
                if (key.lastIndexOf(".") > 0) {
                    val substring = key.substring(key.lastIndexOf(".") + 1)
                    imageSuffix.add(substring)
                }
            }
            // Video extensions go into the same list after the images, matching the slot order
            // uploadMedia expects.
            for (entry in mVideoList.entries) {
                val key = entry.key
                if (TextUtils.isEmpty(key)) {
                    continue
                }
                if (key.lastIndexOf(".") > 0) {
                    val substring = key.substring(key.lastIndexOf(".") + 1)
                    imageSuffix.add(substring)
                }
            }
            getBatchUploadUrl(imageSuffix)
        } else {
            // Only feedback without attachments reaches this branch. When the log box is checked,
            // only the log upload starts here and submitFeedback is not called.
            if (binding.ivAgree.isChecked) {
                uploadLog()
                if (!TextUtils.isEmpty(mMode)) {
                    // Log times are sent only when a device model was chosen, and uploadLogTime
                    // also needs a non-empty mDevList.
                    uploadLogTime()
                }
            } else {
                // Both maps are empty in this branch, so these lists end up empty and the feedback
                // is submitted with no media.
                val resultImgeList = ArrayList<String>()
                val reasultVideoList = ArrayList<String>()
                for (audioBean in mImageList.values) {
                    resultImgeList.add(audioBean.uploadPath)
                }
                for (audioBean in mVideoList.values) {
                    reasultVideoList.add(audioBean.uploadPath)
                }
                // The log id is empty because no log was uploaded on this path. The system version
                // is sent as "android" followed by the OS version string.
                submitFeedback(
                    mFeedbackType,
                    mFeedbackLocation,
                    binding.edFeedbackIssue.text.toString(),
                    mFeedbackDeviceName,
                    resultImgeList,
                    reasultVideoList,
                    binding.edFeedbackEmail.text.toString(),
                    "",
                    "android" + SystemUtil.getSystemVersion(),
                    SystemUtil.getSystemModel()
                )
            }
        }
    }

    /**
     * Reads mime type, display name and size for each picked URI and keeps only rows that match
     * the media kind and fit the size cap. copyAlbum relies on the name and size read here.
     */
    private fun filterMedia(fileUri: List<Uri>, dataType: String): List<MediaStoreUtil.MediaInfo> {
        val medias = ArrayList<MediaStoreUtil.MediaInfo>()
        if (fileUri.isNotEmpty()) {
            for (i in fileUri.indices) {
                val resolver = activity().contentResolver
                val projections = arrayOf(
                    MediaStore.Images.Media._ID,
                    MediaStore.Images.ImageColumns.MIME_TYPE,
                    MediaStore.Files.FileColumns.DISPLAY_NAME,
                    MediaStore.Images.Media.SIZE
                )
                // Each URI is queried on its own, and a null cursor skips that URI.
                val cursor = resolver.query(fileUri[i], projections, "", null, "date_added DESC")
                if (cursor != null) {
                    val idIndex = cursor.getColumnIndex(MediaStore.Images.Media._ID)
                    val mimeTypeIndex = cursor.getColumnIndex(MediaStore.Images.ImageColumns.MIME_TYPE)
                    val nameIndex = cursor.getColumnIndex(MediaStore.Files.FileColumns.DISPLAY_NAME)
                    val sizeIndex = cursor.getColumnIndex(MediaStore.Images.Media.SIZE)
                    while (cursor.moveToNext()) {
                        val info = MediaStoreUtil.MediaInfo()
                        info.id = cursor.getInt(idIndex)
                        info.mUri = fileUri[i]
                        info.mimeType = cursor.getString(mimeTypeIndex)
                        info.name = cursor.getString(nameIndex)
                        info.size = cursor.getLong(sizeIndex)
                        // Rows without a mime type are dropped, so the prefix checks below can
                        // assert it is non-null.
                        if (TextUtils.isEmpty(info.mimeType)) {
                            continue
                        }
                        if (dataType == IMAGE_DATA && !info.mimeType!!.startsWith("image/")) {
                            continue
                        }
                        if (dataType == VIDEO_DATA && !info.mimeType!!.startsWith("video/")) {
                            continue
                        }
                        // The image cap is 10 MiB, which is 10,485,760 bytes. Each oversized file
                        // shows its own toast and is skipped, while the rest carry on.
                        if (dataType == IMAGE_DATA && info.size > 10 * 1024 * 1024) {
                            toast(R.string.imi_feedback_error_image)
                            continue
                        }
                        // Videos may be up to 300 MiB, which is 314,572,800 bytes.
                        if (dataType == VIDEO_DATA && info.size > 300 * 1024 * 1024) {
                            toast(R.string.imi_feedback_error_vedio)
                            continue
                        }
                        medias.add(info)
                    }
                    cursor.close()
                }
            }
        }
        return medias
    }

    /**
     * Only starts the request. The result reaches this screen through the view-model state flow
     * collected in registerEvent.
     */
    private fun getFeedBackConfigItem() {
        viewModel().getFeedBackConfigItem()
    }

    /**
     * 初始化当前反馈状态
     */
    internal fun initFeedbackState() {
        // For a device problem the location holds a model. The screen shows the first owned device
        // with that model and stores the model in mMode; with no match, the location text stays
        // unset.
        if (mFeedbackType == 1) {
            binding.tvFeedbackType.setText(R.string.imi_feedback_add_type_device)
            if (!TextUtils.isEmpty(mFeedbackLocation)) {
                mDevList = IndependentHelper.getCommDeviceManager().devList;
                if (mDevList != null) {
                    for (i in 0 until mDevList!!.size) {
                        if (mDevList!![i].model == mFeedbackLocation) {
                            mMode = mDevList!![i].model
                            binding.tvFeedbackLocation.setText(mDevList!![i].name)
                            break
                        }
                    }
                }
            }
        } else if (mFeedbackType == 2) {
            binding.tvFeedbackType.setText(R.string.imi_feedback_add_type_app)
            if (!TextUtils.isEmpty(mFeedbackLocation)) {
                // A location given by the intent is shown as is. Otherwise the first config item
                // becomes the default.
                binding.tvFeedbackLocation.text = mFeedbackLocation
            } else if (mFeedBackConfigItems.isNotEmpty()) {
                // The item name is looked up as a string resource id, where 0 means no such
                // resource. In that case the code picks a fallback string, and any unknown code
                // maps to the more-UX text.
                var resId = CPResourceUtil.getStringId(activity(), mFeedBackConfigItems[0].name);
                if (resId == 0) {
                   resId = when (mFeedBackConfigItems[0].code) {
                        "SBBD" -> { R.string.imi_feedback_device_bind
                        }
                        "QT" -> { R.string.imi_feedback_other
                        }
                        "ZH" -> { R.string.account_name_hint
                        }
                        else -> {  R.string.imi_feedback_more_ux
                        }
                    }
                }
                // The stored location becomes the localized text, which is what the device-bind
                // comparisons below match against.
                mFeedbackLocation = resources.getString(resId);
                binding.tvFeedbackLocation.text = (mFeedbackLocation)
            }
            // The device-name row is shown only for the device-bind problem, prefilled from the
            // intent if a name was given.
            if (TextUtils.equals(mFeedbackLocation, resources.getString(R.string.imi_feedback_device_bind))) {
                binding.llFeedbackDeviceName.visibility = View.VISIBLE
                if (!TextUtils.isEmpty(mFeedbackDeviceName)) {
                    binding.tvFeedbackDeviceName.text = (mFeedbackDeviceName)
                }
            } else {
                binding.llFeedbackDeviceName.visibility = View.GONE
            }

        }
    }

    /**
     * Asks for camera permission first, and only on success shows the bottom sheet with camera and
     * album entries. The title shows the current video count over "2", the same value as
     * VIDEO_LIMIT.
     */
    private fun openAudio() {
        IMIPermissionManager.requestCameraPermission(activity(), object : PermissionRequestCallback() {
            override fun permissionRequestSuccess() {
                val items = arrayOf(
                    getString(R.string.user_info_icon_select_camera),
                    getString(R.string.selec_from_album)
                )
                val commonBottomPopupWindow = CommonBottomPopupWindow(activity())
                val title = getString(R.string.imi_upload_video)
                val format = String.format(title, mVideoList.size.toString(), "2")
                commonBottomPopupWindow
                    .setTitle(format)
                    .setNegative(resources.getString(R.string.cancel))
                    .setItems(items)
                    .setItemSelectListener(AudioSourceSelectListener(this@FeedbackEditActivity))
                    .dismissInternal(true).build()
                    .showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
            }
        })
    }

    /**
     * Rebuilds the grid from mImageList in insertion order and appends one type-0 placeholder
     * while there are fewer than 4 images. For example, 3 images give 4 rows with the add tile
     * last, and 4 images give 4 rows with no add tile.
     */
    private fun refurbishImageAdapter() {
        showProgressDialog(false)
        val resultImageList = ArrayList<AudioBean>()
        for ((_, value) in mImageList) {
            resultImageList.add(value)
        }
        if (resultImageList.size < SCREENSHOT_LIMIT) {
            val defaultVideoBean = AudioBean()
            defaultVideoBean.mAudioType = 0
            resultImageList.add(defaultVideoBean)
        }
        // The counter shows the real image count, not the row count, so the placeholder is not
        // counted.
        binding.tvScreenshotCount.text = String.format(
            resources.getString(R.string.imi_upload_screenshot),
            mImageList.size.toString(),
            SCREENSHOT_LIMIT.toString()
        )

        mImageAdapter.refurbishData(resultImageList)
    }

    /**
     * Works like the image version, but with VIDEO_LIMIT of 2 and a type-1 placeholder: one video
     * gives two rows, and two videos give two rows with no add tile. Unlike refurbishImageAdapter,
     * it doesn't touch the progress dialog.
     */
    private fun refurbishVideoAdapter() {
        val resultVideoList = ArrayList<AudioBean>()
        for ((_, value) in mVideoList) {
            resultVideoList.add(value)
        }
        if (resultVideoList.size < VIDEO_LIMIT) {
            val defaultVideoBean = AudioBean()
            defaultVideoBean.mAudioType = 1
            resultVideoList.add(defaultVideoBean)
        }
        binding.tvVideoCount.text = String.format(
            resources.getString(R.string.imi_upload_video),
            mVideoList.size.toString(),
            VIDEO_LIMIT.toString()
        )

        mVideoAdapter.refurbishData(resultVideoList)
    }

    /**
     * 应用内问题
     */
    private fun selectAppProblem() {
        // One entry per config item, labeled by the same name-then-code lookup as
        // initFeedbackState.
        val deviceList = ArrayList<ImiFeedbackSelectDialog.ItemBean>()
        for (i in 0 until mFeedBackConfigItems.size) {
            var resId = CPResourceUtil.getStringId(activity(), mFeedBackConfigItems[i].name);
            if (resId == 0) {
                resId = when (mFeedBackConfigItems[i].code) {
                    "SBBD" -> { R.string.imi_feedback_device_bind
                    }
                    "QT" -> { R.string.imi_feedback_other
                    }
                    "ZH" -> { R.string.account_name_hint
                    }
                    else -> {  R.string.imi_feedback_more_ux
                    }
                }
            }
            // Each item's key is the localized text and its value is the config code.
            deviceList.add(ImiFeedbackSelectDialog.ItemBean(resources.getString(resId), mFeedBackConfigItems[i].code))
        }
        ImiFeedbackSelectDialog(activity(), deviceList, R.layout.imi_dialog_list)
            .setOnItemSelectListener { itemBean ->
                binding.tvFeedbackLocation.text = (itemBean.key)
                // The location stores the displayed text, so the device-bind check compares
                // localized strings.
                mFeedbackLocation = itemBean.key
                if (TextUtils.equals(mFeedbackLocation, resources.getString(R.string.imi_feedback_device_bind))) {
                    binding.llFeedbackDeviceName.visibility = View.VISIBLE
                } else {
                    binding.llFeedbackDeviceName.visibility = View.GONE
                }
            }
            .create()
            .showAsDropDown(binding.llFeedbackLocation)
    }

    /**
     * 设备问题
     */
    private fun selectDevice() {
        // Lists owned devices for a device problem. A null list opens no picker.
        mDevList = IndependentHelper.getCommDeviceManager().devList
        val modelsMap = HashMap<String, DeviceInfo>()
        if (mDevList != null) {
            for (i in mDevList!!.indices) {
                // Keyed by model, so devices that share a model collapse into one entry, the last
                // in list order. The picker order follows HashMap iteration, not the device list.
                modelsMap[mDevList!![i].model] = mDevList!![i]
            }
            val deviceList = ArrayList<ImiFeedbackSelectDialog.ItemBean>()

            for (model in modelsMap.values) {
                deviceList.add(ImiFeedbackSelectDialog.ItemBean(model.name, model, model.model))
            }

            ImiFeedbackSelectDialog(activity(), deviceList, R.layout.imi_dialog_list)
                .setOnItemSelectListener { itemBean ->
                    mMode = itemBean.mModel
                    binding.tvFeedbackLocation.text = (itemBean.key)
                    // The location stores the model, which initFeedbackState matches later, while
                    // the row shows the device name.
                    mFeedbackLocation = (itemBean.value as DeviceInfo).model
                }
                .create()
                .showAsDropDown(binding.llFeedbackLocation)
        }
    }

    private fun selectDeviceName() {
        // Builds the picker from the server's model catalogue rather than from the user's devices.
        val modelsList = IMIServerConfigApi.getInstance().imiModels.modelsList
        val modelsMap = HashMap<String, String>()
        for (i in modelsList.indices) {
            // Duplicate models keep the last name. Each item below uses the display name as both
            // key and value.
            modelsMap[modelsList[i].model] = modelsList[i].name
        }

        val deviceList = ArrayList<ImiFeedbackSelectDialog.ItemBean>()
        for (key in modelsMap.entries) {
            deviceList.add(ImiFeedbackSelectDialog.ItemBean(key.value, key.value))
        }

        ImiFeedbackSelectDialog(activity(), deviceList, R.layout.imi_dialog_list)
            .setOnItemSelectListener { itemBean ->
                mFeedbackDeviceName  = itemBean.value as String
                binding.tvFeedbackDeviceName.text = (mFeedbackDeviceName)
            }
            .create()
            .showAsDropDown(binding.llFeedbackLocation)
    }

    /**
     * Same permission-then-bottom-sheet flow as openAudio, with the title showing the image count
     * over SCREENSHOT_LIMIT.
     */
    private fun selectImage() {
        IMIPermissionManager.requestCameraPermission(activity(), object : PermissionRequestCallback() {
            override fun permissionRequestSuccess() {
                val items = arrayOf(
                    resources.getString(R.string.user_info_icon_select_camera),
                    resources.getString(R.string.selec_from_album)
                )
                val commonBottomPopupWindow = CommonBottomPopupWindow(activity())
                val title = resources.getString(R.string.imi_upload_screenshot)
                val format = String.format(
                    title, mImageList.size.toString(),
                    SCREENSHOT_LIMIT.toString()
                )
                commonBottomPopupWindow
                    .setTitle(format)
                    .setNegative(resources.getString(R.string.cancel))
                    .setItems(items)
                    .setItemSelectListener(ImageSourceSelectListener(this@FeedbackEditActivity))
                    .dismissInternal(true).build()
                    .showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
            }
        })
    }

    /**
     * The app problem (value 2) is always offered. The device problem (value 1) is offered only
     * when the user has at least one device.
     */
    private fun selectType() {
        val deviceList = ArrayList<ImiFeedbackSelectDialog.ItemBean>()
        val devList = IndependentHelper.getCommDeviceManager().devList
        deviceList.add(
            ImiFeedbackSelectDialog.ItemBean(
                resources.getString(R.string.imi_feedback_add_type_app),
                2
            )
        )
        if (devList.isNotEmpty()) {
            deviceList.add(
                ImiFeedbackSelectDialog.ItemBean(
                    resources.getString(R.string.imi_feedback_add_type_device),
                    1
                )
            )
        }
        ImiFeedbackSelectDialog(activity(), deviceList, R.layout.imi_dialog_list)
            .setOnItemSelectListener { itemBean ->
                if (mFeedbackType != itemBean.value) {
                    binding.tvFeedbackLocation.setText("")
                    mFeedbackLocation = ""
                }
                mFeedbackType = itemBean.value as Int
                binding.tvFeedbackType.setText(itemBean.key)
                // Only an app problem can have a device name, so any other type drops it.
                if (mFeedbackType != 2) {
                    mFeedbackDeviceName = ""
                    binding.tvFeedbackDeviceName.text = (mFeedbackDeviceName)
                    binding.tvFeedbackDeviceName.visibility = View.GONE
                }
            }
            .create()
            .showAsDropDown(binding.llFeedbackType)
    }

    /**
     * Info-only dialog with just a positive button. The link movement method lets links in the
     * title text respond to taps.
     */
    private fun showLogIssue() {
        ImiDialogV2.show(activity()).apply {
            titleView.setText(R.string.imi_feedback_log_alert)
            titleView.gravity = Gravity.START
            setCancelButtonShow(false)
            setPositiveButton(R.string.know_button)
            titleView.movementMethod = LinkMovementMethod.getInstance()

            setOnClickDecisionListener(LogIssueDecisionListener())
        }
    }
    /**
     * OK closes the screen, and cancel leaves it open with the input kept.
     */
    private fun showQuitIssue() {
        ImiDialogV2.show(activity()).apply {
            titleView.setText(R.string.imi_feedback_issue_not_empty_alert)
            titleView.gravity = Gravity.CENTER_HORIZONTAL
            setCancelButtonShow(true)
            setPositiveButton(R.string.ok_button)
            titleView.movementMethod = LinkMovementMethod.getInstance()

            setOnClickDecisionListener(object : ImiDialogV2.OnClickDecisionListener {
                override fun onClickOk(view: View) {
                    finish()
                }

                override fun onClickCancel(view: View) {


                }

            })
        }
    }
    /**
     * Null arguments become empty strings or lists before reaching the view model, so callers may
     * pass null.
     */
    internal fun submitFeedback(
        type: Int,
        position: String?,
        detail: String?,
        productName: String?,
        images: List<String>?,
        videos: List<String>?,
        email: String?,
        logId: String?,
        systemVersion: String?,
        systemModel: String?
    ) {
        showProgressDialog(true)
        viewModel().submitFeedback(
            type,
            position ?: "",
            detail ?: "",
            productName ?: "",
            images ?: emptyList(),
            videos ?: emptyList(),
            email ?: "",
            logId ?: "",
            systemVersion ?: "",
            systemModel ?: ""
        )
    }

    /**
     * Shows progress and starts the log upload. dealFeedback calls it when the log box is checked
     * and there are no attachments.
     */
    internal fun uploadLog() {
        showProgressDialog(true)
        viewModel().uploadLog()
    }

    /**
     * Returns early only when the cached device list is null or empty. mMode is passed through
     * even when null.
     */
    internal fun uploadLogTime() {
        if (mDevList == null || mDevList!!.isEmpty()) {
            return
        }
        viewModel().uploadLogTime(mDevList!!, mMode)
    }

    /**
     * Upload slots are matched by position. Images come first in mImageList iteration order, then
     * videos. Example: with 2 images and 1 video, result[0] and result[1] go to the images and
     * result[2] goes to the video. This order must match the suffix list that dealFeedback built,
     * since both walk the same map entries.
     */
    internal fun uploadMedia(result: List<UploadBean>) {
        // Maps each local path to its upload URI. Entries with no matching slot are left out but
        // still advance the index.
        val mediaList = HashMap<String, String>()
        var index = 0

        for (entry in mImageList.entries) {
            if (result.size > index) {
                entry.value.uploadUri = result[index].uploadUri
                entry.value.uploadPath = result[index].uploadPath
                // The non-null assertion throws if the server slot's uploadUri is null.
                mediaList[entry.key] = entry.value.uploadUri!!
            }
            index++
        }
        for (entry in mVideoList.entries) {
            if (result.size > index) {
                entry.value.uploadUri = result[index].uploadUri
                entry.value.uploadPath = result[index].uploadPath
                mediaList[entry.key] = entry.value.uploadUri!!
            }
            index++
        }
        // hashCode() identifies this screen's upload task, and onDestroy removes the same id from
        // FeedbackManager.
        viewModel().uploadMedia(hashCode(), mediaList)
    }

    /**
     * Expects one extension per attachment, images first, in the order dealFeedback built the
     * list.
     */
    fun getBatchUploadUrl(formatList: MutableList<String>) {
        showProgressDialog(true)
        viewModel().getBatchUploadUrl(formatList)
    }


    /**
     * A missing type defaults to 2 (app problem). A missing location or device name becomes an
     * empty string.
     */
    override fun handleIntent(intent: Intent?) {
        intent?.let {
            mFeedbackType = it.getIntExtra("INTENT_KEY_FEEDBACK_TYPE", 2)
            mFeedbackLocation = it.getStringExtra("INTENT_KEY_FEEDBACK_LOCATION") ?: ""
            mFeedbackDeviceName = it.getStringExtra("INTENT_KEY_FEEDBACK_DEVICE_NAME") ?: ""
        }
    }

    override fun handleMessage(msg: Message?) {
        super.handleMessage(msg)
        msg?:return
        when (msg.what) {
            // submit succeeded
            1001->{
                toast(R.string.imi_feedback_submit_succ)
                finish()
            }
            // submit failed
            -1001->{
                toast(R.string.feedback_fail)
            }
            // Adds copied images in order, skips paths already present, and stops once 4 are held.
            // For example, with 3 held and 2 new, only the first new one is added.
            MSG_FEEDBACK_ADD_IMAGE -> {
                val imageList = msg.data.getParcelableArrayList<AudioBean>(IMAGE_DATA)
                for (i in imageList!!.indices) {
                    if (mImageList.size >= SCREENSHOT_LIMIT) {
                        break
                    }
                    if (!mImageList.containsKey(imageList[i].path)) {
                        mImageList[imageList[i].path] = imageList[i]
                    }
                }
                refurbishImageAdapter()
            }
            // Videos follow the same rule with a cap of 2, but hitting the cap shows a toast. A
            // null list still refreshes the grid.
            MSG_FEEDBACK_ADD_VIDEO -> {
                val videoList = msg.data.getParcelableArrayList<AudioBean>(VIDEO_DATA)
                if (videoList != null) {
                    for (i in videoList.indices) {
                        if (mVideoList.size >= VIDEO_LIMIT) {
                            toast(R.string.imi_feedback_upload_video_count_limit)
                            break
                        }
                        if (!mVideoList.containsKey(videoList[i].path)) {
                            mVideoList[videoList[i].path] = videoList[i]
                        }
                    }
                }
                refurbishVideoAdapter()
            }
        }
    }

    /**
     * Placeholders are set first so both grids show an add tile. mFeedBackConfigItems is still its
     * initial empty list here unless set earlier, so the default-location branch in
     * initFeedbackState finds nothing on this pass.
     */
    override fun initData() {
        refurbishImageAdapter()
        refurbishVideoAdapter()
        initFeedbackState()
        getFeedBackConfigItem()
    }

    override fun initListener() {
        binding.nextStep.setOnClickListener(this)
        binding.llFeedbackType.setOnClickListener(this)
        binding.llFeedbackLocation.setOnClickListener(this)
        binding.ivFeedbackLogIssue.setOnClickListener(this)
        binding.llFeedbackDeviceName.setOnClickListener(this)
        binding.edFeedbackIssue.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Keeps the counter in step with the text, e.g. "12/1000". It only counts and doesn't
            // block input past the limit.
            override fun afterTextChanged(s: Editable?) {
                if (s!=null){
                    binding.tvIssueLength.setText("${s.toString().length}/$ISSUE_MAX_LIMIT")
                }
            }

        })
    }

    override fun initView() {
        setPageTitle(R.string.imi_feedback_customer_service)
        // The log checkbox starts checked, so by default a submit with no attachments takes the
        // log upload path in dealFeedback.
        binding.ivAgree.setChecked(true)
        binding.tvScreenshotCount.setText(
            String.format(
                resources.getString(R.string.imi_upload_screenshot), "0",
                SCREENSHOT_LIMIT.toString()
            )
        )
        binding.tvVideoCount.setText(
            String.format(
                resources.getString(R.string.imi_upload_screenshot), "0",
                SCREENSHOT_LIMIT.toString()
            )
        )
        // Both adapters are created here on first access, before initData fills them.
        createImageItemView()
        createVideoItemView()
    }
    /**
     * True only when there are no images and the issue and email fields are blank after trimming.
     * Videos and the chosen type and location are not counted.
     */
    val isEmpty: Boolean
        get() = mImageList.isEmpty() && binding.edFeedbackIssue.text.toString().trim().isEmpty() &&
            binding.edFeedbackEmail.text.toString().trim().isEmpty()

    /*********** deal onActivityResult start  */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Camera results need mCameraPath set. A full image list drops the capture without notice,
        // while a full video list shows a toast.
        if (requestCode == REQUEST_CODE_CAMERA && resultCode == Activity.RESULT_OK) {
            if (!TextUtils.isEmpty(mCameraPath)) {
                if (mImageList.size >= SCREENSHOT_LIMIT) {
                    return
                }
                if (!mImageList.containsKey(mCameraPath!!)) {
                    // 2 and 3 are the image and video codes that copyAlbum also uses.
                    mImageList[mCameraPath!!] = AudioBean(mCameraPath!!, "", 2)
                }
                refurbishImageAdapter()
            }
        } else if (requestCode == REQUEST_CODE_CAMERA_VIDEO && resultCode == Activity.RESULT_OK) {
            if (mCameraPath != null) {
                if (mVideoList.size >= VIDEO_LIMIT) {
                    toast(R.string.imi_feedback_upload_video_count_limit)
                    return
                }
                if (!mVideoList.containsKey(mCameraPath!!)) {
                    mVideoList[mCameraPath!!] = AudioBean(mCameraPath!!, "", 3)
                }
                refurbishVideoAdapter()
            }
        } else if (requestCode == REQUEST_CODE_ALBUM && resultCode == Activity.RESULT_OK) {
            val imgPath = ArrayList<Uri>()
            if (data != null) {
                // Multi-select results come in clipData and a single pick comes in data. With
                // neither, an empty list goes through and copyAlbum does nothing.
                if (data.clipData != null) {
                    for (i in 0 until data.clipData!!.itemCount) {
                        val uri = data.clipData!!.getItemAt(i).uri
                        imgPath.add(uri)
                    }
                } else if (data.data != null) {
                    imgPath.add(data.data!!)
                }
                // Filtering runs on the UI thread and the copy on a background thread.
                val medias = filterMedia(imgPath, IMAGE_DATA)
                copyAlbum(medias, IMAGE_DATA)
            }
        } else if (requestCode == REQUEST_CODE_VIDEO && resultCode == Activity.RESULT_OK) {
            val imgPath = ArrayList<Uri>()
            if (data != null) {
                if (data.clipData != null) {
                    for (i in 0 until data.clipData!!.itemCount) {
                        val uri = data.clipData!!.getItemAt(i).uri
                        imgPath.add(uri)
                    }
                } else if (data.data != null) {
                    imgPath.add(data.data!!)
                }
                val medias = filterMedia(imgPath, VIDEO_DATA)
                copyAlbum(medias, VIDEO_DATA)
            }
        }
    }


    /**
     * The title-bar back button asks before leaving when isEmpty is false. The location row opens
     * a picker that depends on the current type and does nothing for any other type.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.title_bar_return->{
                if (!isEmpty) {
                    showQuitIssue()
                } else {
                    finish()
                }
            }
            R.id.ll_feedback_type -> {
                selectType()
            }
            R.id.ll_feedback_location -> {
                when (mFeedbackType) {
                    2 -> {
                        selectAppProblem()
                    }
                    1 -> {
                        selectDevice()
                    }
                }
            }
            R.id.next_step -> {
                dealFeedback()
            }
            R.id.iv_feedback_log_issue -> {
                showLogIssue()
            }
            R.id.ll_feedback_device_name -> {
                selectDeviceName()
            }
        }
    }
    /**
     * Drops this screen's upload task, keyed by the same hashCode() passed in uploadMedia.
     */
    override fun onDestroy() {
        super.onDestroy()
        FeedbackManager.getInstance().removeTask(hashCode())
    }

    companion object {
        private const val IMAGE_DATA = "image_data"
        private const val VIDEO_DATA = "video_data"
        /**
         * These request codes tell apart the four capture and pick results in onActivityResult.
         */
        const val REQUEST_CODE_CAMERA = 1
        const val REQUEST_CODE_CAMERA_VIDEO = 2
        const val REQUEST_CODE_ALBUM = 3
        const val REQUEST_CODE_VIDEO = 4
        private const val VIDEO_LIMIT = 2
        const val SCREENSHOT_LIMIT = 4
        const val ISSUE_MIN_LIMIT = 5
        const val ISSUE_MAX_LIMIT = 1000
        /**
         * Message codes for copyAlbum results, distinct from the 1001 and -1001 submit outcomes in
         * handleMessage.
         */
        const val MSG_FEEDBACK_ADD_IMAGE = 1010
        const val MSG_FEEDBACK_ADD_VIDEO = 1011
        /**
         * One day in milliseconds: 24 × 60 × 60 × 1000 = 86,400,000.
         */
        const val TIME_MILLISECOND: Long = 24 * 60 * 60 * 1000
    }

    /**
     * Collects view-model UI state only while the screen is at least STARTED, and hands each state
     * to FeedbackStateCollector together with this activity.
     */
    override fun registerEvent() {
        viewModel().uiStateFlow.flowWithLifecycle2(
            this, Lifecycle.State.STARTED,
            feedbackEditUiStateProperty
        ) { FeedbackStateCollector(this, this@FeedbackEditActivity).emit(it) }
    }
}
