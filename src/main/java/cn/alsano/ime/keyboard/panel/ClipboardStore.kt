/*
 * Keeps a clipboard text history of at most 20 entries, newest first, stored as JSON in shared
 * preferences, and drops entries older than 90 days. On construction it loads the saved list,
 * accepting either the entry format or a plain list of strings, then registers a listener built
 * from this store on the system clipboard. checkClipboard reads the first clip item, moves or
 * inserts it at the head, trims and saves, then fires onChanged and textListener. Text that is not
 * recorded still reaches textListener, unless it equals lastText.
 */
package cn.alsano.ime.keyboard.panel

import android.content.ClipboardManager
import android.content.Context
import app.accessibility2.ClipboardChangeListener
import ime.session.ImeController
import kotlinx.serialization.Serializable
import kotlinx.serialization.builtins.ListSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.Json

/**
 * 剪切板历史存储：数据层，无 UI 依赖。
 * 负责：去重、FIFO 上限 20、90 天过期、JSON 持久化、剪切板监听、缓存回退。
 */
class ClipboardStore(private val ime: ImeController) {

    @Serializable
    data class Entry(val text: String, val at: Long = 0, val fromDevice: String = "")

    private val prefs = ime.applicationContext.getSharedPreferences("clipboard_history", Context.MODE_PRIVATE)

    val entries = mutableListOf<Entry>()
    @Volatile var paused = false
    @Volatile var enabled = true

    var onChanged: (() -> Unit)? = null
    /** 剪切板文本变化回调（供 IME 广播） */
    var textListener: ((String) -> Unit)? = null

    val clipboardManager =
        ime.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
    private var lastText: String? = null
    val clipListener = ClipboardChangeListener(this)

    init {
        loadEntries()
        clipboardManager.addPrimaryClipChangedListener(clipListener)
    }

    @Suppress("DEPRECATION")
    fun checkClipboard() {
        if (paused) return
        // Any throwable while reading the clip is treated as an empty clipboard.
        val clip = try { clipboardManager.primaryClip } catch (_: Throwable) { null } ?: return
        if (clip.itemCount == 0) return
        val text = clip.getItemAt(0)?.coerceToText(null)?.toString() ?: return
        if (text.isBlank()) return

        // 历史记录仅在 enabled 且不超过 5000 字符时执行（避免大文本占用存储+卡顿）
        if (enabled && text.length <= 5000) {
            // existIdx is -1 for new text, 0 when it is already the newest (nothing changes), and
            // above 0 when it must move to the front: copying c over [a, b, c] gives [c, a, b].
            val existIdx = entries.indexOfFirst { it.text == text }
            // 头部重复，不变化
            if (existIdx != 0) {
                if (existIdx > 0) entries.removeAt(existIdx) // 移动到头部
                val now = System.currentTimeMillis()
                // Expired entries are pruned only here, when something is added.
                entries.removeAll { isExpired(it.at, now) }
                entries.add(0, Entry(text, System.currentTimeMillis()))
                while (entries.size > 20) entries.removeAt(entries.size - 1)
                save()
                lastText = text
                onChanged?.invoke()
                textListener?.invoke(text)
            }
            return
        }

        // 上次处理的文本比较：文本未变化则跳过 IME 回调（避免 primaryClip 多次触发）
        if (text == lastText) return
        lastText = text
        textListener?.invoke(text)
    }

    /** 回退：从剪切板读取文本 */
    @Suppress("DEPRECATION")
    fun readClipboardText(): String? {
        if (paused) return null
        val clip = try { clipboardManager.primaryClip } catch (_: Throwable) { null } ?: return null
        if (clip.itemCount == 0) return null
        val text = clip.getItemAt(0)?.coerceToText(null)?.toString() ?: return null
        return text.takeIf { it.isNotBlank() }
    }

    // ---- 持久化 ----

    private fun loadEntries() {
        val json = prefs.getString("items", "[]") ?: "[]"
        val parsed = runCatching { Json.decodeFromString(ListSerializer(Entry.serializer()), json) }.getOrNull()
            ?: (runCatching { Json.decodeFromString(ListSerializer(String.serializer()), json) }.getOrNull()?.map { Entry(it) })
        val now = System.currentTimeMillis()
        val list = parsed?.let { sel ->
            sel.take(20)
                .map { e -> if (e.at == 0L) e.copy(at = now) else e }
                .filterNot { isExpired(it.at, now) }
        }
        // The lists are compared by value, so any truncation, time stamping, expiry or format
        // change is written back.
        if (list != null) { entries.addAll(list); if (entries != parsed) save() }
    }

    internal fun save() {
        val json = Json.encodeToString(ListSerializer(Entry.serializer()), entries)
        prefs.edit().putString("items", json).apply()
    }

    companion object {
        /** 记录保留期：90 天 */
        private const val MAX_AGE_MS = 90 * 24 * 3600_000L

        /**
         * An entry with at = 0 never expires. The limit is 7,776,000,000 ms, so an entry from 91
         * days ago is expired.
         */
        fun isExpired(at: Long, now: Long): Boolean = at > 0L && now - at > MAX_AGE_MS
    }
}
