/*
 * Presents a fixed list of six server-region rows and marks the one matching the current server
 * country as recommended. initView sets the page title and then calls initSelectCheckBox. That
 * method retitles the matching row, fills the row array and list, and gives every row this
 * activity as its click listener plus the blue select icon.
 */
package com.veldevan.personal.page

import android.view.View
import com.veldevan.independent.iot.api.req.ServerUtils
import com.veldevan.kt.base.BaseBindingActivity
import com.veldevan.personal.R
import com.veldevan.personal.databinding.ActivityServerCodeChooseBinding
import com.veldevan.personal.utils.ServiceUIUtils
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView
import java.util.Locale

class ServeCodeChooseActivity :
    BaseBindingActivity<ActivityServerCodeChooseBinding>(R.layout.activity_server_code_choose),View.OnClickListener {
    private var settingsItemViews: List<SettingsItemView>? = null
    /**
     * Assigned only in initSelectCheckBox, so reading it before initView runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mItemCheckBox : Array<SettingsItemView>
    // 标注推荐区域并初始化选项
    private fun initSelectCheckBox() {
        val areaCodeCount = ServerUtils.getCountry()
        val serviceCodeLocale = ServiceUIUtils.getServiceCodeLocale(activity(), areaCodeCount)
        val preNextTitle =  resources.getString(R.string.inter_recommend)

        // Only the row whose code equals the country, ignoring case, is retitled to the localized
        // region name plus the recommend suffix. For example, "sg" gives itemDomainSg that title,
        // and a country outside these six leaves every row unchanged.
        if (areaCodeCount.equals(Locale.CHINA.country, true)) {
            binding.itemDomainCn.setTitle(serviceCodeLocale + preNextTitle)
        } else if (areaCodeCount.equals("RU", ignoreCase = true)) {
            binding.itemDomainRu.setTitle(serviceCodeLocale + preNextTitle)
        } else if (areaCodeCount.equals("SG", ignoreCase = true)) {
            binding.itemDomainSg.setTitle(serviceCodeLocale + preNextTitle)
        } else if (areaCodeCount.equals("IN", ignoreCase = true)) {
            binding.itemDomainInTrue.setTitle(serviceCodeLocale + preNextTitle)
        } else if (areaCodeCount.equals("US", ignoreCase = true)) {
            binding.itemDomainUs.setTitle(serviceCodeLocale + preNextTitle)
        } else if (areaCodeCount.equals("DE", ignoreCase = true)) {
            binding.itemDomainDe.setTitle(serviceCodeLocale + preNextTitle)
        }

        // 初始化选项列表
        mItemCheckBox =  arrayOf(
            binding.itemDomainCn,
            binding.itemDomainSg,
            binding.itemDomainUs,
            binding.itemDomainDe,
            binding.itemDomainRu,
            binding.itemDomainInTrue
        )

        // The list holds the same six views in the array's order, CN first and IN last; the loop
        // attaches the listener and icon through it.
        settingsItemViews = mItemCheckBox.toList()
        settingsItemViews?.forEach {
            it.setOnClickListener(this)
            it.seClickImageResource(com.veldevan.personal.R.drawable.icon_select_blue)
        }
    }

    override fun initView() {
        super.initView()
        setPageTitle(R.string.server_code_title)
        initSelectCheckBox()
    }

    override fun onClick(v: View?) {
    }
}
