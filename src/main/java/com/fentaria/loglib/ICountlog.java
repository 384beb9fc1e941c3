/*
 * Defines the statistics operations that callers reach through CountlogHelper.get(). They cover
 * lifecycle hooks (resume, pause, process kill, session interval), profile sign-in and sign-off,
 * page start and end, error reports, and click and result events tagged by model and tag.
 * Subclasses also store and read a yes or no flag per share name through saveUserIsAddPlan and
 * getUserIsAddPlan.
 */
package com.fentaria.loglib;

import android.content.Context;

/**
 * A statistics backend (page views, sessions, errors and named events) that
 * {@link CountlogHelper} forwards to.
 */
public abstract class ICountlog {

    /**
     * Fixed at construction for subclasses to use; the context parameters of the individual
     * methods are separate from it.
     */
    protected final Context context;

    public ICountlog(Context context) {
        this.context = context;
    }

    public abstract void onResume(Context context);

    public abstract void onPause(Context context);

    public abstract void setSessionContinueMillis(long interval);

    public abstract void onKillProcess(Context context);

    public abstract void onProfileSignIn(String provider);

    public abstract void onProfileSignIn(String provider, String ID);

    public abstract void onProfileSignOff();

    public abstract void onPageStart(String pageName);

    public abstract void onPageEnd(String pageName);

    public abstract void setCatchUncaughtExceptions(boolean catchUncaughtExceptions);

    public abstract void reportError(Context context, String error);

    public abstract void reportError(Context context, Throwable e);

    public abstract void openActivityDurationTrack(boolean disable);

    public abstract void reportError(Throwable e);

    public abstract void reportError(String error);

    public abstract void log_error(String model, String tag, String error);

    public abstract void log(String model, String tag, String value, String msg);

    public abstract void log_onclick(String model, String tag, String value, String msg);

    public abstract void log_onclick(String model, String tag, String PlanFlag);

    public abstract void log_result(String model, String value, String PlanFlag);

    public abstract boolean saveUserIsAddPlan(boolean isAdd, String share_name);

    public abstract boolean getUserIsAddPlan(String share_name);
}
