package ime.session2

import android.view.inputmethod.ExtractedTextRequest
import android.view.inputmethod.InputConnection
import app.ai.BridgeFunction
import app.engine.session.Candidate
import app.engine.session.CandidateProvider
import app.engine.session.ChineseComposition
import app.engine.session.CommitTrigger
import app.engine.session.ModelChangedException
import app.engine.session.PageHandle
import app.engine.session.QueryTracker
import app.engine.session.SessionEngine
import app.engine.session.SpanKind
import app.ime.CandidateContext
import app.ime.Language
import app.ime.ShiftState
import app.state.SuspendAction
import app.support.ValueMapper
import app.ui.RemoveFromListAction
import chars.Decoder2
import cn.alsano.ime.core.UserPhraseStore
import graphics.PathBuilder
import ime.session.ControllerCallback
import ime.session.ImeController
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import util.list.SettingsStore
import kotlin.math.min

class InputController(
    val scope: SettingsStore,
    val connectionProvider: ImeController?,
) {
    var candidateSpace: CandidateSpace? = null
    var candidateSnapshot: CandidateSnapshot? = null
    var predictionEditor: PredictionEditor? = null
    var inlineCalculation: InlineCalculation? = null
    var cachedCandidates: CandidatePublication? = null
    var activeConnection: InputConnection? = null
    var candidateRequest: QueryTask? = null
    var active: Boolean = false
    var active2: Boolean = false
    var pendingPage: Int? = null
    var active3: Boolean = false
    var batchDepth: Int = 0
    var batchId: Long = 0
    var compositionId: Long = 0
    var learningSnapshot: LearningSnapshot? = null
    var pendingSnapshot: LearningSnapshot? = null
    var pageSnapshot: LearningSnapshot? = null
    var candidateLimit: Int = 0
    var candidateProvider: CandidateProvider? = null
    var ignoreInput: Boolean = false
    var commitLength: Int = 0
    var composingActive: Boolean = false
    var pageHandle: PageHandle? = null
    var isFinished: Boolean = false
    var pendingTrace: PendingChineseTrace? = null
    var isFocused: Boolean = false
    var pendingEngine: SessionEngine? = null
    var connection: InputConnection? = null
    var correction: Pair<Any?, Any?>? = null
    var lastTime: Long = 0
    var userPhrases: UserPhraseStore? = null
    var callback: ControllerCallback? = null
    var isAutoCommit: Boolean = false
    var lastCommitTime: Long = 0
    var engine: SessionEngine? = null
    var autoCommit: Boolean = false
    var pendingText: String? = null
    var boundConnection: InputConnection? = null
    var previousText: String? = null
    var autoCorrect: Boolean = false
    var caseStyle: Int = 0
    var cursorPosition: Int? = null
    var pendingFlag: Boolean = false
    var bridge: BridgeFunction? = null
    var composeStart: Int = 0
    var decoder: Decoder2? = null
    var surroundingText: SurroundingText? = null
    var pendingBridge: BridgeFunction? = null
    var currentCandidate: Candidate? = null
    var pagesContext: EditorContext? = null
    var identity: Identity? = null
    var committedText: String? = null
    var composingEnd: Int = 0
    var fullWidthSpace: Boolean = false
    var pendingReset: Boolean = false
    var isPredicting: Boolean = false
    var inputGeneration: Long = 0
    var lastVersion: Long? = null
    var fullWidthSpaceMapping: Boolean = false
    var revision: Long = 0
    var timestampedHolder: TimestampedHolder? = null
    var queryJob: Job? = null
    var cursorStart: Int = 0
    var commitIntent: ChineseCommitIntent? = null
    var cursorEnd: Int = 0
    var pendingJob: Job? = null
    var cursorKnown: Boolean = false

    var language: Language = Language.LATIN
    var converter: TextUtils2 = CjkTextRules
    val composingBuffer: StringBuilder = StringBuilder()
    var defaultText: String = ""
    val pageStack: ArrayDeque<Any?> = ArrayDeque()
    val pages: ArrayList<Any?> = ArrayList()
    var candidateList: List<Candidate> = emptyList()
    val commitStack: ArrayDeque<Any?> = ArrayDeque()
    var currentRequest: CommitTrigger = CommitTrigger.TAP
    var enabled: Boolean = true
    var inputMode: CandidateContext = CandidateContext.ANDROID
    var autoCapitalize: Boolean = true
    var autoSpace: Boolean = true
    var autoComplete: Boolean = true
    var shiftState: ShiftState = ShiftState.AUTO
    var isEmojiEnabled: Boolean = true
    var digitMapping: Boolean = true
    var composingWasEmpty: Boolean = true
    var allowAutoSpace: Boolean = true
    var shiftHandling: Boolean = true
    var equationFlag: Boolean = true
    var equationMapping: Boolean = true
    var pendingReplacement: R2.c_2 = ValueMapper(11)
    val batchState: GhostBuffer = GhostBuffer()
    var commitMode: CommitMode = CommitMode.NONE
    var composingKey: String = ""
    var suggestionList: List<Candidate> = emptyList()
    var acceptsInput: Boolean = true
    var nextQueryId: Long = 1L
    val emptyCandidates: SuspendAction = SuspendAction(3, null, 2)
    val alternateCache: SuspendAction = emptyCandidates
    var afterCommitAction: () -> Any? = RemoveFromListAction(8)
    var contextKeyProvider: () -> Any? = NullAction
    var controllerFactory: R2.e_2 = UnboundAssetsInvoker
    val pendingRequestQueue: SuspendAction = SuspendAction(3, null, 3)
    var lastResult: Any? = emptyList<Any?>()
    var lastText: String = ""
    var predictions: List<Any?> = emptyList()
    val cacheStore: PathBuilder = PathBuilder(1)
    val history: ArrayList<Any?> = ArrayList()
    var connectionGeneration: Long = -1L
    var editorRevision: Long = -1L
    var compositionStart: Int = -1
    var selectionEnd: Int = -1
    var connectionId: Long = 1L

    companion object {
        @JvmStatic
        fun isQueryCurrent(
            controller: InputController,
            generation: Long,
            snapshot: InputSnapshot,
            text: String,
            engine: SessionEngine?,
            revision: Long,
            key: Any?,
        ): Boolean {
            // A query result applies only in ZH and only while generation, cursor, composing text,
            // engine instance, revision and context key are all unchanged. Any edit in between
            // makes it stale.
            return controller.language == Language.ZH && generation == controller.inputGeneration &&
                snapshot.cursorStart == controller.cursorStart && text == controller.composingBuffer.toString() &&
                snapshot.cursorEnd == controller.cursorEnd && snapshot.cursorKnown == controller.cursorKnown &&
                engine === controller.engine && revision == controller.revision &&
                key == controller.contextKeyProvider()
        }

        // Bits of `defaults` mark the arguments that take their default value.
        @JvmStatic
        fun requestCandidates(
            controller: InputController,
            generation: Long,
            engine: SessionEngine?,
            shown: List<Candidate>?,
            extra: List<Candidate>?,
            source: CandidateSource?,
            defaults: Int,
        ) {
            // A clear bit means the caller supplies the list, and !! throws if that list is null.
            val shownList: List<Candidate> = if ((defaults and 4) != 0) emptyList() else shown!!
            val extraList: List<Candidate> = if ((defaults and 8) != 0) emptyList() else extra!!
            // Bit 16 makes PREDICT the source.
            val candidateSource = if ((defaults and 16) != 0) CandidateSource.PREDICT else source
            // An empty shown list falls back to the current candidate alone, or to nothing.
            val base: List<Candidate> = if (shownList.isEmpty()) {
                val current = controller.currentCandidate
                if (current != null) listOf(current) else emptyList()
            } else {
                shownList
            }
            val (merged, addedTexts) = mergeExtraCandidates(base, extraList)
            // The last argument is a defaults mask, in the same convention as this method's own
            // `defaults`.
            showCandidates(
                controller, merged, candidateSource, addedTexts, null, null, false, null, null, null, null, null, null,
                null, null, false, null, 131032,
            )
            // Cleared first, so it stays null whenever no editor context or no usable cursor is
            // found.
            controller.surroundingText = null
            val context = controller.editorContext()
            if (context == null) {
                // With no editor context no query is launched, and the shown list is displayed
                // with the extra texts rather than the merged list.
                showCandidates(
                    controller, shownList, candidateSource, extraList.map { it.text }, null, null, false, null, null,
                    null, null, null, null, null, null, false, null, 131064,
                )
            } else {
                val words = controller.currentContextWords()
                val pages = controller.pages
                if (pages.isNotEmpty()) {
                    val pagesContext = controller.pagesContext
                    // Pages built for another editor context are dropped.
                    if (pagesContext == null || !pagesContext.sameAs(context)) {
                        pages.clear()
                        controller.pageStack.clear()
                        controller.pendingReset = true
                        controller.pageSnapshot = null
                        controller.pagesContext = null
                        controller.updateCandidateView()
                    }
                }
                // Only cursors in 0..2147483647 are kept, so toInt() cannot overflow; 2147483648
                // is 2^31, one past Int.MAX_VALUE.
                val cursor = context.cursor?.takeIf { it >= 0L && it < 2147483648L }
                val after = context.afterCursor
                // Surrounding text is built only when both the cursor and the text after it are
                // known.
                controller.surroundingText = if (cursor != null && after != null) {
                    SurroundingText(context.beforeCursor.text, cursor.toInt(), after)
                } else {
                    null
                }
                // The task takes the current id and the counter moves on, so ids start at 1 and
                // are not reused.
                val task = QueryTask(
                    controller.nextQueryId++, generation, engine, context,
                    controller.cursorStart, controller.cursorEnd, controller.cursorKnown,
                )
                controller.candidateRequest = task
                // Touches the tracker object so it is initialized.
                QueryTracker
                val page = controller.pendingPage
                if (page != null) {
                    // A pending page request is attached to the new task before its fetch is
                    // launched.
                    controller.requestPage(task, page)
                }
                controller.queryJob = controller.scope.launch(
                    block = CandidateFetchTask(
                        task, controller, engine, context, words, shownList, extraList, candidateSource,
                        generation, null,
                    ),
                )
            }
        }

        @JvmStatic
        fun readSurroundingText(connection: InputConnection): SurroundingText? {
            // Null when the selection is not a collapsed caret or either side cannot be read. At
            // most 64 chars are taken on each side.
            val cursor = cursorOffset(connection) ?: return null
            val before = connection.getTextBeforeCursor(64, 0)?.toString() ?: return null
            val after = connection.getTextAfterCursor(64, 0)?.toString() ?: return null
            return SurroundingText(before, cursor, after)
        }

        @JvmStatic
        fun isPublicationCurrent(
            publication: CandidatePublication,
            controller: InputController,
            generation: Long,
            language: Language,
            text: String,
        ): Boolean {
            val snapshot = publication.inputSnapshot
            val engine = publication.engine
            val result = publication.result
            val matches = run {
                // A publication counts only if it is still the cached one, still current, and from
                // the same generation and language as the controller.
                if (publication !== controller.cachedCandidates || !publication.current ||
                    generation != controller.inputGeneration || result.generation != generation ||
                    language != controller.language || result.language != language
                ) {
                    return@run false
                }
                val buffer = controller.composingBuffer
                if (text != buffer.toString() || publication.text != text || engine !== controller.engine ||
                    controller.ignoreInput
                ) {
                    return@run false
                }
                // The snapshot is optional, but when present its text and cursor must match the
                // controller.
                if (snapshot != null && (snapshot.text != text || snapshot.cursorStart != controller.cursorStart ||
                        snapshot.cursorEnd != controller.cursorEnd || snapshot.cursorKnown != controller.cursorKnown)
                ) {
                    return@run false
                }
                val words = publication.contextWords
                if (words != null && words != controller.currentContextWords()) {
                    return@run false
                }
                // A publication without a prediction key matches here. With a key, it matches only
                // during ZH prediction with an empty buffer and the same cursor, context words and
                // editor context.
                val key = publication.predictionKey ?: return@run true
                controller.language == Language.ZH && buffer.length == 0 && controller.isPredicting &&
                    key.cursorStart == controller.cursorStart && key.cursorEnd == controller.cursorEnd &&
                    key.cursorKnown == controller.cursorKnown && key.contextWords == controller.currentContextWords() &&
                    controller.editorContext()?.matches(key.context) == true
            }
            if (matches) {
                val version = result.engineVersion
                // A result made by another engine version cannot be used.
                if (version != null && !(engine != null && engine.version() == version)) {
                    controller.resetComposition()
                    throw ModelChangedException()
                }
            }
            return matches
        }

        // Extra candidates not already shown go in after the first two.
        @JvmStatic
        fun mergeExtraCandidates(
            candidates: List<Candidate>,
            extra: List<Candidate>,
        ): Pair<List<Candidate>, List<String>> {
            if (extra.isEmpty()) {
                return Pair(candidates, emptyList())
            }
            val shownTexts = HashSet<String>()
            for (candidate in candidates) {
                shownTexts.add(candidate.text)
            }
            // Extras already shown are skipped and repeated texts keep only their first entry.
            val added = extra.filter { it.text !in shownTexts }.distinctBy { it.text }
            if (added.isEmpty()) {
                return Pair(candidates, emptyList())
            }
            val head = min(2, candidates.size)
            // Example: candidates [A, B, C] and extra [B, D, D, E] give added [D, E] and merged
            // [A, B, D, E, C]. With one candidate, head is 1 and the result is [A, D, E].
            val merged = candidates.subList(0, head) + added + candidates.subList(head, candidates.size)
            return Pair(merged, added.map { it.text })
        }

        @JvmStatic
        fun plainLetters(composition: ChineseComposition): String? {
            val text = composition.text()
            // Any raw span disqualifies the composition.
            if (composition.spans.any { it.kind == SpanKind.RAW }) {
                return null
            }
            // The text must hold at least one a-z letter and nothing but a-z and apostrophes,
            // which are dropped: "xi'an" gives "xian", while "'" alone gives null.
            return if (text.any { it in 'a'..'z' } && text.all { it in 'a'..'z' || it == '\'' }) {
                text.replace("'", "")
            } else {
                null
            }
        }

        @JvmStatic
        fun isHanzi(c: Char): Boolean = c in '\u4e00'..'\u9fff' || c == '\u3007'

        @JvmStatic
        fun cursorOffset(connection: InputConnection): Int? {
            val request = ExtractedTextRequest()
            request.hintMaxChars = 256
            val extracted = connection.getExtractedText(request, 0) ?: return null
            val start = extracted.startOffset
            if (start < 0) {
                return null
            }
            val selectionStart = extracted.selectionStart
            // A range selection or an unknown position gives null, since no single caret offset
            // exists.
            if (selectionStart < 0 || selectionStart != extracted.selectionEnd) {
                return null
            }
            // The sum is done in Long so overflow yields null rather than a wrapped value.
            // Example: startOffset 1000 and selectionEnd 12 give 1012.
            val offset = start.toLong() + extracted.selectionEnd
            return if (offset > Int.MAX_VALUE) null else offset.toInt()
        }

        @JvmStatic
        fun isPunctuation(s: String): Boolean {
            // Exactly one code point is required, so "" and "?!" are both false.
            if (s.isEmpty() || s.codePointCount(0, s.length) != 1) {
                return false
            }
            val codePoint = s.codePointAt(0)
            // Precedence reads as (length 1 and listed) or closing punctuation or final quote, so
            // a single supplementary code point can still pass through its Unicode category.
            return s.length == 1 &&
                ".,!?;:\u2026\uff0c\u3002\uff01\uff1f\uff1b\uff1a\u3001\u060c\u061b\u061f\u06d4".contains(s[0]) ||
                Character.getType(codePoint) == Character.END_PUNCTUATION.toInt() ||
                Character.getType(codePoint) == Character.FINAL_QUOTE_PUNCTUATION.toInt()
        }

        @JvmStatic
        fun isLowercaseLatin(s: String): Boolean = s.isNotEmpty() && s.all { it in 'a'..'z' }

        @JvmStatic
        fun bindEngine(
            controller: InputController,
            key: Any?,
            engine: SessionEngine,
            snapshot: LearningSnapshot,
        ): LearningSnapshot {
            // Only an unbound, learnable snapshot from the same connection, batch, composition and
            // key gets this engine and its counter value taken now. Every other snapshot is
            // returned unchanged.
            if (snapshot.engine == null && snapshot.engineCounter == null && snapshot.learnable &&
                snapshot.connectionId == controller.connectionId && snapshot.batchId == controller.batchId &&
                snapshot.compositionId == controller.compositionId && snapshot.key == key
            ) {
                return LearningSnapshot(
                    snapshot.learnable, snapshot.batchId, engine, engine.counter.get(),
                    snapshot.connectionId, snapshot.compositionId, snapshot.key,
                )
            }
            return snapshot
        }

        // Bits of `defaults` mark the arguments that take their default value.
        @JvmStatic
        fun selectCandidate(
            controller: InputController,
            candidate: Candidate,
            result: CandidateResult?,
            request: ComposeRequest?,
            defaults: Int,
        ) {
            var source = if ((defaults and 2) != 0) null else result
            // With bit 4 set the request comes from the given result, or from the cached result
            // when no result is given.
            val target = if ((defaults and 4) != 0) {
                if (source == null) controller.cachedCandidates?.result?.request else source.request
            } else {
                request
            }
            // Selecting the candidate that is already current does nothing.
            if (candidate === controller.currentCandidate) {
                return
            }
            // A stale request resets the composition instead of committing.
            if (!controller.isCurrentRequest(target)) {
                controller.resetComposition()
                return
            }
            if (source != null) {
                if (source.generation != controller.inputGeneration) {
                    return
                }
                if (source.language != controller.language) {
                    return
                }
                // The candidate must be the same instance held by the result, not just an equal
                // one.
                if (source.candidates.none { it === candidate }) {
                    return
                }
            }
            // Both flags come from the caller's result, before source falls back to the cached
            // result below, so moving these lines changes which result decides them.
            val recorded = if (source != null) source.recordsCandidate(candidate) else controller.recordsCandidate(candidate)
            val spaced = if (source != null) source.appendsSpace(candidate) else controller.appendsSpace(candidate)
            if (source == null) {
                source = controller.cachedCandidates?.result
            }
            val commitSource = source?.commitSource
            val connectionId = controller.connectionId
            val cursorStart = controller.cursorStart
            val revision = controller.revision
            val text = if (target != null) {
                target.text
            } else {
                controller.currentSnapshot()?.text ?: controller.composingBuffer.toString()
            }
            // If deferCommit returns false, the candidate is committed at once.
            if (!controller.deferCommit(
                    DeferredCommit(
                        controller, target, connectionId, cursorStart, revision, text, candidate, recorded,
                        commitSource, spaced,
                    ),
                )
            ) {
                controller.commitCandidate(candidate, recorded, commitSource, spaced)
            }
        }

        @JvmStatic
        fun pickCandidate(controller: InputController, candidate: Candidate): Boolean {
            return controller.commitCandidate(
                candidate,
                controller.recordsCandidate(candidate),
                controller.cachedCandidates?.result?.commitSource,
                controller.appendsSpace(candidate),
            )
        }

        // Bits of `defaults` mark the arguments that take their default value.
        @JvmStatic
        fun insertText(
            controller: InputController,
            text: String,
            raw: Boolean,
            keepComposing: Boolean,
            learn: Boolean,
            defaults: Int,
        ) {
            val rawValue = if ((defaults and 2) != 0) false else raw
            val keep = if ((defaults and 4) != 0) false else keepComposing
            // By default raw and keepComposing are false, and learn is !keep. Passing only text
            // therefore commits with learning on.
            controller.commitText(text, rawValue, keep, if ((defaults and 8) != 0) !keep else learn)
        }

        @JvmStatic
        fun finishComposing(controller: InputController, trigger: CommitTrigger?, defaults: Int): Boolean {
            // The first argument is always false here, and the trigger defaults to ACTION.
            return controller.commitComposing(false, if ((defaults and 2) != 0) CommitTrigger.ACTION else trigger)
        }
    }
}
