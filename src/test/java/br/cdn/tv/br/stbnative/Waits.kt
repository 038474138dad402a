package br.cdn.tv.br.stbnative

import android.os.Looper
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf

/**
 * Runs the main looper until the condition holds: the app's network calls finish on background
 * threads and post their results back to the main thread.
 */
fun idleUntil(what: String, timeoutMs: Long = 15_000, condition: () -> Boolean) {
    val end = System.currentTimeMillis() + timeoutMs
    while (System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        // Wall-clock sleep lets background threads finish in real time; looper idling alone does
        // not advance them.
        Thread.sleep(50)
    }
    fail("timed out waiting for $what")
}
