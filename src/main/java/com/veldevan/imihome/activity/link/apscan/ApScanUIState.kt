/*
 * The phases the AP scan screen can show.
 */
package com.veldevan.imihome.activity.link.apscan

import com.veldevan.common.model.DeviceInfo

sealed class ApScanUIState{
    /**
     * count is the interval's tick value plus one.
     */
    data class Scan(val count: Int): ApScanUIState()
    data class ScanResult(var result: List<DeviceInfo>): ApScanUIState()
    data class ScanFailed (val time: Long): ApScanUIState()
    object INIT: ApScanUIState()
}
