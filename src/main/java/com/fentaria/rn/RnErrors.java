/*
 * Shared rejection message strings; one constant, used when creating a directory fails.
 */
package com.fentaria.rn;

/**
 * Messages a native module rejects a plug-in page's promise with.
 */
public class RnErrors {

    public static final String CREATE_DIR_FAIL = "create dir fail";
}
