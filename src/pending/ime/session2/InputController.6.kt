/*
 * Edits the composing buffer and the text around the cursor for an input method: backspace
 * handling, and committing a chosen pinyin candidate into the ZH buffer. handleDelete tries its
 * cases in a fixed order and stops at the first that applies: restoring the last committed ZH
 * segment, editing a non-empty buffer, undoing the last automatic replacement, then deleting
 * editor text before the cursor. commitCandidate rewrites the start of the buffer and records a
 * CaseReplacement in cacheStore.edits. handleDelete undoes the latest such record first and shifts
 * the positions of later ones. Both methods share composingBuffer, commitStack and revision. Each
 * buffer edit ends by clearing cachedResult and calling refreshState.
 */
package ime.session2

import android.view.inputmethod.ExtractedText
import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import app.ai.BridgeFunction
import app.engine.session.CandidateProvider
import app.engine.session.CommitTextAction
import app.engine.session.EditType
import app.engine.session.InputRequest
import app.engine.session.PendingCandidate
import app.engine.session.SessionEngine
import app.ime.Language
import app.offline.MultiCaseAction
import app.service.InputConnectionProvider
import app.text.isWhitespaceOrSpace
import chars.Decoder2
import cn.alsano.ime.engine.NativeBridge
import edit.PathBuilder
import java.util.Locale
import kotlinx.coroutines.Job

// This file is one part of the InputController class. This part deals with the
// composition: deleting and committing text around the cursor, and replacing
// a candidate in the pinyin buffer. Members it uses that other parts declare:
//   fun readTextAround(connection: InputConnection): PredictionEditor?
//   fun refreshState()
//   fun runOrQueue(action: () -> Unit): Boolean
//   fun notifyTextChange(type: EditType, before: String, after: String)
//   fun applyComposingRegion(connection: InputConnection)
//   fun obtainSession(): CandidateProvider?
//   fun updateComposingText(text: String, connection: InputConnection)
//   fun releaseResources()
//   fun clearComposingText(connection: InputConnection)
//   fun commitStackChanged()
//   fun composingLength(): Int
class InputController(
    val connectionProvider: InputConnectionProvider,
    val history2: ArrayList<Any?>,
    val pendingEdits: ArrayDeque<Any?>,
    val batchState: ImeController,
    val cacheStore: PathBuilder,
    val commitStack: ArrayList<PendingZhSegment>,
) {

    /**
     * Holds the raw keys being composed. handleDelete and commitCandidate edit it in place, and
     * after every edit they clear cachedResult and call refreshState.
     */
    val composingBuffer = StringBuilder()

    /**
     * Cleared whenever composingBuffer changes, so a value found here belongs only to the buffer
     * as it was before that change.
     */
    var cachedResult: CandidateSnapshot? = null
    var editBatch: EditBatch? = null
    var composeContext: ComposeContext? = null

    /** Active connection during composition/state-change batches. */
    var connection: InputConnection? = null

    /**
     * Set to null by cancelCandidateRequest before that method cancels the request's events and
     * jobs.
     */
    var candidateRequest: QueryTask? = null
    var composingActive = false

    /** Nesting depth of [runBatch]. */
    var batchDepth = 0

    var compositionId = 0L
    var batchId = 0L
    var snapshot: LearningSnapshot? = null
    var pendingSnapshot: LearningSnapshot? = null
    var lastSnapshot: LearningSnapshot? = null
    /**
     * commitCandidate accepts candidates only while this equals zhLayout. It starts at -1.
     */
    var syllableCandidatesLayout = -1
    var inputRequest: InputRequest? = null
    var activeSession2: CandidateProvider? = null
    var isFocused = false
    var engineSnapshot: SessionEngine? = null
    /**
     * Pair of the text to restore (first) and the text that replaced it (second). The next
     * backspace with an empty buffer reads it and clears it, whether or not the undo succeeds.
     */
    var pendingJob: Pair<*, *>? = null
    var dirty = false
    var lastCommitTime = 0L
    var activeSession3: SessionEngine? = null
    var inputStarted = false
    var lastText: String? = null
    var fullWidthSpace = false
    var cursorPosition: Int? = null
    var autoCommit = false
    var dictionaryLookup2: BridgeFunction? = null
    var composingRegion: Decoder2? = null
    var inputMethod: PredictionEditor? = null
    var cachedCandidates: CandidatePublication? = null
    var activeSession: ChineseCommitIntent? = null
    /**
     * Count of characters that the next backspace deletes before the cursor in one step. It is
     * reset to zero when used.
     */
    var commitLength = 0
    /**
     * While set, the next backspace with an empty buffer deletes one character on each side of the
     * cursor and clears this flag.
     */
    var isEnabled = false
    var isFinished = false
    var autoCorrect = false
    var autoCommit2 = false
    var revision = 0L
    /**
     * While this still matches the connection and the text around the cursor,
     * separatorBeforeCursor returns no separator. Any mismatch drops it.
     */
    var composingSpan: MvfContinuation? = null

    /** Letter case of the pinyin buffer in ZH mode: 0 is off, 2 is upper case, else lower case. */
    var zhLayout = 0

    var language: Language? = null
    lateinit var converter: TextUtils2
    var pendingText: String? = null
    var autoSpace = false
    var digitMapping = false
    var equationFlag = false
    var composingWasEmpty = false
    var tailEdited = false
    var defaultText: String? = null
    var suggestionList: List<Any?> = emptyList()
    var controllerFactory: R2.e_2? = null
    /**
     * The buffer text that candidates was computed for. commitCandidate rejects a commit when the
     * buffer has changed since then.
     */
    var composingKey: String? = null
    var candidates: List<PendingCandidate> = emptyList()
    var caseStyle1 = 0
    var composeStart2 = -1
    var lastEditTime = 0L

    /**
     * Prefers pendingSnapshot over snapshot and returns true when neither exists. Otherwise the
     * snapshot is current only if it is valid, has the same compositionId, refers to the very same
     * engine instance as activeSession3, and has that engine's current version.
     */
    fun isSnapshotCurrent(): Boolean {
        val current = pendingSnapshot ?: snapshot ?: return true
        if (current.valid && current.compositionId == compositionId) {
            val engine = activeSession3
            if (current.engine === engine && current.engineVersion == engine?.version?.get()) {
                return true
            }
        }
        return false
    }

    /**
     * Only a non-ASCII letter next to an ASCII letter or digit, in either order, gets a space. For
     * example, '中' then 'a' gives " ", while 'a' then 'b' gives "". Whitespace on either side, a
     * missing character, or autoSpace off all give "".
     */
    fun separatorBetween(before: Char?, after: Char?): String {
        if (!autoSpace || before == null || after == null ||
            before.isWhitespaceOrSpace() || after.isWhitespaceOrSpace()
        ) return ""
        return when {
            (before.isLetter() && before.code >= 0x80) &&
                (after.isLetterOrDigit() && after.code < 0x80) -> " "
            (before.isLetterOrDigit() && before.code < 0x80) &&
                (after.isLetter() && after.code >= 0x80) -> " "
            else -> ""
        }
    }

    /**
     * Drops the open edit batch, every queued edit and the batch connection together, so none
     * outlives the others.
     */
    fun resetBatch() {
        editBatch = null
        pendingEdits.clear()
        connection = null
    }

    /**
     * Works in MVF only. It looks at up to 64 characters before the cursor and returns " " when
     * the last non-control character is a Mongolian letter.
     */
    fun separatorBeforeCursor(connection: InputConnection): String {
        if (language != Language.MVF) return ""
        val rawBefore = connection.getTextBeforeCursor(64, 0)
            ?: return ""
        if (rawBefore.isEmpty()) return ""
        // Private-use MVF glyphs are converted to Unicode Mongolian first.
        val pua = rawBefore.indexOfFirst { c -> c.code in 0xE234..0xE34F }
        val before: CharSequence = if (pua >= 0) {
            val roman = rawBefore.toString()
            // Falls back to the raw text when the native conversion returns null.
            NativeBridge.nativeMvfToUnicode(roman) ?: roman
        } else rawBefore
        // The separator is suppressed only when the span belongs to this connection, the text ends
        // in a Mongolian control character and the surrounding text still equals the span's
        // editor. In every other case the span is discarded.
        composingSpan?.let { span ->
            if (span.connection === connection && before.isNotEmpty() &&
                MongolianTransliterator.isMongolianControl(before.last()) &&
                readTextAround(connection) == span.editor
            ) {
                return ""
            }
            composingSpan = null
        }
        val last = before.lastOrNull { !MongolianTransliterator.isMongolianControl(it) }
        // Mongolian block, without its variation selectors and vowel separator.
        return if (last != null && last in '\u1800'..'\u18AF' && last !in '\u180B'..'\u180F') " " else ""
    }

    /** Cancels the pending candidate request and all of its jobs. */
    fun cancelCandidateRequest() {
        // The field is cleared first, so a second call returns at once.
        val req = candidateRequest ?: return
        candidateRequest = null
        req.events.m(null)
        // Tokens are copied before the list is emptied. Each token's second element is then
        // cancelled as a Job.
        val tokens = req.pending.toList()
        req.pending.clear()
        for (token in tokens) (token.second as Job).cancel(null)
    }

    // =========================================================================
    //  Digit mapping
    // =========================================================================

    /**
     * In ZH mode with digit mapping on, a digit typed after a digit followed by a
     * mapped character yields `1` and the mapped text with the new digit appended.
     * Returns null otherwise.
     */
    fun makeDigitCandidate(
        seqForMap: CharSequence,
        winningChar: String,
    ): Pair<Int, String>? {
        // Only the last two characters of seqForMap are read. The last must be a key in
        // CandidateCase.digitMap and the one before it must be an ASCII digit. Full-width spacing
        // turns this off.
        if (language != Language.ZH || !digitMapping) return null
        if (fullWidthSpace || winningChar.length != 1 || winningChar[0] !in '0'..'9') return null
        if (seqForMap.length < 2) return null
        val prevDigit = CandidateCase.digitMap[seqForMap[seqForMap.length - 1]]
            ?: return null
        val twoKey = seqForMap[seqForMap.length - 2]
        if (twoKey !in '0'..'9') return null
        return Pair(1, prevDigit + winningChar)
    }

    // =========================================================================
    //  runBatch
    // =========================================================================

    /**
     * Runs [action] with [batchDepth] raised; afterwards [connection] is the
     * provider's current connection.
     */
    fun runBatch(action: () -> Unit) {
        val provider = connectionProvider
        // runBatch must not start while an edit batch is open. check throws IllegalStateException
        // if one is.
        check(editBatch == null)
        batchDepth++
        try {
            action()
        } finally {
            // Because this runs in finally, the depth is restored and the connection refreshed
            // even when action throws.
            batchDepth--
            connection = provider.activeInputConnection()
        }
    }

    // =========================================================================
    //  handleDelete
    // =========================================================================

    fun handleDelete() {
        // When runOrQueue takes the delete as an ActionOp, handling ends here.
        if (runOrQueue(ActionOp(this, 1))) return
        activeSession = null
        val conn = connectionProvider.activeInputConnection() ?: return
        defaultText = ""
        val selectionToRestore = commitStack.lastOrNull()
        // A backspace in ZH reopens the last committed segment when its tail was never edited, or
        // when the buffer is empty. Its keys go back in front of the buffer: a segment that
        // consumed "ni" with buffer "hao" gives "nihao".
        if (language == Language.ZH && selectionToRestore != null &&
            (!selectionToRestore.tailEdited || composingBuffer.isEmpty())
        ) {
            selectionToRestore.selection?.let { sel ->
                activeSession2?.let { session -> session.commands.submit(MultiCaseAction(11, sel)) }
            }
            commitStack.removeAt(commitStack.lastIndex)
            composingBuffer.insert(0, selectionToRestore.consumedKeys)
            revision++
            cachedResult = null
            refreshState()
            return
        }
        if (composingBuffer.isNotEmpty()) {
            revision++
            applyComposingRegion(conn)
            // Once the buffer has been edited, the top segment is marked, so later backspaces keep
            // shortening the buffer instead of reopening that segment.
            commitStack.lastOrNull()?.let { it.tailEdited = true }
            obtainSession()
            val before = composingBuffer.toString()
            if (language == Language.ZH && zhLayout != 0) {
                // compStart is the absolute start of the buffer. An edit qualifies only if its
                // replacement lies fully inside the buffer. Example: compStart 10, position 12 and
                // a 4-char replacement fit a 6-char buffer because 12 >= 10 and 16 <= 16, which
                // gives offset 2.
                val compStart = composingLength()
                // Undo the latest case replacement that lies inside the buffer.
                val edits = cacheStore.edits
                val index = edits.indexOfLast {
                    it.position >= compStart && it.replacement.length + it.position <= before.length + compStart
                }
                val restored = if (index < 0) {
                    null
                } else {
                    val replacement = edits[index]
                    val offset = replacement.position - compStart
                    val replaced = replacement.replacement
                    // The replacement must still sit at its offset. If it does not, check throws
                    // instead of restoring the wrong text.
                    check(before.regionMatches(offset, replaced, 0, replaced.length, false))
                    val original = replacement.original
                    val result = before.take(offset) + original + before.substring(replaced.length + offset)
                    edits.removeAt(index)
                    // Edits that start at or after the end of the undone replacement move by the
                    // length difference. Restoring "HAO" over "HAO'" gives a shift of -1.
                    val shift = original.length - replaced.length
                    for (other in edits) {
                        if (other.position >= replaced.length + replacement.position) {
                            other.position += shift
                        }
                    }
                    result
                }
                if (restored != null) {
                    notifyTextChange(EditType.REPLACE, before, restored)
                    composingBuffer.setLength(0)
                    composingBuffer.append(restored)
                    cachedResult = null
                    refreshState()
                    return
                }
            }
            // charCount returns 2 for a surrogate pair, so a supplementary character is removed
            // whole.
            if (language != Language.ZH || zhLayout == 0) {
                val removeLen = Character.charCount(
                    composingBuffer.codePointBefore(composingBuffer.length)
                )
                composingBuffer.setLength(composingBuffer.length - removeLen)
            } else {
                var b = composingBuffer.toString()
                if (b.isNotEmpty()) {
                    // A trailing apostrophe goes together with the letters before it.
                    if (b.last() != '\'') {
                        b = b.dropLast(1)
                    } else {
                        var j = b.length - 1
                        while (j > 0 && b[j - 1].isLetter()) j--
                        b = if (j == b.length - 1) b.dropLast(1) else b.substring(0, j)
                    }
                }
                composingBuffer.setLength(0)
                composingBuffer.append(b)
            }
            notifyTextChange(EditType.DELETE, before, composingBuffer.toString())
            val compStart = composingLength()
            // The cache gets the text before, the buffer's absolute start and the text after, in
            // that order.
            cacheStore.recordDeletion(before, compStart, composingBuffer.toString())
            cachedResult = null
            // An emptied buffer keeps its resources in ZH while committed segments remain, and the
            // editor's composing text is cleared only when no segment remains.
            if (composingBuffer.isEmpty()) {
                if (language != Language.ZH || commitStack.isEmpty()) {
                    releaseResources()
                }
                if (commitStack.isEmpty()) {
                    clearComposingText(conn)
                }
                autoCommit2 = false
            } else if (language != Language.ZH) {
                // For languages other than ZH, the shortened buffer is written to the editor here,
                // with accents stripped.
                updateComposingText(converter.stripAccents(composingBuffer.toString()), conn)
            }
            refreshState()
            return
        }

        // From here on the buffer is empty, so the backspace acts on the editor's text.
        composingSpan = null

        // Undo the last automatic replacement: the second text, optionally followed by
        // one character that is no letter or digit, becomes the first text again.
        val job = pendingJob
        if (job != null) {
            val origWord = job.first as String
            val origWithPunct = job.second as String
            pendingJob = null
            val maxLen = origWithPunct.length + 1
            val textRun = conn.getTextBeforeCursor(maxLen, 0)
            if (textRun != null) {
                val textStr = textRun.toString()
                // Trying extra = 1 first lets one trailing non-alphanumeric character survive.
                // With ("teh", "the") and "the," before the cursor, 4 characters are deleted and
                // "teh," is committed.
                for (extra in 1 downTo 0) {
                    if (textStr.length < origWithPunct.length + extra) continue
                    val tail = textStr.takeLast(extra)
                    if (tail.any {
                            it.isLetterOrDigit()
                        }) continue
                    val truncated = textStr.dropLast(extra)
                    if (truncated.endsWith(origWithPunct)) {
                        val totalDelete = origWithPunct.length + extra
                        conn.beginBatchEdit()
                        conn.deleteSurroundingText(totalDelete, 0)
                        conn.commitText(origWord + tail, 1)
                        conn.endBatchEdit()
                        autoCorrect =
                            false
                        refreshState()
                        return
                    }
                }
            }
        }

        if (isEnabled) {
            // The flag is consumed, one character on each side of the cursor is deleted, and
            // batchState drops its last entry.
            isEnabled = false; conn.deleteSurroundingText(1, 1); batchState.deleteLast(); refreshState(); return
        }

        if (commitLength > 0) {
            val n = commitLength; commitLength = 0; conn.deleteSurroundingText(n, 0)
            // Clears the whole typed state in batchState along with the deleted run.
            batchState.buffer.setLength(0); batchState.count = 0; batchState.active = false
            refreshState(); return
        }

        val selected = conn.getSelectedText(0)
        if (selected != null && selected.isNotEmpty()) {
            // Committing an empty string replaces the selection, which deletes it.
            conn.commitText("", 1)
            isFinished = true; history2.clear(); autoCorrect = isFocused; refreshState(); return
        }

        // Length of the last grapheme before the cursor, read from ever larger
        // text windows until its start can be confirmed.
        val boundary = run {
            // The window starts at 64 characters and doubles: 64, 128, 256 and so on. Doubling
            // past 1073741823 would overflow Int, so the limit is capped at Int.MAX_VALUE, and the
            // loop stops once the limit can no longer grow.
            var limit = 64
            var text = conn.getTextBeforeCursor(limit, 0)?.toString() ?: return@run null
            ChineseWordBreaker.lastGraphemeLength(text, false)?.let {
                return@run it
            }
            while (true) {
                val max = kotlin.math.max(limit, text.length)
                limit = if (max > 1073741823) Int.MAX_VALUE else max * 2
                if (limit <= max) {
                    break
                }
                val et: ExtractedText? =
                    conn.getExtractedText(ExtractedTextRequest().apply { hintMaxChars = limit }, 0)
                val fetched: String
                val atTextStart: Boolean
                if (et != null) {
                    val extracted = et.text
                    // Extracted text is used only when it is complete, has a valid start offset
                    // and holds a collapsed cursor inside it. Otherwise the search gives up.
                    if (extracted == null || et.startOffset < 0 || et.partialStartOffset >= 0) {
                        break
                    }
                    val start = et.selectionStart
                    if (start < 0) break
                    val end = et.selectionEnd
                    if (start != end || end > extracted.length) break
                    fetched = extracted.subSequence(0, et.selectionStart).toString()
                    // Only when the extracted text begins at offset 0 can lastGraphemeLength treat
                    // the start of the window as a grapheme boundary.
                    atTextStart = et.startOffset == 0
                } else {
                    fetched = conn.getTextBeforeCursor(limit, 0)?.toString() ?: break
                    atTextStart = false
                }
                ChineseWordBreaker.lastGraphemeLength(fetched, atTextStart)?.let {
                    return@run it
                }
                // The search stops when a larger request yields no more text than before.
                if (fetched.length <= text.length) break
                text = fetched
            }
            null
        }

        // When no grapheme length can be found, nothing is deleted and no state changes.
        if (boundary == null) return
        if (boundary == 0) {
            isFinished = true; autoCorrect = false; refreshState(); return
        }
        if (!conn.deleteSurroundingText(boundary, 0)) return
        require(boundary >= 0)
        // Deleted characters are charged to batchState.count first, then taken from the end of its
        // buffer. Boundary 2 with count 1 and buffer "ab" leaves count 0 and buffer "a".
        val consumed = kotlin.math.min(boundary, batchState.count)
        batchState.count -= consumed
        val typed = batchState.buffer
        val removed = kotlin.math.min(boundary - consumed, typed.length)
        typed.setLength(typed.length - removed)
        history2.clear(); isFinished = true; autoCorrect = isFocused; refreshState()
    }

    // =========================================================================
    //  commitCandidate (ZH)
    // =========================================================================

    fun commitCandidate(inputText: String) {
        // When runOrQueue takes the commit as a TextOp, handling ends here.
        if (runOrQueue(TextOp(this, inputText, 1))) return
        if (language != Language.ZH || zhLayout == 0) return

        val rawBuffer = composingBuffer
        // Candidates are only valid for the exact buffer they were computed for, with syllableCandidatesLayout
        // equal to zhLayout.
        if (rawBuffer.isEmpty() || composingKey != rawBuffer.toString() || syllableCandidatesLayout != zhLayout) {
            return
        }
        // The first candidate whose text equals inputText is used, and its index is what the
        // session is given.
        val index = candidates.indexOfFirst { candidate ->
            candidate.text == inputText
        }
        if (index < 0) return
        val thisChoice = candidates[index]
        val cs = rawBuffer.toString()
        val start = thisChoice.start
        val style = zhLayout
        val end = thisChoice.end

        // A reading is built only for non-empty lowercase a–z input. lockedEnd is the end of the
        // leading segments that are already closed by an apostrophe. In style 2, "NI'HAOMA" gives
        // lockedEnd 3.
        val reading = run {
            if (inputText.isEmpty() || !inputText.all { c -> c in 'a'..'z' }) return@run null
            // End of the leading letter segments that are each closed by an apostrophe.
            var lockedEnd = 0
            while (lockedEnd < cs.length) {
                var segmentEnd = lockedEnd
                while (segmentEnd < cs.length) {
                    val c = cs[segmentEnd]
                    val ok = when (style) {
                        2 -> c in 'A'..'Z'
                        else -> c in 'a'..'z'
                    }
                    if (!ok) break
                    segmentEnd++
                }
                // The scan stops at an empty segment, or at one that is not followed by an
                // apostrophe.
                if (segmentEnd == lockedEnd || segmentEnd >= cs.length || cs[segmentEnd] != '\'') break
                lockedEnd = segmentEnd + 1
            }
            // The candidate must start exactly at lockedEnd. With start 3 and end 6 on "NI'HAOMA",
            // the reading becomes "NI'HAO'MA".
            if (start != lockedEnd || start < 0 || end <= start || end > cs.length) return@run null
            var lockedText = cs.substring(end)
            if (lockedText.startsWith("'")) lockedText = lockedText.substring(1)
            val selectedText = if (style == 2) {
                inputText.uppercase(Locale.ROOT)
            } else {
                inputText.lowercase(Locale.ROOT)
            }
            cs.substring(0, start) + selectedText + "'" + lockedText
        } ?: return
        // The engine hears of the commit only when activeSession3 is set and autoCommit is off.
        // checkNotNull throws if inputRequest is missing.
        if (activeSession3 != null && !autoCommit) {
            obtainSession()?.let { session ->
                val request = checkNotNull(inputRequest)
                session.commands.submit(
                    CommitTextAction(request, index, composingBuffer.toString(), reading)
                )
            }
        }
        val bufferStart = composingLength()
        val before = composingBuffer.toString()
        require(start >= 0 && start < end && end <= before.length)
        // tailEnd takes in an apostrophe right after the candidate. In the example, before has
        // length 8, the reading has length 9, start is 3 and tailEnd is 6, so insertedLength is 9
        // − 8 + 6 − 3 = 4. That gives inserted "HAO'" and tail "MA".
        val tailEnd = end + if (before.getOrNull(end) == '\'') 1 else 0
        val insertedLength = reading.length - before.length + tailEnd - start
        require(insertedLength > 0 && insertedLength + start <= reading.length)
        val inserted = reading.substring(start, insertedLength + start)
        val tail = before.substring(tailEnd)
        require(reading == before.take(start) + inserted + tail)
        // Records the replaced slice, its absolute position and the inserted text, so that a later
        // backspace can restore the slice.
        cacheStore.edits.add(CaseReplacement(before.substring(start, tailEnd), bufferStart + start, inserted))
        commitStackChanged()
        // Marks the top committed segment as having an edited tail, so the next backspace edits
        // the buffer instead of reopening that segment.
        commitStack.lastOrNull()?.tailEdited = true
        revision++
        composingBuffer.setLength(0)
        composingBuffer.append(reading)

        cachedResult = null
        refreshState()
    }

}
