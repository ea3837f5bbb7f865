package com.teldevel.core.config

import kotlinx.serialization.json.Json

/** The one JSON format for [AdConfig]: the remote answer, the static fixture and the stored copy. */
internal val configJson: Json = Json { ignoreUnknownKeys = true }
