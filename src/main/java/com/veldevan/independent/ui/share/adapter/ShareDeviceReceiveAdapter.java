/*
 * Binds each ShareInfoBean to a row with the device name and icon, the sender's name, a state text
 * and an accept button that shows while the share is pending. Tapping the button calls accept,
 * which replies to the share through the member manager. On success the bean's state becomes
 * accept and the list is redrawn, so convert then shows the received text and hides the button; on
 * failure a toast is posted.
 */
package com.veldevan.independent.ui.share.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.R;
import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.iot.listener.IMemberCallback;
import com.veldevan.independent.utils.IndependentHelper;

import java.util.List;

/**
 * Devices others shared with the user: the device, who shared it, and its state; a pending share
 * can be accepted from the row.
 */
public class ShareDeviceReceiveAdapter extends ComRecyclerAdapter<ShareInfoBean> {

    public ShareDeviceReceiveAdapter(Context context, List<ShareInfoBean> list) {
        super(context, list);
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.item_share_device_receive;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, final ShareInfoBean item, int position, boolean isScroll) {
        DeviceInfo device = item.getShareDeviceInfo();
        // A share without device info shows an empty name and loads no icon.
        holder.setText(R.id.share_device_name, device == null ? "" : device.getName());
        holder.setText(R.id.share_device_from, item.getSenderUserName());
        ImageView icon = holder.getView(R.id.share_device_icon);
        if (icon != null && device != null && !TextUtils.isEmpty(device.iconUrl)) {
            Glide.with(context).load(device.iconUrl).into(icon);
        }
        View accept = holder.getView(R.id.share_device_accept);
        // Every state other than pending and accept, e.g. a refused share, is shown with the
        // expired text.
        boolean pending = item.getShareState() == IMIShareStatus.pending;
        holder.setText(R.id.share_device_state, pending ? R.string.share_device_wait_receive
                : item.getShareState() == IMIShareStatus.accept ? R.string.share_device_received : R.string.share_device_expired);
        if (accept != null) {
            accept.setVisibility(pending ? View.VISIBLE : View.GONE);
            // The listener is set even when the button is hidden; a GONE view takes no taps, so it
            // fires only for pending rows.
            accept.setOnClickListener(v -> accept(item));
        }
    }

    /**
     * Accepts a pending share; the row then shows it as received.
     */
    public void accept(final ShareInfoBean item) {
        IndependentHelper.getCommMemberManger().replyShared(item.getId(), IMIShareStatus.accept, new IMemberCallback<Void>() {
            @Override
            public void onSuccess(Void result) {
                // The bean itself is changed, so the new state is what convert reads on the next
                // bind; the redraw is posted to the RecyclerView's UI thread.
                item.setShareState(IMIShareStatus.accept);
                if (recyclerView != null) {
                    recyclerView.post(() -> notifyDataSetChanged());
                }
            }

            @Override
            public void onFailed(int error, String errorInfo) {
                // When the adapter is not attached, recyclerView is null and no toast is shown.
                if (recyclerView != null) {
                    recyclerView.post(() -> Toast.makeText(context, R.string.request_fail, Toast.LENGTH_SHORT).show());
                }
            }
        });
    }
}
