/*
 * Backs a feedback detail screen whose UI state holds one FeedbackDetailUiState value. Each public
 * method launches a coroutine in viewModelScope, gets a result from FeedbackRepository or from
 * local file copying, switches to the main dispatcher and publishes the result through
 * sendUiState. The result goes into a copy of the state as the new feedbackDetailUiState. The
 * copyAlbum method copies chosen gallery images and videos into a feedback cache folder and
 * reports the local paths wrapped in a BaseData.
 */
package com.veldevan.imifeedbackmodule.viewmodel

import androidx.lifecycle.viewModelScope
import com.veldevan.comm.util.MediaStoreUtil
import com.veldevan.comm.util.ToolFile
import com.veldevan.common.application.BaseApp
import com.veldevan.common.exception.ILException
import com.veldevan.common.http.BaseData
import com.veldevan.common.http.ReqState
import com.veldevan.imifeedbackmodule.net.bean.AudioBean
import com.veldevan.imifeedbackmodule.repository.FeedbackRepository
import com.veldevan.imifeedbackmodule.utils.AndroidQTransformUtils
import com.veldevan.kt.base.mvi.BaseMviViewModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class FeedbackDetailViewModel : BaseMviViewModel<FeedbackDetailState, FeedbackDetailSingleUiState>() {

    /**
     * The screen starts in INIT, so it has a defined state before any request finishes.
     */
    override fun initUiState(): FeedbackDetailState {
        return FeedbackDetailState(FeedbackDetailUiState.INIT)
    }

    fun getBatchUploadUrl(formatList: List<String>){
        viewModelScope.launch {
            val batchUploadUrl = FeedbackRepository.getBatchUploadUrl(formatList)
            // The repository result is forwarded unchanged, and only the sendUiState call runs on
            // the main dispatcher.
            withContext(Dispatchers.Main) {
                sendUiState {
                    copy(
                        feedbackDetailUiState = FeedbackDetailUiState.GetBatchUploadUrl(
                            result = batchUploadUrl
                        )
                    )
                }
            }
        }
    }
    /**
     * Both ids are passed straight to the repository, with no check here.
     */
    fun getFeedbackDetail(mFeedbackId: Int, mFeedbackFlag: Int){
        viewModelScope.launch {
            val feedBackDetail = FeedbackRepository.getFeedbackDetail(mFeedbackId,mFeedbackFlag)
            withContext(Dispatchers.Main) {
                sendUiState {
                    copy(
                            feedbackDetailUiState = FeedbackDetailUiState.GetFeedbackDetail(
                                    result = feedBackDetail
                            )
                    )
                }
            }
        }
    }
    /**
     * Null or empty images and videos lists are forwarded as they are, so a text-only message
     * needs no media.
     */
    fun sendIm(feedBackId: Int,
               flag: Int,
               message: String,
               images: List<String>?,
               videos: List<String>?){
        viewModelScope.launch {
            val feedBackData = FeedbackRepository.sendIm(
                feedBackId,
                flag,
                message,
                images,
                videos
            )
            withContext(Dispatchers.Main) {
                sendUiState {
                    copy(
                            feedbackDetailUiState = FeedbackDetailUiState.SendIm(
                                    result = feedBackData
                            )
                    )
                }
            }
        }
    }
    fun upLoadFeedbackMedia(key: Int, format: Map<String, String>){
        viewModelScope.launch {
            val result = FeedbackRepository.upLoadFeedbackMedia(key,format)
            withContext(Dispatchers.Main) {
                sendUiState {
                    copy(
                            feedbackDetailUiState = FeedbackDetailUiState.UpLoadFeedbackMedia(
                                    result = result
                            )
                    )
                }
            }
        }
    }
    //复制相册
    fun copyAlbum(medias: List<MediaStoreUtil.MediaInfo>?){
        // Runs on the IO dispatcher because the loop below reads and writes files.
        viewModelScope.launch(Dispatchers.IO) {
            val cacheFeedBackDir = ToolFile.getDiskCacheDir(BaseApp.getContext()) + File.separator + "feedback" + File.separator
            val videolist = ArrayList<AudioBean>()
            // A null list ends the coroutine without sending any state, so the UI gets no
            // CopyAlbum event. An empty list still reaches the SUCCESS branch with an empty
            // result.
            if (medias == null) {
                return@launch
            }
            try {
                for (i in medias.indices) {
                    val tempFile = File(cacheFeedBackDir, medias[i].name)
                    val mimeType = medias[i].mimeType
                    // Items that are neither image nor video are skipped and left out of the
                    // result.
                    if (!mimeType.startsWith("image/") && !mimeType.startsWith("video/")) {
                        continue
                    }
                    // Other types were already skipped, so this picks 2 for an image and 3 for
                    // anything else, which here means a video.
                    val type: Int = if (mimeType.startsWith("image/")) {
                        2
                    } else {
                        3
                    }
                    // A cached file is reused only if it is a regular file whose length matches
                    // the media size. For example, a cached 2048-byte file for a 2048-byte item is
                    // reused without copying. A 1000-byte leftover, or a directory with that name,
                    // is deleted and the item is copied again.
                    if (tempFile.exists()) {
                        if (tempFile.isFile) {
                            if (tempFile.length() == medias[i].size) {
                                videolist.add(AudioBean(tempFile.absolutePath,"",type))
                                continue
                            }
                        }
                        tempFile.delete()
                    }
                    val copySuccess = AndroidQTransformUtils.copyPublicMedia(
                            BaseApp.getContext(),
                            medias[i].mUri, tempFile.absolutePath
                    )
                    // A failed copy drops that item silently, so the list holds only items that
                    // were cached or copied, in input order.
                    if (copySuccess) {
                        videolist.add(AudioBean(tempFile.absolutePath,"",type))
                    }
                }
                withContext(Dispatchers.Main){
                    val baseData = BaseData<ArrayList<AudioBean>>()
                    baseData.data = videolist
                    baseData.state = ReqState.SUCCESS
                    sendUiState {
                        // The positional argument fills the first parameter of
                        // FeedbackDetailState, the same one set in initUiState.
                        copy(
                                FeedbackDetailUiState.CopyAlbum(
                                        baseData
                                )
                        )
                    }
                }
            } catch (e: Exception) {
                // An exception anywhere in the loop drops the whole batch, including files already
                // copied, and sends ERROR with the exception wrapped in ILException.
                withContext(Dispatchers.Main){
                    val baseData = BaseData<ArrayList<AudioBean>>()
                    baseData.data = null
                    baseData.state = ReqState.ERROR
                    baseData.exception = ILException(e)
                    sendUiState {
                        copy(
                                FeedbackDetailUiState.CopyAlbum(
                                        baseData
                                )
                        )
                    }
                }
            }
        }
    }
}
