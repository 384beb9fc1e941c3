/*
 * Push channel base that tracks whether bind was last called. Subclasses supply the registration
 * id, alias, account and mark handling.
 */
package com.veldevan.sdk.push;

import com.veldevan.sdk.Component;
import com.veldevan.sdk.ComponentType;

/**
 * Push channel of one SDK: bind attaches the logged-in user to the channel, unBind detaches it.
 */
public abstract class PushComponent extends Component<String> {

    private boolean mBound;

    public PushComponent(String name) {
        super(ComponentType.PUSH, name);
    }

    public void bind() {
        // The flag changes before the Impl call, so isBind reflects the last request even if the
        // underlying call fails or throws.
        mBound = true;
        onBindImpl();
    }

    public void unBind() {
        mBound = false;
        unBindImpl();
    }

    public boolean isBind() {
        // False until bind is first called.
        return mBound;
    }

    public abstract String getRegId();

    public abstract void setAlias(String alias);

    public abstract void unAlias(String alias);

    public abstract String getAlias();

    public abstract void setUserAccount(String account);

    public abstract void unUserAccount(String account);

    public abstract void setPushMark(String pushMark);

    protected abstract void onBindImpl();

    protected abstract void unBindImpl();

    protected abstract void setAliasImpl(String alias);
}
