/*
 * Describes one placement as serializable data: name, format, waterfall entries and load settings.
 */
package com.teldevel.core.config

import kotlinx.serialization.Serializable

/**
 * Fields with defaults may be omitted when decoding; missing ones take these values.
 */
@Serializable
data class PlacementConfig(
    val name: String,
    val format: String,
    val entries: List<WaterfallEntry> = emptyList(),
    val loadTimeoutMs: Long = 10_000L,
    val parallelLoad: Boolean = false,
    val parallelCount: Int = 2,
)
