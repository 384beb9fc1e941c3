/*
 * Keeps the overlay components in a LinkedHashMap keyed by native id, so every dispatch follows
 * insertion order and a later component with an existing id takes the earlier one's place.
 * getShareData returns null until attach gives it a player. Each dispatch runs over a copy of the
 * values, so a component may add or remove components while handling a call.
 */
package com.fentaria.media;

import android.os.Bundle;
import android.text.TextUtils;

import com.veldevan.media.player.IPlayer;
import com.veldevan.media.player.component.BaseComponent;
import com.veldevan.media.player.component.VideoViewComponent;
import com.melvenex.cameralib.player.component.handle.ILifeCycle;
import com.melvenex.cameralib.player.component.handle.IShareDataSender;
import com.veldevan.media.player.component.handle.IShareVideoData;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The components laid over a video view, by id: it passes them the player, the lifecycle, the
 * player's events and errors, and the data they send each other ("key_all" reaches every one,
 * any other key the component of that name).
 */
public class VideoViewGroup implements ILifeCycle, IShareDataSender, IShareVideoData {

    public interface ComponentCallback {
        void onComponent(BaseComponent component);
    }

    private final Map<String, BaseComponent> components = new LinkedHashMap<>();
    protected IPlayer player;

    public void attach(IPlayer player) {
        this.player = player;
    }

    public void addComponent(String nativeId, BaseComponent component) {
        // Each component gets this group as its data sender, and a video component also as its
        // source of the player.
        component.setShareDataSender(this);
        if (component instanceof VideoViewComponent) {
            ((VideoViewComponent) component).setShareData(this);
        }
        components.put(nativeId, component);
    }

    public void removeComponent(String nativeId) {
        // Only a component that was present is destroyed; an unknown id does nothing.
        BaseComponent component = components.remove(nativeId);
        if (component != null) {
            component.onDestroy();
        }
    }

    public Map<String, BaseComponent> getComponents() {
        // Returns the live map, so entries put there directly skip the wiring that addComponent
        // does.
        return components;
    }

    public void forEachComponent(ComponentCallback callback) {
        // Iterating a copy avoids ConcurrentModificationException when a callback changes the map.
        for (BaseComponent component : new ArrayList<>(components.values())) {
            callback.onComponent(component);
        }
    }

    @Override
    public IPlayer getShareData() {
        return player;
    }

    @Override
    public void sendEvent(String key, int code, Bundle data) {
        forEachComponent(component -> {
            // TextUtils.equals also matches nulls, so a null key reaches only components whose
            // name is null.
            if (TextUtils.equals("key_all", key) || TextUtils.equals(key, component.getName())) {
                component.onReceiverData(code, data);
            }
        });
    }

    public void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        forEachComponent(component -> component.onPlayerEvent(eventCode, bundle));
    }

    public void dispatchErrorEvent(int errorCode, Bundle bundle) {
        forEachComponent(component -> component.onErrorEvent(errorCode, bundle));
    }

    @Override
    public void onStart() {
        forEachComponent(BaseComponent::onStart);
    }

    @Override
    public void onResume() {
        forEachComponent(BaseComponent::onResume);
    }

    @Override
    public void onPause() {
        forEachComponent(BaseComponent::onPause);
    }

    @Override
    public void onStop() {
        forEachComponent(BaseComponent::onStop);
    }

    /**
     * Destroys every component and forgets them.
     */
    @Override
    public void onDestroy() {
        forEachComponent(BaseComponent::onDestroy);
        // Cleared only after every component has been destroyed, so a later dispatch reaches none
        // of them.
        components.clear();
    }
}
