/*
 * One server region entry as parsed from country-server.json, matched by abbreviation or by locale
 * country codes.
 */
package com.veldevan.kt.utils

import java.util.ArrayList

data class LocalServerUrlModel(
    val serverName: String,
    //简称
    val abbreviation: String,
    val gatewayUrl: String,
    val cloudDebugUrl: String,
    val cloudReleaseUrl: String,
    val domainAbbreviationArray: ArrayList<String>
)
