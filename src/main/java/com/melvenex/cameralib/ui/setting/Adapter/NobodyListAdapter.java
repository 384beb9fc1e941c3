/*
 * Keeps a copy of the rule list and builds each row in code: a swipe layout holding a white
 * content row, with two text lines and a switch, followed by an 80 dp red delete button. Each of
 * the three listeners reads the row's current adapter position when it fires, not the position at
 * bind time, and drops the event if the row is no longer in the adapter. The switch reports only
 * touches, so rebinding a row never sends a change.
 */
package com.melvenex.cameralib.ui.setting.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.common.model.DeviceInfo;
import com.melvenex.cameralib.R;
import com.melvenex.cameralib.ui.alarm.bean.NobodyDetect;
import com.xiaomi.smarthome.common.ui.widget.SwipeMenuLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The "no person" sense rules of a camera (NoPersonSenseActivity): each row shows the rule's
 * time window and repeat text with an on/off switch; swiping the row left uncovers a delete
 * button. Taps go to the item click listener (edit), the switch to the check listener, delete
 * to the delete listener with the row's swipe layout (so the page can close it).
 */
public class NobodyListAdapter extends RecyclerView.Adapter<NobodyListAdapter.Holder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface onItemCheckListener {
        void onItemCheckChange(int position, boolean enablePlan);
    }

    public interface onDeleteItemListener {
        void onDeleteItem(SwipeMenuLayout swipeMenuLayout, int position);
    }

    private final Context mContext;
    private final OnItemClickListener mClickListener;
    private final DeviceInfo mDeviceInfo;
    /**
     * A copy of the entries given to setData; later changes to the caller's list do not reach it.
     */
    private final List<NobodyDetect> mData = new ArrayList<>();
    private onItemCheckListener mCheckListener;
    private onDeleteItemListener mDeleteListener;

    public NobodyListAdapter(Context context, OnItemClickListener clickListener, DeviceInfo deviceInfo) {
        mContext = context;
        mClickListener = clickListener;
        mDeviceInfo = deviceInfo;
    }

    /**
     * A null list empties the adapter.
     */
    public void setData(List<NobodyDetect> data) {
        mData.clear();
        if (data != null) {
            mData.addAll(data);
        }
    }

    public void setonItemCheckListener(onItemCheckListener listener) {
        mCheckListener = listener;
    }

    public void setonDeleteItemListener(onDeleteItemListener listener) {
        mDeleteListener = listener;
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        float density = mContext.getResources().getDisplayMetrics().density;
        SwipeMenuLayout swipe = new SwipeMenuLayout(mContext);
        // Rows are 64 dp high; the content fills the row and the delete button after it has a
        // fixed 80 dp width, 240 px at density 3.0.
        swipe.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (64 * density)));

        LinearLayout content = new LinearLayout(mContext);
        content.setOrientation(LinearLayout.HORIZONTAL);
        content.setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (20 * density);
        content.setPadding(pad, 0, pad, 0);
        content.setBackgroundColor(Color.WHITE);
        LinearLayout texts = new LinearLayout(mContext);
        texts.setOrientation(LinearLayout.VERTICAL);
        TextView time = new TextView(mContext);
        time.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        time.setTextColor(Color.parseColor("#333333"));
        TextView frequency = new TextView(mContext);
        frequency.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        frequency.setTextColor(Color.parseColor("#999999"));
        texts.addView(time);
        texts.addView(frequency);
        // Zero width with weight 1 gives the text column all the space the switch does not use,
        // which keeps the switch at the right edge.
        content.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f));
        SwitchCompat sw = new SwitchCompat(mContext);
        content.addView(sw);
        swipe.addView(content, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        TextView delete = new TextView(mContext);
        delete.setText(R.string.delete);
        delete.setTextColor(Color.WHITE);
        delete.setGravity(Gravity.CENTER);
        delete.setBackgroundColor(Color.parseColor("#F44336"));
        // The delete button is added as the second child, after the content.
        swipe.addView(delete, new ViewGroup.LayoutParams((int) (80 * density), ViewGroup.LayoutParams.MATCH_PARENT));
        return new Holder(swipe, content, time, frequency, sw, delete);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        NobodyDetect item = mData.get(position);
        // Begin and end are joined as returned; 22:00 and 06:00 give "22:00 - 06:00".
        holder.time.setText(item.getBeginTime() + " - " + item.getEndTime());
        holder.frequency.setText(item.getFrqStr() == null ? "" : item.getFrqStr());
        // The previous listener is removed before setChecked; otherwise restoring a recycled
        // switch would fire the callback wired for its earlier row.
        holder.sw.setOnCheckedChangeListener(null);
        // Any non-null value other than "0" counts as on, and null counts as off.
        holder.sw.setChecked(item.onOff != null && !"0".equals(item.onOff));
        holder.sw.setOnCheckedChangeListener((button, checked) -> {
            // Read at event time, so a row that moved after binding reports its current index;
            // NO_POSITION means it was removed or is waiting for layout, and the event is dropped.
            // isPressed keeps state set in code out.
            int pos = holder.getAdapterPosition();
            if (button.isPressed() && mCheckListener != null && pos != RecyclerView.NO_POSITION) {
                mCheckListener.onItemCheckChange(pos, checked);
            }
        });
        // The tap listener sits on the content, not on the swipe root, so a tap on the uncovered
        // delete button does not open the editor.
        holder.content.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (mClickListener != null && pos != RecyclerView.NO_POSITION) {
                mClickListener.onItemClick(v, pos);
            }
        });
        holder.delete.setOnClickListener(v -> {
            int pos = holder.getAdapterPosition();
            if (mDeleteListener != null && pos != RecyclerView.NO_POSITION) {
                mDeleteListener.onDeleteItem(holder.swipe, pos);
            }
        });
    }

    /**
     * The root view is the swipe layout; the content view is kept separately because it, not the
     * root, takes the row tap.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final SwipeMenuLayout swipe;
        final View content;
        final TextView time;
        final TextView frequency;
        final SwitchCompat sw;
        final TextView delete;

        Holder(SwipeMenuLayout swipe, View content, TextView time, TextView frequency, SwitchCompat sw, TextView delete) {
            super(swipe);
            this.swipe = swipe;
            this.content = content;
            this.time = time;
            this.frequency = frequency;
            this.sw = sw;
            this.delete = delete;
        }
    }
}
