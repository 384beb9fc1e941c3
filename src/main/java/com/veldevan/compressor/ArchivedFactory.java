/*
 * Factory that ignores the requested type and returns a new TAR archiver on every call.
 */
package com.veldevan.compressor;

/**
 * 归档工厂类
 */
public class ArchivedFactory {

    public static final int TAR = 1;

    public static Archived create(int type) {
        return new ArchivedTar();
    }
}
