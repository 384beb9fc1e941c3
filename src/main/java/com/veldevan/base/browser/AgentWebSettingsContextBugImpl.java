/*
 * Extends AgentWeb's default WebView settings. toSetting first applies the library defaults, then
 * takes the user agent those defaults left and appends a space and the activity's package name to
 * it.
 */
package com.veldevan.base.browser;

import android.app.Activity;
import android.webkit.WebView;

import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;

/**
 * WebView settings for pages shown inside an activity: the default settings, plus a user agent
 * that names the app (package name), so pages can tell they run inside it.
 */
public class AgentWebSettingsContextBugImpl extends AbsAgentWebSettings {

    /**
     * May be null. In that case the user agent stays as the library set it.
     */
    private final Activity activity;

    public AgentWebSettingsContextBugImpl(Activity activity) {
        this.activity = activity;
    }

    @Override
    protected void bindAgentWebSupport(AgentWeb agentWeb) {
        super.bindAgentWebSupport(agentWeb);
    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        super.toSetting(webView);
        // With package name p, a user agent U becomes "U p". Each call to toSetting appends the
        // name again to whatever the current string is.
        if (activity != null) {
            String userAgent = getWebSettings().getUserAgentString();
            getWebSettings().setUserAgentString(userAgent + " " + activity.getPackageName());
        }
        return this;
    }
}
