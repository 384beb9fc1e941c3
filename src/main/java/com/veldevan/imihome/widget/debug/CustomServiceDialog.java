package com.veldevan.imihome.widget.debug;

// Same dialog as com.veldevan.personal.dialog.CustomServiceDialog, kept for the older
// imihome settings page (imihome.activity.config.SettingConfigActivity).

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.veldevan.comm.util.SharePreUtil;
import com.veldevan.imihome.R;
import com.veldevan.sdk.ImiSDKManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Collections;
import java.util.List;

public class CustomServiceDialog extends BottomSheetDialog implements View.OnClickListener {
    private OnClickListener onClickListener;
    private final List<String> service;
    private String selectService;

    public CustomServiceDialog(@NonNull Context context, List<String> services) {
        super(context);
        service = services;
        // A non-empty saved "custom_service" value takes priority. Otherwise the release URL of
        // the current server index is used, so selectService always starts with a value.
        String custom_service = SharePreUtil.getString(context, "custom_service", "");
        if (TextUtils.isEmpty(custom_service)) {
            custom_service = ImiSDKManager.getInstance().getAppCountryMgr().getServerIndex().getImiServer().getReleaseUrl();
        }
        // Rows are matched to this by string equality. If it equals no list entry, no checkbox
        // starts checked.
        selectService = custom_service;
        init(context);
    }

    private void init(Context context) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.dialog_custom_service, null);
        setContentView(view);
        view.findViewById(R.id.tv_cancel).setOnClickListener(this);
        view.findViewById(R.id.tv_confirm).setOnClickListener(this);
        RecyclerView rv = view.findViewById(R.id.rv_service);
        LinearLayoutManager manager = new LinearLayoutManager(context);
        rv.setLayoutManager(manager);
        ItemAdapter adapter = new ItemAdapter(context, service);
        rv.setAdapter(adapter);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_cancel) {
            if (onClickListener != null) {
                onClickListener.cancel();
            }
            cancel();

        } else if (id == R.id.tv_confirm) {
            if (onClickListener != null) {
                // Confirm passes the current selection. That is the initial value if no row was
                // tapped.
                onClickListener.confirm(selectService);
            }
            cancel();

        }
    }

    public void setOnClickListener(OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    public interface OnClickListener {
        void cancel();

        void addService();

        void confirm(String type);
    }

    public class ItemAdapter extends RecyclerView.Adapter<ItemHolder> {


        private Context mContext;
        private List<String> mList;

        public ItemAdapter(Context context, List<String> list) {
            this.mContext = context;
            this.mList = list;
        }

        @Override
        public int getItemCount() {
            // The list given to the constructor must not be null, or this throws.
            return mList.size();
        }

        public void refurbishData(List<String> list) {
            if (list != null) {
                mList = Collections.synchronizedList(list);
                notifyDataSetChanged();
            }
        }

        @Override
        public void onBindViewHolder(@NonNull ItemHolder holder, @SuppressLint("RecyclerView") final int position) {
            // The first entry is the "add service" action and has no checkbox
            if (position == 0) {
                holder.mCbService.setVisibility(View.GONE);
            } else {
                holder.mCbService.setVisibility(View.VISIBLE);
            }
            // Only the label of row 1 gets the default-domain suffix. Selecting and comparing
            // still use the raw string.
            if (position == 1) {
                holder.mTvService.setText(String.format("%s(默认域名)", service.get(position)));
            } else {
                holder.mTvService.setText(service.get(position));

            }

            // The position is captured at bind time. Rebinding after notifyDataSetChanged
            // refreshes it.
            holder.mItemRoot.setOnClickListener(v -> {
                // Row 0 asks the listener to add a service and closes the dialog without calling
                // confirm.
                if (position == 0) {
                    if (onClickListener != null) {
                        onClickListener.addService();
                    }
                    cancel();
                } else {
                    // Every row is rebound so the old checkbox clears and the new one checks.
                    // Duplicate entries would all show as checked.
                    selectService = service.get(position);
                    notifyDataSetChanged();
                }

            });
            // The checked state is reapplied on every bind because holders are recycled.
            holder.mCbService.setChecked(TextUtils.equals(selectService, service.get(position)));
        }


        @NonNull
        @Override
        public ItemHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_custom_service, parent, false);
            return new ItemHolder(view);
        }
    }

    private static class ItemHolder extends RecyclerView.ViewHolder {
        private final View mItemRoot;
        private final TextView mTvService;
        private final CheckBox mCbService;

        public ItemHolder(@NonNull View itemView) {
            super(itemView);
            mItemRoot = itemView.findViewById(R.id.service_item);
            mTvService = itemView.findViewById(R.id.tv_service);
            mCbService = itemView.findViewById(R.id.cb_service);
        }
    }

}
