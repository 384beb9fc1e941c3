/*
 * A bottom-sheet confirmation dialog whose content is inflated from a data-binding layout at
 * construction, with a title, a message, a right-hand text and negative and positive buttons. Each
 * setter returns the dialog so calls can be chained before show(). The string setters ignore empty
 * text and leave the current text as it is, and the resource-id overloads resolve the string and
 * delegate to them. Both buttons route through the dialog's own onClick, which notifies the
 * optional listener and then dismisses the dialog.
 */
package com.xiaomi.smarthome.common.ui.dialog

import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.databinding.DataBindingUtil

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.xiaomi.common.R
import com.xiaomi.common.databinding.ImiCommBottomDialogBinding

class BaseBottomDialog(context: Context,  style: Int) :
    BottomSheetDialog(context, style), View.OnClickListener {

    /**
     * Stays null until setClickListener is called; button clicks still dismiss the dialog without
     * it.
     */
    private var mBottomClickListener: IBottomClickListener? = null
    private lateinit var binding: ImiCommBottomDialogBinding
    private lateinit var mTvNegative: TextView
    private lateinit var mTvPositive: TextView


    /**
     * Passing style 0 lets BottomSheetDialog pick its default theme.
     */
    constructor(context: Context) : this(context, 0)

    /**
     * Runs after the BottomSheetDialog constructor, so context is ready. The root is inflated with
     * no parent and attached through setContentView.
     */
    init {
        binding = DataBindingUtil.inflate(
            LayoutInflater.from(context),
            R.layout.imi_comm_bottom_dialog,
            null,
            false
        )
        // Only after setContentView does the root have a parent container, whose background is
        // then cleared to transparent. The cast to ViewGroup would fail if this call came later.
        setContentView(binding.root)
        (binding.root.parent as ViewGroup).setBackgroundResource(android.R.color.transparent)
        // 使用 binding 对象来获取视图
        mTvNegative = binding.bottom.findViewById<TextView>(R.id.tv_negative) as TextView
        mTvPositive = binding.bottom.findViewById<TextView>(R.id.tv_positive) as TextView
        // Must run after both buttons are looked up, because initListener reads the lateinit
        // fields.
        initListener()
    }

    private fun initListener() {
        mTvNegative.setOnClickListener(this)
        mTvPositive.setOnClickListener(this)
    }

    /**
     * Both methods have empty default bodies, so an implementer overrides only the buttons it
     * needs.
     */
    interface IBottomClickListener {
        fun onNegativeClick() {}
        fun onPositiveClick() {}
    }

    fun setBottomTitle(title: String): BaseBottomDialog {
        if (!TextUtils.isEmpty(title)) {
            binding.tvTitle.text = title
        }
        return this
    }

    fun setClickListener(listener: IBottomClickListener): BaseBottomDialog {
        this.mBottomClickListener = listener
        return this
    }

    fun setMessage(message: String): BaseBottomDialog {
        if (!TextUtils.isEmpty(message)) {
            binding.tvMessage.text = message
        }
        return this

    }

    fun setBottomTitle(title: Int): BaseBottomDialog {
        return setBottomTitle(context.getString(title))
    }

    fun setMessage(message: Int): BaseBottomDialog {
        return setMessage(context.getString(message))
    }

    fun setNegativeText(message: String): BaseBottomDialog {
        if (!TextUtils.isEmpty(message)) {
            mTvNegative.text = message
        }
        return this
    }

    fun setPositiveText(message: String): BaseBottomDialog {
        if (!TextUtils.isEmpty(message)) {
            mTvPositive.text = message
        }
        return this

    }

    fun setRightText(rightText: String): BaseBottomDialog {
        if (!TextUtils.isEmpty(rightText)) {
            binding.tvRight.text = rightText
        }
        return this
    }

    fun setNegativeText(message: Int): BaseBottomDialog {
        return setNegativeText(context.getString(message))
    }

    fun setPositiveText(message: Int): BaseBottomDialog {
        return setPositiveText(context.getString(message))
    }

    fun setRightText(rightText: Int): BaseBottomDialog {
        return setRightText(context.getString(rightText))
    }

    /**
     * Any view other than the two buttons is ignored, and the dialog stays open. dismiss() comes
     * after the listener call, so the listener runs while the dialog is still showing.
     */
    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.tv_positive) {
            mBottomClickListener?.onPositiveClick()
            dismiss()
        } else if (id == R.id.tv_negative) {
            mBottomClickListener?.onNegativeClick()
            dismiss()
        }
    }
}
