package com.brimetor.ecosystem.data

import com.obrinex.rxbase.Rx

private const val TAG = "Ecosystem"

/**
 * Publishes an analytics event on the ad SDK's event bus; params are key, value, key, value...
 */
fun logEvent(name: String, vararg params: String) {
    val map = HashMap<String, String>()
    // Params are read in pairs; an odd trailing key is dropped, e.g. (a, 1, b) gives {a=1}.
    for (i in 0 until params.size - 1 step 2) map[params[i]] = params[i + 1]
    Rx.publish("analytic_inner_log_event", TAG, "event_name", name, "map", map)
}
