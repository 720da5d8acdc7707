package com.brimetor.ecosystem.utils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * Runs block after durationInMillis, and again after each further interval when repeat is set,
 * until the returned Job is cancelled.
 */
fun delay(coroutineScope: CoroutineScope, durationInMillis: Long, repeat: Boolean = false, block: () -> Unit): Job =
    coroutineScope.launch {
        do {
            // The wait comes first, so block never runs at once. Cancelling during the wait stops
            // it before the next run.
            delay(durationInMillis)
            block()
        } while (repeat && isActive)
    }
