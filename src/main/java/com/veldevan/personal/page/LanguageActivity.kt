/*
 * Lists the supported app languages and switches the app to the one that is tapped. Each row's
 * click either clears the saved user locale and falls back to the system locale, or saves the
 * chosen locale from the Languages enum. Both paths then go through restartApp, which applies the
 * locale, logs the resulting language, closes this screen and asks the logout manager to restart
 * the app. The choice is saved before the restart, so it is already stored when the app comes back
 * up.
 */
package com.veldevan.personal.page

import android.view.View
import com.veldevan.iot.aep.utils.IMILogoutManager
import com.veldevan.kt.base.BaseActivity
import com.veldevan.personal.R
import com.fentaria.loglib.Ilog
import com.xiaomi.smarthome.common.ui.util.Languages
import com.xiaomi.smarthome.common.ui.util.LocaleUtils
import java.util.Locale

class LanguageActivity : BaseActivity(R.layout.activity_language) {
    companion object {
        /**
         * Log tag used for the language-change entry.
         */
        const val TAG = "LanguageUI"
    }
    override fun initListener() {
        // The default row does not pick a fixed locale; it defers to the device setting.
        findView<View>(R.id.language_default).setOnClickListener { v: View? -> change2System() }
        findView<View>(R.id.language_chinese).setOnClickListener { view: View? ->
            changeLanguage(Languages.CHINESE.locale)
        }
        findView<View>(R.id.language_English).setOnClickListener { view: View? ->
            changeLanguage(Languages.ENGLISH.locale)
        }
        findView<View>(R.id.language_French).setOnClickListener { v: View? ->
            changeLanguage(Languages.FRENCH.locale)
        }
        findView<View>(R.id.language_Korean).setOnClickListener { v: View? ->
            changeLanguage(Languages.KOREAN.locale)
        }
        findView<View>(R.id.language_Japanese).setOnClickListener { v: View? ->
            changeLanguage(Languages.JAPANESE.locale)
        }
        findView<View>(R.id.language_spanish).setOnClickListener { v: View? ->
            changeLanguage(Languages.SPANISH.locale)
        }
        findView<View>(R.id.language_Russian).setOnClickListener { v: View? ->
            changeLanguage(Languages.RUSSIAN.locale)
        }
        findView<View>(R.id.language_Thai).setOnClickListener { v: View? ->
            changeLanguage(Languages.THAI.locale)
        }
        findView<View>(R.id.language_Vietnamese).setOnClickListener { v: View? ->
            changeLanguage(Languages.VIETNAMESE.locale)
        }
        findView<View>(R.id.language_chinese_rtw).setOnClickListener { v: View? ->
            changeLanguage(Languages.TRADITIONAL_CHINESE.locale)
        }
        findView<View>(R.id.language_Polish).setOnClickListener { v: View? ->
            changeLanguage(Languages.POLISH.locale)
        }
        findView<View>(R.id.language_TURKISH).setOnClickListener { v: View? ->
            changeLanguage(Languages.TURKISH.locale)
        }
        findView<View>(R.id.language_GERMAN).setOnClickListener { v: View? ->
            changeLanguage(
                Languages.GERMAN.locale)
        }
        findView<View>(R.id.language_Portuguese).setOnClickListener { v: View? ->
            changeLanguage(Languages.PORTUGUESE.locale)
        }
        findView<View>(R.id.language_Czech).setOnClickListener { v: View? ->
            changeLanguage(
                Languages.CZECH.locale)
        }
        findView<View>(R.id.language_italy).setOnClickListener { v: View? ->
            changeLanguage(Languages.ITALY.locale)
        }

    }

    /**
     * Saving null removes the user override, so later launches follow the system locale; the
     * current system locale is then read so it can be applied right away.
     */
    private fun change2System() {
        LocaleUtils.saveUserLocale(null)
        val systemLocale = LocaleUtils.getDefaultLocale(activity())
        restartApp(systemLocale)
    }

    /**
     * Any tapped language is stored as the user's choice even if it matches the current one, and
     * the app restarts either way.
     */
    private fun changeLanguage(locale: Locale) {
        LocaleUtils.saveUserLocale(locale)
        restartApp(locale)
    }

    private fun restartApp(locale: Locale) {
        // The locale is applied to this context before the log call, so the log below reports the
        // new language.
        LocaleUtils.updateLocale(this, locale, true)
        Ilog.i(TAG, "changeLanguage: " + LocaleUtils.getAppLocal(this).language)
        finish()
        IMILogoutManager.getInstance().notifyRestartApp()
    }

     override fun initView() {
        super.initView()
        setPageTitle(R.string.imi_language)
    }
}
