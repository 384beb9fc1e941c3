package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.veldevan.comm.adapter.ComAdapter;
import com.veldevan.comm.adapter.ViewHolder;
import com.veldevan.comm.bean.HomeMsgBean;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.request.ImiCallback;
import com.veldevan.comm.sqlite.dao.BaseDaoFactory;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.imihomemodule.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.BadgeView;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.List;

/**
 * Each row is a group of messages. Only element 0 of each group is used for display, read state
 * and click handling, so an empty group fails with an index exception.
 */
public class MessageAdapter extends ComAdapter<List<HomeMsgBean>> {

    private String mFormatDate;

    public MessageAdapter(Context context, List<List<HomeMsgBean>> lists) {
        super(context, lists);
        mFormatDate = context.getResources().getString(R.string.date_format_yyyy_mm_dd_hh_mm);
    }

    private class UpdateDatabase extends AsyncTask<List<HomeMsgBean>, Void, Integer> {

        @Override
        protected Integer doInBackground(List<HomeMsgBean>... list) {
            // Marks unread-flag-1 messages as 0 in the database, then in memory. The clone holds
            // the old row used as the update's match value.
            for (HomeMsgBean msgBean : list[0]) {
                if (msgBean.getIsWant() == 1) {
                    HomeMsgBean oldMsgbean = msgBean.clone();
                    oldMsgbean.setIsWant(0);
                    BaseDaoFactory.getInstance().getBaseDao(HomeMsgBean.class).update(oldMsgbean, msgBean);
                    msgBean.setIsWant(0);
                }
            }
            return 0;
        }

        @Override
        protected void onPostExecute(Integer composMessages) {
            super.onPostExecute(composMessages);
            composMessages.intValue();
            notifyDataSetChanged();
        }
    }

    /* 统计未读数量 */
    private int redCount(List<HomeMsgBean> list) {
        int redCount = 0;
        for (HomeMsgBean bean : list) {
            if (bean.getIsWant() == 0) {
                redCount++;
            }
        }
        return redCount;
    }

    @Override
    public int getDefaultLayoutID(int position) {
        return R.layout.item_view_device_msg;
    }

    private void createRedView(int redCount, SettingsItemView item, ViewHolder viewHodle) {
        ImageView ImageView = item.getIconView();
        BadgeView badgeView = viewHodle.getDiyView(1000, new BadgeView(getContext()));
        // 设置数字在微标的上右下左距中间View的距离
        badgeView.setBadgeMargin(12, 12, 12, 12);
        badgeView.setBadgeCount(redCount);
        // 设置小圆点和目标View在同一层级，小圆点绘制在目标View的右上角
        badgeView.setTargetView(ImageView);
    }

    @Override
    public void convert(ViewHolder viewHolder, List<HomeMsgBean> msgBeanList, int position) {
        final HomeMsgBean msgBean = msgBeanList.get(0);
        SettingsItemView item = (SettingsItemView) viewHolder.getItemView(R.id.list_device_msg);
        // Throws a NullPointerException if getModel has no entry for this model.
        String messageIcon = IMIServerConfigApi.getInstance().getIMIModels().getModel(msgBean.getModel()).getModelIcon();
        long parsedTime = Long.parseLong(msgBean.getTime());
        // Times of 10 digits or fewer are taken as seconds and scaled to milliseconds, for
        // example 1600000000 becomes 1600000000000. A non-numeric time throws
        // NumberFormatException.
        final long timestamp = msgBean.getTime().length() <= 10 ? parsedTime * 1000L : parsedTime;
        // 格式化时间
        item.setSubTitle(TimeUtils.millis2String(timestamp, mFormatDate) + "\t " + msgBean.getSubContent());
        item.setTitle(msgBean.getName());
        // 设置消息智能图片
        item.getIconView().setVisibility(View.VISIBLE);
        ImageUtils.getInstance().display(item.getIconView(), messageIcon, R.drawable.device_bg_default, R.drawable.device_bg_default);
        // 未读显示红点，已读清除红点
        if (msgBeanList.get(0).getIsWant() == 0) {
            item.setRedHint();
        } else {
            item.setRedGon();
        }
        item.setOnClickListener(view -> {
            //消息点击进入设备的详情
            if (msgBean.getIsShare()) {
                Toast.makeText(context, R.string.share_user_no_permission, Toast.LENGTH_SHORT).show();
            } else {
                // 进入到具体的消息中，判断是否是RN
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_start_core_rn", msgBean.isUseRn());
                // The detail page receives seconds, so the value is scaled back down from
                // milliseconds.
                bundle.putLong("intent_key_timestamp", timestamp / 1000L);
                IndependentHelper.getImiHostApi().startDevicePage(context, msgBean.getDid(), "alarm", bundle);
            }
            // 更新已点击状态 & 刷新界面
            msgBeanList.get(0).setIsWant(1);
            notifyDataSetChanged();
            updateRedCount(msgBeanList);
        });
    }

    private void updateRedCount(List<HomeMsgBean> list) {
        String id = list.get(0).getId();
        IndependentHelper.getCommMessageManger().modifyDeviceMessageForId("NOTICE", id, "device", new ImiCallback<String>() {
            @Override
            public void onFailed(int errorCode, String msg) {
                Log.d(tag, "onFailed: ");
            }

            @Override
            public void onSuccess(String data) {
                Log.d(tag, "onSuccess: ");
            }
        });
    }

}
