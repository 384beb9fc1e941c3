/*
 * Decides the app's display language and applies it to Android resources. getAppLocal resolves the
 * locale once and caches it in APP_LOCALE. It uses the choice stored in shared preferences by
 * saveUserLocale, or else a supported system language from getDefaultLocale, which also records
 * DEFAULT_LOCALE. attachBaseContext, init and updateLocale push that locale into a Context's
 * resource configuration: through a configuration context on API 24+, and through
 * updateConfiguration on older versions. While APP_LOCALE is non-null, getAppLocal returns it
 * without reading preferences again, so a newly saved choice is only seen once APP_LOCALE is
 * cleared or reassigned.
 */
package com.xiaomi.smarthome.common.ui.util;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.LocaleList;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.common.application.BaseApp;
import com.veldevan.language.utils.ILLanguageUtils;
import com.xiaomi.common.R;

import java.util.Locale;

public class LocaleUtils {
    private static final String TAG = "LocaleUtils";
    public static final String SP_KEY_APP_LANGUAGE = "app_language";
    /**
     * Read from string resources during class initialization, so BaseApp's context must be set
     * before LocaleUtils or Languages is first touched.
     */
    public static final String DEFAULT = BaseApp.getContext().getResources().getString(R.string.imi_default);
    public static final String CHINESE = "简体中文";
    public static final String ENGLISH = "English";
    public static final String FRENCH = "Français";
    public static final String KOREAN = "한국어";
    public static final String JAPANESE = "日本語";
    public static final String SPANISH = "Español";
    public static final String RUSSIAN = "русский язык";
    public static final String THAI = "ภาษาไทย";
    public static final String VIETNAMESE = "ViệtName";
    public static final String TRADITIONAL_CHINESE = "繁體中文";
    public static final String POLISH = "Polski";
    public static final String TURKISH = "Türkçe";
    public static final String GERMAN = "Deutsch";
    public static final String CZECH = "Česko";
    public static final String PORTUGUESE = "Portuguese";
    /**
     * Script subtag that getDefaultLocale checks to recognize Traditional Chinese system locales
     * such as zh-Hant-HK.
     */
    public static final String HANT_SCRIPT = "Hant";
    public static final String ITALY = "Italiano";

    /**
     * Filled lazily by getAppLocal; null means the app locale has not been resolved yet.
     * DEFAULT_LOCALE stays null until getDefaultLocale has run.
     */
    public static Locale APP_LOCALE = null;
    public static Locale DEFAULT_LOCALE = null;

    /**
     * Prefers APP_LOCALE and falls back to DEFAULT_LOCALE. It applies the locale to a copy of the
     * configuration, so the passed Resources keeps its own settings. If building the new Resources
     * throws, the original is returned unchanged.
     */
    public static Resources getResourcesByLocale(Resources resources) {
        Locale cur = APP_LOCALE;
        if (cur == null) {
            cur = DEFAULT_LOCALE;
        }
        try {
            Configuration configuration = new Configuration(resources.getConfiguration());
            configuration.locale = cur;
            return new Resources(resources.getAssets(), resources.getDisplayMetrics(), configuration);
        } catch (Exception ex) {
            return resources;
        }

    }

    /**
     * 返回使用APP语言的Context
     */
    public static Context attachBaseContext(Context context) {
        Log.d("Language", "LocaleUtils  attachBaseContext: ");
        // On API 24+ the caller must use the returned new context. Below that, the given context's
        // resources are updated in place and the same context is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfigurationResources(context);
        } else {
            updateLocale(context, getAppLocal(context), true);
        }
        return context;
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        Locale locale = getAppLocal(context);
        LocaleList localeList = new LocaleList(locale);
        // Also replaces the process-wide default locale list, so locale-dependent formatting
        // elsewhere follows the app language.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        return context.createConfigurationContext(configuration);
    }

    /**
     * 判断指定的语言支持是否支持
     *
     * @return true 支持该语言，否则不支持
     */
    public static boolean isLanguageSupport(Locale locale) {
        // Only the language code is compared, so any country or script of a listed language counts
        // as supported. For example, pt_BR gives true and nl_NL gives false.
        boolean support = locale.getLanguage().equals(Languages.CHINESE.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.ENGLISH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.FRENCH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.KOREAN.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.JAPANESE.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.SPANISH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.RUSSIAN.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.THAI.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.VIETNAMESE.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.TRADITIONAL_CHINESE.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.POLISH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.TURKISH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.GERMAN.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.CZECH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.PORTUGUESE.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.ITALY.getLocale().getLanguage());

        return support;
    }

    /**
     * 保存用户选择的语言
     *
     * @param locale 用户选择的语言
     */
    public static void saveUserLocale(Locale locale) {
        // An empty stored value makes getUserLocale return null, so the system default is used the
        // next time the app locale is resolved. Otherwise Locale.toString is stored, e.g. "zh_TW"
        // or "en".
        if (locale == null || TextUtils.isEmpty(locale.getLanguage())) {
            SharePreUtil.putString(BaseApp.getContext(), SP_KEY_APP_LANGUAGE, "");
        } else {
            SharePreUtil.putString(BaseApp.getContext(), SP_KEY_APP_LANGUAGE, locale.toString());
        }
    }

    /**
     * 当前APP语言
     */
    public static Locale getAppLocal(Context context) {
        if (APP_LOCALE != null) {
            return APP_LOCALE;
        }
        // The result is cached, so later calls skip both preferences and the system locale.
        APP_LOCALE = getUserLocale(context) != null ? getUserLocale(context) : getDefaultLocale(context);
        return APP_LOCALE;
    }

    /**
     * 获取App内的第三方语言
     */
    public static String getAliLanguage(Context context) {
        Locale cur = getAppLocal(context);
        // Only the language code is passed on, so a Traditional Chinese app locale (zh_TW) is
        // passed as "zh", the same as Simplified Chinese.
        String aliLanguage = ILLanguageUtils.imiLanguageToThirdLanguage(cur.getLanguage());
        return aliLanguage;
    }

    /**
     * 获取用户保存的语言，未保存时返回null
     */
    public static Locale getUserLocale(Context context) {
        String localStr = SharePreUtil.getString(context, SP_KEY_APP_LANGUAGE, "");
        if (TextUtils.isEmpty(localStr)) {
            return null;
        }
        String scriptStr = "";
        String countryStr = "";
        // The stored string is split on underscores. For example, "zh_TW" gives language zh and
        // country TW, and "en" gives language en with an empty country.
        String[] split = localStr.split("_");
        String languageStr = split[0];
        if (split.length > 1) {
            if (split[1].contains("_#")) {
                String[] split1 = split[1].split("_#");
                scriptStr = split1[1];
                countryStr = split1[0];
            } else {
                countryStr = split[1];
            }
        }
        // A Hant script is turned into country TW, because the other checks in this class and in
        // Languages.getValueOf tell Traditional Chinese apart by country.
        switch (scriptStr) {
            //繁体
            case "Hant":
                countryStr = "TW";
                break;
            default:
                break;
        }
        return new Locale(languageStr, countryStr);

    }

    /**
     * 获取系统当前语言
     */
    public static Locale getSystemLocale(Context context) {
        Locale cur = null;
        // On API 24+ this reads the first entry of the system configuration's locale list, falling
        // back to English via Languages.DEFAULT when the list is empty. Below API 24 it reads the
        // given context's configuration, which may already hold a locale set by updateLocale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleListCompat localeListCompat = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            if (localeListCompat.size() > 0 && localeListCompat.get(0) != null) {
                cur = localeListCompat.get(0);
            } else {
                cur = Languages.DEFAULT.getLocale();
            }
        } else {
            cur = context.getResources().getConfiguration().locale;
        }
        return cur;
    }

    /**
     * 初始化
     */
    public static void init(Application context) {
        // Forces the resolved app locale into the Application's resources, whether or not it
        // differs from the current one.
        updateLocale(context, getAppLocal(context), true);
    }

    /**
     * 获取能支持的默认系统语言，用于初始化APP语言的默认值
     */
    public static Locale getDefaultLocale(Context context) {
        Locale cur = getSystemLocale(context);
        Log.d(TAG, "getCurrentLocale SystemLocale:" + cur);
        // Unsupported system languages fall back to English. For example, system zh-Hant-HK has a
        // supported language and script Hant, so it becomes Locale.TRADITIONAL_CHINESE (zh_TW),
        // while zh-Hans-CN is kept as is.
        if (!isLanguageSupport(cur)) {
            cur = Languages.DEFAULT.getLocale();
        }
        if (HANT_SCRIPT.equals(cur.getScript())) {
            cur = Locale.TRADITIONAL_CHINESE;
        }
        DEFAULT_LOCALE = cur;
        return cur;
    }

    /**
     * 是否需要更新语言
     *
     * @return true，需要更新语言，否则不需要
     */
    public static boolean needUpdateLocale(Context context, Locale locale) {
        if (locale == null) {
            return false;
        }
        Locale cur = getAppLocal(context);
        // 同属于中文，存在简体，繁体
        if (Locale.CHINESE.getLanguage().equals(cur.getLanguage())) {
            return !cur.getCountry().equals(locale.getCountry());
        } else {
            return !cur.getLanguage().equals(locale.getLanguage());
        }
    }

    /**
     * 更新语言
     *
     * @param forceUpdate 是否强制更新语言，若true，表示强制更新，否则更加当前语言和locale判断是否需要更新
     */
    public static void updateLocale(Context context, Locale locale, boolean forceUpdate) {
        if ((forceUpdate || needUpdateLocale(context, locale))) {
            // Changes the configuration object of the context's resources in place and applies it
            // with updateConfiguration, which affects that Resources instance for everything
            // already using it.
            Configuration config = context.getResources().getConfiguration();
            config.setLocale(locale);
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            context.getResources().updateConfiguration(config, dm);
        }
    }

    /**
     * Only zh_TW gets a region suffix. zh_HK and zh_CN return "zh", and every other locale returns
     * its bare language, e.g. "en".
     */
    public static String getLanguageTag(@NonNull Locale locale) {
        if ("zh".equals(locale.getLanguage()) && "TW".equals(locale.getCountry())) {
            return "zh-tw";
        }

        return locale.getLanguage();
    }
}
