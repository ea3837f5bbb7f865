/*
 * Writes messages under one tag to the Android log, dropping any whose level is below a shared
 * threshold that starts at NONE, so nothing is logged until level is lowered.
 */
package com.teldevel.core.internal

import android.util.Log

/**
 * Tiny levelled logger over [android.util.Log].
 */
object TeldeVelLog {
    /**
     * Priorities are the android.util.Log constants; NONE uses Int.MAX_VALUE so no real level
     * passes it.
     */
    enum class Level(val priority: Int) {
        VERBOSE(Log.VERBOSE), DEBUG(Log.DEBUG), INFO(Log.INFO), WARN(Log.WARN), ERROR(Log.ERROR), NONE(Int.MAX_VALUE),
    }

    private const val TAG = "TeldeVel"

    /**
     * Volatile so that a level set on one thread is seen by loggers on other threads.
     */
    @Volatile
    var level: Level = Level.NONE

    fun v(msg: String) = log(Level.VERBOSE, msg, null)
    fun d(msg: String) = log(Level.DEBUG, msg, null)
    fun i(msg: String) = log(Level.INFO, msg, null)
    fun w(msg: String, t: Throwable? = null) = log(Level.WARN, msg, t)
    fun e(msg: String, t: Throwable? = null) = log(Level.ERROR, msg, t)

    private fun log(l: Level, msg: String, t: Throwable?) {
        // With level set to WARN, DEBUG's priority is below WARN's, so the call returns here,
        // while WARN and ERROR pass.
        if (l.priority < level.priority) return
        when (l) {
            Level.VERBOSE -> Log.v(TAG, msg, t)
            Level.DEBUG -> Log.d(TAG, msg, t)
            Level.INFO -> Log.i(TAG, msg, t)
            Level.WARN -> Log.w(TAG, msg, t)
            Level.ERROR -> Log.e(TAG, msg, t)
            Level.NONE -> Unit
        }
    }
}
