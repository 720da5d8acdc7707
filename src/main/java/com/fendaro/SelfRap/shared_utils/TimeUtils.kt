/*
 * Formats millisecond counts as mm:ss, and runs a block in a coroutine after a delay, either once
 * or repeatedly.
 */
package com.fendaro.SelfRap.shared_utils

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Hours are dropped: 3725000 ms leaves 125000 after the modulo, giving "02:05".
 */
fun Int.applyTimePattern(): String {
    var remaining = this

    remaining %= (1000 * 60 * 60)
    val minutes = remaining / (1000 * 60)
    remaining %= (1000 * 60)
    val seconds = remaining / 1000

    return getWithZero(minutes) + ":" + getWithZero(seconds)
}

private fun getWithZero(inputValue: Int): String {
    return if (inputValue <= 9) "0$inputValue" else inputValue.toString()
}

/**
 * With onRepeat true, the block reruns every durationInMillis until the returned Job is cancelled.
 * The inner delay calls resolve to kotlinx's delay(Long).
 */
fun delay(
    coroutineScope: CoroutineScope,
    durationInMillis: Long = 500L,
    dispatcher: CoroutineDispatcher = Dispatchers.Main,
    onRepeat: Boolean = true,
    block: () -> Unit
): Job = coroutineScope.launch(dispatcher) {
    if (!onRepeat) {
        delay(durationInMillis)
        block()
    }

    while (onRepeat) {
        delay(durationInMillis)
        block()
    }
}
