/*
 * Lets the user pick the app's display language from a fixed list of rows, or go back to the
 * system language, and applies the choice by restarting the whole app. initView makes this
 * activity the click listener of every row. onClick maps the clicked view id to a Languages
 * locale. changeLanguage or change2System saves the choice through LocaleUtils and passes a locale
 * to restartApp. restartApp updates the locale, relaunches SplashActivity in a fresh task and ends
 * the process.
 */
package com.veldevan.imihome.activity.language;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.view.View;

import com.veldevan.base.BaseImiActivity;
import com.veldevan.comm.BasePresenter;
import com.veldevan.imihome.R;
import com.veldevan.imihome.activity.splash.SplashActivity;
import com.fentaria.loglib.Ilog;
import com.xiaomi.smarthome.common.ui.util.Languages;
import com.xiaomi.smarthome.common.ui.util.LocaleUtils;
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil;

import java.util.Locale;

public class LanguageActivity extends BaseImiActivity implements View.OnClickListener {
    private static final String TAG = "LanguageActivity";

    /**
     * Builds the intent callers use to open this screen; it carries no extras, so handleIntent has
     * nothing to read.
     */
    public static Intent createIntent(Context context) {
        return new Intent(context, LanguageActivity.class);
    }

    private View mLanguageChinese;
    private View mLanguageChineseRtw;
    private View mLanguageEnglish;
    private View mLanguageFrench;
    private View mLanguageKorean;
    private View mLanguageJapanese;
    private View mLanguageDefault;
    private View mLanguageSpanish;
    private View mLanguageRussian;
    private View mLanguageThai;
    private View mLanguageVietnamese;
    private View mLanguagePolish;
    private View mLanguageTurkish;
    private View mLanguageGerman;
    private View mLanguagePortuguese;
    private View mLanguageCzech;
    private View mLanguageItaly;

    @Override
    public int getLayoutId() {
        return R.layout.activity_language;
    }

    @Override
    public BasePresenter getPresenter() {
        // No presenter is used; all logic lives in the click handler and the private helpers
        // below.
        return null;
    }

    @Override
    protected void initActivityNeed() {

    }

    @Override
    protected void handleIntent(Intent intent) {

    }

    @Override
    public void initView() {
        TitleBarUtil.enableTranslucentStatus(this);
        TitleBarUtil.setTitleBarPadding(findViewById(R.id.title_bar));
        // The back arrow is routed through onClick as well, where it only finishes the activity
        // and leaves the language unchanged.
        findViewById(R.id.title_bar_return).setOnClickListener(this);
        mLanguageDefault = findViewById(R.id.language_default);
        mLanguageChinese = findViewById(R.id.language_chinese);
        mLanguageEnglish = findViewById(R.id.language_English);
        mLanguageFrench = findViewById(R.id.language_French);
        mLanguageKorean = findViewById(R.id.language_Korean);
        mLanguageJapanese = findViewById(R.id.language_Japanese);
        mLanguageSpanish = findViewById(R.id.language_spanish);
        mLanguageRussian = findViewById(R.id.language_Russian);
        mLanguageThai = findViewById(R.id.language_Thai);
        mLanguageVietnamese = findViewById(R.id.language_Vietnamese);
        mLanguageChineseRtw = findViewById(R.id.language_chinese_rtw);
        mLanguagePolish = findViewById(R.id.language_Polish);
        mLanguageTurkish = findViewById(R.id.language_TURKISH);
        mLanguageGerman = findViewById(R.id.language_GERMAN);
        mLanguagePortuguese = findViewById(R.id.language_Portuguese);
        mLanguageCzech = findViewById(R.id.language_Czech);
        mLanguageItaly = findViewById(R.id.language_italy);
        // Every row shares this activity as its listener and onClick tells them apart by view id,
        // so a new language row needs both a binding here and a branch in onClick.
        mLanguageDefault.setOnClickListener(this);
        mLanguageChinese.setOnClickListener(this);
        mLanguageEnglish.setOnClickListener(this);
        mLanguageFrench.setOnClickListener(this);
        mLanguageKorean.setOnClickListener(this);
        mLanguageJapanese.setOnClickListener(this);
        mLanguageSpanish.setOnClickListener(this);
        mLanguageRussian.setOnClickListener(this);
        mLanguageThai.setOnClickListener(this);
        mLanguageVietnamese.setOnClickListener(this);
        mLanguageChineseRtw.setOnClickListener(this);
        mLanguagePolish.setOnClickListener(this);
        mLanguageTurkish.setOnClickListener(this);
        mLanguageGerman.setOnClickListener(this);
        mLanguagePortuguese.setOnClickListener(this);
        mLanguageCzech.setOnClickListener(this);
        mLanguageItaly.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }

    @Override
    public void setListener() {
    }

    @Override
    public void onClick(View v) {
        // Ids are compared in an if-else chain; an id that matches no branch is ignored.
        int id = v.getId();
        if (R.id.title_bar_return == id) {
            finish();
        } else if (R.id.language_default == id) {
            // The default row picks no fixed locale; it switches the app back to following the
            // system.
            change2System();
        } else if (R.id.language_chinese == id) {
            changeLanguage(Languages.CHINESE.getLocale());
        } else if (R.id.language_English == id) {
            changeLanguage(Languages.ENGLISH.getLocale());
        } else if (R.id.language_French == id) {
            changeLanguage(Languages.FRENCH.getLocale());
        } else if (R.id.language_Korean == id) {
            changeLanguage(Languages.KOREAN.getLocale());
        } else if (R.id.language_Japanese == id) {
            changeLanguage(Languages.JAPANESE.getLocale());
        } else if (R.id.language_spanish == id) {
            changeLanguage(Languages.SPANISH.getLocale());
        } else if (R.id.language_Russian == id) {
            changeLanguage(Languages.RUSSIAN.getLocale());
        } else if (R.id.language_Thai == id) {
            changeLanguage(Languages.THAI.getLocale());
        } else if (R.id.language_Vietnamese == id) {
            changeLanguage(Languages.VIETNAMESE.getLocale());
        } else if (R.id.language_chinese_rtw == id) {
            // The chinese_rtw row maps to TRADITIONAL_CHINESE, not to the CHINESE entry used for
            // the language_chinese row.
            changeLanguage(Languages.TRADITIONAL_CHINESE.getLocale());
        } else if (R.id.language_Polish == id) {
            changeLanguage(Languages.POLISH.getLocale());
        } else if (R.id.language_TURKISH == id) {
            changeLanguage(Languages.TURKISH.getLocale());
        } else if (R.id.language_GERMAN == id) {
            changeLanguage(Languages.GERMAN.getLocale());
        } else if (R.id.language_Portuguese == id) {
            changeLanguage(Languages.PORTUGUESE.getLocale());
        } else if (R.id.language_Czech == id) {
            changeLanguage(Languages.CZECH.getLocale());
        } else if (R.id.language_italy == id) {
            changeLanguage(Languages.ITALY.getLocale());
        }
    }

    /**
     * 修改 APP 的语言, 与系统语言保持一致
     */
    private void change2System() {
        // Null is saved instead of a locale, so no user choice is stored; the locale passed on is
        // whatever getDefaultLocale reports for this activity.
        LocaleUtils.saveUserLocale(null);
        restartApp(LocaleUtils.getDefaultLocale(activity()));
    }

    /**
     * 修改 APP 的语言
     */
    private void changeLanguage(Locale locale) {
        // The choice is saved before the restart because restartApp ends the process, so nothing
        // placed after that call would run.
        LocaleUtils.saveUserLocale(locale);
        restartApp(locale);
    }

    /**
     * 重启当前 APP
     */
    private void restartApp(Locale locale) {
        // 更新语言
        LocaleUtils.updateLocale(this, locale, true);
        // Logs the language the app reports after the update, which shows whether the update took
        // effect before the restart.
        Ilog.d(TAG, "changeLanguage: " + LocaleUtils.getAppLocal(this).getLanguage());
        // 重启APP
        Intent intent = new Intent(this, SplashActivity.class);
        // NEW_TASK together with CLEAR_TASK drops the existing back stack, so the app comes back
        // up with SplashActivity as its only screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        // Killing the process right after startActivity makes every component be recreated with
        // the new locale, while the launch already requested through startActivity still goes
        // ahead.
        Process.killProcess(Process.myPid());
        // System.exit(0) ends the VM; no code after this line runs.
        System.exit(0);
    }
}
