package ime.session2

// Members of InputController (the anchor, InputController.kt) that wait for the Chinese candidate
// pipeline: query tasks, publications and deferred commits. They come back into the class with
// that pipeline; until then they are kept here as they were.
class InputController {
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
    }

    var candidateSnapshot: CandidateSnapshot? = null
    var cachedCandidates: CandidatePublication? = null
    var candidateRequest: QueryTask? = null
    var pendingTrace: PendingChineseTrace? = null
    var callback: ControllerCallback? = null
    var bridge: BridgeFunction? = null
    var surroundingText: SurroundingText? = null
    var pendingBridge: BridgeFunction? = null
    var pagesContext: EditorContext? = null
    var committedText: String? = null
    var timestampedHolder: TimestampedHolder? = null
    var commitMode: CommitMode = CommitMode.NONE
    val emptyCandidates: SuspendAction = SuspendAction(3, null, 2)
    val alternateCache: SuspendAction = emptyCandidates
    var controllerFactory: R2.e_2 = UnboundAssetsInvoker
    val pendingRequestQueue: SuspendAction = SuspendAction(3, null, 3)
    val cacheStore: PathBuilder = PathBuilder(1)
    var afterCommitAction: () -> Any? = RemoveFromListAction(8)
}
