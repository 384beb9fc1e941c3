/*
 * Declares a final class that has no fields or methods.
 */
package com.veldevan.sdk.utils;

public final class Constants {
}
