// Stand-in for AgentWeb's AbsAgentWebSettings, written from its callers.
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The default WebView settings: JavaScript, DOM storage, zoom off, content fitted to the width.
 */
public abstract class AbsAgentWebSettings implements IAgentWebSettings<WebSettings> {

    private WebSettings mWebSettings;
    protected AgentWeb mAgentWeb;

    /**
     * Called once the AgentWeb is built, before the first page loads.
     */
    protected void bindAgentWebSupport(AgentWeb agentWeb) {
        this.mAgentWeb = agentWeb;
    }

    final void bind(AgentWeb agentWeb) {
        bindAgentWebSupport(agentWeb);
    }

    @Override
    public IAgentWebSettings toSetting(WebView webView) {
        // This stub applies only these settings, while AgentWeb's version also sets cache mode,
        // file access and mixed content handling.
        mWebSettings = webView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setSupportZoom(false);
        mWebSettings.setUseWideViewPort(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setTextZoom(100);
        return this;
    }

    @Override
    public WebSettings getWebSettings() {
        return mWebSettings;
    }
}
