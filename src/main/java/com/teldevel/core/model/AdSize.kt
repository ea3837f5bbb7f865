/*
 * Holds requested ad width and height, with preset standard sizes and a negative sentinel that
 * marks an adaptive size.
 */
package com.teldevel.core.model

/**
 * Requested ad dimensions.
 */
data class AdSize(
    val width: Int,
    val height: Int,
) {
    companion object {
        val BANNER = AdSize(320, 50)
        val LARGE_BANNER = AdSize(320, 100)
        val MEDIUM_RECTANGLE = AdSize(300, 250)
        val LEADERBOARD = AdSize(728, 90)

        /** Sentinel for an adaptive size. */
        val ADAPTIVE = AdSize(-1, -1)
    }

    /**
     * Compares by data-class equality, so any AdSize(-1, -1) counts as adaptive, not just the
     * ADAPTIVE instance.
     */
    val isAdaptive: Boolean get() = this == ADAPTIVE
}
