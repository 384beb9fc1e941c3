/*
 * Keeps the Application passed to init and serves the app context, a main-thread Handler, the
 * current activity and resource lookups from anywhere. init must run before appContext,
 * getAppContext or mApplication is read, or the lateinit property throws
 * UninitializedPropertyAccessException. ThreeTen setup and the RxJava global error handler are not
 * installed inside init. They are deferred to the first idle moment of the calling thread's
 * message queue, so code run earlier during startup gets neither.
 */
package com.veldevan.kt.app

import android.app.Activity
import android.app.Application
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.veldevan.common.application.BaseApp
import com.veldevan.kt.utils.ActivityStackUtil
import com.veldevan.kt.utils.ResUtil
import com.fentaria.loglib.Ilog
import com.jakewharton.threetenabp.AndroidThreeTen
import io.reactivex.exceptions.UndeliverableException
import io.reactivex.plugins.RxJavaPlugins
import java.io.IOException
import android.util.Log

/**
 * APP全局  context管理
 */
object GlobalApp {
    const val TAG = "GlobalApp"
    /**
     * Set only by init; reading it before then throws.
     */
    lateinit var mApplication: Application
    @get:JvmName("mHandler")
    val mHandler: Handler by lazy {
        // Built on first access and bound to the main looper, so work posted from any thread runs
        // on the UI thread.
        Handler(Looper.getMainLooper())
    }

    // Kotlin callers use both mHandler and getMHandler(); the getter's JVM name keeps the two apart.
    @JvmStatic
    fun getMHandler(): Handler = mHandler
    @JvmStatic
    fun getCurrentActivity(): Activity? {
        return ActivityStackUtil.getCurrentActivity()
    }

    @JvmStatic
    fun getColor(@ColorRes colorId: Int): Int {
        return ResUtil.getColor(colorId)
    }

    @JvmStatic
    fun getDrawable(@DrawableRes drawableId: Int): Drawable? {
        return ResUtil.getDrawable(drawableId)
    }

    @JvmStatic
    fun getString(@StringRes strId: Int): String {
        return ResUtil.getString(strId)
    }

    val appContext: Context
        /**
         * The JVM name keeps this getter from clashing with the getAppContext() function declared
         * below.
         */
        @JvmName("appContext") get() = mApplication.applicationContext

    // Kotlin callers use both appContext and getAppContext(); Java callers use getAppContext().
    @JvmStatic
    fun getAppContext(): Context = mApplication.applicationContext

    @JvmStatic
    fun init(application: Application) {
        mApplication = application
        BaseApp.setContext(application)
        // myQueue is the queue of the thread calling init, normally the main thread when called
        // from Application startup.
        Looper.myQueue().addIdleHandler {
            AndroidThreeTen.init(application)
            setRxJavaErrorHandler()
            // Returning false removes the idle handler after one run, so the setup happens once.
            false
        }
    }

    private fun setRxJavaErrorHandler() {
        // Receives errors that RxJava could not deliver to any subscriber.
        RxJavaPlugins.setErrorHandler { e ->
            //常见异常处理
            //io         IOException
            //Interrupted InterruptedException 线程中断
            //UndeliverableException
            // 需要捕获到throwable的内部异常cause
            if (e is UndeliverableException) {
               // The wrapped cause is logged and the error is dropped.
               Log.d(TAG, "UndeliverableException=${e.cause}")
                return@setErrorHandler
            }
            // Network and interruption errors are dropped silently, as they commonly arrive after
            // a stream was disposed.
            if (e is IOException) {
                return@setErrorHandler
            }
            if (e is InterruptedException) {
                return@setErrorHandler
            }
            if (e is NullPointerException || e is IllegalArgumentException) {
                // Forwarded to the thread's uncaught handler so these behave like normal crashes;
                // if none is set, the safe call skips it and the error is lost.
                Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(
                    Thread.currentThread(),
                    e
                )
                return@setErrorHandler
            }
            if (e is IllegalStateException) {
                Thread.currentThread().uncaughtExceptionHandler?.uncaughtException(
                    Thread.currentThread(),
                    e
                )
                return@setErrorHandler
            }

            // Anything unmatched is only logged.
            Ilog.e(TAG, "unknown exception=$e")
        }
    }
}
