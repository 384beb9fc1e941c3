/*
 * Supplies banner pages for the gateway picker, building each page in code as a vertical
 * LinearLayout that holds a title and an image. The page count equals the list size, and each page
 * shows its gateway's nickname and its icon, loaded from the icon URL through ImageUtils.
 * GateWayChooseActivity passes in the list it loaded, at most three gateways.
 */
package com.veldevan.imihome.activity.link;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.common.model.DeviceInfo;
import com.veldevan.independent.banner.BannerAdapter;

import java.util.List;

class GateWayChooseAdapterV2 extends BannerAdapter {

    private Context mContext;
    private List<DeviceInfo> mDataDevList;

    public GateWayChooseAdapterV2(Context context, List<DeviceInfo> list) {
        this.mDataDevList = list;
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // The count is the list's size, so the list must not be null when the banner asks for it.
        return mDataDevList.size();
    }

    @Override
    public View getView(int position, View bannerItemView) {
        // A recycled view is reused, and its title and icon are set again for the item at this
        // position.
        LinearLayout linearLayout = (LinearLayout) bannerItemView;
        if (bannerItemView == null) {
            LinearLayout.LayoutParams linearParams;

            // One params object is shared by the title and the image: wrap-content with a 3-pixel
            // bottom margin.
            linearParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            linearParams.bottomMargin = 3;

            TextView mDeviceTitle = new TextView(mContext);
            mDeviceTitle.setGravity(Gravity.CENTER_HORIZONTAL);
            mDeviceTitle.setTextSize(15);
            mDeviceTitle.setTextColor(0xFF000000);
            mDeviceTitle.setLayoutParams(linearParams);

            LinearLayout.LayoutParams linearParamsView = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

            linearLayout = new LinearLayout(mContext);
            linearLayout.setOrientation(LinearLayout.VERTICAL);
            linearLayout.setGravity(Gravity.CENTER);
            linearLayout.setLayoutParams(linearParamsView);

            // The screen width is converted from px to dip, and 20% of that figure is used as
            // horizontal padding; for example, a 1080 px screen at density 3 gives 360, so the
            // padding is 72.
            int paddingH = (int) (DisplayUtils.px2dip(mContext, DisplayUtils.getScreenWidth(mContext)) * 0.2);
            linearLayout.setPadding(paddingH, 0, paddingH, 0);

            ImageView deviceImage = new ImageView(mContext);
            deviceImage.setLayoutParams(linearParams);
            deviceImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
            linearLayout.addView(mDeviceTitle);
            linearLayout.addView(deviceImage);
        }
        // The children are found by index, which works only because the title was added before the
        // image.
        TextView mDeviceTitle = (TextView) linearLayout.getChildAt(0);
        ImageView deviceImage = (ImageView) linearLayout.getChildAt(1);
        ImageUtils.getInstance().display(deviceImage, mDataDevList.get(position).getIconUrl());
        mDeviceTitle.setText(mDataDevList.get(position).getNickName());
        return linearLayout;
    }

}
