/*
 * Base for a typed request that mirrors Activity lifecycle callbacks as empty hooks for subclasses
 * and reports its outcome to an optional RequestListener2. Success, error and cancel clear running
 * before notifying, while timeout notifies and leaves running as it was. Nothing here sets running
 * to true, so whoever starts the request must. With no listener assigned, every delivery is
 * dropped.
 */
package com.fentaria.link;

import android.content.Context;
import android.content.Intent;

/**
 * 联动请求
 */

public abstract class LinkRequest<T> {

    public final RequestType type;
    public RequestListener2<T> listener;

    public Context context = null;
    /**
     * Only ever reset to false in this class.
     */
    public boolean running = false;
    public String tag = null;

    public LinkRequest(RequestType type, String tag) {
        this.type = type;
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public void onCreate() {}

    public void onStart() {}

    public void onResume() {}

    public void onPause() {}

    public void onStop() {}

    public void onRestart() {}

    public void onDestroy() {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public final void setContext(Context context) {
        this.context = context;
    }

    public void deliverSuccess(T response) {
        running = false;
        if (listener != null) {
            listener.onSuccess(response);
        }
    }

    public void deliverError(final String errorMsg, final int errorCode) {
        running = false;
        if (listener != null) {
            listener.onError(errorMsg, errorCode);
        }
    }


    public RequestType getType() {
        return type;
    }

    public boolean isRunning() {
        return running;
    }

    public void clearContext() {
        this.context = null;
    }

    public void deliverCancel() {
        running = false;
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * Unlike the other deliveries, running is not cleared, so isRunning still reports true after a
     * timeout if it was true before.
     */
    public void deliverTimeout() {
        if (listener != null) {
            listener.onTimeout();
        }
    }
}
