/*
 * A two-tab screen for shared and received devices, with a ViewPager holding FragmentShare then
 * FragmentReceive and a sliding tab indicator bound to it. The companion keeps a record of newly
 * bound device ids in shared preferences as one concatenated string.
 */
package com.veldevan.independent.ui.share

import android.graphics.Typeface
import android.text.TextUtils

import androidx.fragment.app.Fragment

import com.veldevan.comm.util.SharePreUtil
import com.veldevan.independent.R
import com.veldevan.independent.databinding.ActivityShareDeviceManagerBinding
import com.veldevan.independent.ui.share.adapter.ShareViewPagerAdapter
import com.veldevan.independent.ui.share.fragmentshare.FragmentReceive
import com.veldevan.independent.ui.share.fragmentshare.FragmentShare
import com.veldevan.kt.app.GlobalApp
import com.veldevan.kt.base.BaseBindingActivity

import java.util.Locale

class ShareManagerActivity : BaseBindingActivity<ActivityShareDeviceManagerBinding>(R.layout.activity_share_device_manager) {

    companion object {
        /**
         * The stored value is a run of bracketed ids, for example "[a1][b2]".
         */
        private const val SP_KEY_ROOM_DEVICE_NEW_BIND = "sp_key_room_device_new_bind"

        @JvmStatic
        fun saveNewBind(deviceId: String) {
            val result = SharePreUtil.getString(
                GlobalApp.getAppContext(), SP_KEY_ROOM_DEVICE_NEW_BIND, ""
            )
            // The check matches the bare id as a substring, so if "[ab12]" is stored, "ab1" counts
            // as present and is not added.
            if (!result.contains(deviceId)) {
                SharePreUtil.putString(
                    GlobalApp.getAppContext(),
                    SP_KEY_ROOM_DEVICE_NEW_BIND,
                    "$result[$deviceId]"
                )
            }
        }
    }

    override fun initView() {
        super.initView()
        setPageTitle(R.string.message_home_share_title)
        initTabPage()
    }

    private fun initSlidingTab() {
        val mScreenWidth = windowManager.defaultDisplay.width
        val mainColor: Int = GlobalApp.getColor(R.color.main_color)
        binding.shareMainIndicator.setCurrentTypeface(Typeface.DEFAULT)
        // A display language equal to Chinese's, or an empty one, gives 15; any other language
        // gives 13.
        val currentLanguage = resources.configuration.locale?.displayLanguage
        if (TextUtils.isEmpty(currentLanguage)) {
            binding.shareMainIndicator.setTabTitleTextSize(15)
        } else {
            binding.shareMainIndicator.setTabTitleTextSize(
                if (currentLanguage == Locale.CHINA.displayLanguage) 15 else 13
            )
        }
        with(binding.shareMainIndicator) {
            setTitleTextColor(mainColor, GlobalApp.getColor(R.color.black_50_transparent))
            // For a 1080-pixel-wide display, the strip is 90 pixels.
            setTabStripWidth(mScreenWidth / 12)
            setSelectedIndicatorColors(mainColor)
            setDistributeEvenly(true)
            setViewPager(binding.shareMainPager)
            setTabClickCallback {

            }
        }
    }

    private fun initTabPage() {
        with(binding.shareMainPager) {
            // The order of the list sets the tab order: position 0 is share and position 1 is
            // receive.
            adapter = ShareViewPagerAdapter(supportFragmentManager, activity(), ArrayList<Fragment>().apply {
                add(FragmentShare())
                add(FragmentReceive())
            })
            // Runs after the adapter is assigned, so setViewPager binds to a pager that already
            // has its pages.
            initSlidingTab()
        }
    }
}
