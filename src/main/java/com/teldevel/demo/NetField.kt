package com.teldevel.demo

/**
 * One key the demo asks for: [key] names its SharedPreferences entry, [label] is what the user
 * sees, and [testDefault] is used while nothing is saved (null = no public test value).
 */
data class NetField(
    val key: String,
    val label: String,
    val testDefault: String? = null,
)
