/*
 * Extension functions on CompositionSurface that turn pending input into committed text on the
 * active InputConnection: the space key, a composed word, a tapped suggestion or a chosen
 * candidate. onSpaceKey and commitComposing pick a route, then hand off to commitWord,
 * commitWithSource or a candidate commit. Each commit path records connectionId and the active
 * connection before writing, and after writing it checks isCurrent. If the editor changed
 * meanwhile, the text still counts as committed but batchState, the buffers and the history are
 * left alone. For ZH, a ProspectiveHandle built from obtainSession() travels with the text into
 * commitTextWithLearning; other languages pass plain token lists instead.
 */
package ime.session2

import android.view.inputmethod.InputConnection
import app.autocorrect.AutoCorrection
import app.engine.session.Candidate
import app.engine.session.CommitTrigger
import app.engine.session.Phrase
import app.engine.session.ProspectiveHandle
import app.ime.Language
import app.offline.DefaultValueProvider
import cn.alsano.ime.core.UserPhrase
import cn.alsano.ime.core.UserPhraseStore
import java.util.Locale

/** Handles the space key: commits the composition, or inserts a space (full-width for zh when enabled). */
fun CompositionSurface.onSpaceKey(eventTime: Long) {
    // When runOrQueue returns true the method stops here; the lambda it was given repeats this
    // same call with the same eventTime.
    if (runOrQueue({ onSpaceKey(eventTime) })) return
    // Both snapshots are taken before anything is committed, so the isCurrent checks further down
    // can tell whether the editor changed during the commit.
    val connectionGenSnapshot = connectionId
    val translationConnSnapshot = connectionProvider.activeInputConnection()
    previewSnapshot = null
    clearSuggestions()
    // In ZH, converted segments on commitStack count as pending input even when composingBuffer is
    // empty.
    val hasConvertedSegments = language == Language.ZH && commitStack.isNotEmpty()
    if (composingBuffer.isNotEmpty() || hasConvertedSegments) {
        // This ZH branch never inserts a space: it either commits the remaining segments or starts
        // a session, and then returns before the space insertion below.
        if (language == Language.ZH && isShiftable() && !isSuppressed && activeCompletion == null) {
            lastSpaceTime = 0
            if (composingBuffer.isEmpty()) {
                // Only converted segments remain; commit them.
                commitWithSource(CommitTrigger.SPACE)
            } else {
                startSession(FilterMode.ALL, CommitTrigger.SPACE, DefaultValueProvider(1))
            }
            return
        } else if (composingBuffer.isNotEmpty() && isShiftable() && candidateList.isNotEmpty()) {
            // Commit the first candidate.
            lastSpaceTime = 0
            // lastSpaceTime was reset to 0, so the next space cannot pass the 500 ms double-space
            // test.
            commitWithDefaults(this@onSpaceKey, candidateList.first())
            return
        } else {
            // Commit the composing text, then insert the space below.
            if (!commitComposing(didInsertSpace = true, trigger = CommitTrigger.SPACE)) return
            if (!isCurrent(connectionGenSnapshot, translationConnSnapshot)) return
        }
    } else {
        // A quick second space after a letter or digit turns the first space into the separator.
        if (active2 && eventTime - lastSpaceTime <= 500L) {
            val conn = connectionProvider.activeInputConnection()
            if (conn != null) {
                val connGenBeforeDoubleSpace = connectionId
                // The two characters before the cursor must be a letter or digit followed by a
                // space, such as "a ".
                val textBefore = conn.getTextBeforeCursor(2, 0)
                if (textBefore != null && textBefore.length >= 2 &&
                    textBefore[1] == ' ' && Character.isLetterOrDigit(textBefore[0])
                ) {
                    lastSpaceTime = 0
                    // Deleting the old space and committing the separator plus a new space in one
                    // batch edit keeps the change atomic for the editor.
                    conn.beginBatchEdit()
                    conn.deleteSurroundingText(1, 0)
                    conn.commitText(toDisplayText(converter.separator()) + " ", 1)
                    conn.endBatchEdit()
                    // The batchState mirror is rewritten only if the connection is unchanged; the
                    // method returns either way, so no second space is inserted.
                    if (isCurrent(connGenBeforeDoubleSpace, conn)) {
                        batchState.deleteLast()
                        batchState.appendText("${converter.separator()} ")
                        history2.clear()
                        candidateCache2.clear()
                        clearComposingState()
                    }
                    return
                }
            }
        }
        // With nothing composing, the prediction state is cleared so that the space ends any
        // pending suggestion.
        candidateCache = null
        autoCorrect = false
        defaultText = ""
        suggestionList = emptyList()
    }
    // The stored time feeds the next double-space test; the branches above store 0 instead, which
    // makes that test fail for any realistic eventTime.
    lastSpaceTime = eventTime
    val halfOrFull: String =
        if (language == Language.ZH && fullWidthSpace) "\u3000" else " "
    connectionProvider.activeInputConnection()
        ?.commitText(halfOrFull, 1)
    // If the editor changed, the space may have gone to another connection, so it is not recorded
    // in batchState.
    if (!isCurrent(connectionGenSnapshot, translationConnSnapshot)) return
    batchState.appendText(halfOrFull)
    clearComposingState()
}

/**
 * Returns false when there is no active connection or commitTextWithLearning fails, and true
 * otherwise, including when the editor changed mid-commit; loading is consulted only on the MVF
 * path.
 */
fun CompositionSurface.commitWord(
    text: String,
    loading: Boolean,
    trigger: CommitTrigger,
): Boolean {
    val translationConnSnapshot = connectionProvider.activeInputConnection() ?: return false
    // The current composing region is finished before any new text is committed.
    finishComposing(translationConnSnapshot)
    // Latin auto-correction applies only to short words made of ASCII letters.
    val corrected = if (
        language == Language.LATIN &&
        latinAutoCorrect &&
        !isSuppressed
    ) {
        // Example: "teh" (3 ASCII letters) is looked up as "teh"; "Café" fails the letter test and
        // a 25-letter word fails the length test, so neither can be corrected.
        if (text.length in 1..24 && text.all { it in 'a'..'z' || it in 'A'..'Z' }) {
            latinCorrections[text.lowercase(Locale.ROOT)]
                ?.takeIf { it != text }
                ?.uppercaseLatinWordLikeInput(text)
        } else {
            null
        }
    } else {
        null
    }
    val displaySource = corrected ?: text
    // A leading space is added when autoCommit is set or the word begins with punctuation; for
    // example, "word" with autoCommit becomes " " + toDisplayText("word").
    val space = if (autoCommit || isPunctuationChar(displaySource.firstOrNull())) " " else ""
    val displayText = space + toDisplayText(displaySource)
    var prospectiveHandle: ProspectiveHandle? = null
    if (language == Language.ZH && composingBuffer.isNotEmpty()) {
        val sessionKey = composingText()
        // The word must begin with the text of the pending ZH segments; check throws
        // IllegalStateException otherwise.
        check(displaySource.startsWith(sessionKey))
        val session2 = obtainSession()
        if (session2 != null) {
            // Example: sessionKey "你" and displaySource "你好" give literal "好"; with no space,
            // start is 0 and end is 2.
            val literal = displaySource.substring(sessionKey.length)
            val start = space.length
            val end = space.length + displaySource.length
            prospectiveHandle = session2.prospectiveFromLiteral(
                trigger,
                2,
                0L,
                literal,
                displaySource,
                displayText,
                start,
                end,
            )
        }
    }
    // ZH and MVF pass no tokens; other languages learn the single normalized word.
    val tokens = if (language == Language.ZH || language == Language.MVF) {
        null
    } else {
        listOf(converter.normalize(displaySource))
    }
    val connGen = connectionId
    if (!commitTextWithLearning(
            translationConnSnapshot,
            displayText,
            prospectiveHandle,
            tokens,
        )
    ) return false
    // The text is in the editor, but local state belongs to the old connection, so true is
    // returned without touching it.
    if (!isCurrent(connGen, translationConnSnapshot)) return true
    revision++
    autoCommit = false
    composingSpan = null
    commitMode = CommitMode.NONE
    // The original and corrected forms are kept only when a correction was applied, e.g.
    // AutoCorrection("teh", "the").
    pendingCorrection = if (displaySource != text) AutoCorrection(text, displaySource) else null
    batchState.appendText(space + displaySource)
    composingBuffer.setLength(0)
    cachedResult = null
    resetCandidates()
    releaseResources()

    val queue = candidateCache2
    val dawnPopularMentions = history2
    // The ZH path records the whole word in history, clears the prediction seed and returns before
    // normalization.
    if (language == Language.ZH) {
        dawnPopularMentions.clear()
        queue.clear()
        isFinished = false
        pushHistory(displaySource)
        releaseResources()
        defaultText = ""
        autoCorrect = false
        return true
    }
    val committed = converter.normalize(displaySource)
    // When normalization yields nothing, defaultText and autoCorrect keep their previous values.
    if (committed.isEmpty()) return true
    defaultText = committed
    autoCorrect = autoComplete
    // MVF clears history2, then either clears the queue while loading or pushes the word; all
    // other languages append the word to history instead.
    if (language == Language.MVF) {
        dawnPopularMentions.clear()
        if (loading) {
            queue.clear()
        } else {
            pushHistory(committed)
        }
        return true
    }
    appendHistory(listOf(committed))
    return true
}

/** True while both the connection generation and the active connection are unchanged. */
fun CompositionSurface.isCurrent(generation: Long, connection: InputConnection?): Boolean {
    // A null connection matches only while no connection is active.
    return generation == connectionId && connection == connectionProvider.activeInputConnection()
}

/**
 * Returns true when nothing is pending; didInsertSpace is passed on as commitWord's loading
 * argument.
 */
fun CompositionSurface.commitComposing(didInsertSpace: Boolean, trigger: CommitTrigger): Boolean {
    if (composingBuffer.isEmpty() && commitStack.isEmpty()) return true
    if (language == Language.ZH && composingBuffer.isEmpty()) return commitWithSource(trigger)
    if (language == Language.ZH) {
        val pending = failedQueryEpoch
        // A failedQueryEpoch equal to epoch blocks the commit and reports failure.
        if (pending != null && pending == epoch) return false
    }
    if (language != Language.ZH) {
        // Non-ZH input is converted as a whole and committed as a single word.
        return commitWord(converter.convert(composingBuffer.toString()), didInsertSpace, trigger)
    }
    val converted = convertComposing()
    // A null conversion discards the buffer and bumps revision, then commits any remaining
    // segments or just releases resources.
    if (converted == null) {
        composingBuffer.setLength(0)
        cachedResult = null
        revision++
        if (commitStack.isNotEmpty()) return commitWithSource(trigger)
        releaseResources()
        return true
    }
    // Prepending the segment text satisfies commitWord's check that the word starts with
    // composingText().
    return commitWord(composingText() + converted, didInsertSpace, trigger)
}

/**
 * Sums the raw input lengths, not the converted words; segments with raw "ni" and "hao" give 5.
 */
fun CompositionSurface.composingLength(): Int {
    return commitStack.sumOf { it.raw.length }
}

/** Text of the converted segments that are still pending. */
fun CompositionSurface.composingText(): String {
    return commitStack.joinToString("") { it.word }
}

/**
 * Without input, candidateText is committed as is; otherwise it is committed with the ZH segment
 * prefix and an optional leading space.
 */
fun CompositionSurface.commitSelected(
    connection: InputConnection,
    candidateText: String,
    oldSuggestion: String,
    candidate: Candidate?,
): Boolean {
    val connGen = connectionId
    if (!hasInput()) {
        if (!connection.commitText(candidateText, 1)) return false
        if (!isCurrent(connGen, connection)) return true
        revision++
        previewSnapshot = null
        clearSuggestions()
        batchState.appendText(candidateText)
        clearComposingState()
        return true
    }
    val prefix = if (language == Language.ZH) composingText() else ""
    val rawStyle = prefix + candidateText
    // For ZH, punctuation at the start of the combined text also triggers the leading space.
    val space = if (autoCommit || (language == Language.ZH && isPunctuationChar(rawStyle.firstOrNull()))) " " else ""
    val committedText = space + rawStyle
    val start = space.length

    // A candidate's choiceAction is preferred; the literal form is used when there is none or the
    // choice call yields null, and a null session gives no handle.
    val engineHandle: ProspectiveHandle? = if (language == Language.ZH) {
        val session2 = obtainSession()
        val choiceAction = candidate?.choiceAction
        val fromChoice = if (choiceAction != null) {
            session2?.prospectiveFromChoice(
                CommitTrigger.TAP,
                choiceAction,
                rawStyle,
                committedText,
                start,
                committedText.length,
            )
        } else {
            null
        }
        fromChoice ?: session2?.prospectiveFromLiteral(
            CommitTrigger.TAP,
            3,
            0L,
            candidateText,
            rawStyle,
            committedText,
            start,
            committedText.length,
        )
    } else {
        null
    }

    // The batch edit is always closed in finally, even when the learning commit fails and false is
    // returned.
    connection.beginBatchEdit()
    try {
        val learningOk = commitTextWithLearning(
            connection,
            committedText,
            engineHandle,
        )
        if (!learningOk) return false
    } finally {
        connection.endBatchEdit()
    }
    if (!isCurrent(connGen, connection)) return true
    revision++
    previewSnapshot = null
    clearSuggestions()
    clearSession()
    batchState.appendText(committedText)
    composingBuffer.setLength(0)
    cachedResult = null
    resetCandidates()
    releaseResources()
    pendingCorrection = null
    autoCommit = false
    composingSpan = null
    commitMode = CommitMode.NONE
    autoCorrect = false
    // The old suggestion passed by the caller becomes the new defaultText.
    defaultText = oldSuggestion
    clearComposingState()
    return true
}

/** Puts up to three user phrases whose shortcut matches [raw] before [list], dropping duplicates by text. */
fun CompositionSurface.mergeUserPhrases(raw: String, list: List<Candidate>): List<Candidate> {
    if (raw.length == 0) return list
    val store = userPhraseStore ?: return list

    // Example: raw " Brb" becomes key "brb"; any character other than a-z or 0-9 means no phrase
    // matches.
    val key = raw.trim().lowercase(Locale.ROOT)
    var matches: List<UserPhrase> = emptyList()
    if (key.length != 0 && key.all { ch -> ch in 'a'..'z' || ch in '0'..'9' }) {
        val phrases = store.phrases.value
        if (phrases.isNotEmpty()) {
            // Phrases are sorted by sortPhrases, then filtered by exact shortcut match, and at
            // most the first three are kept.
            matches = UserPhraseStore.sortPhrases(phrases, true).filter { it.shortcut == key }.take(3)
        }
    }
    if (matches.isEmpty()) return list

    // Example: if the matches contain "be right back" and list has "be right back" and "brb", the
    // result is the phrase candidate followed by "brb".
    val l = matches.map { it.text }.toSet()
    val fromPhrases = matches.map { item ->
        Candidate(
            word = item.text,
            priority = 1.0,
            id = raw.length,
            learningHandle = Phrase(item.id),
        )
    }
    return fromPhrases + list.filter { it.word !in l }
}

/**
 * With a null candidate, the word and tokens come from the last pending ZH segment, so at least
 * one segment is expected then.
 */
fun CompositionSurface.commitCandidate(connection: InputConnection, candidate: Candidate?, trigger: CommitTrigger): Boolean {
        val hasInput = language == Language.ZH && hasInput()
        val candidateText = candidate?.word ?: ""
        val oldSuggestion = if (language == Language.ZH) composingText() else ""
        val commitStackSnapshot: List<PendingZhSegment> =
            if (language == Language.ZH) commitStack.toList() else emptyList()

        val normalizedSource = if (candidate?.word != null) {
            candidate.word
        } else {
            commitStackSnapshot.last().word
        }
        val backend = if (candidate != null) candidate.tokens else commitStackSnapshot.last().tokens

        val recoveryString = converter.normalize(candidateText)
        val wordIsLearnable = converter.isValid(candidateText)
        // textToCommit is built in four stages: duplicate-separator removal, a separator or space
        // prefix, a separator between characters, and spacing before punctuation.
        val textToCommit = toDisplayText(oldSuggestion + candidateText).let { raw ->
            if (language == Language.MVF && wordIsLearnable && composingBuffer.isEmpty()) {
                val beforeChar = connection.getTextBeforeCursor(1, 0)?.lastOrNull()
                // Drops a leading separator that is already before the cursor.
                if (raw.startsWith("\u202f") && beforeChar == '\u202f' ||
                    raw.startsWith("\ue263") && beforeChar == '\ue263'
                ) raw.substring(1) else raw
            } else raw
        }.let {
            // Words that the converter rejects get a prefix: the separator before the cursor when
            // nothing is composing, or a space under autoCommit.
            if (!wordIsLearnable) {
                val prefix = when {
                    composingBuffer.isEmpty() -> separatorBeforeCursor(connection)
                    autoCommit -> " "
                    else -> ""
                }
                prefix + it
            } else it
        }.let {
            if (
                composingBuffer.isEmpty() &&
                !wordIsLearnable &&
                !it.startsWith(" ")
            ) {
                // Only the last character before the cursor is read, and separatorBetween chooses
                // what goes between it and the first character of the word.
                val charBefore = connection.getTextBeforeCursor(1, 0)?.lastOrNull()
                separatorBetween(charBefore, it.firstOrNull()) + it
            } else it
        }.let {
            // While composing, a rejected word that starts with punctuation gets a leading space.
            if (
                composingBuffer.isNotEmpty() &&
                !wordIsLearnable &&
                !it.startsWith(" ") &&
                isPunctuationChar(it.firstOrNull())
            ) " $it" else it
        }
        val spaceAfter = if (language == Language.BO) {
            // Tibetan ends a syllable with the tsheg when it is enabled.
            if (useTsheg) "\u0F0B" else ""
        } else {
            converter.trailingSeparator()
        }
        val prefixBefore = oldSuggestion + candidateText
        val committedText = textToCommit + toDisplayText(spaceAfter)
        // start is the length of the leading additions; for example, a textToCommit of length 5
        // whose displayed prefix has length 3 gives 2.
        val start = textToCommit.length - toDisplayText(prefixBefore).length

        // A handle exists only for ZH with input: a literal with empty text for a null candidate,
        // a choice when one is available, and otherwise none.
        val engineHandle: ProspectiveHandle? = when {
            !hasInput -> null
            else -> {
                val session2 = obtainSession()
                if (candidate == null) {
                    session2?.prospectiveFromLiteral(
                        trigger,
                        1,
                        0L,
                        "",
                        prefixBefore,
                        committedText,
                        start,
                        prefixBefore.length + start,
                    )
                } else {
                    val choiceAction = candidate.choiceAction
                    if (choiceAction != null && session2 != null) {
                        session2.prospectiveFromChoice(
                            trigger,
                            choiceAction,
                            prefixBefore,
                            committedText,
                            start,
                            prefixBefore.length + start,
                        )
                    } else {
                        null
                    }
                }
            }
        }

        // Tokens are passed only when no session handle path applies; ZH candidates fall back to
        // the normalized text when they have no tokens.
        val defaultTokens: List<String>? = when {
            hasInput -> null
            language == Language.ZH && candidate != null -> candidate.tokens ?: listOf(recoveryString)
            else -> listOf(recoveryString)
        }

        val generationAtCommit = connectionId
        connection.beginBatchEdit()
        try {
            if (!commitTextWithLearning(
                    connection,
                    committedText,
                    engineHandle,
                    defaultTokens,
                )) return false
        } finally {
            connection.endBatchEdit()
        }
        if (!isCurrent(generationAtCommit, connection)) return true
        revision++
        previewSnapshot = null
        clearSuggestions()
        autoCommit = false
        composingSpan = null
        commitMode = CommitMode.NONE
        // For a plain trailing space, a CandidateSpace snapshot is kept only if the text before
        // the cursor ends with the last 64 committed characters.
        if (spaceAfter == " ") {
            readTextAround(connection)?.let { pre ->
                val prefix = (textToCommit + spaceAfter).takeLast(64)
                if (pre.textBefore.endsWith(prefix)) {
                    previewSnapshot = CandidateSpace(connection, pre)
                }
            }
        }
        (textToCommit + spaceAfter).also(batchState::appendText)
        composingBuffer.setLength(0)
        cachedResult = null

        pendingCorrection = null
        val dawnPopularMentions = history2
        val queue = candidateCache2
        when (language) {
            Language.ZH -> {
                val withPreview = ArrayList<String>()
                // Each segment contributes its tokens, or its normalized word when it has none;
                // the candidate's tokens are appended after them.
                for (seg in commitStackSnapshot) {
                    val tokens = seg.tokens ?: listOf(converter.normalize(seg.word))
                    withPreview.addAll(tokens)
                }
                val choiceTokens = if (candidate != null) {
                    candidate.tokens ?: listOf(converter.normalize(candidate.word))
                } else {
                    emptyList()
                }
                val recentPhraseTokens = withPreview + choiceTokens
                // Latin letters committed with no ZH segments are treated like a plain word:
                // history is reset and the word is pushed.
                val passThrough = commitStackSnapshot.isEmpty() && isLatinLetters(normalizedSource)
                if (passThrough) {
                    dawnPopularMentions.clear()
                    queue.clear()
                    isFinished = false
                    pushHistory(normalizedSource)
                    releaseResources()
                    defaultText = ""
                    autoCorrect = false
                } else {
                    appendHistory(recentPhraseTokens)
                }
                resetCandidates()
                releaseResources()
                // Latin input clears the seed; otherwise the last backend token is preferred over
                // the normalized word.
                defaultText = when {
                    isLatinLetters(normalizedSource) -> ""
                    backend != null -> backend.lastOrNull() ?: converter.normalize(normalizedSource)
                    else -> converter.normalize(normalizedSource)
                }
                displaySession = getDisplayPinyinSession()
            }

            else -> {
                appendHistory(listOf(recoveryString))
                defaultText = recoveryString
            }
        }
        // Auto-completion stays off for Latin input in ZH, and candidateCache holds the combined
        // text only while it is on.
        autoCorrect =
            autoComplete && !(language == Language.ZH && isLatinLetters(normalizedSource))
        candidateCache = if (autoCorrect) Candidate(
            word = oldSuggestion + candidateText,
            priority = 0.0,
        ) else null
        clearComposingState()
        return true
    }
