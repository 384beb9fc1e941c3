/*
 * Receives JavaScript error reports from the React Native bridge and routes each one by whether
 * developer support is enabled. When a dev support manager is present and enabled, reports go to
 * its red-box show, update and hide calls. Otherwise fatal reports are rethrown as
 * JavascriptException, soft reports are written to FLog, and updates go to the Android log. That
 * fallback path first passes through showNewError, which keeps the last error cookie and stops at
 * a report whose cookie matches the previous one.
 */
package com.veldevan.rn.hook;

import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.common.logging.FLog;
import com.facebook.react.bridge.BaseJavaModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.JavascriptException;
import com.facebook.react.devsupport.StackTraceHelper;
import com.facebook.react.devsupport.interfaces.DevSupportManager;
import com.facebook.react.module.annotations.ReactModule;
import com.facebook.react.util.JSStackTrace;
import com.fentaria.loglib.Ilog;

@ReactModule(name = ExceptionsManagerModule.NAME)
public class ExceptionsManagerModule extends BaseJavaModule {

  public static final String NAME = "ExceptionsManager";

  /**
   * Cookie of the last report that got past showNewError's checks; it starts at 0, so a first
   * report carrying cookie 0 is treated as a repeat.
   */
  private int mLastErrorCookie;
  private ReactApplicationContext reactContext;
  private DevSupportManager mDevSupportManager;

  /**
   * The dev support manager may be null; every caller below checks it before use and falls back to
   * the non-dev path.
   */
  public ExceptionsManagerModule(DevSupportManager devSupportManager) {
    mDevSupportManager = devSupportManager;
    mLastErrorCookie = 0;
  }

  @NonNull
  @Override
  public String getName() {
    return NAME;
  }

  /**
   * Returns early without updating the cookie when there is no context or current activity;
   * otherwise it skips a report whose cookie equals the last one, so two calls in a row with
   * cookie 7 reach the stack conversion only once.
   */
  private void showNewError(final String message, final ReadableArray stack, final int errorCookie) {
    if (reactContext == null || reactContext.getCurrentActivity() == null) {
      Ilog.e(getName(), "showNewError  reactContext or getCurrentActivity null ");
      return;
    }
    if (mLastErrorCookie == errorCookie) {
      Ilog.e(getName(), "showNewError LastErrorCookie == errorCookie ");
      return;
    }
    mLastErrorCookie = errorCookie;
    StackTraceHelper.convertJsStackTrace(stack);
  }

  private void showOrThrowError(String title, ReadableArray details, int errorCookie) {
    Ilog.e(getName(), "showOrThrowError  title: " + title);
    // Without enabled dev support the report is recorded and then thrown, so the exception
    // propagates out of the bridge call; with it, the error is only shown and nothing is thrown.
    if (mDevSupportManager == null || !mDevSupportManager.getDevSupportEnabled()) {
      showNewError(title, details, errorCookie);
      throw new JavascriptException(JSStackTrace.format(title, details));
    } else {
      mDevSupportManager.showNewJSError(title, details, errorCookie);
    }
  }

  @ReactMethod
  public void reportFatalException(String title, ReadableArray details, int errorCookie) {
    Ilog.e(getName(), "reportFatalException  title: " + title);
    showOrThrowError(title, details, errorCookie);
  }

  @ReactMethod
  public void reportSoftException(String title, ReadableArray details, int errorCookie) {
    Ilog.e(getName(), "reportSoftException  title: " + title);
    // Soft reports never throw; they are only displayed or logged.
    if (mDevSupportManager != null && mDevSupportManager.getDevSupportEnabled()) {
      mDevSupportManager.showNewJSError(title, details, errorCookie);
    } else {
      showNewError(title, details, errorCookie);
      FLog.e("ReactNative", JSStackTrace.format(title, details));
    }
  }

  @ReactMethod
  public void updateExceptionMessage(String title, ReadableArray details, int errorCookie) {
    Ilog.e(getName(), "updateExceptionMessage  title: " + title);
    // Uses the same branching as soft reports, but calls updateJSError in dev mode.
    if (mDevSupportManager != null && mDevSupportManager.getDevSupportEnabled()) {
      mDevSupportManager.updateJSError(title, details, errorCookie);
    } else {
      showNewError(title, details, errorCookie);
      Log.e(getName(), "updateExceptionMessage  title: " + title);
    }
  }

  @ReactMethod
  public void dismissRedbox() {
    // Without enabled dev support there is no red box to hide, so the call does nothing.
    if (mDevSupportManager != null && mDevSupportManager.getDevSupportEnabled()) {
      mDevSupportManager.hideRedboxDialog();
    }
  }

  /**
   * Returning true lets this module replace a module already registered under the same name.
   */
  @Override
  public boolean canOverrideExistingModule() {
    return true;
  }
}
