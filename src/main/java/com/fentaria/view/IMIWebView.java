/*
 * Configures every instance the same way from each constructor through init, so inflating from XML
 * or creating the view in code gives the same settings.
 */
package com.fentaria.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * A WebView set up for the app's help and licence pages: JavaScript and DOM storage on, pages
 * open in the view itself, content fits the width.
 */
public class IMIWebView extends WebView {

    public IMIWebView(Context context) {
        super(context);
        init();
    }

    public IMIWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IMIWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // In a layout editor preview nothing is configured, and the view stays the plain parent.
        if (isInEditMode()) {
            return;
        }
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // A wide viewport together with overview mode makes a page that is laid out wider than the
        // screen start zoomed out to fit its width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDefaultTextEncodingName("utf-8");
        settings.setAllowFileAccess(false);
        // A plain WebViewClient makes link clicks load inside this view instead of being handed to
        // another app.
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
    }
}
