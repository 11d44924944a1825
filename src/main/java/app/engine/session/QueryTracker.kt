/*
 * Merges timestamped JSON fields into tracked query records while holding a single lock.
 * logEnqueued and logOutcome stamp System.nanoTime and hand their fields to updateRecord.
 * updateRecord edits the map entry, the current record, or both when they share an id.
 */
package app.engine.session

import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonNull
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive

internal object QueryTracker {
    private var current: QueryRecord? = null
    private val lock = Any()
    private val records = linkedMapOf<Long, QueryRecord>()
    private val pending = ArrayDeque<QueryRecord>()

    fun logOutcome(id: Long?, outcome: String, failureType: String?, active: Boolean? = null) = updateRecord(
        id, mapOf("completedNs" to JsonPrimitive(System.nanoTime()), "outcome" to JsonPrimitive(outcome),
            "failureType" to (failureType?.let(::JsonPrimitive) ?: JsonNull),
            "continuationActiveAtCompletion" to (active?.let(::JsonPrimitive) ?: JsonNull)),
    )

    internal fun logEnqueued(id: Long?) = updateRecord(
        id, mapOf("enqueuedNs" to JsonPrimitive(System.nanoTime()), "outcome" to JsonPrimitive("queued")),
    )

    fun updateRecord(id: Long?, fields: Map<String, JsonElement>) {
        if (id == null) return
        synchronized(lock) {
            // Null or unknown ids are ignored without error.
            val base = records[id] ?: current?.takeIf { it.id == id } ?: return
            // Right-hand fields win, so a later outcome replaces "queued".
            val updated = base.copy(fields = JsonObject(base.fields + fields))
            if (records.containsKey(id)) records[id] = updated
            if (current?.id == id) current = updated
        }
    }
}
