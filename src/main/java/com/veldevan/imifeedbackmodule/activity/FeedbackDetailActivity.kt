/*
 * Shows one feedback record with its details, attached media and reply history, and lets the user
 * send a reply made of text plus up to four picked images or videos. initData registers the
 * LoadSir loading page and asks the view model for the record, and registerEvent handles each
 * result state the view model emits. A reply with no media goes straight to sendIm. With media, it
 * first fetches upload URLs for the file extensions, then uploadMedia pairs those URLs with
 * pending files by position and starts the upload, and the upload result triggers sendIm with the
 * uploaded paths. Picked files go through filterMedia and vm.copyAlbum, and the CopyAlbum state
 * merges them into mMediaList, whose insertion order must stay stable across that chain.
 */
package com.veldevan.imifeedbackmodule.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.MediaStore
import android.text.TextUtils
import android.view.View
import android.view.inputmethod.InputMethodManager
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import com.veldevan.comm.util.MediaStoreUtil
import com.veldevan.comm.util.TimeUtils
import com.veldevan.common.http.ReqState
import com.veldevan.imifeedbackmodule.R
import com.veldevan.imifeedbackmodule.adapter.FeedbackAudioAdapter
import com.veldevan.imifeedbackmodule.adapter.FeedbackDialogueAdapter
import com.veldevan.imifeedbackmodule.databinding.ActivityFeedbackDetailBinding
import com.veldevan.imifeedbackmodule.net.FeedbackManager
import com.veldevan.imifeedbackmodule.net.bean.AudioBean
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean
import com.veldevan.imifeedbackmodule.net.bean.FeedbackMediaBean
import com.veldevan.imifeedbackmodule.net.bean.UploadBean
import com.veldevan.imifeedbackmodule.viewmodel.FeedbackDetailUiState
import com.veldevan.imifeedbackmodule.viewmodel.FeedbackDetailViewModel
import com.veldevan.independent.listener.PermissionRequestCallback
import com.veldevan.independent.manager.IMIPermissionManager
import com.veldevan.kt.base.mvi.BaseMviActivity
import com.veldevan.kt.ext.flowOnSingleLifecycle
import com.veldevan.kt.ext.toast
import com.google.gson.Gson
import com.fentaria.view.load.callback.AnimateCallback
import com.fentaria.view.load.callback.EmptyCallback
import com.fentaria.view.load.callback.ErrorCallback
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * 功能：意见反馈：反馈记录详情页
 */
open class FeedbackDetailActivity :
    BaseMviActivity<ActivityFeedbackDetailBinding, FeedbackDetailViewModel>(
        R.layout.activity_feedback_detail,
        FeedbackDetailViewModel::class
    ) {

    /**
     * Both the id and the flag default to 0 when the Intent has no extras.
     */
    private var mFeedbackId: Int = 0

    /**
     * Sent together with mFeedbackId on every detail request and every reply.
     */
    private var mFeedbackFlag: Int = 0

    /**
     * Read from the Intent in handleIntent and replaced by each successful detail load;
     * refurbishData shows the empty page while it is null.
     */
    private var mFeedbackBean: FeedbackBean? = null

    /**
     * Stays null until initData registers the root view, so every use goes through a safe call.
     */
    private var mLoadService: LoadService? = null

    /**
     * Handed to openAlbum by selectImage.
     */
    private val REQUEST_CODE_ALBUM = 3

    /**
     * Caps the pending attachments at 4 entries: CopyAlbum stops adding at 4, and
     * refurbishMediaAdapter disables the add button at 4.
     */
    val SCREENSHOT_LIMIT = 4

    private val ISSUE_LIMIT = 1000

    /**
     * At most 2 videos may be pending; a third picked video is rejected with a toast in CopyAlbum.
     */
    val VIDEO_LIMIT = 2

    private val MEDIA_DATA = "media_data"

    companion object {
        /**
         * 反馈记录详情
         * @param feedbackId int
         * @param flag int
         * @return Intent
         */
        fun createIntent(activity: Context?, feedbackId: Int, flag: Int): Intent {
            // No record object is attached here, so mFeedbackBean stays null until the detail
            // request succeeds.
            return Intent(activity, FeedbackDetailActivity::class.java).apply {
                putExtra("INTENT_KEY_FEEDBACK_ID", feedbackId)
                putExtra(
                    "INTENT_KEY_FEEDBACK_FLAG",
                    flag
                )
            }
        }

        fun createIntent(
            activity: Context?,
            feedbackBean: FeedbackBean?
        ): Intent {
            return Intent(activity, FeedbackDetailActivity::class.java).apply {
                // A null bean yields id 0 and flag 0, the same values handleIntent uses when the
                // extras are missing.
                putExtra("INTENT_KEY_FEEDBACK_ID", feedbackBean?.feedBackId ?: 0)
                putExtra("INTENT_KEY_FEEDBACK_FLAG", feedbackBean?.flag ?: 0)
                // Read back with getParcelableExtra in handleIntent.
                putExtra(
                    "INTENT_KEY_FEEDBACK_DATA",
                    feedbackBean
                )
            }
        }
    }

    /**
     * Registers empty, loading and error pages and makes the loading animation the default, so the
     * page shows it as soon as it is registered.
     */
    private val mLoadSir: LoadSir = LoadSir.Builder()
        .addCallback(EmptyCallback())
        .addCallback(AnimateCallback())
        .addCallback(ErrorCallback())
        .setDefaultCallback(AnimateCallback::class.java)
        .build()

    /**
     * Keyed by the picked file's path, with values holding the upload state. Paths are compared
     * by equality, so the containsKey check in CopyAlbum drops a path that is already listed.
     */
    var mMediaList: LinkedHashMap<String, AudioBean> = LinkedHashMap()

    //音频列表数据
    private val mAudioAdapter by lazy {
        // Holds the record's own media, which refurbishData fills from flushMedia.
        FeedbackAudioAdapter(this, mutableListOf(), false)
    }

    //可添加的媒体数据
    private val mAddMediaAdapter by lazy {
        // Holds the pending attachments built from mMediaList; its iv_delete clicks are wired in
        // initView.
        FeedbackAudioAdapter(this, mutableListOf(), true)
    }

    //沟通记录列表数据
    private val mDialogueAdapter by lazy {
        // Holds the reply history, filled from the record's imList.
        FeedbackDialogueAdapter(this, mutableListOf(), false)
    }

    /**
     * Picks the send path. For example, keys "/a/b.jpg" and "/a/c.mp4" give ["jpg", "mp4"], while
     * a key with no dot, or whose only dot is at index 0, adds no entry.
     */
    private fun dealComment() {
        if (mMediaList.isEmpty()) {
            // The dialog stays up until the SendIm state hides it.
            showProgressDialog(true)
            sendIm(
                mFeedbackId, mFeedbackFlag, binding.edComment.text.toString(), null, null
            )
        } else {
            val formatList = mutableListOf<String>()
            mMediaList.keys.forEach {
                if (!TextUtils.isEmpty(it) && it.lastIndexOf(".") > 0) {
                    formatList.add(it.substring(it.lastIndexOf(".") + 1))
                }
            }
            // The extension list is the view model's input; its answer comes back as the
            // GetBatchUploadUrl state.
            getBatchUploadUrl(formatList)
        }
    }

    //过滤音视频
    private fun filterMedia(fileList: List<Uri>): List<MediaStoreUtil.MediaInfo> {
        // Queries each Uri for id, MIME type, name and size. A Uri whose query returns a null
        // cursor is dropped without a message.
        val medias: MutableList<MediaStoreUtil.MediaInfo> = mutableListOf()
        if (fileList.isNotEmpty()) {
            for (i in fileList.indices) {
                val cursor = activity().contentResolver.query(
                    fileList[i],
                    arrayOf(
                        MediaStore.Audio.Media._ID,
                        MediaStore.Audio.Media.MIME_TYPE,
                        MediaStore.Audio.Media.DISPLAY_NAME,
                        MediaStore.Audio.Media.SIZE,
                    ),
                    "",
                    null,
                    "${MediaStore.Audio.Media.DATE_ADDED} DESC"
                )
                if (cursor != null) {
                    val idIndex = cursor.getColumnIndex(MediaStore.Audio.Media._ID)
                    val typeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE)
                    val nameIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME)
                    val sizeIndex = cursor.getColumnIndex(MediaStore.Audio.Media.SIZE)
                    while (cursor.moveToNext()) {
                        val info = MediaStoreUtil.MediaInfo()
                        info.id = cursor.getInt(idIndex)
                        // The source Uri is kept on each row, so later steps can read the file
                        // through it.
                        info.mUri = fileList[i]
                        info.mimeType = cursor.getString(
                            typeIndex
                        )
                        info.name = cursor.getString(
                            nameIndex
                        )
                        info.size = cursor.getLong(
                            sizeIndex
                        )
                        // The image limit is 10 * 1024 * 1024 = 10485760 bytes and the video limit
                        // is 300 * 1024 * 1024 = 314572800 bytes. An 11 MB image is rejected with
                        // a toast, while a 50 MB video is kept.
                        if (info.mimeType.startsWith("image/") && info.size > 10 * 1024 * 1024) {
                            toast(this, R.string.imi_feedback_error_image)
                        } else if (info.mimeType.startsWith("video/") && info.size > 300 * 1024 * 1024) {
                            toast(this, R.string.imi_feedback_error_vedio)
                        } else {
                            medias.add(info)
                        }
                    }
                    // Closed after every row is read, on each pass of the outer loop.
                    cursor.close()
                }
            }
        }
        return medias
    }

    //解析媒体文件
    private fun flushMedia(mediaBean: String): MutableList<AudioBean> {
        // Parses the record's media JSON into AudioBean items, videos first and then images, with
        // the same string stored as both uploadUri and path. If parsing throws, the exception is
        // swallowed and the items built so far are returned, which may be none.
        val mediaList: MutableList<AudioBean> = mutableListOf()
        try {
            val bean = Gson().fromJson(mediaBean, FeedbackMediaBean::class.java)
            bean?.let {
                if (bean.videos != null) {
                    for (i in bean.videos.indices) {
                        val audio = AudioBean()
                        // Type 3 marks a video and type 2 an image, the same codes that CopyAlbum
                        // and UpLoadFeedbackMedia check.
                        audio.mAudioType = 3
                        audio.uploadUri = bean.videos[i]
                        audio.path = bean.videos[i]
                        mediaList.add(audio)
                    }
                }
                for (i in bean.images.indices) {
                    val audio = AudioBean()
                    audio.mAudioType = 2
                    audio.uploadUri = bean.images[i]
                    audio.path = bean.images[i]
                    mediaList.add(audio)
                }
            }
        } catch (e: Exception) {
        }
        return mediaList
    }

    //获取批量上传路径
    private fun getBatchUploadUrl(formatList: List<String>) {
        // Shown here as well as in dealComment; it is hidden only on an error state or in SendIm.
        showProgressDialog(true)
        vm.getBatchUploadUrl(formatList)
    }

    //获取工单详情反馈记录
    internal fun getFeedbackDetail() {
        // Called from initData, from the load page's retry, and after a reply is sent
        // successfully.
        vm.getFeedbackDetail(mFeedbackId, mFeedbackFlag)
    }

    //隐藏键盘
    fun hintKbTwo() {
        val imm = activity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Runs only when the input method is active and some view has focus with a window token.
        if (imm.isActive && activity().currentFocus != null) {
            val focusView = activity().currentFocus
            if (focusView != null && focusView.windowToken != null) {
                imm.hideSoftInputFromWindow(focusView.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    //刷新媒体列表
    fun refurbishMediaAdapter() {
        // Rebuilds the pending list from mMediaList in insertion order. That order lets a delete
        // click's position map back to the right key.
        val medias: MutableList<AudioBean> = mutableListOf()
        mMediaList.values.forEach {
            medias.add(it)
        }
        // With 4 entries the button is disabled, and with 3 it is enabled again.
        binding.ivAddImage.isEnabled = mMediaList.size < SCREENSHOT_LIMIT
        mAddMediaAdapter.refurbishData(medias)
        binding.rvMediaComment.visibility = if (medias.size == 0) View.GONE else View.VISIBLE
    }

    //选择相册文件
    private fun selectImage() {
        // The album opens only from the permission success callback, so a denied permission does
        // nothing here.
        IMIPermissionManager.requestCameraPermission(activity(), object : PermissionRequestCallback() {
            override fun permissionRequestSuccess() {
                openAlbum(activity(), REQUEST_CODE_ALBUM)
            }
        })
    }

    //发送工单回复
    fun sendIm(
        feedBackId: Int,
        flag: Int,
        message: String?,
        images: List<String>?,
        videos: List<String>?
    ) {
        // A null message is sent as an empty string.
        vm.sendIm(feedBackId, flag, message ?: "", images, videos)
    }

    //上传音视频
    fun uploadMedia(result: List<UploadBean>?) {
        // Pairs each pending entry with the upload result at the same index, following
        // LinkedHashMap insertion order. For example, with entries A and B and a one-item result,
        // only A gets an uploadUri and uploadPath and only A goes into source, keyed by its local
        // path.
        val source = HashMap<String, String>()
        var mIdx = 0
        mMediaList.iterator().forEach {
            if (result!!.size > mIdx) {
                it.value.uploadUri = result[mIdx].uploadUri
                it.value.uploadPath = result[mIdx].uploadPath
                source[it.key] = it.value.uploadUri
            }
            mIdx++
        }
        // The activity's hashCode is the task key, and onDestroy removes the task under the same
        // key.
        vm.upLoadFeedbackMedia(hashCode(), source)
    }

    override fun handleIntent(intent: Intent?) {
        super.handleIntent(intent)
        intent?.let {
            // Missing extras leave both values at 0.
            mFeedbackId = it.getIntExtra("INTENT_KEY_FEEDBACK_ID", 0)
            mFeedbackFlag = it.getIntExtra("INTENT_KEY_FEEDBACK_FLAG", 0)
            // Null when the activity was started with the id-only createIntent.
            mFeedbackBean = it.getParcelableExtra("INTENT_KEY_FEEDBACK_DATA")
        }
    }

    override fun initData() {
        super.initData()
        // The retry lambda re-requests the detail when a LoadSir page is tapped.
        mLoadService = mLoadSir.register(findView(R.id.view_feedback_detail_root)) { getFeedbackDetail() }
        //获取工单反馈详情
        getFeedbackDetail()
        //显示加载动画
        mLoadService?.showCallback(AnimateCallback::class.java)
    }

    override fun initListener() {
        binding.ivSend.setOnClickListener {
            // Any pending media makes the text optional. Without media, empty text shows the
            // fill-in hint and text shorter than 5 characters shows the length error, so "abc" is
            // rejected and "hello" is sent.
            if (binding.edComment.text.toString().isEmpty() && mMediaList.isEmpty()) {
                toast(this, R.string.imi_feedback_hint_fill_content)
            } else if (binding.edComment.text.toString().length < 5 && mMediaList.isEmpty()) {
                toast(this, R.string.imi_feedback_error_desc2)
            } else {
                dealComment()
            }
        }
        binding.ivAddImage.setOnClickListener {
            selectImage()
        }
    }

    override fun initView() {
        setPageTitle(R.string.imi_feedback_record_detail)
        //删除媒体文件
        mAddMediaAdapter.setOnItemClickListener { _, view, position ->
            if (view.id == R.id.iv_delete) {
                // position indexes the adapter's data, which refurbishMediaAdapter built from
                // mMediaList values in key order. The entry's path is the key that CopyAlbum
                // stored it under.
                mMediaList.remove((mAddMediaAdapter.getDate() as List<AudioBean>)[position].path)
                refurbishMediaAdapter()
            }
        }
        binding.rvMediaComment.adapter = mAddMediaAdapter
        binding.rvMediaList.adapter = mAudioAdapter
        binding.rvDialogue.adapter = mDialogueAdapter
    }

    override fun onDestroy() {
        super.onDestroy()
        // Removes the upload task registered under this activity's hashCode in uploadMedia.
        FeedbackManager.getInstance().removeTask(hashCode())
    }

    //监听界面状态
    override fun registerEvent() {
        // Collection runs only while the lifecycle is at least STARTED, so states emitted while
        // the page is stopped are not handled until it starts again.
        val uiStateFlow = vm.uiStateFlow
        lifecycleScope.launch {
            uiStateFlow.flowOnSingleLifecycle(lifecycle, Lifecycle.State.STARTED)
                .map { it.feedbackDetailUiState }
                .collect handleUiState@{ uiState ->
                    when (uiState) {
                        is FeedbackDetailUiState.GetBatchUploadUrl -> {
                            // On success the progress dialog stays up through the upload and the
                            // send.
                            if (uiState.result.state == ReqState.SUCCESS) {
                                uploadMedia(uiState.result.data)
                            } else {
                                showProgressDialog(false)
                                uiState.result.exception?.displayMsg?.let {
                                    toast(this@FeedbackDetailActivity, it)
                                }
                            }
                        }
                        is FeedbackDetailUiState.UpLoadFeedbackMedia -> {
                            if (uiState.result.state == ReqState.SUCCESS) {
                                // Splits the uploaded server paths by media type. Entries that got
                                // no upload result add whatever uploadPath they already hold.
                                val images: MutableList<String> = mutableListOf()
                                val videos: MutableList<String> = mutableListOf()
                                val it: Iterator<Map.Entry<String, AudioBean>> =
                                    mMediaList.iterator()
                                while (it.hasNext()) {
                                    val entry = it.next()
                                    if (2 == entry.value.mAudioType) {
                                        images.add(entry.value.uploadPath)
                                    }
                                    if (3 == entry.value.mAudioType) {
                                        videos.add(entry.value.uploadPath)
                                    }
                                }
                                sendIm(
                                    mFeedbackId, mFeedbackFlag,
                                    binding.edComment.text.toString(), images, videos
                                )
                            } else {
                                showProgressDialog(false)
                                toast(this@FeedbackDetailActivity, R.string.setting_upload_log_fail)
                            }
                        }
                        is FeedbackDetailUiState.SendIm -> {
                            showProgressDialog(false)
                            if (uiState.result.state == ReqState.SUCCESS) {
                                // Only a successful send clears the draft. On failure the text and
                                // attachments stay, so the user can retry.
                                mMediaList.clear()
                                binding.edComment.setText("")
                                //隐藏键盘
                                hintKbTwo()
                                refurbishMediaAdapter()
                                getFeedbackDetail()
                            } else {
                                uiState.result.exception?.displayMsg?.let {
                                    toast(this@FeedbackDetailActivity, it)
                                }
                            }
                        }
                        is FeedbackDetailUiState.GetFeedbackDetail -> {
                            if (uiState.result.state == ReqState.SUCCESS) {
                                // Overwrites any record taken from the Intent.
                                mFeedbackBean = uiState.result.data
                                refurbishData()
                            } else {
                                uiState.result.exception?.displayMsg?.let {
                                    toast(this@FeedbackDetailActivity, it)
                                }
                                // Switches to the error page, whose tap retries the request
                                // through the LoadSir callback.
                                mLoadService?.showCallback(ErrorCallback::class.java)
                            }
                        }
                        is FeedbackDetailUiState.CopyAlbum -> {
                            if (uiState.result.state == ReqState.SUCCESS) {
                                uiState.result.data?.let {
                                    if (it.isNotEmpty()) {
                                        for (i in 0 until it.size) {
                                            // Each candidate is checked against the current map.
                                            // For example, with 3 entries of which 2 are videos, a
                                            // picked video is rejected with the limit toast, while
                                            // a picked image is added and makes 4, after which the
                                            // remaining candidates are skipped.
                                            if (mMediaList.size < SCREENSHOT_LIMIT) {
                                                var vCount = 0
                                                val es: Iterator<Map.Entry<String, AudioBean>> =
                                                    mMediaList.iterator()
                                                while (es.hasNext()) {
                                                    val entry = es.next()
                                                    if (entry.value.mAudioType == 3) {
                                                        vCount++
                                                    }
                                                }
                                                if (vCount >= VIDEO_LIMIT && 3 == it[i].mAudioType) {
                                                    toast(
                                                        this@FeedbackDetailActivity,
                                                        R.string.imi_feedback_upload_video_count_limit
                                                    )
                                                } else {
                                                    // A path that is already pending is skipped, so
                                                    // picking the same file twice adds it once.
                                                    if (!mMediaList.containsKey(it[i].path)) {
                                                        mMediaList.put(it[i].path, it[i])
                                                    }
                                                }
                                            }
                                        }
                                        // Runs once after the whole batch, and only when the
                                        // result list is non-empty.
                                        refurbishMediaAdapter()
                                    }
                                }
                            } else {
                                uiState.result.exception?.displayMsg?.let {
                                    toast(this@FeedbackDetailActivity, it)
                                }
                            }
                        }
                        else -> {
                        }
                    }

                }
        }
    }

    /**
     * Collects the picked Uris from clipData when present, otherwise from the single data Uri. A
     * cancelled pick changes nothing.
     */
    private val myActivityResultLauncher: ActivityResultLauncher<Intent> = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        if (result.resultCode == Activity.RESULT_OK) {
            val fileList: MutableList<Uri> = mutableListOf()
            result.data?.let {
                if (it.clipData != null) {
                    val count = it.clipData!!.itemCount
                    for (i in 0 until count) {
                        fileList.add(it.clipData!!.getItemAt(i).uri)
                    }
                } else if (it.data != null) {
                    fileList.add(it.data!!)
                }
                // Oversized files are filtered out first; the copied result comes back as the
                // CopyAlbum state.
                vm.copyAlbum(filterMedia(fileList))
            }
        }
    }

    open fun openAlbum(context: Activity, requestCode: Int) {
        // The picker opens on the external images collection, asks for single selection and passes
        // both image and video MIME types.
        val intentImage = Intent(Intent.ACTION_PICK).apply {
            putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false)
            setDataAndType(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*",
            )
            putExtra(Intent.EXTRA_MIME_TYPES, arrayOf("image/*", "video/*"))
        }
        myActivityResultLauncher.launch(intentImage)
    }

    /**
     * 刷新数据
     */
    open fun refurbishData() {
        // A null record shows the empty page and leaves every field as it was.
        if (mFeedbackBean == null) {
            mLoadService?.showCallback(EmptyCallback::class.java)
            return
        }
        mLoadService?.showSuccess()
        binding.tvDeviceName.text = mFeedbackBean?.position
        binding.tvFeedbackIssue.text = mFeedbackBean?.detail
        // createAt is treated as epoch milliseconds and formatted with the date pattern from
        // resources in the default locale.
        binding.tvFeedbackTime.text =
            SimpleDateFormat(resources.getString(R.string.date_format_yyyy_mm_dd), Locale.getDefault())
                .format(java.util.Date(mFeedbackBean!!.createAt))
        // A null imList shows a count of "0". The adapter refresh and the visibility lines below
        // treat it as empty too.
        val count = if (mFeedbackBean!!.imList == null) "0" else mFeedbackBean!!.imList.size.toString() + ""
        binding.tvCountComment.text = String.format(resources.getString(R.string.imi_feedback_section_title), count)
        //媒体文件显示
        mAudioAdapter.refurbishData(flushMedia(mFeedbackBean!!.media))
        // 沟通记录显示
        mFeedbackBean!!.imList?.let { mDialogueAdapter.refurbishData(it) }
        // With no replies, the waiting hint is shown and the reply list is hidden; otherwise the
        // reverse.
        binding.tvHintDealing.visibility = if ((mFeedbackBean!!.imList?.size ?: 0) == 0) View.VISIBLE else View.GONE
        binding.rvDialogue.visibility = if ((mFeedbackBean!!.imList?.size ?: 0) == 0) View.GONE else View.VISIBLE
    }
}
