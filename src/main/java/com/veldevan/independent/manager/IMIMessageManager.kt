/*
 * Works out whether the home-page red dot should show, using the system-message read state and the
 * share list. queryAllMessage starts two independent requests. Each result is posted to the main
 * handler, which updates a shared read flag there and then calls sendUpdateTagRedPointMsg. The
 * decision is broadcast locally with the action action_red_point_refurbish_home.
 */
package com.veldevan.independent.manager

import android.content.Intent
import android.util.Log
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.veldevan.common.callback.ILCallback
import com.veldevan.common.exception.ILException
import com.veldevan.independent.bean.share.IMIShareStatus
import com.veldevan.independent.bean.share.ShareInfoBean
import com.veldevan.independent.iot.api.req.bean.MessageTimeResult
import com.veldevan.independent.iot.listener.IMemberCallback
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.kt.app.GlobalApp

object IMIMessageManager {
    /**
     * Each flag is true when its source has nothing unread, and all start as true; they are
     * written only on the main handler.
     */
    private var mSystemMsgRead = true
    private var mShareMsgRead = true
    private var mDeviceMsgRead = true

    @JvmStatic
    fun queryAllMessage() {
        IndependentHelper.getCommMessageManger().getMessageSystemTime(object : ILCallback<MessageTimeResult> {
            override fun onFailed(e: ILException) {
                Log.d("mSystemMsgRead ", "onFailed:  $e")
                // On failure this asks to hide the dot, and that request is dropped while any
                // other flag still reports unread.
                GlobalApp.getMHandler().post { sendUpdateTagRedPointMsg(false) }
            }

            override fun onSuccess(result: MessageTimeResult) {
                GlobalApp.getMHandler().post {
                    // Only isRead == 1 counts as read; any other value, such as 0, requests the
                    // dot.
                    mSystemMsgRead = (result.isRead == 1)
                    Log.d("mSystemMsgRead ", "onSuccess: mSystemMsgRead $mSystemMsgRead")
                    sendUpdateTagRedPointMsg(!mSystemMsgRead)
                }
            }
        })

        IndependentHelper.getCommMemberManger().queryShareDeviceList(object : IMemberCallback<List<ShareInfoBean>> {
            override fun onSuccess(result: List<ShareInfoBean>) {
                GlobalApp.getMHandler().post {
                    // Only the first entry is checked: an empty list, or a first entry whose state
                    // is not pending, counts as read.
                    mShareMsgRead = result.isEmpty() || (result[0].shareState != IMIShareStatus.pending)
                    sendUpdateTagRedPointMsg(!mShareMsgRead)
                }
            }

            override fun onFailed(error: Int, errorInfo: String) {
                Log.d("mSystemMsgRead ", "onFailed: errorInfo $errorInfo")
                // Re-sends the last known share state; before any success that is read, so the
                // call amounts to a hide request.
                GlobalApp.getMHandler().post { sendUpdateTagRedPointMsg(!mShareMsgRead) }
            }
        })
    }
    /**
     * A hide request is dropped while any flag still says unread, so one source cannot clear a dot
     * that another still needs. Example: system read arrives while mShareMsgRead is false, so
     * isShow=false with an unread flag returns without broadcasting. Show requests always go out.
     */
    private fun sendUpdateTagRedPointMsg(isShow: Boolean) {
        if (!isShow && (!mDeviceMsgRead || !mShareMsgRead || !mSystemMsgRead)) {
            return
        }
        val intent = Intent("action_red_point_refurbish_home")
        intent.putExtra("intent_fragment_Home_page_red_isShow", isShow)
        LocalBroadcastManager.getInstance(GlobalApp.getAppContext()).sendBroadcast(intent)
    }

}
