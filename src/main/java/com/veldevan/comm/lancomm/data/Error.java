/*
 * Numeric error codes; ERROR_CONNECT_FAIL marks a failed connection attempt.
 */
package com.veldevan.comm.lancomm.data;

public class Error {
    public static final int ERROR_CONNECT_FAIL = 10001;

}
