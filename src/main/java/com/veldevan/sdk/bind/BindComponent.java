/*
 * Binding flow: bindImpl stores the caller's listener and calls bind, which reports loading and
 * which subclasses extend. authCode later ends the flow with one result.
 */
package com.veldevan.sdk.bind;

import android.content.Context;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentListener;
import com.veldevan.sdk.ComponentType;

/**
 * Binds the account to a partner account (biz is the component name). bind opens the partner's
 * flow; the partner's auth code comes back through authCode and is reported as a BindInfo.
 */
public abstract class BindComponent extends Component<BindInfo> {

    public BindComponent(ComponentType type, String biz) {
        super(type, biz);
    }

    public void bindImpl(Context context, ComponentListener<BindInfo> listener) {
        this.listener = listener;
        bind(context);
    }

    protected void bind(Context context) {
        sendLoading();
    }

    /**
     * Called with the partner's answer; an empty code means the user backed out.
     */
    public void authCode(String code) {
        // The subclass hook runs first. Then a null or empty code maps to cancel and any other
        // code to success, e.g. "abc" gives BindInfo(name, "abc").
        onAuthCode(code);
        if (code == null || code.isEmpty()) {
            sendCancel();
        } else {
            sendSuccess(new BindInfo(getName(), code));
        }
    }

    protected abstract void onAuthCode(String code);
}
