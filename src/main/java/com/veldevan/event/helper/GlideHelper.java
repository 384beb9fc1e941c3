/*
 * Loads images into ImageViews through the app's Glide entry point, showing a default drawable
 * while loading and on error. The rounded variant also applies a corner transform held in a static
 * RequestOptions built on first use.
 */
package com.veldevan.event.helper;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.veldevan.event.R;
import com.veldevan.independent.glideext.GlideApp;
import com.fentaria.view.GlideRoundTransform;

public class GlideHelper {

    private static RequestOptions options;

    /**
     * Builds the options on the first call and returns the cached instance afterwards, so the dp
     * value only takes effect on the first call.
     */
    private static RequestOptions getRoundRequestOptions(int dp) {
        if (null == options) {
            RequestOptions options = new RequestOptions()
                    .transform(new GlideRoundTransform(dp));
            GlideHelper.options = options;
        }
        return options;
    }

    /**
     * 加载图片
     *
     * @param context   内容
     * @param imagePath 图片路径
     * @param view      视图
     */
    public static void loadPicture(Context context, String imagePath, ImageView view) {
        // Glide.with ties the request to the given context's lifecycle.
        GlideApp.with(context)
                .load(imagePath)
                .placeholder(R.drawable.imi_common_event_page_default)//默认图片
                .error(R.drawable.imi_common_event_page_default)
                .into(view);
    }

    /**
     * 加载圆角图片
     *
     * @param context   内容
     * @param imagePath 图片路径
     * @param view      视图
     */
    public static void loadRoundPicture(Context context, String imagePath, ImageView view) {
        // Uses a corner radius of 6 and a different placeholder drawable from loadPicture.
        GlideApp.with(context).load(imagePath)
                .apply(getRoundRequestOptions(6))
                .placeholder(R.drawable.imi_comm_event_thumbnail_default)
                .error(R.drawable.imi_comm_event_thumbnail_default)
                .into(view);
    }

}
