/*
 * Lets callers plug in their own way of loading a native library by name.
 */
package com.veldevan.util;

/**
 * Loads one native library by name (in place of System.loadLibrary).
 */
public interface ILoadSo {

    void loadSo(String libName);
}
