/*
 * Shows the shared devices the current user has received, in a pull-to-refresh list. Each resume
 * or pull calls queryShareDeviceList, whose callback rebuilds mListDeviceInfo in place and posts
 * message 1001 through the base class handler. handleMessage then stops the spinner and calls
 * refurbishAdapter, which builds the adapter on first use or refreshes it, and toggles the
 * empty-state view.
 */
package com.veldevan.independent.ui.share.fragmentshare

import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.veldevan.independent.R
import com.veldevan.independent.bean.share.ShareInfoBean
import com.veldevan.independent.databinding.FragmentShareBinding
import com.veldevan.independent.iot.listener.IMemberCallback
import com.veldevan.independent.ui.share.adapter.ShareDeviceReceiveAdapter
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.kt.base.BaseBindingFragment
import com.veldevan.kt.ext.toast

class FragmentReceive: BaseBindingFragment<FragmentShareBinding>(R.layout.fragment_share) {
  private lateinit var mMsgDefaultIV: ImageView
  private lateinit var mMsgDefaultTV: TextView
  private var mShareDeviceReceiveAdapter: ShareDeviceReceiveAdapter? = null
  /**
   * Handed to the adapter, then cleared and refilled in place by the query callback rather than
   * replaced.
   */
  private var mListDeviceInfo: MutableList<ShareInfoBean> = mutableListOf()

  /**
   * The first call builds the adapter, layout manager and click listener; later calls only pass
   * the list to refurbishData.
   */
  private fun createDeviceItemView() {
    if (mShareDeviceReceiveAdapter == null) {
      mShareDeviceReceiveAdapter = ShareDeviceReceiveAdapter(context, mListDeviceInfo)
      val layoutManager = LinearLayoutManager(context)
      binding.shareRecyclerVew.layoutManager = layoutManager
      binding.shareRecyclerVew.adapter = mShareDeviceReceiveAdapter

      mShareDeviceReceiveAdapter?.setOnItemClickListener { adapter, view, position ->
      }

    } else {
      mShareDeviceReceiveAdapter!!.refurbishData(mListDeviceInfo)
    }
  }

  private fun getDeviceList() {
    IndependentHelper.getCommMemberManger().queryShareDeviceList(object:IMemberCallback<MutableList<ShareInfoBean>> {
      override fun onSuccess(result: MutableList<ShareInfoBean>?) {
        mListDeviceInfo.clear()
        // A null result leaves the list empty; null entries and entries whose isReceiver is not 1
        // are skipped, e.g. beans with isReceiver 1, 0, 1 keep two rows.
        result?.forEach { shareBean ->
          shareBean?.let {
            if (it.isReceiver == 1) {
              mListDeviceInfo.add(it)
            }
          }
        }

        // The views are updated from handleMessage rather than from this callback.
        handler.obtainMessage(1001).sendToTarget()
      }

      override fun onFailed(error: Int, errorInfo: String) {
        // The list is not cleared on this path, so the redraw shows the entries from the previous
        // successful query.
        handler.obtainMessage(1001).sendToTarget()
      }

    })
  }

  private fun refurbishAdapter() {
    createDeviceItemView()
    // The empty-state view is visible only when no received device remains.
    binding.noDataView.visibility = if (mListDeviceInfo.size == 0) View.VISIBLE else View.GONE
  }

  override fun handleMessage(msg: Message?) {
    super.handleMessage(msg)
    when (msg!!.what) {
      1001 -> {
        binding.mainRefreshLayout.isRefreshing = false
        refurbishAdapter()
      }
      -1001 -> {
        binding.mainRefreshLayout.isRefreshing = false
        toast(R.string.request_fail)
      }
    }
  }

  override fun initListener() {
    binding.mainRefreshLayout.setOnRefreshListener {
      getDeviceList()
    }
  }

  override fun initView() {
    super.initView()
    // Both ids must exist inside noDataView, or the forced non-null cast throws here.
    mMsgDefaultIV = binding.noDataView.findViewById<ImageView>(R.id.msg_default_iv)!!
    mMsgDefaultTV = binding.noDataView.findViewById<TextView>(R.id.msg_default_tv)!!
    mMsgDefaultIV.setImageResource(R.drawable.device_share_pic_empty)
    mMsgDefaultTV.setText(R.string.share_device_receive_null)
  }

  override fun onPause() {
    super.onPause()
    binding.mainRefreshLayout.isRefreshing = false
  }

  override fun onResume() {
    super.onResume()
    // The spinner stays on until message 1001 arrives, and each return to the foreground reloads
    // the list.
    binding.mainRefreshLayout.isRefreshing = true
    getDeviceList()
  }

  companion object {
    const val TAG = "FragmentReceive"
  }

}
