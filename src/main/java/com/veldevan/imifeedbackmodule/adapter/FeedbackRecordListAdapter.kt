/*
 * Binds feedback records to swipe rows and runs a manage mode for picking records. The isManage
 * flag is shared by two paths. convert applies it to each row as that row is bound, and
 * openItemMenu and closeItemMenu update rows already on screen. Selection is stored in each
 * FeedbackBean's isSelect flag rather than in the views, so selectAll, isSelectAll and selectItem
 * work on the list, and the checkboxes only mirror it.
 */
package com.veldevan.imifeedbackmodule.adapter

import android.content.Context
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.veldevan.comm.adapter.BaseRecyclerHolder
import com.veldevan.comm.adapter.ComRecyclerAdapter
import com.veldevan.comm.util.TimeUtils
import com.veldevan.imifeedbackmodule.R
import com.veldevan.imifeedbackmodule.net.bean.FeedbackBean
import com.veldevan.imifeedbackmodule.view.SwipeLinearLayout
import java.text.SimpleDateFormat
import java.util.Locale

class FeedbackRecordListAdapter(mContext: Context?, mData: List<FeedbackBean>?) :
    ComRecyclerAdapter<FeedbackBean>(mContext, mData) {
    /**
     * True while in manage mode; convert reads it at bind time, and selectItem returns an empty
     * list whenever it is false.
     */
    var isManage = false
    /**
     * A null holder or item returns before any view is set, so the row keeps whatever the previous
     * record bound into it.
     */
    override fun convert(
        holder: BaseRecyclerHolder?,
        item: FeedbackBean?,
        position: Int,
        isScrolling: Boolean
    ) {
        if (holder == null) {
            return
        }
        val itemRoot = holder.getView<SwipeLinearLayout>(R.id.item_root)
        val titleLeft = holder.getView<TextView>(R.id.tv_title_left)
        val titleRight = holder.getView<TextView>(R.id.tv_title_right)
        val content = holder.getView<TextView>(R.id.tv_content)
        val status = holder.getView<ImageView>(R.id.iv_status)
        val isSelect = holder.getView<CheckBox>(R.id.item_select)
        if (item != null) {
            // An unread record always shows the red dot; a read one never does, and keeps its
            // (empty) status view only when solved.
            if (item.isRead == 0) {
                status.visibility = View.VISIBLE
                status.setImageResource(R.drawable.icon_red_dot)
            } else {
                if (item.isSolved == 1) {
                    status.visibility = View.VISIBLE
                    status.setImageDrawable(null)
                } else {
                    status.visibility = View.GONE
                }
            }
            // The date pattern comes from a string resource, so its layout follows the app's
            // locale resources; a new formatter is created on every bind.
            val format: String =
                context.resources.getString(R.string.date_format_yyyy_mm_dd)
            val sdf = SimpleDateFormat(format, Locale.getDefault())
            val time: String = sdf.format(java.util.Date(item.updateAt))
            titleLeft.text = item.position
            titleRight.text = time
            content.text = item.detail
            // In manage mode the checkbox mirrors the bean's flag; outside it the box is forced
            // off while the bean keeps its flag.
            if (isManage) {
                // 编辑状态
                itemRoot.openMenu(0)
                isSelect.isChecked = item.isSelect
            } else {
                itemRoot.closeMenu(0)
                isSelect.isChecked = false
            }
        }
    }

    /**
     * Sets the flag before touching any views so that rows bound later also open their menus.
     */
    fun openItemMenu() {
        isManage = true
        for (pos in 0 until getItemCount()) {
            // Only bound holders are reachable; off-screen positions are skipped,
            // and those rows get their menu state from isManage when convert binds them.
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(pos)
                ?: continue
            val itemRoot =
                (viewHolder as BaseRecyclerHolder).getView<SwipeLinearLayout>(R.id.item_root)
            itemRoot.openMenu()
        }
    }

    /**
     * Unchecks the visible rows but leaves each bean's isSelect as it was, so reopening manage
     * mode shows those earlier picks again when the rows rebind.
     */
    fun closeItemMenu() {
        isManage = false
        for (pos in 0 until getItemCount()) {
            val viewHolder = recyclerView.findViewHolderForAdapterPosition(pos)
                ?: continue
            val itemRoot =
                (viewHolder as BaseRecyclerHolder).getView<SwipeLinearLayout>(R.id.item_root)
            val isSelect = viewHolder.getView<CheckBox>(R.id.item_select)
            isSelect.setChecked(false)
            itemRoot.closeMenu()
        }
    }

    /**
     * Rebuilt on each read. In manage mode it holds, in list order, the beans whose isSelect is
     * true. Otherwise, or when the list is null, it is empty.
     */
    val selectItem: ArrayList<FeedbackBean>
        get() {
            var localSelect = ArrayList<FeedbackBean>()
            if (isManage) {
                if (list != null) {
                    for (i in 0 until list.size) {
                        val bean = list[i]
                        if (bean.isSelect) {
                            localSelect.add(list[i])
                        }
                    }
                }
            }
            return localSelect
        }

    /**
     * 全选或者全不选
     *
     * @param select
     */
    fun selectAll(select: Boolean) {
        // Writes the flag to every bean, then redraws all rows through convert; the checkboxes
        // show the new state only while isManage is true.
        if (list != null) {
            for (i in 0 until list.size) {
                list[i].setSelect(select)
            }
        }
        notifyDataSetChanged()
    }

    /**
     * An empty adapter reports false, so an empty list never counts as all selected; otherwise a
     * single unselected bean is enough to return false.
     */
    fun isSelectAll(): Boolean {
        if (getItemCount() <= 0) {
            return false
        }
        for (i in 0 until list.size) {
            if (!list[i].isSelect) {
                return false
            }
        }
        return true
    }

    /**
     * Every row uses this one layout, which must contain the item_root, title, content, status and
     * item_select views that convert looks up.
     */
    override fun getItemLayoutID(viewType: Int): Int {
        return R.layout.item_feedback_record
    }

    companion object {
        private const val TAG = "FeedbackRecordListAdapt"
    }


}
