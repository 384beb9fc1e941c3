/*
 * Holds the activity, the AgentWeb instance and the package name that a bridge needs. Either the
 * three-argument constructor or attach fills them in. attach derives the package name from the
 * activity instead of taking it as an argument.
 */
package com.veldevan.base.browser;

import android.app.Activity;

import com.just.agentweb.AgentWeb;

/**
 * The object a web page calls through its JavaScript bridge. Answers go back to the page with
 * executeJsFunction, which calls the page's JavaScript function of that name.
 */
public class BaseJsMapping {

    protected Activity context;
    protected AgentWeb agentWeb;
    protected String packageName;

    public BaseJsMapping() {
    }

    public BaseJsMapping(Activity context, AgentWeb agentWeb, String packageName) {
        this.context = context;
        this.agentWeb = agentWeb;
        this.packageName = packageName;
    }

    public void attach(Activity context, AgentWeb agentWeb) {
        this.context = context;
        this.agentWeb = agentWeb;
        // A null activity keeps whatever packageName was set before.
        if (context != null) {
            this.packageName = context.getPackageName();
        }
    }

    public Activity getContext() {
        return context;
    }

    public AgentWeb getAgentWeb() {
        return agentWeb;
    }

    /**
     * Calls the page's JavaScript function with one string argument.
     */
    public void executeJsFunction(String function, String data) {
        // Before attach or the full constructor, calls are dropped without effect.
        if (agentWeb == null) {
            return;
        }
        // Passes data to the page function as its single string argument.
        agentWeb.getJsAccessEntrace().quickCallJs(function, data);
    }
}
