/*
 * An input-method controller that turns keystrokes into editor text. Typed text is merged into a
 * raw composing buffer through the composer, and Chinese partial picks are split off into
 * segments. Candidates, symbols and Enter presses then write to the editor's InputConnection.
 * Entry points that can arrive while busy re-queue themselves through deferIfBusy, and a Chinese
 * buffer makes symbol, Enter and commitThen calls wait in awaitCandidates and retry. Every editor
 * write captures sessionId first and checks isSessionValid afterwards, so shared state (buffer,
 * segments, inputVersion, undo, auto-space, context) is only reset when the same session is still
 * current.
 */
package ime.session2

import android.view.inputmethod.InputConnection
import app.engine.session.Candidate
import app.engine.session.CommitTrigger
import engine.DictionarySource
import engine.EditKind
import engine.PhraseEntry
import engine.PhraseLearner
import app.engine.session.SessionEngine
import jobs.WorkHandle
import runtime.Host
import service.KeyboardService
import service.UsageTracker
import settings.KeyboardLayout
import app.ime.Language
import stats.EditLogger
import tasks.PhraseTask
import view.Panel

class InputController {
    /**
     * Undo entry for an automatic replacement; selectCandidate restores it only while it still
     * equals currentRevert(), and a non-null value stops Enter and symbol commits from waiting on
     * Chinese candidates.
     */
    var revert: RevertEntry?
    var composingState: ComposingState?
    var candidateCache: CandidateCache?
    var boundConnection: InputConnection?
    var viewStarted: Boolean
    var lastKeyTime: Long
    var lastEventTime: Long
    var rawMode: Boolean
    var restarting: Boolean
    var learner: PhraseLearner?
    var spaceByDefault: Boolean
    var lastReplacement: Pair<Int, String>?
    var usageTracker: UsageTracker?
    var passwordField: Boolean
    var lastUpdateTime: Long
    var engine: SessionEngine
    var multiline: Boolean
    /**
     * Filled, together with textAfter, with up to 64 characters around the cursor when a new
     * composition starts with a connection available.
     */
    var textBefore: String?
    var textAfter: String?
    var fullWidthLetters: Boolean
    /**
     * Cursor read when a composition starts, or null when there was no connection at that moment.
     */
    var cursorAtStart: Int?
    var predictionOn: Boolean
    var panel: Panel?
    var lastSnapshot: CursorSnapshot?
    var lastCandidate: Candidate?
    var selection: SelectionInfo?
    var autoSpace: AutoSpace?
    var fieldHint: String?
    var autoPairCount: Int
    var autoPaired: Boolean
    var contextReset: Boolean
    var spaceAllowed: Boolean
    /**
     * Compared before and after the commit in clearComposing, so an edit made in between keeps
     * composingText from being cleared.
     */
    var editVersion: Long
    var lastDeleteTime: Long?
    var hadSelection: Boolean
    /**
     * Incremented when a composition starts, on finishInput and after each successful commit or
     * segment split, giving a counter of input changes.
     */
    var inputVersion: Long
    var pendingSpace: PendingSpace?
    var predictionJob: WorkHandle?
    var lookupJob: WorkHandle?
    var hardwareKeyboard: Boolean
    val host: Host
    val service: KeyboardService
    var language: Language
    var composer: Composer
    /**
     * Raw composing input; it is replaced wholesale with the composer's result on each keystroke
     * and cleared on commit.
     */
    val buffer: StringBuilder
    var composingText: String
    /**
     * Context words, rebuilt from the text before the cursor after a Chinese symbol commit
     * containing letters or digits, and cleared when the composer says a symbol breaks context.
     */
    val recentWords: ArrayDeque<String>
    val suggestionQueue: ArrayList<*>
    var candidates: List<Candidate>
    var commitTrigger: CommitTrigger
    var spaceAfterCjk: Boolean
    var latinAutoCorrect: Boolean
    var layout: KeyboardLayout?
    var dirty: Boolean
    var autoPairEnabled: Boolean
    var slashToComma: Boolean
    var inlineSuggestions: Boolean
    val commitHistory: CommitHistory
    /**
     * Class of the character just before the cursor when the current composition began; reset to
     * NONE after each commit.
     */
    var prevCharClass: CharClass
    var lastInput: String
    var blockedWords: List<String>
    var punctuationAlt: Boolean
    var inputEnabled: () -> Boolean
    var keyHandler: Function<*>?
    val editLogger: EditLogger
    /**
     * Chinese candidates already picked for the front of the buffer; segmentText() of these is
     * placed before the buffer text when committing.
     */
    val segments: ArrayList<Segment>
    var candidatePage: Int
    /**
     * Captured before each editor write and checked afterwards with isSessionValid, so follow-up
     * state changes are skipped if the session moved on.
     */
    var sessionId: Long

    /**
     * Commits an empty string over the composing region; local composingText is cleared only if
     * that commit returned true, the session is unchanged and editVersion did not move during the
     * call.
     */
    fun clearComposing(connection: InputConnection?) {
        if (hasComposingText()) {
            val session = sessionId
            val version = editVersion
            if (connection != null && connection.commitText("", 1) && isSessionValid(session, connection) && version == editVersion) {
                composingText = ""
            }
        }
    }

    fun clearSegments() {
        segments.clear()
    }

    fun onInputText(text: String) {
        // Chinese input is ignored while inputEnabled() is false, unless rawMode is on.
        if (language == Language.ZH && !rawMode && !inputEnabled()) {
            return
        }
        // When busy, the same text is queued to be fed in again later.
        if (deferIfBusy { onInputText(text) }) {
            return
        }
        if (text.isEmpty()) {
            return
        }
        var previousChar: Char? = null
        lastReplacement = null
        resetAutoPair()
        // Text the composer accepts, other than punctuation, extends the composition; anything
        // else falls through to commitSymbolDefault at the end.
        if (composer.accepts(text) && !isPunctuation(text)) {
            autoSpace = null
            // A standalone input with nothing composed is committed straight away and never enters
            // the buffer.
            if (buffer.isEmpty() && composer.isStandalone(text)) {
                val output = convertOutput(text)
                autoSpace = null
                clearUndo()
                service.inputConnection()?.commitText(output, 1)
                commitHistory.onCommitted(output)
                return
            }
            val connection = service.inputConnection()
            // Surrounding text, the selection state and the previous character are captured only
            // when neither buffer nor segments hold anything yet.
            val starting = buffer.isEmpty() && segments.isEmpty()
            if (starting) {
                cursorAtStart = if (connection != null) readCursor(connection) else null
            }
            if (starting && connection != null) {
                textBefore = connection.getTextBeforeCursor(64, 0)?.toString()
                textAfter = connection.getTextAfterCursor(64, 0)?.toString()
                hadSelection = selectedText(connection).isNotEmpty()
                val lastChar = connection.getTextBeforeCursor(1, 0)
                if (lastChar != null) {
                    previousChar = lastChar.lastOrNull()
                }
                // Remember what kind of character precedes the new composition.
                prevCharClass = when {
                    previousChar == null -> CharClass.NONE
                    isCjk(previousChar) -> CharClass.CJK
                    Character.isLetterOrDigit(previousChar) && previousChar < '\u0080' -> CharClass.ASCII
                    else -> CharClass.NONE
                }
            }
            if (starting) {
                inputVersion += 1L
                onBufferChanged()
            }
            val current = buffer.toString()
            val updated = composer.append(current, text)
            val previous = buffer.toString()
            // The edit counts as an append when the new text keeps the old as a prefix: "ni"
            // followed by "nih" is APPEND, while "ni" followed by "n'i" would be REPLACE.
            onCompositionChanged(if (updated.startsWith(previous)) EditKind.APPEND else EditKind.REPLACE, previous, updated)
            editLogger.log(previous, composingCursor(), updated)
            // If the buffer text actually changed, the latest segment is flagged as edited.
            if (updated != buffer.toString()) {
                segments.lastOrNull()?.edited = true
            }
            buffer.setLength(0)
            buffer.append(updated)
            // Only non-Chinese compositions are shown as composing text in the editor here.
            if (language != Language.ZH) {
                setComposing(composer.display(updated), connection)
            }
            notifyChanged()
            return
        }
        commitSymbolDefault(this, text, false, false, false, 14)
    }

    fun resetAutoPair() {
        autoPaired = false
        autoPairCount = 0
    }

    /**
     * Ends the current input. Pending work is cancelled and inputVersion always moves. If a
     * composition is active, finishComposingText leaves the composed text in the editor and drops
     * the local buffer. Segments and the suggestion and selection state are cleared, and
     * spaceAllowed goes back to its default.
     */
    fun finishInput() {
        cancelPending()
        inputVersion += 1L
        if (isComposing()) {
            buffer.setLength(0)
            composingState = null
            onBufferChanged()
            if (hasComposingText()) {
                service.inputConnection()?.finishComposingText()
            }
        }
        if (segments.isNotEmpty()) {
            clearSegments()
            onBufferChanged()
        }
        hadSelection = false
        suggestionQueue.clear()
        selection = null
        contextReset = true
        lastReplacement = null
        resetSuggestionState()
        spaceAllowed = spaceByDefault
        notifyChanged()
    }

    /**
     * Applies a picked candidate in one of five ways: revert, direct replacement, commit after
     * segments, dictionary commit, or a Chinese partial split. Anything else goes to
     * commitCandidate. Returns false when there is no connection.
     */
    fun selectCandidate(candidate: Candidate, direct: Boolean, extraText: String?, afterSegments: Boolean): Boolean {
        val connection = service.inputConnection() ?: return false
        var result = false
        syncConnection(connection)
        val text = candidate.text
        if (candidate.isRevert) {
            // Undo an automatic replacement by putting the original text back.
            val session = sessionId
            autoSpace = null
            val entry = revert
            if (entry != null) {
                val original = entry.originalText
                // The revert applies only if the candidate text is the stored original and the
                // entry is still the current one; otherwise the method just refreshes and returns
                // false.
                if (text == original && currentRevert() == entry) {
                    clearUndo()
                    connection.beginBatchEdit()
                    val committed: Boolean
                    try {
                        connection.finishComposingText()
                        buffer.setLength(0)
                        onBufferChanged()
                        // If the replaced text was already removed, the original is simply
                        // committed; otherwise that many characters are deleted first, for example
                        // 3 for a replacement of "the".
                        committed = if (entry.textRemoved) {
                            connection.commitText(original, 1)
                        } else if (connection.deleteSurroundingText(entry.replacedText.length, 0)) {
                            connection.commitText(original, 1)
                        } else {
                            false
                        }
                    } finally {
                        connection.endBatchEdit()
                    }
                    // If the session changed during the batch edit, the commit result is returned
                    // without touching local state.
                    if (!isSessionValid(session, connection)) {
                        return committed
                    }
                    contextReset = true
                    suggestionQueue.clear()
                    spaceAllowed = false
                    resetSuggestionState()
                    if (committed) {
                        inputVersion += 1L
                    }
                    publishState(this, emptyList(), Highlight.NONE, null, null, null, false, null, null, null, null, null, null, null,
                        null, false, null, 131068)
                    return committed
                }
            }
            notifyChanged()
            return false
        }
        var space = ""
        if (direct) {
            // Direct picks replace text through replaceWithCandidate, using extraText or an empty
            // string as the trailing text.
            return replaceWithCandidate(connection, text, extraText ?: space, candidate)
        }
        val single = " "
        if (afterSegments) {
            val prefix = segmentText()
            // A space goes between segments and candidate only when spaceAfterCjk is set, the
            // segment text ends in a CJK character and the candidate starts with an ASCII letter
            // or digit; for example "中" and "abc" become "中 abc".
            val joiner = if (spaceAfterCjk && prefix.lastOrNull().let { it != null && isCjk(it) }
                && text.firstOrNull().let { it != null && it < '\u0080' && Character.isLetterOrDigit(it) }) {
                " "
            } else {
                ""
            }
            val joined = prefix + joiner + text
            val output = (if (!needsLeadingSpace(joined.firstOrNull())) "" else single) + joined
            val session = sessionId
            connection.beginBatchEdit()
            val committed: Boolean
            try {
                committed = commitTextDefault(this, connection, output, null, 12)
            } finally {
                connection.endBatchEdit()
            }
            // A successful commit returns true even when the session has changed; the buffer,
            // segments and context are reset only while the session is still valid.
            if (committed) {
                if (isSessionValid(session, connection)) {
                    inputVersion += 1L
                    autoSpace = null
                    resetAutoPair()
                    clearUndo()
                    commitHistory.onCommitted(output)
                    buffer.setLength(0)
                    composingState = null
                    clearSegments()
                    onBufferChanged()
                    lastReplacement = null
                    prevCharClass = CharClass.NONE
                    contextReset = true
                    suggestionQueue.clear()
                    spaceAllowed = false
                    lastInput = ""
                    notifyChanged()
                }
                result = true
            }
            return result
        }
        val dictionarySource = candidate.source as? DictionarySource
        val reading = candidate.reading
        // Dictionary candidates commit the whole composition at once; for Chinese, the segment
        // text is put before the candidate.
        if (buffer.length > 0 && dictionarySource != null) {
            val prefixed = (if (language == Language.ZH) segmentText() else "") + text
            // A leading space is added only for Chinese text that does not already start with one
            // and where needsLeadingSpace agrees about its first character.
            if (language == Language.ZH && prefixed.isNotEmpty() && !prefixed.startsWith(" ") && needsLeadingSpace(prefixed.first())) {
                space = " "
            }
            val output = space + prefixed
            val phraseLearner = learner
            val record = if (language == Language.ZH && reading != null && phraseLearner != null) {
                // The learned span runs from after the space to the end; for example " " plus "你好"
                // records the range 1 to 3.
                phraseLearner.record(CommitTrigger.PHRASE, reading, prefixed, output, space.length, output.length)
            } else {
                null
            }
            val session = sessionId
            connection.beginBatchEdit()
            val committed: Boolean
            try {
                committed = commitTextDefault(this, connection, output, record, 8)
            } finally {
                connection.endBatchEdit()
            }
            if (!committed) {
                return false
            }
            // Usage is recorded once the commit succeeds, before the session check, so it is
            // counted even if the session then changes.
            usageTracker?.record(dictionarySource.entryId)
            if (!isSessionValid(session, connection)) {
                return true
            }
            inputVersion += 1L
            autoSpace = null
            resetAutoPair()
            clearUndo()
            commitHistory.onCommitted(output)
            buffer.setLength(0)
            composingState = null
            clearSegments()
            onBufferChanged()
            lastReplacement = null
            hadSelection = false
            pendingSpace = null
            prevCharClass = CharClass.NONE
            contextReset = true
            suggestionQueue.clear()
            spaceAllowed = false
            notifyChanged()
            return true
        }
        if (language == Language.ZH && buffer.length > 0) {
            val bufferLength = buffer.length
            val consumed = candidate.matchLength
            // A candidate covering only the start of the buffer becomes a segment.
            if (1 <= consumed && consumed < bufferLength) {
                val currentLength = buffer.length
                if (1 <= consumed && consumed < currentLength) {
                    val full = buffer.toString()
                    val head = buffer.substring(0, consumed)
                    val tail = buffer.substring(consumed)
                    val phraseLearner = learner
                    val entry = if (reading != null && phraseLearner != null) {
                        // The phrase store is queried only when both a reading and a learner
                        // exist; otherwise the segment has no entry.
                        phraseLearner.store.query(PhraseTask(reading, full, head, 6)) as PhraseEntry?
                    } else {
                        null
                    }
                    segments.add(Segment(text, entry, candidate.parts, head))
                    inputVersion += 1L
                    buffer.setLength(0)
                    buffer.append(tail)
                    composingState = null
                    resetAutoPair()
                    notifyChanged()
                    result = true
                }
                return result
            }
        }
        return commitCandidate(connection, candidate, commitTrigger)
    }

    /**
     * Handles Enter. Chinese composing text is committed from the top candidate and Enter is then
     * sent. Other pending input is committed first, and a failed commit reports true to the
     * callback instead of sending Enter.
     */
    fun onEnter(callback: (Boolean) -> Unit) {
        if (deferIfBusy { onEnter(callback) }) {
            return
        }
        val session = sessionId
        val connection = service.inputConnection()
        autoSpace = null
        if (language == Language.ZH && isComposing() && !rawMode && revert == null) {
            // With an empty buffer but segments present, "" makes commitPinyin commit only the
            // segments; a null top candidate means candidates are not ready yet.
            val text = if (buffer.isEmpty()) "" else topCandidateText()
            if (text != null) {
                if (commitPinyin(text, CommitTrigger.ENTER)) {
                    if (isSessionValid(session, connection)) {
                        sendEnter(true, callback)
                    }
                } else if (isSessionValid(session, connection)) {
                    callback(true)
                }
            } else {
                // Waits for Chinese candidates, then runs the whole Enter handling again.
                awaitCandidates(CommitScope.PINYIN, CommitTrigger.ENTER) { onEnter(callback) }
            }
            return
        }
        // A failed buffer commit stops here, and the callback gets true while the session is still
        // valid.
        if ((buffer.length > 0 || language == Language.ZH && segments.isNotEmpty()) && !commitBufferDefault(this, CommitTrigger.ENTER, 1)) {
            if (isSessionValid(session, connection)) {
                callback(true)
            }
            return
        }
        if (!isSessionValid(session, connection)) {
            return
        }
        sendEnter(false, callback)
    }

    /**
     * Commits punctuation or other symbol text. It waits for Chinese candidates when a buffer
     * exists and flushes any composition first. Then it maps and converts the symbol, handles
     * auto-space, replacement, spacing and auto-pairing inside one batch edit. After the batch it
     * updates history and context.
     */
    fun commitSymbol(text: String, exact: Boolean, raw: Boolean, allowPairing: Boolean) {
        var output = text
        if (deferIfBusy { commitSymbol(text, exact, raw, allowPairing) }) {
            return
        }
        val session = sessionId
        val connection = service.inputConnection()
        if (language == Language.ZH && buffer.length > 0 && !rawMode && revert == null) {
            awaitCandidates(CommitScope.ALL, CommitTrigger.ACTION) { commitSymbol(text, exact, raw, allowPairing) }
            return
        }
        resetAutoPair()
        if (!raw && !exact && language == Language.ZH && slashToComma && punctuationAlt && text == "/") {
            output = "\u3001"
        }
        if (!raw && language == Language.ZH && !punctuationAlt) {
            val mapped = Punctuation.fullWidth[output]
            if (mapped != null) {
                output = mapped
            }
        }
        if (!raw && language == Language.ZH && fullWidthLetters) {
            for (i in output.indices) {
                val ch = output[i]
                // The first ASCII letter or digit found triggers a single pass that shifts every
                // such character, after which the loop stops.
                if (ch in 'A'..'Z' || ch in 'a'..'z' || ch in '0'..'9') {
                    // Shift ASCII letters and digits into the full-width block.
                    val builder = StringBuilder(output.length)
                    for (j in output.indices) {
                        var shifted = output[j]
                        if (shifted in 'A'..'Z' || shifted in 'a'..'z' || shifted in '0'..'9') {
                            shifted += 65248
                        }
                        builder.append(shifted)
                    }
                    output = builder.toString()
                    break
                }
            }
        }
        // Any pending composition is committed before the symbol; if that fails, the symbol is
        // dropped.
        if (!commitBufferDefault(this, null, 3)) {
            return
        }
        if (!isSessionValid(session, connection)) {
            return
        }
        val target = service.inputConnection()
        if (target == null) {
            autoSpace = null
            return
        }
        target.beginBatchEdit()
        val deleted: Int
        val result: String
        val separator: String
        try {
            val space = autoSpace
            autoSpace = null
            // Drop an automatically inserted space before punctuation.
            if (space != null && space.connection === target && isPunctuation(output)) {
                val snapshot = space.snapshot
                if (snapshot.textBefore.endsWith(" ") && snapshotCursor(target) == snapshot
                    && target.deleteSurroundingText(1, 0)) {
                    commitHistory.onDeleted()
                }
            }
            val before: CharSequence = target.getTextBeforeCursor(8, 0) ?: ""
            // The composer may ask to delete some characters from the 8 before the cursor and
            // replace them; raw input skips this, and matchReplacement is tried only when nothing
            // is to be deleted.
            val conversion: Pair<Int, String> = if (raw) Pair(0, output) else composer.convert(before, output)
            var deleteCount = conversion.first
            var converted = conversion.second
            if (!raw && deleteCount == 0) {
                val replacement = matchReplacement(before, output)
                if (replacement != null) {
                    deleteCount = replacement.first
                    converted = replacement.second
                }
            }
            if (deleteCount > 0) {
                target.deleteSurroundingText(deleteCount, 0)
            }
            // A separator from spaceBetween is added only when no characters were deleted.
            separator = if (deleteCount == 0) {
                spaceBetween(before.lastOrNull(), converted.firstOrNull())
            } else {
                ""
            }
            val convertedOutput = convertOutput(converted)
            if (!target.commitText(separator + convertedOutput, 1)) {
                return
            }
            if (!isSessionValid(session, target)) {
                return
            }
            // A closing partner is added only for non-raw, non-exact input with pairing enabled
            // and no deletion; it is committed with cursor position 0, so the cursor stays between
            // the pair.
            val closing = if (allowPairing && !exact && !raw && autoPairEnabled && !rawMode && deleteCount == 0) {
                Punctuation.pairs[converted]
            } else {
                null
            }
            if (closing != null) {
                target.commitText(closing, 0)
                if (!isSessionValid(session, target)) {
                    return
                }
                autoPaired = true
            }
            deleted = deleteCount
            result = convertedOutput
        } finally {
            target.endBatchEdit()
        }
        if (!isSessionValid(session, target)) {
            return
        }
        // For MVF output made up only of word characters, a pending space is armed at the current
        // cursor.
        pendingSpace = if (language == Language.MVF && output.isNotEmpty() && output.all { Chars.isWordChar(it) }) {
            snapshotCursor(target)?.let { PendingSpace(target, it) }
        } else {
            null
        }
        if (deleted > 0) {
            // Each deleted character is reported to commitHistory one by one before the commit
            // itself.
            for (i in 0 until deleted) {
                commitHistory.onDeleted()
            }
        }
        commitHistory.onCommitted(separator + result)
        // Chinese output containing digits or ASCII or full-width Latin letters rebuilds the
        // context from up to 64 characters before the cursor. If the editor returns nothing, the
        // recent words plus the committed text are used instead, limited to the last 64.
        if (language == Language.ZH && result.any {
                Character.isDigit(it) || it in 'A'..'Z' || it in 'a'..'z'
                    || it in '\uff21'..'\uff3a' || it in '\uff41'..'\uff5a'
            }) {
            suggestionQueue.clear()
            val committedText = separator + result
            val recent = target.getTextBeforeCursor(64, 0)?.toString()
                ?: ((if (contextReset) "" else recentWords.joinToString("")) + committedText).takeLast(64)
            recentWords.clear()
            contextReset = false
            for (word in composer.split(recent)) {
                addContext(word)
            }
        } else if (composer.breaksContext(output)) {
            suggestionQueue.clear()
            recentWords.clear()
        }
        // Without a pending space, candidate, input and blocked-word state is cleared.
        if (pendingSpace == null) {
            lastCandidate = null
            spaceAllowed = false
            lastInput = ""
            blockedWords = emptyList()
        }
        notifyChanged()
    }

    /**
     * Commits segments alone when the buffer is empty; otherwise commits segments plus the text
     * with apostrophes removed, so "xi'an" becomes "xian".
     */
    fun commitPinyin(text: String, trigger: CommitTrigger): Boolean {
        return if (buffer.isEmpty() && segments.isNotEmpty()) {
            commitSegments(trigger)
        } else {
            commitComposed(segmentText() + text.replace("'", ""), false, trigger)
        }
    }

    /**
     * Commits whatever is composing and then runs action. Action runs at once when nothing is
     * composed. Chinese composition waits for candidates and passes action on. Otherwise the first
     * candidate is used unless it is a revert or a blocked word, and action runs only if that
     * empties the buffer.
     */
    fun commitThen(action: () -> Unit) {
        if (deferIfBusy { commitThen(action) }) {
            return
        }
        val session = sessionId
        val connection = service.inputConnection()
        if (buffer.isEmpty() && segments.isEmpty()) {
            action()
            return
        }
        if (language == Language.ZH && buffer.length > 0 && !rawMode && revert == null) {
            awaitCandidates(CommitScope.ALL, CommitTrigger.ACTION, action)
            return
        }
        val first = candidates.firstOrNull()
        if (buffer.length > 0 && first != null && !first.isRevert && !blockedWords.contains(first.text)) {
            if (selectCandidateDefault(this, first) && isSessionValid(session, connection) && buffer.isEmpty()) {
                action()
            }
        } else {
            // Fallback when no usable first candidate exists: the buffer is committed as it is,
            // undo is cleared and action runs if the session is still valid.
            if (!commitBufferDefault(this, null, 3)) {
                return
            }
            if (!isSessionValid(session, connection)) {
                return
            }
            clearUndo()
            notifyChanged()
            action()
        }
    }
}
