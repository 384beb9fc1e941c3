/*
 * Maps a country code to a service sub-domain string read from the app's string resources, with a
 * chain of case-insensitive comparisons and a default branch.
 */
package com.veldevan.imihome.pub

import android.content.Context
import com.veldevan.imihome.R
import java.util.Locale

object ServiceUIUtils {
    /**
     * 通过所在的国家locale国家缩写来获取对应服务域名代码
     *
     * @param country current country locale, like cn, ru, sg, in, de, us, etc.
     */
    @JvmStatic
    fun getServiceCodeLocale(context: Context, country: String): String {
        // Matching ignores case, so "cn", "CN" and "Cn" all select the cn resource, because
        // Locale.CHINA.country is "CN".
        val serviceCode = if (country.equals(Locale.CHINA.country, ignoreCase = true)) {
            context.resources.getString(R.string.inter_sub_domain_cn)
        } else if (country.equals("RU", ignoreCase = true)) {
            context.resources.getString(R.string.inter_sub_domain_ru)
        } else if (country.equals("SG", ignoreCase = true)) {
            context.resources.getString(R.string.inter_sub_domain_sg)
        } else if (country.equals("IN", ignoreCase = true) || country.equals("i2", ignoreCase = true)) {
            // Both "IN" and "i2" resolve to this same resource.
            context.resources.getString(R.string.inter_sub_domain_in_true)
        } else if (country.equals("US", ignoreCase = true)) {
            context.resources.getString(R.string.inter_sub_domain_us)
        } else if (country.equals("DE", ignoreCase = true)) {
            context.resources.getString(R.string.inter_sub_domain_de)
        } else {
            // Any code not matched above, for example "FR", falls back to the same cn resource as
            // China.
            context.resources.getString(R.string.inter_sub_domain_cn)
        }
        return serviceCode
    }

}
