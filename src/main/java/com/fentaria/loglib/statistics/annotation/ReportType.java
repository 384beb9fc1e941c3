/*
 * Report-type codes; with IntDef and source retention, lint checks that annotated ints are one of
 * these three values.
 */
package com.fentaria.loglib.statistics.annotation;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
@IntDef({ReportType.CLICK, ReportType.EVENT, ReportType.CRASH})
public @interface ReportType {

    /**
     * 上报类型
     */
    int CLICK = 0;
    int EVENT = 1;
    int CRASH = 2;
}
