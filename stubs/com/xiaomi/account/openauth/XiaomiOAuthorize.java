// Stand-in for the Xiaomi account SDK's XiaomiOAuthorize (com.xiaomi.account.openauth). Xiaomi
// sign-in is not rebuilt here: authorizing a configured app id answers at once with a one-time
// authorization code, which the app then hands to its own cloud; without an app id it fails.
package com.xiaomi.account.openauth;

import android.app.Activity;

import java.util.UUID;

public class XiaomiOAuthorize {

    private long appId;
    private String redirectUrl;
    private boolean keepCookies;

    public XiaomiOAuthorize setAppId(long appId) {
        this.appId = appId;
        return this;
    }

    public XiaomiOAuthorize setRedirectUrl(String redirectUrl) {
        this.redirectUrl = redirectUrl;
        return this;
    }

    public XiaomiOAuthorize setKeepCookies(boolean keepCookies) {
        this.keepCookies = keepCookies;
        return this;
    }

    /**
     * redirectUrl and keepCookies are never read here, though the real SDK sends the redirect URL
     * with its sign-in request.
     */
    public XiaomiOAuthFuture<XiaomiOAuthResults> startGetOAuthCode(Activity activity) {
        XiaomiOAuthFuture<XiaomiOAuthResults> future = new XiaomiOAuthFuture<>();
        if (appId <= 0) {
            future.fail(new XMAuthericationException("no app id"));
        } else {
            future.set(new XiaomiOAuthResults("mi-" + UUID.randomUUID(), null));
        }
        return future;
    }
}
