/*
 * Base activity for the Kotlin screens: it fixes the setup order, wires the shared title bar, and
 * owns a main-thread handler, a progress dialog and a coroutine scope, all of which end in
 * onDestroy. Subclasses override the open hooks instead of onCreate, and setTranslucentStatus runs
 * after handleIntent but before the layout is set. The dialog helpers refuse to open on a
 * finishing or destroyed screen. The progress dialog is kept in one field, so repeated calls
 * update it rather than stacking new ones.
 */
package com.veldevan.kt.base

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import com.xiaomi.smarthome.common.ui.dialog.MLAlertDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import com.xiaomi.smarthome.common.ui.dialog.XQProgressDialog
import com.xiaomi.smarthome.common.ui.util.LocaleUtils
import com.xiaomi.smarthome.common.ui.util.TitleBarUtil

/**
 * Base of the Kotlin screens. onCreate runs the hooks in this order: initActivityNeed,
 * handleIntent, initContentView (sets [layoutId]), the title bar, initView, initListener,
 * registerEvent, initData. The title bar's return button calls [performBack] and its "more"
 * button [performPageIvRightClick], its right text button [performPageTvRightClick]. The screen is
 * a coroutine scope on the main thread, cancelled when it is destroyed.
 */
abstract class BaseActivity(val layoutId: Int) : AppCompatActivity(), CoroutineScope by MainScope() {

    companion object {
        const val TAG = "BaseActivity"
    }

    /**
     * At most one waiting dialog at a time; it is set and cleared only inside runOnUiThread blocks
     * and in onDestroy.
     */
    private var progressDialog: XQProgressDialog? = null

    /**
     * Delivers messages to [handleMessage] while the activity is not finishing.
     */
    @SuppressLint("HandlerLeak")
    val mHandler: Handler = object : Handler(Looper.getMainLooper()) {
        // Bound to the main looper, so handleMessage overrides always run on the UI thread
        // whichever thread sent the message; messages arriving after finish() are dropped, not
        // kept.
        override fun handleMessage(msg: Message) {
            if (!isFinishing) {
                this@BaseActivity.handleMessage(msg)
            }
        }
    }

    override fun attachBaseContext(newBase: Context) {
        // Every resource lookup of the screen goes through the context LocaleUtils returns, so
        // newBase must be wrapped before super stores it.
        super.attachBaseContext(LocaleUtils.attachBaseContext(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The intent is read before the layout exists, and initView runs only after the content
        // and the title bar are set, so views can be found there; moving a step breaks subclasses
        // that depend on this order.
        initActivityNeed()
        handleIntent(intent)
        setTranslucentStatus()
        initContentView()
        initTitleBar()
        initView()
        initListener()
        registerEvent()
        initData()
    }

    open fun initContentView() {
        // An override that never calls setContentView leaves the title bar ids unfound, so
        // initTitleBar then binds no listeners.
        setContentView(layoutId)
    }

    private fun initTitleBar() {
        val titleBar = findViewById<View>(com.veldevan.kt.R.id.title_bar)
        // Immersive styling needs both isTitleEnable and a title_bar view; the click listeners
        // below are bound either way, and buttons missing from the layout are skipped by the safe
        // calls.
        if (isTitleEnable() && titleBar != null) {
            TitleBarUtil.immersive(this, titleBar, isTitleDark())
        }
        findViewById<View>(com.veldevan.kt.R.id.title_bar_return)?.setOnClickListener { performBack() }
        findViewById<View>(com.veldevan.kt.R.id.title_bar_more)?.setOnClickListener { performPageIvRightClick() }
        findViewById<View>(com.veldevan.kt.R.id.title_bar_ok)?.setOnClickListener { performPageTvRightClick() }
    }

    open fun initActivityNeed() {}

    open fun handleIntent(intent: Intent?) {}

    open fun initView() {}

    open fun initListener() {}

    open fun registerEvent() {}

    open fun initData() {}

    open fun handleMessage(msg: Message?) {}

    open fun isTitleEnable(): Boolean = true

    open fun isTitleDark(): Boolean = true

    open fun setTranslucentStatus() {}

    open fun performBack() {
        finish()
    }

    open fun performPageIvRightClick() {}

    open fun performPageTvRightClick() {}

    /** The same handler as mHandler. */
    val handler: Handler
        get() = mHandler

    fun handler(): Handler = mHandler

    // ---- title bar (title_bar_title, title_bar_return, title_bar_more, title_bar_divide_line) ----

    fun setPageTitle(@StringRes titleId: Int) {
        setPageTitle(getString(titleId))
    }

    fun setPageTitle(title: CharSequence?) {
        findViewById<TextView>(com.veldevan.kt.R.id.title_bar_title)?.text = title
    }

    fun setPageTitleColor(@ColorRes colorId: Int) {
        findViewById<TextView>(com.veldevan.kt.R.id.title_bar_title)?.setTextColor(ContextCompat.getColor(this, colorId))
    }

    /** Shows the right-hand title button with this icon. */
    fun setTitleMoreIcon(@DrawableRes iconId: Int) {
        findViewById<ImageView>(com.veldevan.kt.R.id.title_bar_more)?.apply {
            setImageResource(iconId)
            visibility = View.VISIBLE
        }
    }

    /** Replaces the icon of the left (return) title button. */
    fun setTitleLeftIcon(@DrawableRes iconId: Int) {
        findViewById<ImageView>(com.veldevan.kt.R.id.title_bar_return)?.apply {
            setImageResource(iconId)
            visibility = View.VISIBLE
        }
    }

    /** Shows the right-hand text button of the title bar with this text. */
    fun setPageRightText(text: CharSequence?) {
        findViewById<TextView>(com.veldevan.kt.R.id.title_bar_ok)?.apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    /** Shows the line under the title bar (view id title_bar_divide_line, when the layout has one). */
    fun showPageDivideLine() {
        // Resolved by name at runtime under this app's package; getIdentifier returns 0 when no
        // view id has that name, and then nothing is shown.
        val id = resources.getIdentifier("title_bar_divide_line", "id", packageName)
        if (id != 0) {
            findViewById<View>(id)?.visibility = View.VISIBLE
        }
    }

    // ---- confirmation dialog ----

    fun showCommonDialog(@StringRes titleId: Int, listener: DialogInterface.OnClickListener) {
        showCommonDialog(getString(titleId), null, listener)
    }

    fun showCommonDialog(@StringRes titleId: Int, @StringRes messageId: Int, listener: DialogInterface.OnClickListener) {
        showCommonDialog(getString(titleId), getString(messageId), listener)
    }

    fun showCommonDialog(title: String?, listener: DialogInterface.OnClickListener) {
        showCommonDialog(title, null, listener)
    }

    /**
     * A dialog with OK and Cancel; the listener hears which was pressed (BUTTON_POSITIVE or
     * BUTTON_NEGATIVE).
     */
    fun showCommonDialog(title: String?, message: String?, listener: DialogInterface.OnClickListener) {
        // On a finishing or destroyed screen no dialog appears and the listener is never called,
        // so callers must not wait on it to continue.
        if (isFinishing || isDestroyed) return
        MLAlertDialog.Builder(this)
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setNegativeButton(android.R.string.cancel, listener)
            .show()
    }

    /**
     * The cast is unchecked because V is erased, so asking for the wrong view type fails with
     * ClassCastException only where the result is used as V.
     */
    @Suppress("UNCHECKED_CAST")
    fun <V : View> findView(id: Int): V = findViewById<V>(id) as V

    fun activity(): Activity = this

    /**
     * Shows (true) or hides (false) the waiting dialog.
     */
    fun showProgressDialog(show: Boolean) {
        // true shows the shared wait_text message; false dismisses on the UI thread and, unlike
        // the show path, has no finishing check.
        if (show) {
            showProgressDialog(getString(com.veldevan.kt.R.string.wait_text))
        } else {
            runOnUiThread {
                progressDialog?.dismiss()
                progressDialog = null
            }
        }
    }

    fun showProgressDialog(@StringRes messageId: Int) {
        showProgressDialog(getString(messageId))
    }

    fun showProgressDialog(message: String?) {
        if (isFinishing || isDestroyed) return
        runOnUiThread {
            // If a dialog is already showing, only its text changes, which keeps a single dialog
            // so one showProgressDialog(false) hides it.
            if (progressDialog?.isShowing == true) {
                progressDialog?.setMessage(message)
                return@runOnUiThread
            }
            progressDialog = XQProgressDialog(this).apply {
                setMessage(message)
                // Not cancelable, so the back key cannot hide it; only showProgressDialog(false)
                // or onDestroy does.
                setCancelable(false)
                show()
            }
        }
    }

    override fun onDestroy() {
        // cancel() ends every coroutine launched on this screen's scope, and pending handler
        // messages and the dialog are cleared before super.onDestroy so none of them outlive the
        // window.
        cancel()
        mHandler.removeCallbacksAndMessages(null)
        progressDialog?.dismiss()
        progressDialog = null
        super.onDestroy()
    }
}
