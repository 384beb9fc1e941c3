/*
 * Shows a list of ads as a single looping banner row inside a recycler list, with a close button
 * and tappable images. The adapter reports one item whenever the list is non-empty. convert sizes
 * that row and sets up a banner adapter over the whole list rather than over one entry. Tapping an
 * image opens its jump link through an implicit view intent.
 */
package com.veldevan.imihomemodule.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.veldevan.comm.adapter.BaseRecyclerHolder;
import com.veldevan.comm.adapter.ComRecyclerAdapter;
import com.veldevan.comm.imagerequest.ImageUtils;
import com.veldevan.comm.util.DisplayUtils;
import com.veldevan.imihomemodule.R;
import com.veldevan.independent.banner.BannerAdapter;
import com.veldevan.independent.banner.BannerView;
import com.veldevan.independent.bean.AdvertiseInfo;
import com.veldevan.independent.utils.CornerUtil;

import java.util.List;

public class RoomBannerAdapter extends ComRecyclerAdapter<AdvertiseInfo> {

    /**
     * Set after the first banner setup; together with the view tag, it keeps convert from
     * rebuilding the banner on each rebind.
     */
    private boolean isInitBannerView;

    public RoomBannerAdapter(Context context, List<AdvertiseInfo> list) {
        super(context, list);
    }

    @Override
    public int getItemCount() {
        // One row holds every ad, so 5 ads still give a count of 1, and a null or empty list gives
        // 0, which hides the banner.
        return list == null || list.size() == 0 ? 0 : 1;
    }

    @Override
    public int getItemLayoutID(int viewType) {
        return R.layout.view_room_banner;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    public void setData(List<AdvertiseInfo> list){
        // Replaces the list but triggers no refresh here.
        this.list = list;
    }

    @Override
    public void convert(BaseRecyclerHolder holder, AdvertiseInfo info, int position, boolean isScrolling) {

        BannerView bannerView = (BannerView) holder.getView(R.id.bannerView);

        int screenWidth = DisplayUtils.getScreenWidth(context);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) bannerView.getLayoutParams();
        // The height follows a width-to-height ratio of 2.7: a 1080 px wide screen gives 400 px,
        // and a 720 px screen gives 266 after the cast truncates.
        layoutParams.height =  (int) (screenWidth/2.7F);
        bannerView.setLayoutParams(layoutParams);

        holder.getView(R.id.close_btn).setOnClickListener(v->{
            // The close action goes to itemClick with a null view and this row's position.
            itemClick(holder,null,position);
        });

        // The banner adapter and loop are set up once per banner view; a later setData does not
        // reach that banner, which keeps the list it first got.
        if (!isInitBannerView || bannerView.getTag(R.id.bannerView) == null){
            bannerView.setTag(R.id.bannerView, Boolean.TRUE);
            setupBannerView(list,bannerView);
            isInitBannerView = true;
        }
    }

    private void setupBannerView(List<AdvertiseInfo> data,BannerView bannerView) {

        bannerView.setAdapter(new BannerAdapter() {
            @Override
            public int getCount() {
                return data.size();
            }

            @Override
            public View getView(int position,View convertView) {
                ImageView imageView;
                // A recycled ImageView is reused as is; only new views get FIT_XY, which stretches
                // each image to fill the banner.
                if (convertView == null){
                    imageView = new ImageView(context);
                    imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                }else {
                    imageView = (ImageView) convertView;
                }
                ImageUtils.getInstance().display(imageView,data.get(position).getImg_src());
                // The listener is reset on every bind so that a reused view opens the link of the
                // ad it now shows.
                imageView.setOnClickListener(v->{
                    jumpWebView(data.get(position).getJump_link()) ;
                });
                return imageView;
            }
        });

        CornerUtil.clipViewCornerByDp(bannerView, DisplayUtils.dip2px(context,10));
        bannerView.setScrollerDuration(1000);
        bannerView.startLoop();
    }

    private void jumpWebView(String url){
        if (!TextUtils.isEmpty(url)){
            if (!url.startsWith("http")) {
                url = "https://" + url;
            }
            Uri uri = Uri.parse(url);

            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // NEW_TASK allows the activity to start even when the stored context is not an
            // activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }

    }
}
