/*
 * Exposes one native module, BoneBridge, to React Native through a lazy package. The bridge is
 * wrapped in a ModuleSpec whose provider builds it on request, and the package adds no JavaScript
 * modules or view managers.
 */
package com.aliyun.alink.page.rn.rnpackage;

import com.aliyun.alink.page.rn.rnpackage.nativemodules.BoneBridge;
import com.facebook.react.LazyReactPackage;
import com.facebook.react.bridge.JavaScriptModule;
import com.facebook.react.bridge.ModuleSpec;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.model.ReactModuleInfoProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Provider;

public class BonePackage extends LazyReactPackage {
    @Override
    public List<ModuleSpec> getNativeModules(final ReactApplicationContext reactContext) {
        List ret = new ArrayList<ModuleSpec>(1);
        // Nothing is built here: each get() call on the provider creates a new BoneBridge over the
        // captured context.
        ret.add(new ModuleSpec(BoneBridge.class, new Provider() {
            @Override
            public Object get() {
                return createModule();
            }

            public NativeModule createModule() {
                return new BoneBridge(reactContext);
            }
        }));
        return ret;
    }

    @Override
    public List<Class<? extends JavaScriptModule>> createJSModules() {
        return Collections.emptyList();
    }

    @Override
    public List<ModuleSpec> getViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    @Override
    public ReactModuleInfoProvider getReactModuleInfoProvider() {
        // Module metadata is found by reflection over this package.
        return LazyReactPackage.getReactModuleInfoProviderViaReflection(this);
    }
}
