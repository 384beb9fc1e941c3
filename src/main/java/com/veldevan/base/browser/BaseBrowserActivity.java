/*
 * Builds its whole UI in code: a full-screen FrameLayout hosts an AgentWeb view that loads the URL
 * from the intent, using the settings from AgentWebSettingsContextBugImpl. After loading starts,
 * the subclass's bridge is attached to this activity and to the AgentWeb instance, then registered
 * under JS_OBJECT_NAME. Back presses go through the web history first. Resume, pause and destroy
 * are forwarded to AgentWeb's web lifecycle before the activity's own handling.
 */
package com.veldevan.base.browser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.just.agentweb.AgentWeb;

/**
 * A screen that shows the web page named by the "url" extra, with the subclass's BaseJsMapping
 * offered to the page as the JavaScript object "android".
 */
public abstract class BaseBrowserActivity extends AppCompatActivity {

    /**
     * Callers put the page address under this extra key.
     */
    public static final String KEY_URL = "url";
    /**
     * Pages reach the bridge as window.android.
     */
    public static final String JS_OBJECT_NAME = "android";

    protected AgentWeb mAgentWeb;
    protected BaseJsMapping mJsMapping;

    /**
     * The bridge object the page may call.
     */
    public abstract BaseJsMapping getBaseJsMapping();

    @SuppressLint("JavascriptInterface")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout root = new FrameLayout(this);
        setContentView(root, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Null when the extra is missing. The value is passed to go unchanged.
        String url = getIntent().getStringExtra(KEY_URL);
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(root, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
                .useDefaultIndicator()
                .setAgentWebWebSettings(new AgentWebSettingsContextBugImpl(this))
                .createAgentWeb()
                .ready()
                .go(url);
        mJsMapping = getBaseJsMapping();
        // A null mapping means the page gets no JavaScript object.
        if (mJsMapping != null) {
            mJsMapping.attach(this, mAgentWeb);
            mAgentWeb.getJsInterfaceHolder().addJavaObject(JS_OBJECT_NAME, mJsMapping);
        }
    }

    @Override
    public void onBackPressed() {
        // The screen closes only when there is no AgentWeb instance or back() reports that it did
        // not handle the press.
        if (mAgentWeb == null || !mAgentWeb.back()) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        // The web view is resumed before the activity's own onResume.
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

    @Override
    protected void onPause() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAgentWeb != null) {
            mAgentWeb.getWebLifeCycle().onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
