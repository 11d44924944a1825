/*
 * Holds the translation history as a list of records in a private preferences file, parsed once at
 * construction into a state flow that observers read through a read-only view. saveRecords writes
 * a list under the same key but does not touch the flow, so callers must also set recordsState for
 * observers to see the change.
 */
package app.ui3

import android.content.Context
import android.content.SharedPreferences
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import org.json.JSONArray
import org.json.JSONObject

/**
 * 翻译历史记录：以 JSON 数组存在 SharedPreferences "translate_history" 的 "records" 键中。
 * 读取失败时为空列表。
 */
class TranslateHistory(context: Context) {
    val prefs: SharedPreferences = context.applicationContext.getSharedPreferences("translate_history", Context.MODE_PRIVATE)
    val recordsState: MutableStateFlow<List<TranslateRecord>> = MutableStateFlow(
        prefs.getString("records", null)?.let { s ->
            runCatching {
                // Malformed JSON yields an empty history; entries that are not objects are
                // skipped, and missing fields become empty strings or 0.
                val arr = JSONArray(s)
                (0 until arr.length()).mapNotNull { i ->
                    arr.optJSONObject(i)?.let { o ->
                        TranslateRecord(
                            from = o.optString("from"),
                            to = o.optString("to"),
                            source = o.optString("source"),
                            target = o.optString("target"),
                            at = o.optLong("at"),
                        )
                    }
                }
            }.getOrDefault(emptyList())
        } ?: emptyList()
    )
    val records: StateFlow<List<TranslateRecord>> = recordsState.asStateFlow()

    fun saveRecords(list: List<TranslateRecord>) {
        // These keys must match the reader above.
        val arr = JSONArray(); list.forEach { arr.put(JSONObject().put("from", it.from).put("to", it.to).put("source", it.source).put("target", it.target).put("at", it.at)) }
        // The whole list replaces the stored value, and apply writes it asynchronously.
        prefs.edit().putString("records", arr.toString()).apply()
    }

    companion object
}
