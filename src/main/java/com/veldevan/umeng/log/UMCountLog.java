/*
 * Implements ICountlog by forwarding to the MobclickAgent analytics API. Lifecycle, profile, page
 * and error calls pass straight through; the error overloads without a context use the context
 * given at construction. The log methods copy their arguments into a map, replacing null or empty
 * values with the string "null", and send it as a named custom event, or only write to logcat when
 * the stored context is null. log_result and the three-argument log_onclick first check an opt-in
 * flag kept in SharedPreferences. saveUserIsAddPlan writes that flag and getUserIsAddPlan reads
 * it, from the preference file named by the caller.
 */
package com.veldevan.umeng.log;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.veldevan.comm.BaseApplication;
import com.fentaria.loglib.ICountlog;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class UMCountLog extends ICountlog {

    /**
     * Used by the context-free reportError overloads and by every custom event. The null checks
     * below only skip sending.
     */
    Context appContext;

    /**
     * Package-private. UmengLogConfig builds it with the application context.
     */
    UMCountLog(Context context) {
        super(context);
        this.appContext = context;
    }

    @Override
    public void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    @Override
    public void onPause(Context context) {
        MobclickAgent.onPause(context);
    }


    @Override
    public void setSessionContinueMillis(long interval) {
        MobclickAgent.setSessionContinueMillis(interval);
    }

    @Override
    public void onKillProcess(Context context) {
        MobclickAgent.onKillProcess(context);
    }

    @Override
    public void onProfileSignIn(String provider) {
        MobclickAgent.onProfileSignIn(provider);
    }

    @Override
    public void onProfileSignIn(String provider, String ID) {
        MobclickAgent.onProfileSignIn(provider, ID);
    }

    @Override
    public void onProfileSignOff() {
        MobclickAgent.onProfileSignOff();
    }


    @Override
    public void onPageStart(String pageName) {
        MobclickAgent.onPageStart(pageName);
    }

    @Override
    public void onPageEnd(String pageName) {
        MobclickAgent.onPageEnd(pageName);
    }

    @Override
    public void setCatchUncaughtExceptions(boolean catchUncaughtExceptions) {
        MobclickAgent.setCatchUncaughtExceptions(catchUncaughtExceptions);
    }

    @Override
    public void reportError(Context context, String error) {
        MobclickAgent.reportError(context, error);
    }

    @Override
    public void reportError(Context context, Throwable e) {
        MobclickAgent.reportError(context, e);
    }

    @Override
    public void openActivityDurationTrack(boolean disable) {
    }

    @Override
    public void reportError(Throwable e) {
        MobclickAgent.reportError(appContext, e);
    }

    @Override
    public void reportError(String error) {
        MobclickAgent.reportError(appContext, error);
    }

    @Override
    public void log_error(String model, String tag, String error) {
        Log.d("umeng", "log_error model: " + model + " ,tag: " + tag + " ,error: " + error);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mode", TextUtils.isEmpty(model) ? "null" : model);
        map.put("tag", TextUtils.isEmpty(tag) ? "null" : tag);
        map.put("error", TextUtils.isEmpty(error) ? "null" : error);
        if (appContext == null) {
            Log.d("umeng", "null context log_error model: " + model + " ,tag: " + tag + " ,error: " + error);
        } else {
            MobclickAgent.onEventObject(appContext, "error", map);
        }

    }

    @Override
    public void log(String model, String tag, String value, String msg) {
        Log.d("umeng", "log modle: " + model + " ,tag: " + tag + " ,viewid: " + value + ",msg: " + msg);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("modle", TextUtils.isEmpty(model) ? "null" : model);
        map.put("tag", TextUtils.isEmpty(tag) ? "null" : tag);
        map.put("viewName", TextUtils.isEmpty(value) ? "null" : value);
        map.put("msg", TextUtils.isEmpty(msg) ? "null" : msg);
        if (appContext == null) {
            Log.d("umeng", "null context log model: " + model + " ,tag: " + tag + " ,viewid: " + value + ",msg: " + msg);
        } else {
            MobclickAgent.onEventObject(appContext, "log", map);
        }

    }

    @Override
    public void log_onclick(String model, String tag, String value, String msg) {
        Log.d("umeng", "onclick model: " + model + " ,tag: " + tag + " ,viewid: " + value + ",msg: " + msg);
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("mode", TextUtils.isEmpty(model) ? "null" : model);
        map.put("tag", TextUtils.isEmpty(tag) ? "null" : tag);
        map.put("viewName", TextUtils.isEmpty(value) ? "null" : value);
        map.put("msg", TextUtils.isEmpty(msg) ? "null" : msg);
        if (appContext == null) {
            Log.d("umeng", "null context onclick model: " + model + " ,tag: " + tag + " ,viewid: " + value + ",msg: " + msg);
        } else {
            MobclickAgent.onEventObject(appContext, "onclick", map);
        }
    }

    @Override
    public void log_onclick(String model, String tag, String PlanFlag) {
        Log.d("umeng", "onclick model: " + model + " ,tag: " + tag+",flag:"+PlanFlag);
        if (getUserIsAddPlan(PlanFlag)) {
            Log.d("umeng", "log_result start");
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("model", TextUtils.isEmpty(model) ? "null" : model);
            map.put("tag", TextUtils.isEmpty(tag) ? "null" : tag);
            if (appContext == null) {
                Log.d("umeng", "null context onclick modle: " + model + " ,tag: " + tag);
            } else {
                MobclickAgent.onEventObject(appContext, "onclick", map);
            }
        }
    }

    @Override
    public void log_result(String model, String value, String PlanFlag) {
        Log.d("", "log_result tag: " + model + " ,result: " + value+",flag:"+PlanFlag);
        if (getUserIsAddPlan(PlanFlag)) {
            Log.d("umeng", "log_result start");
            // The event is only reported when both model and value are non-empty, and only value
            // is sent, under the key "tag".
            if (!TextUtils.isEmpty(model) && !TextUtils.isEmpty(value)) {
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("tag", value);
                if (appContext == null) {
                    Log.d("umeng", "null context  log_result tag: " + model + " ,result: " + value);
                } else {
                    MobclickAgent.onEventObject(appContext, "result", map);
                }
            }
        }
    }

    @Override
    public boolean saveUserIsAddPlan(boolean isAdd, String share_name) {
        SharedPreferences preferences = BaseApplication.getAppContext().getSharedPreferences(share_name,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("key_user_expericent_plan", isAdd);
        return editor.commit();
    }

    @Override
    public boolean getUserIsAddPlan(String share_name) {
        SharedPreferences preferences = BaseApplication.getAppContext().getSharedPreferences(share_name,
                Context.MODE_PRIVATE);
        return preferences.getBoolean("key_user_expericent_plan", false);
    }

}
