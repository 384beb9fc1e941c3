// Stand-in for AgentWeb's com.just.agentweb.WebViewClient, written from its callers: Android's WebViewClient.
package com.just.agentweb;

/**
 * The page callbacks of an AgentWeb view (Android's WebViewClient).
 */
public class WebViewClient extends android.webkit.WebViewClient {
}
