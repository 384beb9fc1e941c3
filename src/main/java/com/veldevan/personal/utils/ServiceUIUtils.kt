/*
 * Maps a country code to a server sub-domain string taken from the app's resources, comparing
 * codes case-insensitively.
 */
package com.veldevan.personal.utils

import android.content.Context

import com.veldevan.personal.R

import java.util.Locale

object ServiceUIUtils {
    /**
     * 获取 对应 服务码  包含国内
     * 美 US
     * 中国 CN
     * 欧(德) DE
     * 亚(俄) RU
     * 印度 IN
     */
    @JvmStatic
    fun  getServiceCodeLocale(context: Context, country: String): String {
        // The China sub-domain is also the fallback, so the CN branch only restates it. An
        // unmatched code such as "FR", or an empty string, returns the same value as "CN".
        var subDomain = context.resources.getString(R.string.inter_sub_domain_cn)
        if (country.equals(Locale.CHINA.country, ignoreCase = true)) {
            subDomain = context.resources.getString(R.string.inter_sub_domain_cn)
        } else if (country.equals("RU", ignoreCase = true)) {
            subDomain = context.resources.getString(R.string.inter_sub_domain_ru)
        } else if (country.equals("SG", ignoreCase = true)) {
            subDomain = context.resources.getString(R.string.inter_sub_domain_sg)
        } else if (country.equals("IN", ignoreCase = true) || country.equals("i2", ignoreCase = true)) {
            subDomain = context.resources.getString(R.string.inter_sub_domain_in_true)
        } else if (country.equals("US", ignoreCase = true)) {
            subDomain = context.resources.getString(R.string.inter_sub_domain_us)
        } else if (country.equals("DE", ignoreCase = true)) {
            subDomain = context.resources.getString(R.string.inter_sub_domain_de)
        }
        return subDomain
    }



}
