/*
 * Base RecyclerView adapter that inflates a subclass-chosen layout per view type, wires click and
 * long-click handling while binding, and leaves filling the row to convert. It tracks the
 * RecyclerView it is attached to, and click callbacks fire only while that reference is set. Data
 * sits in a synchronized wrapper around the caller's list; delete and insert edit it in place and
 * notify the affected range. A long press can also start an ItemTouchHelper drag when both the
 * helper and the enable flag are set.
 */
package com.veldevan.comm.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.common.utils.ILCheckUtils;

import java.util.Collections;
import java.util.List;

public abstract class ComRecyclerAdapter<T> extends RecyclerView.Adapter<BaseRecyclerHolder> {

    private boolean mTouchHelperEnable = false;
    public Context context;
    public RecyclerView recyclerView;
    public List<T> list;

    private OnItemClickListener listener;
    private OnItemLongClickListener longClickListener;


    public ItemTouchHelper mItemTouchHelper;

    public ComRecyclerAdapter(Context context, List<T> list) {
        this.context = context;
        if (list != null) {
            // Collections.synchronizedList wraps rather than copies, so delete and insert also
            // change the caller's list. A null list leaves this field null and the adapter reports
            // zero items.
            this.list = Collections.synchronizedList(list);
        }


    }

    public void delete(int pos) {
        list.remove(pos);
        notifyItemRemoved(pos);
        // Rows after the removed one are rebound because the click lambdas capture pos at bind
        // time; e.g. 5 items, delete(1) leaves 4 and rebinds 3 rows starting at 1.
        notifyItemRangeChanged(pos, list.size() - pos);
    }

    public OnItemClickListener getItemClickListener() {
        return listener;
    }

    public int getItemClickID(int pos) {
        // Chooses the click target: 0 means the whole row, another value is a child id passed to
        // holder.getView, and a negative value skips listener wiring. Subclasses override this.
        return 0;
    }

    @Override
    public int getItemCount() {
        return list == null ? 0 : list.size();
    }

    public abstract int getItemLayoutID(int viewType);

    public OnItemLongClickListener getOnItemLongClickListener() {
        return longClickListener;
    }

    public void insert(T item, int pos) {
        list.add(pos, item);
        notifyItemInserted(pos);
        // Same rebinding reason as delete: 4 items, insert at 1 gives 5 and rebinds 4 rows from
        // position 1.
        notifyItemRangeChanged(pos, list.size() - pos);
    }

    public boolean isDataEmpty() {
        return ILCheckUtils.isEmpty(list);
    }

    public void itemClick(BaseRecyclerHolder holder, View view, int pos) {
        // Clicks before attach or after detach are dropped, since recyclerView is null then.
        if (listener != null && holder.itemView != null && recyclerView != null) {
            listener.onItemClick(recyclerView, view, pos);
        }
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView1) {
        super.onAttachedToRecyclerView(recyclerView1);
        recyclerView = recyclerView1;
    }

    @Override
    public void onBindViewHolder(@NonNull BaseRecyclerHolder holder, int pos) {
        if (getItemClickID(pos) >= 0) {
            View parentView = holder.itemView;
            if (getItemClickID(pos) != 0) {
                parentView = holder.getView(getItemClickID(pos));
            }
            parentView.setOnClickListener(view -> itemClick(holder, view, pos));
            parentView.setOnLongClickListener(view -> {
                if (mTouchHelperEnable && mItemTouchHelper != null) {
                    mItemTouchHelper.startDrag(holder);
                }
                // The event is consumed only when a long-click listener runs; that listener's own
                // return value is not used.
                boolean res = false;
                if (longClickListener != null && recyclerView != null) {
                    longClickListener.onItemLongClick(recyclerView,
                            view, pos);
                    res = true;
                }
                return res;
            });
        }
        convert(holder, list.get(pos), pos, isScrolling);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView1) {
        super.onDetachedFromRecyclerView(recyclerView1);
        recyclerView = null;
    }

    @NonNull
    @Override
    public BaseRecyclerHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        // Inflating against the parent without attaching gives the row the parent's layout params;
        // the RecyclerView adds the view itself.
        View mRootView = LayoutInflater.from(context).inflate(getItemLayoutID(viewType), viewGroup, false);
        Log.i("mRootView", "onCreateViewHolder: mRootView " + mRootView);
        return BaseRecyclerHolder.getRecyclerHolder(context, mRootView);
    }

    @Override
    public void onViewRecycled(@NonNull BaseRecyclerHolder holder) {
        super.onViewRecycled(holder);
        Log.d("onViewRecycled", "onViewRecycled: " + holder.toString());
    }

    public void refurbishData(List<T> list) {
        if (list == null) {
            return;
        }
        this.list = Collections.synchronizedList(list);
        notifyDataSetChanged();
    }

    public void setItemTouchHelper(ItemTouchHelper helper) {
        mItemTouchHelper = helper;
    }

    public void setItemTouchHelperEnable(boolean mTouchHelperEnable) {
        this.mTouchHelperEnable = mTouchHelperEnable;
    }

    public void setOnItemClickListener(OnItemClickListener onClickListener) {
        listener = onClickListener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener longClickListener) {
        this.longClickListener = longClickListener;
    }

    public abstract void convert(BaseRecyclerHolder holder, T item, int position, boolean isScroll);

    public interface OnItemClickListener {

        void onItemClick(@NonNull RecyclerView recyclerView, @NonNull View view,
                         int position);

    }

    public interface OnItemLongClickListener {

        boolean onItemLongClick(@NonNull RecyclerView recyclerView, @NonNull View view,
                                int position);

    }


    private boolean isScrolling;
}
