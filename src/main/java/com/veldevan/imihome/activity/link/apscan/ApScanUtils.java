/*
 * Declares a final utility class that has no members yet.
 */
package com.veldevan.imihome.activity.link.apscan;

public final class ApScanUtils {
}
