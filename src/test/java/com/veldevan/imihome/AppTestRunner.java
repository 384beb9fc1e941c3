/*
 * A Robolectric runner that puts React Native's SoLoader into test mode inside each test's sandbox
 * before Robolectric sets up the Application for that test.
 */
package com.veldevan.imihome;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.internal.bytecode.Sandbox;

import java.lang.reflect.Method;

/**
 * Robolectric runner for tests that boot the app's Application (HomeApplication, from the
 * manifest). HomeApplication.onCreate starts React Native's SoLoader (IMIInitHelper), whose
 * ApplicationSoSource needs the app's nativeLibraryDir; Robolectric leaves it null, so
 * SoLoader.init would throw a NullPointerException. The JVM host loads no .so through SoLoader
 * anyway, so before the Application is created the runner puts SoLoader in its own test mode
 * (SoLoader.setInTestMode(): a no-op library source), after which SoLoader.init returns at once.
 */
public class AppTestRunner extends RobolectricTestRunner {

    public AppTestRunner(Class<?> testClass) throws InitializationError {
        super(testClass);
    }

    @Override
    protected void beforeTest(Sandbox sandbox, FrameworkMethod method, Method bootstrappedMethod) throws Throwable {
        // Reflection through the sandbox class loader is needed because the app uses the sandbox's
        // own copy of SoLoader. Calling the SoLoader on the test's class path would leave that
        // copy unchanged.
        sandbox.getRobolectricClassLoader()
                .loadClass("com.facebook.soloader.SoLoader")
                .getMethod("setInTestMode")
                .invoke(null);
        // Runs after setInTestMode, because Robolectric's beforeTest is where the Application is
        // created and its onCreate runs.
        super.beforeTest(sandbox, method, bootstrappedMethod);
    }
}
