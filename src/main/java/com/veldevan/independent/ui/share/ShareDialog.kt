/*
 * A share confirmation dialog shows a device name, a user name and a user avatar, with OK and
 * cancel buttons. Each button dismisses the dialog and then calls the listener set for it. The
 * content view is inflated once in the constructor. Each show call builds a new AlertDialog, shows
 * it and sets the inflated view as its content at a reduced width. showDialog creates and shows
 * the dialog in one step, so setInfo and the button setters apply to a dialog that is already on
 * screen.
 */
package com.veldevan.independent.ui.share

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.veldevan.comm.imagerequest.ImageUtils
import com.veldevan.comm.util.DensityUtil
import com.veldevan.independent.R

class ShareDialog {

    companion object {
        @JvmStatic
        fun showDialog(context: Context, gravity: Int): ShareDialog {
            return ShareDialog(context).apply {
                createDialog(gravity)
            }
        }
    }

    private val mDeviceName: TextView
    private val mUserName: TextView
    private val mUserICon: ImageView
    private val mContext: Context
    private var mNegativeButtonListener: DialogInterface.OnClickListener? = null
    private var mPositiveButtonListener: DialogInterface.OnClickListener? = null
    private val menuView: View
    private var mDialog: AlertDialog? = null

    constructor(mContext: Context) {
        this.mContext = mContext
        menuView = LayoutInflater.from(mContext).inflate(R.layout.dialog_share_device, null)
        menuView.findViewById<View>(R.id.share_dialog_ok)?.setOnClickListener {
            dismiss()
            // Both buttons pass 1 as the which argument, so a listener cannot tell them apart by
            // that value.
            mPositiveButtonListener?.onClick(mDialog, 1)
        }
        menuView.findViewById<View>(R.id.share_dialog_cancel)?.setOnClickListener {
            dismiss()
            mNegativeButtonListener?.onClick(mDialog, 1)

        }
        mDeviceName = menuView.findViewById<TextView>(R.id.share_dialog_device_name)!!
        mUserName = menuView.findViewById<TextView>(R.id.share_dialog_u_name)!!
        mUserICon = menuView.findViewById<ImageView>(R.id.share_dialog_icon)!!

    }

    private fun createDialog(gravity: Int) {
        mDialog = AlertDialog.Builder(mContext, R.style.Theme_Transparent).create()
        mDialog?.window?.setGravity(gravity)
        mDialog?.show()
        (menuView.parent as? ViewGroup)?.removeView(menuView)
        mDialog?.setContentView(menuView)
        val displayMetrics = mContext.resources.displayMetrics
        val layoutParams = mDialog?.window?.attributes
        // The width is the screen width minus 100 dp as converted by DensityUtil; the height keeps
        // the window default.
        layoutParams?.width = displayMetrics.widthPixels - DensityUtil.dip2px(mContext, 100f);
        mDialog?.window?.attributes = layoutParams
    }

    /**
     * Each call creates a new AlertDialog; dismiss and the button handlers reach only the most
     * recently created one.
     */
    fun showBottom() {
        createDialog(Gravity.BOTTOM)
    }

    fun showCenter() {
        createDialog(Gravity.CENTER)
    }

    fun dismiss() {
        mDialog?.dismiss()
    }


    fun setDeviceName(name: String?) {
        mDeviceName.text = name
    }

    fun setUserName(name: String?) {
        mUserName.text = name
    }

    fun setUserIcon(url: String?) {
        // A null or empty URL leaves whatever image the view already shows.
        if (TextUtils.isEmpty(url)) return
        ImageUtils.getInstance().display(mUserICon, url)
    }

    /**
     * Returns this, so it can be chained onto showDialog.
     */
    fun setInfo(deviceName: String?, userName: String?, url: String?): ShareDialog {
        setDeviceName(deviceName)
        setUserName(userName)
        setUserIcon(url)
        return this;
    }

    /**
     * 设置取消按钮监听
     *
     * @param clickListener 监听器
     */
    fun setNegativeButton(clickListener: DialogInterface.OnClickListener?) {
        this.mNegativeButtonListener = clickListener
    }

    /**
     * 设置确定按钮监听
     *
     * @param clickListener 监听器
     */
    fun setPositiveButton(clickListener: DialogInterface.OnClickListener?) {
        this.mPositiveButtonListener = clickListener
    }
}
