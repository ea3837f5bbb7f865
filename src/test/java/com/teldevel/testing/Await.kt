package com.teldevel.testing

import android.os.Looper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.robolectric.Shadows.shadowOf

/**
 * Lets the main looper run until [condition] holds: work on Dispatchers.Default/IO posts its
 * results to the main thread, which is the test thread under Robolectric. Fails after [timeoutMs].
 */
fun awaitUntil(timeoutMs: Long = 5_000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        check(System.currentTimeMillis() < deadline) { "Condition not met within ${timeoutMs}ms" }
        Thread.sleep(10)
    }
}

/** Runs [block] off the main thread, as TeldeVel does, letting the main looper serve it. */
@OptIn(kotlinx.coroutines.ExperimentalCoroutinesApi::class)
fun <T> awaitResult(block: suspend () -> T): Result<T> {
    val result = CoroutineScope(Dispatchers.Default).async { runCatching { block() } }
    awaitUntil { result.isCompleted }
    return result.getCompleted()
}
