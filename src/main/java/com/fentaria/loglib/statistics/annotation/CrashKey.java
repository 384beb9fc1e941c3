/*
 * String key used by EventLogHelper.postRNCrashInfo for crash reports; source retention only.
 */
package com.fentaria.loglib.statistics.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface CrashKey {
    String RN = "rn_crash";
}
