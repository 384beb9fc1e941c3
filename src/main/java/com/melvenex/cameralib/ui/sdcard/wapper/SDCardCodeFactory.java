/*
 * Maps a model name to its status codes through one shared constant instance, which every caller
 * gets.
 */
package com.melvenex.cameralib.ui.sdcard.wapper;

/**
 * Gives the SD-card status codes of a camera model. All cameras of this app report the Aliyun
 * LinkVisual StorageStatus property: 0 no card, 1 normal, 2 not formatted, 3 formatting; the
 * app adds 4 for ejected and 5 for full.
 */
public class SDCardCodeFactory {

    private static final ISDCardCode AL_CODE = new ISDCardCode() {
        @Override
        public int stateNormal() {
            return 1;
        }

        @Override
        public int stateNo() {
            return 0;
        }

        @Override
        public int stateNeedFormat() {
            return 2;
        }

        @Override
        public int stateForming() {
            return 3;
        }

        @Override
        public int stateOut() {
            return 4;
        }

        @Override
        public int stateFull() {
            return 5;
        }
    };

    private SDCardCodeFactory() {
    }

    /**
     * The model argument is not read, so any string, null included, gives AL_CODE.
     */
    public static ISDCardCode create(String model) {
        return AL_CODE;
    }
}
