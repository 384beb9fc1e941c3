/*
 * Keeps named player components in a map and forwards calls to them. Each added component gets
 * this group as its share-data sender, so it can reach one named component, or all of them with
 * "key_all", through sendEvent. Lifecycle, error and player events go to every component, in
 * HashMap order, so no component can count on being called before another.
 */
package com.melvenex.cameralib.player.viewgroup;

import android.os.Bundle;
import android.text.TextUtils;

import com.melvenex.cameralib.player.component.BaseComponent;
import com.melvenex.cameralib.player.component.handle.ILifeCycle;
import com.melvenex.cameralib.player.component.handle.IShareDataSender;

import java.util.HashMap;
import java.util.Map;

public class BaseViewGroup<T extends BaseComponent> implements ILifeCycle, IShareDataSender {
    /**
     * Keyed by the name given to addViewCover. Adding a component under a name already in use
     * replaces the earlier one, which then gets no further calls.
     */
    private Map<String, T> mViewCoverArray;//组件集合

    public BaseViewGroup() {
        mViewCoverArray = new HashMap<>();
    }

    /**
     * The component must not be null, because setShareDataSender is called on it before it is
     * stored.
     */
    public void addViewCover(String name, T viewCover) {
        viewCover.setShareDataSender(this);
        mViewCoverArray.put(name, viewCover);
    }

    @Override
    public void sendEvent(final String key, final int eventCode, final Bundle bundle) {
        doForeach(new IComponentCallback() {
            @Override
            public void onComponent(BaseComponent cover) {
                // Any key other than "key_all" is matched against each component's own getName(),
                // not the map key. A component stored as "a" whose getName() returns "b" only gets
                // events sent to "b".
                if (TextUtils.equals("key_all", key)) {
                    cover.onReceiverData(eventCode, bundle);
                } else if (cover.getName().equals(key)) {
                    cover.onReceiverData(eventCode, bundle);
                }
            }
        });
    }

    @Override
    public void onStart() {
        doForeach(new IComponentCallback() {
            @Override
            public void onComponent(BaseComponent cover) {
                cover.onStart();
            }
        });
    }

    @Override
    public void onResume() {
        doForeach(new IComponentCallback() {
            @Override
            public void onComponent(BaseComponent cover) {
                cover.onResume();
            }
        });
    }

    @Override
    public void onPause() {
        doForeach(new IComponentCallback() {
            @Override
            public void onComponent(BaseComponent cover) {
                cover.onPause();
            }
        });
    }

    @Override
    public void onStop() {
        doForeach(new IComponentCallback() {
            @Override
            public void onComponent(BaseComponent cover) {
                cover.onStop();
            }
        });
    }

    @Override
    public void onDestroy() {
        doForeach(new IComponentCallback() {
            @Override
            public void onComponent(BaseComponent cover) {
                cover.onDestroy();
            }
        });
        // The map is emptied only after every component has had onDestroy. Later events reach
        // nothing until components are added again.
        mViewCoverArray.clear();
    }

    /**
     * This loop walks the live key set. A callback that adds components during the loop makes
     * HashMap throw ConcurrentModificationException.
     */
    public void doForeach(IComponentCallback callback) {
        for (String name : mViewCoverArray.keySet()) {
            callback.onComponent(mViewCoverArray.get(name));
        }
    }

    /**
     * 错误事件
     *
     * @param eventCode 错误码
     * @param bundle    附带的数据
     */
    public void dispatchErrorEvent(int eventCode, Bundle bundle) {
        // Null entries are skipped before the error callback.
        for (String key : mViewCoverArray.keySet()) {
            BaseComponent cover = mViewCoverArray.get(key);
            if (cover != null) {
                cover.onErrorEvent(eventCode, bundle);
            }
        }
    }

    /**
     * 播放器内部事件
     *
     * @param eventCode 事件码
     * @param bundle    附带的数据
     */
    public void dispatchPlayerEvent(int eventCode, Bundle bundle) {
        for (String key : mViewCoverArray.keySet()) {
            BaseComponent cover = mViewCoverArray.get(key);
            if (cover != null) {
                cover.onPlayerEvent(eventCode, bundle);
            }
        }
    }


    public interface IComponentCallback {
        void onComponent(BaseComponent cover);
    }

}
