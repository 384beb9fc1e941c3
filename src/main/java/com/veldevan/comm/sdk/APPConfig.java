/*
 * Declares an empty class with no fields or methods.
 */
package com.veldevan.comm.sdk;

public class APPConfig {
}
