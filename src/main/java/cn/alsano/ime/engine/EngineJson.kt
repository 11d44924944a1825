package cn.alsano.ime.engine

import kotlinx.serialization.json.Json

// Shared Json instance used by the engine for its serialized requests and plans.
object EngineJson {
    val json = Json {
        // JSON fields these classes don't declare are skipped while decoding instead of throwing.
        ignoreUnknownKeys = true
        encodeDefaults = true
    }
}
