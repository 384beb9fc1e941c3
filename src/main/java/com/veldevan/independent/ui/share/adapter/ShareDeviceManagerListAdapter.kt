/*
 * Binds each ShareUserInfo to a row with the account's name, id and avatar, and a cancel button
 * that asks the member manager from IndependentHelper to end that share. A successful cancel
 * removes the row on the RecyclerView's UI thread and then reports how many rows remain through
 * the listener set with setDataCountListener. A failed cancel shows a toast and leaves the row.
 */
package com.veldevan.independent.ui.share.adapter

import android.content.Context
import android.text.TextUtils
import android.widget.ImageView
import android.widget.Toast
import com.bumptech.glide.Glide
import com.veldevan.comm.adapter.BaseRecyclerHolder
import com.veldevan.comm.adapter.ComRecyclerAdapter
import com.veldevan.independent.R
import com.veldevan.independent.bean.share.ShareUserInfo
import com.veldevan.independent.iot.listener.IMemberCallback
import com.veldevan.independent.utils.IndependentHelper

/**
 * The accounts one device is shared with; the owner can take the device back from each. After a
 * row is removed the data count listener hears the new count.
 */
class ShareDeviceManagerListAdapter(context: Context, list: MutableList<ShareUserInfo>) :
    ComRecyclerAdapter<ShareUserInfo>(context, list) {

    companion object {
        /**
         * It is declared inside the companion object, so code outside names it as
         * ShareDeviceManagerListAdapter.Companion.OnDataCountListener.
         */
        interface OnDataCountListener {
            fun onDataCountListener(count: Int)
        }
    }

    /**
     * It is null until set, and passing null clears it; a cancel then still removes the row but
     * reports the count to no one.
     */
    private var dataCountListener: OnDataCountListener? = null

    fun setDataCountListener(listener: OnDataCountListener?) {
        dataCountListener = listener
    }

    override fun getItemLayoutID(viewType: Int): Int = R.layout.item_share_device_user

    override fun convert(holder: BaseRecyclerHolder, item: ShareUserInfo?, position: Int, isScroll: Boolean) {
        val account = item?.imiAccount
        // A blank or missing user name falls back to the user id, e.g. name "" and id "u7" shows
        // "u7"; a missing account shows "".
        holder.setText(R.id.share_user_name, if (TextUtils.isEmpty(account?.userName)) account?.userID ?: "" else account?.userName)
        holder.setText(R.id.share_user_id, account?.userID ?: "")
        val icon: ImageView? = holder.getView(R.id.share_user_icon)
        if (icon != null && !TextUtils.isEmpty(account?.icon)) {
            Glide.with(context).load(account?.icon).into(icon)
        }
        holder.getView<android.view.View>(R.id.share_user_cancel)?.setOnClickListener {
            if (item != null) cancelShare(item)
        }
    }

    /**
     * Takes the device back from the account of this row.
     */
    fun cancelShare(item: ShareUserInfo) {
        // Without a user id, no request is sent and the row stays.
        val userId = item.imiAccount?.userID ?: return
        IndependentHelper.getCommMemberManger().cancelDeice(item.iotId, userId, object : IMemberCallback<Any?> {
            override fun onSuccess(result: Any?) {
                // Posting moves the list change and redraw onto the RecyclerView's UI thread,
                // whatever thread the callback arrives on; e.g. with three rows, one is removed
                // and the listener hears 2.
                recyclerView?.post {
                    list.remove(item)
                    notifyDataSetChanged()
                    dataCountListener?.onDataCountListener(list.size)
                }
            }

            override fun onFailed(error: Int, errorInfo: String?) {
                recyclerView?.post {
                    Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show()
                }
            }
        })
    }
}
