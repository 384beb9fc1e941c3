/*
 * Shows the message center as a list in which each row is one group of HomeMsgBean and only the
 * group's first message is drawn. convert fills the row with the device model icon, the name, the
 * formatted time and subcontent, and a red hint when that message has isWant 0. Tapping a row
 * either shows a no-permission toast for shared messages or opens the device's "alarm" page with a
 * timestamp in seconds. In both cases the first message is then marked with isWant 1, the list
 * redraws, and the change is sent to the server.
 */
package com.veldevan.imihome.adapter;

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
import com.veldevan.imihome.R;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.utils.IndependentHelper;
import com.fentaria.view.BadgeView;
import com.xiaomi.smarthome.common.ui.widget.SettingsItemView;

import java.util.List;

/**
 * 消息中心
 */
public class MessageAdapter extends ComAdapter<List<HomeMsgBean>> {

    /**
     * Read once from resources in the constructor and reused for every row.
     */
    private String mFormatDate; // 日期格式化

    public MessageAdapter(Context context, List<List<HomeMsgBean>> dataList) {
        super(context, dataList);
        mFormatDate = context.getResources().getString(R.string.date_format_yyyy_mm_dd_hh_mm);
    }

    @Override
    public void convert(ViewHolder holder, List<HomeMsgBean> item, int position) {
        // Each group must hold at least one message, because get(0) throws on an empty list.
        final HomeMsgBean msgBean = item.get(0);

        SettingsItemView imiItem = holder.getItemView(R.id.list_device_msg);
        // Looks up the icon URL through the device's model in the server config models.
        String icon = IMIServerConfigApi.getInstance().getIMIModels().getModel(msgBean.getModel()).getModelIcon();
        // A time string of 10 digits or fewer is taken as seconds. For example, "123456789"
        // becomes 123456789000 ms.
        long time = Long.parseLong(msgBean.getTime());
        // 如果是秒则转换为毫秒,方便 millis2String 方法
        if (msgBean.getTime().length() <= 10) {
            time = time * 1000;
        }
        imiItem.setSubTitle(TimeUtils.millis2String(time, mFormatDate) + "\t " + msgBean.getSubContent());
        imiItem.setTitle(msgBean.getName());
        imiItem.getIconView().setVisibility(View.VISIBLE);
        ImageUtils.getInstance().display(imiItem.getIconView(), icon, R.drawable.device_bg_default, R.drawable.device_bg_default);

        // isWant 0 shows the red hint, and any other value clears it.
        boolean isWarn = item.get(0).getIsWant() == 0;
        if (isWarn) {
            imiItem.setRedHint();
        } else {
            imiItem.setRedGon();
        }

        // Copied into an effectively final variable for the click lambda. It is in milliseconds
        // after the conversion above.
        final long finalTime = time;
        imiItem.setOnClickListener(v -> {
            if (msgBean.getIsShare()) {
                Toast.makeText(context, R.string.share_user_no_permission, Toast.LENGTH_SHORT).show();
            } else {
                Bundle bundle = new Bundle();
                bundle.putBoolean("key_start_core_rn", msgBean.isUseRn());
                // 需要传递秒级单位时间
                bundle.putLong("intent_key_timestamp", finalTime / 1000);
                IndependentHelper.getImiHostApi().startDevicePage(context, msgBean.getDid(), "alarm", bundle);
            }
            // 点击后自动标记为已读消息
            item.get(0).setIsWant(1);
            // Sets the local flag before the server call, and the flag is not restored if the call
            // fails. The redraw therefore happens right away.
            notifyDataSetChanged();
            updateRedCount(item);
        });
    }

    /**
     * Counts the messages in a group whose isWant is 0.
     */
    private int redCount(List<HomeMsgBean> item) {
        int redCount = 0;
        for (HomeMsgBean homeMsgBean : item) {
            if (homeMsgBean.getIsWant() == 0) {
                redCount++;
            }
        }
        return redCount;
    }

    private void createRedView(int redCount, SettingsItemView imiItem, ViewHolder holder) {
        ImageView iconView = imiItem.getIconView();
        // Gets the badge view stored in the holder under key 1000, creating it from the given
        // BadgeView when absent.
        BadgeView badge1 = holder.getDiyView(1000, new BadgeView(getContext()));
        badge1.setBadgeMargin(12, 12, 12, 12);
        badge1.setBadgeCount(redCount);

        badge1.setTargetView(iconView);
    }

    private void updateRedCount(final List<HomeMsgBean> item) {
        // Sends only the first message's id, under "NOTICE" and "device". Both callbacks just log
        // the result.
        final String id = item.get(0).getId();
        IndependentHelper.getCommMessageManger().modifyDeviceMessageForId("NOTICE", id, "device",
                new ImiCallback<String>() {
                    @Override
                    public void onFailed(int errorCode, String errMsg) {
                        Log.d(tag, "onFailed: ");
                    }

                    @Override
                    public void onSuccess(String data) {
                        Log.d(tag, "onSuccess: ");
                    }
                });
    }

    @Override
    public int getDefaultLayoutID(int viewType) {
        return R.layout.item_view_device_msg;
    }

    /**
     * Runs off the main thread and writes isWant 0 for every bean that had 1. It saves a changed
     * clone through the DAO against the old bean, flips the in-memory bean, and then redraws on
     * the main thread.
     */
    private class UpdateDatabase extends AsyncTask<List<HomeMsgBean>, Void, Integer> {
        @Override
        protected Integer doInBackground(List<HomeMsgBean>... params) {
            List<HomeMsgBean> beans = params[0];

            for (HomeMsgBean bean : beans) {
                if (bean.getIsWant() == 1) {
                    HomeMsgBean newBean = bean.clone();
                    newBean.setIsWant(0);
                    BaseDaoFactory.getInstance().getBaseDao(HomeMsgBean.class).update(newBean, bean);
                    bean.setIsWant(0);
                }
            }
            // The result is always 0.
            return 0;
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);

            int count = result;

            notifyDataSetChanged();
        }
    }
}
