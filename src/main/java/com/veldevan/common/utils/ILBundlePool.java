/*
 * Keeps no state: obtain only constructs a Bundle, so each caller owns the one it gets and nothing
 * is recycled.
 */
package com.veldevan.common.utils;

import android.os.Bundle;

/**
 * Hands out Bundles for passing parameters between components. Each call gives a fresh, empty
 * Bundle, since a Bundle handed to another component cannot safely be reused.
 */
public class ILBundlePool {

    public static Bundle obtain() {
        return new Bundle();
    }
}
