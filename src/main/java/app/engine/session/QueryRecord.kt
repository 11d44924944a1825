/*
 * Tracked query with id, accumulated JSON fields and native prediction metadata.
 */
package app.engine.session

import kotlinx.serialization.json.JsonObject

data class QueryRecord(
    val id: Long,
    val fields: JsonObject,
    val native: PredictionMetadata,
)
