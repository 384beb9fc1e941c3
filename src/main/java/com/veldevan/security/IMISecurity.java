/*
 * Java face of a native signing library, which is loaded once when the class is first used. The
 * static block throws UnsatisfiedLinkError if the library cannot be loaded. The app id and signing
 * calls use the image read by initWithSecurityJpg, so that call comes first and its result should
 * be checked for a negative code.
 */
package com.veldevan.security;

/**
 * Signs requests with the app's security image (assets/imi_security.jpg) through the native
 * "imisecurity" library. Every method returns a negative code when the image cannot be used.
 */
public class IMISecurity {

    static {
        System.loadLibrary("imisecurity");
    }

    /**
     * Reads the security image for this package; returns 0 or more on success, a negative code
     * otherwise. out receives up to 128 bytes of image data.
     */
    public native int initWithSecurityJpg(String packageName, byte[] jpg, int length, byte[] out);

    /**
     * The app id held by the image read in initWithSecurityJpg.
     */
    public native String getAppIdFromSecurityJpg();

    /**
     * Signs data[0, length) into out (capacity outLength); returns the signature length, or a
     * negative code.
     */
    public native int signWithSecurityJpg(byte[] data, int length, byte[] out, int outLength);
}
