/*
 * Lists device-share messages. Each row shows a device icon, a title naming the other party, and
 * the modified time followed by the device name. The bottom of the row holds either an accept
 * button or a status text. The button is visible only to the receiver of a pending share. Tapping
 * it sends an accept reply through the member manager. replySharedId is shared by all rows and
 * lets only one reply be in flight at a time. On success, the share is marked accepted on the UI
 * thread and the list is redrawn.
 */
package com.veldevan.imihome.adapter.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.ComAdapter;
import com.veldevan.comm.adapter.ViewHolder;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.OEMUtils;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.comm.util.ToastUtil;
import com.veldevan.imihome.R;
import com.veldevan.independent.bean.share.IMIShareStatus;
import com.veldevan.independent.bean.share.ShareInfoBean;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.listener.IMemberCallback;
import com.veldevan.independent.ui.share.ShareManagerActivity;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.loglib.Ilog;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class MessageShareAdapter extends ComAdapter<ShareInfoBean> {

    /**
     * Holds the id of the share whose accept reply is in flight. While it is non-empty, taps on
     * any row's button are ignored. Both callbacks reset it to "", and null (the initial value)
     * also counts as empty.
     */
    private String replySharedId;

    public MessageShareAdapter(Context context, List<ShareInfoBean> data) {
        super(context, data);
    }

    @Override
    public int getDefaultLayoutID(int viewType) {
        return R.layout.item_view_msg_details;
    }

    @Override
    public void convert(ViewHolder holder, ShareInfoBean item, int pos) {

        ImageView shareDeviceImage = (ImageView) holder.getItemView(R.id.settings_icon);
        TextView mTvShareStateTitle = (TextView) holder.getItemView(R.id.settings_item_title);
        TextView mTvTitle = (TextView) holder.getItemView(R.id.settings_item_sub_title);
        final TextView mTvReceivingSwitch = (TextView) holder.getItemView(R.id.settings_item_switch_btn);
        TextView statusText = (TextView) holder.getItemView(R.id.settings_item_state_text);

        // 获取到当前设备的信息，从服务器中
        String iconUrl = IMIServerConfigApi.getInstance().getIMIModels()
                .getInfoForName(item.getShareDeviceInfo().getName()).getModelIcon();
        Ilog.d(tag, " icon " + iconUrl);
        ImageUtils.getInstance().display(shareDeviceImage, iconUrl, R.drawable.device_bg_default, R.drawable.device_bg_default);
        // The date pattern comes from a string resource, so each locale can format the time its
        // own way. A new formatter is built on every bind.
        String formTimeText = context.getResources().getString(R.string.date_format_yyyy_mm_dd_hh_mm);
        SimpleDateFormat mfmt = new SimpleDateFormat(formTimeText, Locale.getDefault());
        // Builds the subtitle as the formatted time, then " \t ", then the device name.
        String showTime = mfmt.format(new java.util.Date(item.getModifiedTime())).concat(" \t " + item.getShareDeviceInfo().getName());

        mTvShareStateTitle.setText(createStateTitleText(item));
        mTvTitle.setText(showTime);
        // Each branch sets the visibility of both the button and the status text, because the row
        // views are reused across items.
        switch (item.getShareState()) {
            case pending:  // 等待接收
                // Only isReceiver == 1 counts as the receiving side. Any other value is treated as
                // the sender, who sees a waiting text instead of the button.
                if (item.getIsReceiver() == 1) {//接收方
                    mTvReceivingSwitch.setVisibility(View.VISIBLE);
                    statusText.setVisibility(View.GONE);
                } else { //发送方
                    mTvReceivingSwitch.setVisibility(View.GONE);
                    statusText.setVisibility(View.VISIBLE);
                    statusText.setText(R.string.message_details_al_wait);
                }
                break;
            case accept:  // 已经接收
                mTvReceivingSwitch.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.message_details_al_agreement);
                break;
            case reject:  // 已经拒绝
                mTvReceivingSwitch.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.message_details_not_agreement);
                break;
            case timeout:  // 过期
                mTvReceivingSwitch.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.comm_timeout);
                break;
            case error:
            case cancel:
            // These five statuses all show the same failure text.
            case delect:
            case grab:
            case unbind:
                mTvReceivingSwitch.setVisibility(View.GONE);
                statusText.setVisibility(View.VISIBLE);
                statusText.setText(R.string.message_details_al_failure);
                break;
            default:
                break;
        }
        // The listener is set on every bind, even when the button is hidden, and captures this
        // bind's item.
        mTvReceivingSwitch.setOnClickListener(view -> {
            if(!TextUtils.isEmpty(replySharedId)) return;
            // The id is recorded before the request is sent, so a second tap during the request
            // returns at the guard above.
            replySharedId = item.getId();
            IndependentHelper.getCommMemberManger().replyShared(item.getId(), IMIShareStatus.accept, new IMemberCallback<Void>() {
                @Override
                public void onFailed(int code, String message) {
                    // The guard is cleared on failure so the user can tap again after the network
                    // error toast.
                    replySharedId = "";
                    ToastUtil.showMessage(context, R.string.comm_network_error_retry);
                }

                @Override
                public void onSuccess(Void result) {
                    // Only when OEMUtils reports the open-room option is the accepted device's id
                    // saved as a new binding.
                    if(OEMUtils.getInstance().isOpenRoom()){
                        ShareManagerActivity.saveNewBind(item.getShareDeviceInfo().getDeviceId());
                    }
                    replySharedId = "";
                    // The cast below requires the adapter to have been built with an Activity
                    // context.
                    if(context == null) return;
                    ((Activity)context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The share itself is marked accepted and the rows bound again, as
                            // this row's views may show another share by now.
                            item.setShareState(IMIShareStatus.accept);
                            notifyDataSetChanged();
                        }
                    });
                }
            });
        });
    }

    /**
     * Builds the row title. Every listed status uses the same wording, and the text depends only
     * on which side the user is on. A receiver sees the sender's name followed by
     * share_device_msg_title. A sender sees share_device_out_msg_title formatted with the
     * receiver's name. Any status not listed gives an empty title.
     */
    private String createStateTitleText(ShareInfoBean item){
        String showTxt = "";
        IMIShareStatus curState = item.getShareState();
        switch (curState) {
            case pending:  // 等待接收
            case accept:  // 已经接收
            case reject:  // 已经拒绝
            case timeout:  // 过期
            case error:
            case cancel:
            case delect:
            case grab:
            case unbind:
                if (item.getIsReceiver() == 1) {//接收方
                    showTxt = item.getSenderUserName().concat(context.getResources().getString(R.string.share_device_msg_title));
                } else {//发送方
                    String name = item.getReceiverUserName();
                    showTxt = context.getResources().getString(R.string.share_device_out_msg_title,name);
                }
                break;
            default:
                break;
        }
        return showTxt;
    }

}
