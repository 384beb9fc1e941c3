/*
 * Provides a React Native view manager that exposes a FIT_XY ImageView as "RTCIMIImageView", with
 * a "src" prop and a direct "onLoad" event. setSource reads productKey, thumbPath, bucket and
 * thumbKey from the prop map and formats them into the imicloud query URI that DecryptDataFetcher
 * parses. Views that already carry a tag only receive an onLoad event.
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

public class IMIImageManager extends SimpleViewManager<ImageView> {
    public static final String REACT_CLASS = "RTCIMIImageView";

    /**
     * Placeholders {0} to {3} become pk, imagePath, bucket and pwd, so thumbKey lands in pwd.
     * MessageFormat inserts the values without URL-encoding them.
     */
    public static final String IMI_IMAGE_URl = "imicloud://?pk={0}&imagePath={1}&bucket={2}&pwd={3}";

    private static final String PRODUCT_KEY = "productKey";
    private static final String IMAGE_PATH_KEY = "thumbPath";
    private static final String BUCKET_KEY = "bucket";
    private static final String thumbKey_Key = "thumbKey";
    private static final String URI_KEY = "uri";

    private ThemedReactContext mThemedReactContext;
    @Nonnull
    @Override
    protected ImageView createViewInstance(@Nonnull ThemedReactContext reactContext) {
        // Overwritten by every new view, so setSource sends events through the context of the most
        // recently created view.
        this.mThemedReactContext = reactContext;
        ImageView frameLayout = new ImageView(reactContext);
        frameLayout.setScaleType(ImageView.ScaleType.FIT_XY);
        return frameLayout;
    }

    @ReactProp(name = "src")
    public void setSource(ImageView image, @Nullable ReadableMap sources) {
        Ilog.i(getName(), " setSource()# sources: " + sources+" image "+image);
        if (sources == null) {
            return;
        }
        // A tagged view counts as already loaded: it gets onLoad with an empty map, and no URI is
        // built.
        if(image.getTag() != null){
            ReactNativeDataUtils.receiveEvent(mThemedReactContext, image.getId(), ImageEvent.ON_LOAD, Arguments.createMap());
            return;
        }

        String productKey = sources.getString(PRODUCT_KEY);
        String thumbPath = sources.getString(IMAGE_PATH_KEY);
        String bucket = sources.getString(BUCKET_KEY);
        String thumbKey = sources.getString(thumbKey_Key);
        String mURI = MessageFormat.format(IMI_IMAGE_URl, productKey, thumbPath, bucket,thumbKey);
        RequestOptions options = RequestOptions.noTransformation();

    }

    @Nullable
    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        MapBuilder.Builder<String, Object> builder = MapBuilder.builder();
        // Each name in Events is registered with a registrationName equal to itself, so the JS
        // prop onLoad receives ImageEvent.ON_LOAD.
        for (String eventName : Events) {
            builder.put(eventName, MapBuilder.of("registrationName", eventName));
        }
        return builder.build();
    }

    @Nonnull
    @Override
    public String getName() {
        return REACT_CLASS;
    }

    /**
     * SOURCE retention means this annotation serves only to group the event name constants.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ImageEvent {
        String ON_LOAD = "onLoad";
    }

    public static final String[] Events = {ImageEvent.ON_LOAD};
}
