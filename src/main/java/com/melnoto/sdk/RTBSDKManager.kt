/*
 * Singleton holding global SDK settings; assigning logLevel also updates Log.logLevel.
 */
package com.melnoto.sdk

import com.melnoto.sdk.logging.Log

object RTBSDKManager {
    val sdkVersion: String
        get() = "1.1.4"
    var logLevel: Int = 4
    set(value) {
        field = value
        Log.logLevel = value
    }
    var isGDPRApplies = true
    /**
     * Null by default, so an unset value stays distinguishable from an explicit false.
     */
    var isPaid: Boolean? = null
    var isChildDirected: Boolean? = null
    var testModeEnabled: Boolean? = false
    var useGeoLocation: Boolean = false
}
