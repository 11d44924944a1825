/*
 * Merges remote clips into the clipboard history, newest first. Clips are walked in reverse so the
 * list's first clip ends up at the head. Each insert skips duplicate text, prunes expired entries
 * and trims to 20, then saves and notifies.
 */
package ime.session

import app.sync.RemoteClip
import cn.alsano.ime.keyboard.panel.ClipboardStore
import cn.alsano.ime.keyboard.panel.ClipboardStore.Entry

/** 将剪贴板同步内容批量保存到剪贴板历史面板, 最新在前, 最多保留 20 条. */
class ClipboardSaver(
    private val controller: ImeController,
    private val clips: List<RemoteClip>,
) {
    suspend fun save() {
        val suggestions = controller.fetchSuggestionMap()
        // 倒序遍历: 列表首项最后插入表头
        clips.asReversed().forEach { clip ->
            val store = controller.clipboardStore
            val content = clip.content
            // A device with no entry in the map gets an empty source.
            val source = suggestions[clip.deviceId].orEmpty()
            if (!content.isBlank() && content.length <= 5000 && store.enabled) {
                // 已有相同内容则跳过
                if (store.entries.any { it.text == content }) return@forEach
                val now = System.currentTimeMillis()
                store.entries.removeAll { ClipboardStore.isExpired(it.at, now) }
                store.entries.add(0, Entry(content, System.currentTimeMillis(), source))
                // Trims from the tail, so the oldest go. For example, 20 entries plus one insert
                // drops one.
                while (store.entries.size > 20) {
                    store.entries.removeAt(store.entries.size - 1)
                }
                store.save()
                store.onChanged?.invoke()
            }
        }
    }
}
