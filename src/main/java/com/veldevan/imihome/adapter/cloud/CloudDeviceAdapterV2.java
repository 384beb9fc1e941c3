/*
 * Fills rows on the cloud storage screen, showing each device's nickname, model icon and cloud
 * storage state. getItemCount caps the list at three rows unless showAllDevice is set, and
 * refurbishData replaces both the list and that flag, then redraws. On each bind, convert first
 * resets the shared views to a default layout. It then picks one layout from the state result:
 * nothing attached, a free trial, not enabled (state 0), expired (state 2), or active. The
 * free-trial text forwards taps to the base class's itemClick.
 */
package com.veldevan.imihome.adapter.cloud;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.imihome.adapter.IAdapterEditListener;
import com.veldevan.comm.util.TimeUtils;
import com.veldevan.imihome.R;
import com.veldevan.imihome.bean.cloud.HomeCloudStateBean;
import com.veldevan.independent.iot.api.req.IMIServerConfigApi;
import com.veldevan.independent.iot.api.req.bean.CloudStateInfos;

import java.util.Collections;
import java.util.List;

/**
 * 提供给云存储界面使用的adapter
 */
public class CloudDeviceAdapterV2 extends ComRecyclerAdapter<HomeCloudStateBean> implements IAdapterEditListener, View.OnClickListener {
    /**
     * True shows every row. False shows at most the first three.
     */
    private boolean showAllDevice;

    public CloudDeviceAdapterV2(Context context, List<HomeCloudStateBean> list, boolean showAllDevice) {
        super(context, list);
        this.showAllDevice = showAllDevice;
    }

    @Override
    public int getItemCount() {
        // Example: 5 items give 3 rows when showAllDevice is false and 5 when it is true. 2 items
        // give 2 rows either way.
        if (list == null) return 0;
        else if (list.size() <= 3) return list.size();
        else if (showAllDevice) return list.size();
        else return 3;
    }

    @Override
    public int getItemClickID(int pos) {
        // Every row returns the same click view id, whatever its position.
        return R.id.list_device_cloud;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.imi_item_cloud_device;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.list_device_cloud:
                break;
        }
    }

    public void refurbishData(List<HomeCloudStateBean> datas, boolean showAllDevice) {
        // The flag is stored even when datas is null, but the redraw is only requested when a new
        // list is given.
        this.showAllDevice = showAllDevice;
        if (datas != null) {
            // synchronizedList returns a view backed by the caller's list, so later changes the
            // caller makes to datas show up in this adapter.
            this.list = Collections.synchronizedList(datas);
            notifyDataSetChanged();
        }
    }

    @Override
    public void enterEditMode(boolean isEdit) {

    }

    /**
     * 数据绑定，对应的item被绘制时会被自动调用，item的绘制不用关注，
     * 但是数据问题，每一个position变化都要对应哪一条data进行赋值一遍，否则可能有duplicate现象
     **/
    @Override
    public void convert(BaseRecyclerHolder holder, final HomeCloudStateBean bean, final int position, boolean isEdit) {
        //region 数据展示
        String iconUrl = IMIServerConfigApi.getInstance().getIMIModels().getModel(bean.getDeviceInfo().getModel()).getModelIcon();
        // Only the nickname is shown as the title. The device name is only logged.
        Log.d("CloudDeviceAdapter", "convert: " + bean.getDeviceInfo().getName()
                + " " + bean.getDeviceInfo().getNickName());
        String showNickName;
        showNickName = bean.getDeviceInfo().getNickName();
        // 开启云存储状态的的那几个控件
        TextView titleView = (TextView) holder.getView(R.id.settings_item_title);
        TextView subtitleView = (TextView) holder.getView(R.id.settings_item_sub_title);
        TextView extensionSubtitleView = (TextView) holder.getView(R.id.settings_item_3th_title);

        // 免费的那几个控件
        TextView freeTitleView = (TextView) holder.getView(R.id.settings_info_title);
        TextView freeCloudTextView = (TextView) holder.getView(R.id.settings_info_free_cloud);

        // 进行赋值
        subtitleView.setVisibility(View.VISIBLE);
        // Together with the lines around it, this restores one default layout on every bind,
        // because holders are reused. Subtitles and arrow are visible and the free-plan views are
        // hidden; each state branch below then hides or shows only what it changes.
        extensionSubtitleView.setVisibility(View.VISIBLE);
        holder.getView(R.id.settings_item_arrow).setVisibility(View.VISIBLE);
        // 免费的云存储提示隐藏
        freeTitleView.setVisibility(View.GONE);
        freeCloudTextView.setVisibility(View.GONE);

        titleView.setText(showNickName);
        // 如果下面的状态都有值，说明云存储信息请求成功了，下面来构造数据
        CloudStateInfos cloudInfo = bean.getCloudStateInfoResult();

        // With no state result attached, the row ends with the nickname title and an empty
        // subtitle.
        if (cloudInfo == null) {
            subtitleView.setText(context.getResources().getString(R.string.get_dataing_text));
            subtitleView.setText("");
        } else {
            // isAble is checked before getState, so a free-trial result never reaches the state
            // code branches.
            if (cloudInfo.isAble()) {
                // 免费使用的
                holder.getView(R.id.settings_item_arrow).setVisibility(View.GONE);
                // 不同的状态，显示不同的文本
                subtitleView.setText(context.getResources().getString(R.string.imi_cloud_free_experience));
                subtitleView.setTextColor(context.getResources().getColor(R.color.newColorAccent));

                extensionSubtitleView.setVisibility(View.GONE);

                freeCloudTextView.setVisibility(View.VISIBLE);
                // A new listener is set on every bind, capturing this bind's holder and position,
                // so the tap goes to itemClick with the row's current data.
                freeCloudTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        itemClick(holder, v, position);
                    }
                });
            } else {
                // State 0 shows the "not enabled" info title in place of both subtitles. State 2
                // is the expired case, and any other value is treated as active.
                if (cloudInfo.getState() == 0) {
                    // 代表未开启功能
                    holder.getView(R.id.settings_info_title).setVisibility(View.VISIBLE);
                    subtitleView.setVisibility(View.GONE);
                    extensionSubtitleView.setVisibility(View.GONE);
                } else if (cloudInfo.getState() == 2) { // 为2，表示过期
                    // The expiry time is formatted with the pattern yyyy-MM-dd and appended
                    // directly after the "expires on" prefix string.
                    subtitleView.setText(String.format("%s%s", context.getResources().getString(R.string.imi_expored_date_to), TimeUtils.millis2String(cloudInfo.getExpireTime(), "yyyy-MM-dd")));
                    subtitleView.setTextColor(context.getResources().getColor(R.color.settings_subtitle_text_color_v2));
                    // 不同的状态，显示不同的文本
                    extensionSubtitleView.setText(context.getResources().getString(R.string.imi_cloud_storage_expired));
                } else {
                    // Active rows use the same expiry subtitle as expired ones. Only the third
                    // line differs: the plan name followed by the in-use string.
                    subtitleView.setText(String.format("%s%s", context.getResources().getString(R.string.imi_expored_date_to), TimeUtils.millis2String(cloudInfo.getExpireTime(), "yyyy-MM-dd")));
                    subtitleView.setTextColor(context.getResources().getColor(R.color.settings_subtitle_text_color_v2));
                    // 不同的状态，显示不同的文本
                    extensionSubtitleView.setText(String.format("%s%s", cloudInfo.getPlanName(), context.getResources().getString(R.string.cloud_state_use)));
                }
            }
        }

        // 设备图标
        ImageView iconView = (ImageView) holder.getView(R.id.settings_icon);
        // iconUrl was found at the top of convert by looking up the device's model in the server
        // model registry.
        ImageUtils.getInstance().display(iconView, iconUrl, R.drawable.device_bg_default, R.drawable.device_bg_default);
        //endregion
    }
}
