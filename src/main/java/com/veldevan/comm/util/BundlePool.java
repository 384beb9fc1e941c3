/*
 * Nothing is reused: obtain always returns a new, empty Bundle.
 */
package com.veldevan.comm.util;

import android.os.Bundle;

/**
 * Hands out Bundles for passing parameters; each call gives a fresh, empty Bundle.
 */
public class BundlePool {

    public static Bundle obtain() {
        return new Bundle();
    }
}
