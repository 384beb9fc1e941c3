/*
 * Lists the user's own devices together with the users each one is shared with, and opens
 * ShareDeviceManagerActivity for a tapped row. getDeviceList reads the local device list and sends
 * one queryDeviceShareUserList per device. Each successful callback adds a ShareManagerBean and
 * posts 1001, so rows appear one device at a time as answers arrive. mLoadGeneration tags each
 * load so that successes from an older load are dropped after a newer refresh has cleared the
 * list. Each failure posts -1001, which stops the spinner and shows a toast.
 */
package com.veldevan.independent.ui.share.fragmentshare

import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.veldevan.independent.R
import com.veldevan.independent.bean.share.ShareManagerBean
import com.veldevan.independent.bean.share.ShareUserInfo
import com.veldevan.independent.databinding.FragmentShareBinding
import com.veldevan.independent.iot.listener.IMemberCallback
import com.veldevan.independent.ui.share.ShareDeviceManagerActivity
import com.veldevan.independent.ui.share.adapter.ShareDeviceManagerAdapter
import com.veldevan.independent.utils.IndependentHelper
import com.veldevan.kt.base.BaseBindingFragment
import com.veldevan.kt.ext.toast

class FragmentShare : BaseBindingFragment<FragmentShareBinding>(R.layout.fragment_share) {
  private lateinit var mMsgDefaultIV: ImageView
  private lateinit var mMsgDefaultTV: TextView
  private var mShareDeviceManagerAdapter: ShareDeviceManagerAdapter? = null
  /**
   * Rows follow callback arrival order, not the device order; a device whose query fails or
   * returns null gets no row.
   */
  var managerBeanList: MutableList<ShareManagerBean> = mutableListOf<ShareManagerBean>()
  /**
   * Raised once per load; each callback compares it with the value captured when its query was
   * sent.
   */
  @Volatile
  private var mLoadGeneration = 0

  private fun createDeviceItemView() {
    if (mShareDeviceManagerAdapter == null) {
      mShareDeviceManagerAdapter = ShareDeviceManagerAdapter(context, managerBeanList)
      val layoutManager = LinearLayoutManager(context)
      binding.shareRecyclerVew.layoutManager = layoutManager
      binding.shareRecyclerVew.adapter = mShareDeviceManagerAdapter

      mShareDeviceManagerAdapter?.setOnItemClickListener { adapter, view, position ->
        if (position >= 0 && position < managerBeanList.size) {
          startActivity(ShareDeviceManagerActivity.createIntent(baseActivity, managerBeanList[position].deviceInfo))
        }
      }

    } else {
      mShareDeviceManagerAdapter!!.refurbishData(managerBeanList)
    }
  }

  private fun getDeviceList() {
    val deviceList = IndependentHelper.getCommDeviceManager().geOWDevList()
    // E.g. a resume starts load 1, then a pull starts load 2 before load 1 answers; load 1
    // successes see 1 != 2 and add nothing, so no device is listed twice.
    val generation = ++mLoadGeneration
    managerBeanList.clear()
    // With no devices no query is made and no message is posted, so the spinner is stopped
    // and the list is redrawn here.
    if (deviceList.isEmpty()) {
      binding.mainRefreshLayout.isRefreshing = false
      refurbishAdapter()
      return;
    }
    deviceList.forEach {
      val managerBean = ShareManagerBean();
      managerBean.deviceInfo = it
      IndependentHelper.getCommMemberManger().queryDeviceShareUserList(it.deviceId, object : IMemberCallback<MutableList<ShareUserInfo>> {
        override fun onSuccess(result: MutableList<ShareUserInfo>?) {
          // A null user list drops that device from the result.
          if (result == null || generation != mLoadGeneration) return;
          managerBean.shareUserInfoList = result
          managerBeanList.add(managerBean)
          // One 1001 is posted per device, so for N devices the adapter is refreshed N times.
          handler.obtainMessage(1001).sendToTarget()
        }

        override fun onFailed(error: Int, errorInfo: String) {
          // Posted once for each failing device, with no generation check.
          handler.obtainMessage(-1001).sendToTarget()
        }
      })
    }
  }

  private fun refurbishAdapter() {
    createDeviceItemView()
    binding.noDataView.visibility = if (managerBeanList.size == 0) View.VISIBLE else View.GONE
  }

  override fun handleMessage(msg: Message?) {
    super.handleMessage(msg)
    // Only 1001 redraws the list; -1001 stops the spinner and shows the toast but leaves the rows
    // as they are.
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
      // Each pull starts a new generation, so callbacks still pending from the previous load are
      // ignored on success.
      getDeviceList()
    }
  }

  override fun initView() {
    super.initView()
    mMsgDefaultIV = binding.noDataView.findViewById<ImageView>(R.id.msg_default_iv)!!
    mMsgDefaultTV = binding.noDataView.findViewById<TextView>(R.id.msg_default_tv)!!
    mMsgDefaultIV.setImageResource(R.drawable.device_share_pic_empty)
    mMsgDefaultTV.setText(R.string.share_device_null)
  }

  override fun onPause() {
    super.onPause()
    binding.mainRefreshLayout.isRefreshing = false
  }

  override fun onResume() {
    super.onResume()
    // The spinner stays on until the first 1001 or -1001 arrives, or until getDeviceList finds no
    // devices.
    binding.mainRefreshLayout.isRefreshing = true
    getDeviceList()
  }
}
