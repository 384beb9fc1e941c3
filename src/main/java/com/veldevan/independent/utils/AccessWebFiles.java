/*
 * Builder takes a host URL and a path generator, and getUrl joins the two so the slash between
 * them is neither doubled nor dropped. starActivity hands that address to the system as a view
 * intent that carries a title.
 */
package com.veldevan.independent.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Opens one of the app's web documents (privacy policy, licence, experience plan, ...): the page
 * address is the host URL followed by the path the URL generator makes, e.g.
 * "https://host/" + "doc/app/a/b/privacy/cn/zh/privacy".
 */
public class AccessWebFiles {

    /**
     * Makes the path of the document under the host URL.
     */
    public interface IUrlGenerator {
        String generateUrlPath();
    }

    private final String hostUrl;
    private final IUrlGenerator urlGenerator;

    private AccessWebFiles(Builder builder) {
        this.hostUrl = builder.hostUrl;
        this.urlGenerator = builder.urlGenerator;
    }

    /**
     * The full address of the document.
     */
    public String getUrl() {
        // A missing host, generator or path counts as empty, so the address is never null.
        String host = hostUrl == null ? "" : hostUrl;
        String path = urlGenerator == null ? "" : urlGenerator.generateUrlPath();
        if (path == null) {
            path = "";
        }
        if (host.endsWith("/") && path.startsWith("/")) {
            path = path.substring(1);
        } else if (!host.isEmpty() && !host.endsWith("/") && !path.startsWith("/")) {
            host = host + "/";
        }
        return host + path;
    }

    /**
     * Shows the document; the title goes with the intent for the page that shows it.
     */
    public void starActivity(Context context, String title) {
        String url = getUrl();
        // Nothing opens without a context, or when both host and path are empty.
        if (context == null || TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        // Android refuses to start an activity from a context that is not an Activity unless it
        // goes into a new task.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        // If no app can view the address, startActivity throws ActivityNotFoundException, which
        // this method does not catch.
        context.startActivity(intent);
    }

    public static class Builder {
        private String hostUrl;
        private IUrlGenerator urlGenerator;

        public Builder setHostUrl(String hostUrl) {
            this.hostUrl = hostUrl;
            return this;
        }

        public Builder setIUrlGenerator(IUrlGenerator urlGenerator) {
            this.urlGenerator = urlGenerator;
            return this;
        }

        public AccessWebFiles build() {
            return new AccessWebFiles(this);
        }
    }
}
