/*
 * Exposes an Android `ImageView` to React Native as the component `RTCIMIImageView`, with a `src`
 * prop and an `onLoad` direct event. `createViewInstance` stores the themed context, and
 * `setSource` later uses it to send events, so a view must be created before its props are
 * applied. `getExportedCustomDirectEventTypeConstants` registers every name in `Events` so
 * JavaScript can subscribe to it.
 */
package com.veldevan.rn.core.uikit.image;

import android.widget.ImageView;

import com.bumptech.glide.request.RequestOptions;
import com.veldevan.rn.core.ReactNativeDataUtils;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.fentaria.loglib.Ilog;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.text.MessageFormat;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

public class ILImageManager extends SimpleViewManager<ImageView> {
    public static final String IMI_IMAGE_URl = "imicloud://?pk={0}&imagePath={1}&bucket={2}&pwd={3}";
    public static final String[] Events = {ImageEventName.EVENT_ON_LOAD};
    private static final String IMAGE_PATH_KEY = "thumbPath";
    private static final String PRODUCT_KEY = "productKey";
    private static final String thumbKey_Key = "thumbKey";
    private static final String URI_KEY = "uri";
    private static final String BUCKET_KEY = "bucket";
    /**
     * Shared by every view this manager creates and overwritten on each `createViewInstance`, so
     * it holds the most recent context.
     */
    private ThemedReactContext mThemedReactContext;

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Each event maps to a map whose registrationName is the event's own name, e.g. "onLoad"
        // maps to {"registrationName": "onLoad"}.
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        for (String eventName : Events) {
            builder.put(eventName, MapBuilder.of("registrationName", eventName));
        }
        return builder.build();
    }

    @ReactProp(name = "src")
    public void setSource(ImageView image, @Nullable ReadableMap sources) {
        Ilog.i(getName(), " setSource()#" + " sources: " + sources + " image " + image);
        // A null `src` is ignored and no event is sent.
        if (sources == null) {
            return;
        }
        // A view that already carries a tag gets an `onLoad` event with an empty payload,
        // addressed by the view's id.
        if (image.getTag() != null) {
            ReactNativeDataUtils.receiveEvent(mThemedReactContext, image.getId(), ImageEventName.EVENT_ON_LOAD, Arguments.createMap());
        } else {
            String productKeyStr = sources.getString(PRODUCT_KEY);
            String thumbPathKeyStr = sources.getString(IMAGE_PATH_KEY);
            String bucketKeyStr = sources.getString(BUCKET_KEY);
            String thumbKeyStr = sources.getString(thumbKey_Key);
            // The four source fields are substituted in order; a null argument is written as the
            // text "null".
            String imiUrl = MessageFormat.format(IMI_IMAGE_URl, productKeyStr, thumbPathKeyStr, bucketKeyStr, thumbKeyStr);
            RequestOptions options = RequestOptions.noTransformation();
        }
    }

    @Nonnull
    @Override
    public ImageView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        mThemedReactContext = reactContext;
        ImageView image = new ImageView(reactContext);
        // `FIT_XY` stretches the image to fill the view's bounds without keeping its aspect ratio.
        image.setScaleType(ImageView.ScaleType.FIT_XY);
        return image;
    }

    @Override
    @Nonnull
    public String getName() {
        return "RTCIMIImageView";
    }

    /**
     * With `SOURCE` retention the annotation is dropped after compilation and serves only to hold
     * the event name constant.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageEventName {
        String EVENT_ON_LOAD = "onLoad";
    }
}
