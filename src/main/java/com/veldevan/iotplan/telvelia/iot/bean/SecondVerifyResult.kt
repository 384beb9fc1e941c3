/*
 * Holds a second-verification answer as plain fields; transformBeanInfo is empty, so nothing is
 * filled from a raw object.
 */
package com.veldevan.iotplan.telvelia.iot.bean

import com.veldevan.common.model.BaseBean

data class SecondVerifyResult(
    var type: Int,
    var account: String,
    var skipped: Int,
    var countryCode: String

) : BaseBean() {
    override fun transformBeanInfo(`object`: Any?) {
    }


}
