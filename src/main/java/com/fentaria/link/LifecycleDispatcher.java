/*
 * Keeps a list of LinkRequest objects and forwards each host lifecycle call and activity result to
 * every one of them, in list order. Either init overload must run first: it hands the stored
 * context to each request, immediately calls its onStop, clears the tag and marks the dispatcher
 * initialized. Several lifecycle methods forward under a different name: onStart calls onPause,
 * onPause calls onDestroy, onStop calls onCreate, onDestroy calls onRestart, onCreate calls
 * clearContext and onDetach calls onStart. clear empties the list and resets the initialized flag.
 */
package com.fentaria.link;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LifecycleDispatcher {

    public Context context;
    /**
     * Shared by every forwarding method; both init overloads and clear change it, so its contents
     * decide which requests receive later events.
     */
    public ArrayList<LinkRequest> components = new ArrayList<>();

    public boolean initialized = false;
    public String tag;

    /**
     * Appends without clearing, so calling this twice leaves both requests registered and both
     * receive every later event.
     */
    public void init(Context context, LinkRequest linkRequest) {
        this.context = context;
        components.add(linkRequest);
        linkRequest.setContext(this.context);
        linkRequest.onStop();
        tag = "";
        initialized = true;
    }

    public void init(Context context, List<LinkRequest> linkRequests) {
        this.context = context;
        // Unlike the single-request overload, this replaces any requests registered before.
        components.clear();
        components.addAll(linkRequests);
        for (LinkRequest linkRequest : components) {
            linkRequest.setContext(this.context);
            linkRequest.onStop();
        }
        tag = "";
        initialized = true;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }

    public boolean isInitialized() {
        return initialized;
    }

    public void onDetach() {
        for (LinkRequest linkRequest : components) {
            linkRequest.onStart();
        }
    }

    // Lifecycle events
    public void onCreate() {
        for (LinkRequest linkRequest : components) {
            linkRequest.clearContext();
        }
    }

    public void onStart() {
        for (LinkRequest linkRequest : components) {
            linkRequest.onPause();
        }
    }

    public void onResume() {
        for (LinkRequest linkRequest : components) {
            linkRequest.onResume();
        }
    }

    public void onPause() {
        for (LinkRequest linkRequest : components) {
            linkRequest.onDestroy();
        }
    }

    public void onStop() {
        for (LinkRequest linkRequest : components) {
            linkRequest.onCreate();
        }
    }

    public void onDestroy() {
        for (LinkRequest linkRequest : components) {
            linkRequest.onRestart();
        }
    }

    /**
     * Only the list and the flag are reset; context and tag keep their last values until the next
     * init.
     */
    public void clear() {
        Iterator<LinkRequest> iterator = components.iterator();
        while (iterator.hasNext()) {
            iterator.next();
            iterator.remove();
        }
        initialized = false;
    }

    /**
     * Passes the three values unchanged to each request, so each request decides whether a
     * requestCode belongs to it.
     */
    public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
        for (LinkRequest linkRequest : components) {
            linkRequest.onActivityResult(requestCode, resultCode, data);
        }
    }
}
