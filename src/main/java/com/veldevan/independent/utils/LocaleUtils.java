/*
 * Picks the app's UI language and applies it to Android resources. The language is the user's
 * saved choice, kept as a bare language code in shared preferences; if nothing is saved, it is the
 * system locale when that is supported, otherwise English. init and attachBaseContext apply this
 * choice to a context. updateLocale also saves the language it applies, so later lookups use the
 * saved code instead of the system locale. getResourcesByLocale and getAliLanguage derive a
 * Resources object and a region-tagged code from the same choice.
 */
package com.veldevan.independent.utils;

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

import androidx.core.os.ConfigurationCompat;
import androidx.core.os.LocaleListCompat;

import com.veldevan.comm.BaseApplication;
import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.independent.R;

import java.util.Locale;

public class LocaleUtils {

    private static final String TAG = "LocaleUtils";

    public static final String SP_KEY_APP_LANGUAGE = "app_language";

    //默认显示的语言
    public static final String DEFAULT = BaseApplication.getAppContext().getResources().getString(R.string.imi_default);
    //默认使用的Locale
    public static final Locale LOCALE_DEFAULT = Locale.ENGLISH;
    //简体中文
    public static final String CHINESE = "简体中文";
    //英文
    public static final String ENGLISH = "English";
    //法文
    public static final String FRENCH = "Français";
    //韩文
    public static final String KOREAN = "한국어";
    //日文
    public static final String JAPANESE = "日本語";
    //西班牙文
    public static final String SPANISH = "Español";
    //俄语
    public static final String RUSSIAN = "русский язык";
    //泰文
    public static final String THAI = "ภาษาไทย";
    //越南文
    public static final String VIETNAMESE = "ViệtName";

    /**
     * Written by getCurrentLocale; true when the last system language it checked was unsupported
     * and it returned English instead.
     */
    private static boolean languageNotSupport;

    //APP 语言切换广播的Action
    public static final String ACTION_APP_LANGUAGE_CHANGE = "action_app_language_change";

    public static void init(Application application) {
        //在Application中提前设置好应用内语言
        Locale locale = getAppLocal(application);
        // isInit forces the apply step. Without it, needUpdateLocale would compare the locale
        // against getAppLocal, which here returns the same locale, and would skip the update.
        updateLocale(application, locale, true);
    }

    public static Locale getUserLocale() {
        String language = SharePreUtil.getString(BaseApplication.getAppContext(), SP_KEY_APP_LANGUAGE, "");
        if (TextUtils.isEmpty(language)) {
            return null;
        } else {
            // Only the language is stored, so a saved "zh" becomes Locale("zh", "") with no
            // country, not SIMPLIFIED_CHINESE.
            return new Locale(language, "");
        }
    }

    public static Locale getCurrentLocale(Context context) {
        // Reset on every call so the flag reflects only this lookup.
        languageNotSupport = false;
        Locale local = getSystemLocale(context);
        Log.d(TAG, "getCurrentLocale SystemLocale:" + local);
        if (isLanguageSupport(local)) {
            return local;
        }
        languageNotSupport = true;
        return LOCALE_DEFAULT; //如果语言不支持返回默认语言英语
    }


    /**
     * 获取APP内部使用的语言
     */
    public static Locale getAppLocal(Context context) {
        // A saved choice wins even when isLanguageSupport would reject it. The system locale is
        // used only when nothing is saved.
        return getUserLocale() != null ? getUserLocale() : getCurrentLocale(context);
    }

    /**
     * 获取语音sdk使用的语言
     */
    public static String getAliLanguage(Context context) {
        String aliLanguage;
        Locale local = getAppLocal(context);
        // Only the language part is compared, so "zh_TW" also gives "zh-CN". Some codes not listed
        // in Languages, such as "de", still map here, while listed ones such as "th" and "vi" fall
        // to "en-US".
        switch (local.getLanguage()) {
            case "zh":
                aliLanguage = "zh-CN";//默认不区分普通话还是繁体
                break;
            case "fr":
                aliLanguage = "fr-FR";
                break;
            case "de":
                aliLanguage = "de-DE";
                break;
            case "ja":
                aliLanguage = "ja-JP";
                break;
            case "ko":
                aliLanguage = "ko-KR";
                break;
            case "es":
                aliLanguage = "es-ES";
                break;
            case "ru":
                aliLanguage = "ru-RU";
                break;
            case "it":
                aliLanguage = "it-IT";
                break;
            case "hi":
                aliLanguage = "hi-IN";
                break;
            case "pt":
                aliLanguage = "pt-PT";
                break;
            case "pl":
                aliLanguage = "pl-PL";
                break;
            case "nl":
                aliLanguage = "nl-NL";
                break;
            case "en":
            default:
                aliLanguage = "en-US";
                break;
        }
        return aliLanguage;
    }

    /**
     * 获取系统设置的语言
     */
    public static Locale getSystemLocale(Context context) {
        Locale locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The system Resources are read, not the context's, so a locale this class set on the
            // app does not mask the device setting. The first entry of the device's preferred list
            // is used.
            LocaleListCompat locales = ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration());
            if (locales.size() > 0 && locales.get(0) != null) {
                locale = locales.get(0);
            } else {
                locale = LOCALE_DEFAULT;
            }
        } else {//这种方式就算配置了多语言系统只会取这个locale，而获取的LocaleList就有多个
            // This path reads the context's own configuration, which updateLocale changes in
            // place, so after an update it returns the applied locale rather than the device
            // setting.
            locale = context.getResources().getConfiguration().locale;
        }
        return locale;
    }

    public static void saveUserLocale(Locale locale) {
        if (locale == null) {
            return;
        }

        // Skipping an empty language keeps "" out of the preference, so getUserLocale can treat an
        // empty value as "no choice saved".
        if (TextUtils.isEmpty(locale.getLanguage())) {
            return;
        }

        //保存用户指定的语言类型，比如中文/英文
        SharePreUtil.putString(BaseApplication.getAppContext(), SP_KEY_APP_LANGUAGE, locale.getLanguage());
    }

    public static void updateLocale(Context context, Locale locale) {
        updateLocale(context, locale, false);
    }

    public static void updateLocale(Context context, Locale locale, boolean isInit) {
        // needUpdateLocale compares language codes only. A change from zh_CN to zh_TW, for
        // example, is skipped unless isInit is true.
        if (isInit || needUpdateLocale(context, locale)) {
            Configuration config = context.getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                config.setLocale(locale);
            } else {
                config.locale = locale;
            }
            DisplayMetrics dm = context.getResources().getDisplayMetrics();
            context.getResources().updateConfiguration(config, dm);
            // Saving here makes the applied language the stored user choice. This includes a
            // system-derived locale applied by init.
            saveUserLocale(locale);
        }
    }

    /**
     * Builds a separate Resources object in the saved language and leaves the passed-in object
     * unchanged. It returns the input when no language is saved or when construction throws.
     */
    public static Resources getResourcesByLocale(Resources resources) {
        Locale locale = getUserLocale();
        if (locale == null) {
            return resources;
        }

        try {
            Configuration config = new Configuration(resources.getConfiguration());
            config.locale = locale;
            Log.d("jdoe", "getResourcesByLocale: " + locale.getLanguage());
            return new Resources(resources.getAssets(), resources.getDisplayMetrics(), config);
        } catch (Exception e) {
            return resources;
        }
    }

    public static boolean needUpdateLocale(final Context context, final Locale locale) {
        // A null locale never triggers an update. Otherwise the update is needed when the language
        // codes differ.
        return locale != null && !getAppLocal(context).getLanguage().equals(locale.getLanguage());
    }

    public static boolean isLanguageSupport(Locale locale) {
        // Only the language code is checked against the nine non-default entries of Languages.
        // "fr_CA" passes because its language is "fr"; "de" fails.
        return locale.getLanguage().equals(Languages.CHINESE.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.ENGLISH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.FRENCH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.KOREAN.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.JAPANESE.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.SPANISH.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.RUSSIAN.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.THAI.getLocale().getLanguage())
                || locale.getLanguage().equals(Languages.VIETNAMESE.getLocale().getLanguage())
                ;
    }


    public static Context attachBaseContext(Context context) {
        Log.d("Language", "LocaleUtils  attachBaseContext: ");
        // On Android N and later, a new context carrying the locale is returned and nothing is
        // saved. On older versions, the given context's resources are changed in place, the
        // language is saved, and the same context is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return createConfigurationResources(context);
        } else {
            LocaleUtils.updateLocale(context, LocaleUtils.getAppLocal(context), true);
            return context;
        }
    }

    @TargetApi(Build.VERSION_CODES.N)
    private static Context createConfigurationResources(Context context) {
        Configuration configuration = context.getResources().getConfiguration();
        Locale locale = getAppLocal(context);
        LocaleList localeList = new LocaleList(locale);
        // LocaleList.setDefault also changes the process-wide default locale, so
        // Locale.getDefault() and locale-sensitive formatting elsewhere follow the app language.
        LocaleList.setDefault(localeList);
        configuration.setLocales(localeList);
        return context.createConfigurationContext(configuration);
    }
}
