// Stand-in for the native ime_jni library: the targets of stubs/ime_jni/ime_jni.c. Each native of
// the four bridges in cn.alsano.ime.engine lands in the static method of the same name and
// signature here (NativeBridge -> EngineBridge, NativeOwnerBridge -> OwnerBridge,
// NativeChineseInputBridge -> ChineseInputBridge, NativeModelFileBridge -> ModelFileBridge).
package stubs.imejni

import java.io.File
import java.security.MessageDigest

private fun context(joined: String?): List<String> = joined.orEmpty().split('\u001f').filter { it.isNotEmpty() }

/** Text lines "word[TAB frequency[TAB pinyin]]" of an imported dictionary or overlay. */
private fun wordLines(text: String): Pair<Map<String, Long>, Long> {
    val words = LinkedHashMap<String, Long>()
    var skipped = 0L
    for (line in text.lines().map { it.trim() }) {
        if (line.isEmpty() || line.startsWith("#")) continue
        val f = line.split('\t')
        val freq = if (f.size > 1) f[1].toLongOrNull() else 1L
        if (f[0].isBlank() || freq == null || freq < 0) skipped++ else words.merge(f[0], freq, ::maxOf)
    }
    return words to skipped
}

object EngineBridge {
    @JvmStatic fun nativeLastError(): String? = LastError.get()

    @JvmStatic fun nativeEngineNew(path: String?, weights: Int, key: ByteArray?): Long = LastError.guard(0L) {
        val engine = Engine(Lexicon.read(File(requireNotNull(path) { "no dictionary path" })))
        Handles.put(engine).also { engine.handle = it }
    }

    @JvmStatic fun nativeEngineFree(engine: Long) {
        val e = handle<Engine>(engine)
        check(e.owner == null) { "engine $engine belongs to an owner; free the owner" }
        freeHandle<Engine>(engine)
    }

    /** Attaches the user model file [model] (loaded if present); [learn] false keeps it read-only. */
    @JvmStatic fun nativeUserAttach(engine: Long, lang: String, model: String, source: String?, casefold: Boolean): Int = LastError.guard(1) {
        val e = handle<Engine>(engine)
        require(lang == e.lang) { "user model for $lang attached to a ${e.lang} engine" }
        val file = File(model)
        e.user = UserModel.load(file) ?: UserModel()
        e.userFile = file
        0
    }

    @JvmStatic fun nativeUserSetIncognito(engine: Long, on: Boolean) { handle<Engine>(engine).incognito = on }
    @JvmStatic fun nativeSetPhraseInComplete(engine: Long, on: Boolean) { handle<Engine>(engine).phraseInComplete = on }
    @JvmStatic fun nativeSetCacheGamma(engine: Long, gamma: Double) {
        require(gamma in 0.0..1.0) { "cache gamma $gamma outside 0..1" }
        handle<Engine>(engine).cacheGamma = gamma
    }
    @JvmStatic fun nativeSetRecallFlags(engine: Long, flags: Int) { handle<Engine>(engine).recallFlags = flags }

    @JvmStatic fun nativeQueryTokenNew(): Long = Handles.put(QueryToken())
    @JvmStatic fun nativeQueryTokenCancel(token: Long) { handle<QueryToken>(token).cancelled = true }
    @JvmStatic fun nativeQueryTokenFree(token: Long) { freeHandle<QueryToken>(token) }

    @JvmStatic fun nativeZhInlineMix(request: String): String? = LastError.guard(null) { Pinyin.inlineMix(request) }

    @JvmStatic fun nativeMvfDetect(text: String): Int = Mvf.detect(text)
    @JvmStatic fun nativeMvfToUnicode(text: String): String = Mvf.toUnicode(text, Mvf.JOINER_ZWJ)
    @JvmStatic fun nativeMvfToAndroid(text: String): String = Mvf.toUnicode(text, null)
    @JvmStatic fun nativeMvfToGb2010(text: String): String = Mvf.toUnicode(text, Mvf.JOINER_FVS1)
    @JvmStatic fun nativeMvfFromUnicode(text: String): String = Mvf.fromUnicode(text)

    /** The pack's PackMeta JSON; the password is not needed by the plain container. */
    @JvmStatic fun nativePeekPack(path: String, password: String?): String? = LastError.guard(null) { Packs.peek(File(path)) }

    @JvmStatic fun nativeUnsealPack(password: String?, path: String, outDir: String, iv: ByteArray?, tag: ByteArray?): String? =
        LastError.guard(null) { Packs.unseal(File(path), File(outDir)) }
}

object OwnerBridge {
    private fun owner(h: Long) = handle<Owner>(h)

    @JvmStatic fun create(engine: Long, path: String?): Long {
        val e = handle<Engine>(engine)
        check(e.owner == null) { "engine $engine already has an owner" }
        return Handles.put(Owner(e).also { e.owner = it })
    }

    /** Frees the owner and the engine it took over. */
    @JvmStatic fun free(owner: Long) {
        val o = freeHandle<Owner>(owner) ?: return
        freeHandle<Engine>(o.engine.handle)
    }

    @JvmStatic fun viewRevision(owner: Long): Long = synchronized(owner(owner)) { owner(owner).revision }

    // The writer loop.
    @JvmStatic fun beginNext(owner: Long): Long = owner(owner).beginNext()?.let { Handles.put(it) } ?: 0L
    @JvmStatic fun prepare(step: Long, budgetSeconds: Double, budgetMs: Long, limit: Long): Long =
        step.also { handle<Command>(it).advance(Command.BEGUN, Command.PREPARED) }
    @JvmStatic fun publish(owner: Long, step: Long): Long {
        val c = handle<Command>(step)
        require(c.owner === owner(owner)) { "command $step belongs to another owner" }
        synchronized(c.owner) { c.owner.publish(c) }
        return step
    }
    @JvmStatic fun finish(step: Long): Long = step.also { handle<Command>(it).let { c -> c.owner.finish(c) } }
    @JvmStatic fun finishNext(owner: Long, step: Long): Long {
        val c = handle<Command>(step)
        require(c.owner === owner(owner)) { "command $step belongs to another owner" }
        freeHandle<Command>(step)
        return Handles.put(c.owner.result(c))
    }

    @JvmStatic fun resultSummary(result: Long): LongArray = handle<OwnerResult>(result).summary.copyOf()
    @JvmStatic fun resultSnapshot(result: Long): String? = handle<OwnerResult>(result).snapshot
    @JvmStatic fun resultError(result: Long): String? = handle<OwnerResult>(result).error
    @JvmStatic fun resultFree(result: Long) { freeHandle<OwnerResult>(result) }

    // Commands: each returns the sequence its result will carry.
    @JvmStatic fun close(owner: Long): Long = owner(owner).submit(Owner.EFFECT_CLOSED, false) { Applied() }

    @JvmStatic fun snapshot(owner: Long): Long = owner(owner).submit(Owner.EFFECT_READ, false) { e -> Applied(snapshot = e.user.toJson(e.lang)) }

    @JvmStatic fun updateLexicon(owner: Long, words: List<String?>): Long {
        val copy = ArrayList(words)
        return owner(owner).submit(Owner.EFFECT_MODEL, true) { e -> e.learn(copy, null).let { (n, skipped) -> Applied(n, skipped, n > 0) } }
    }

    @JvmStatic fun containsWord(owner: Long, word: String): Long = owner(owner).submit(Owner.EFFECT_READ, false) { e ->
        val key = e.fold(word)
        Applied(if (e.vocabulary().keys.any { it == word || e.fold(it) == key }) 1 else 0)
    }

    /** Imports a user dictionary (UTF-8 lines "word[TAB frequency]") under [namespace]. */
    @JvmStatic fun importUserDict(owner: Long, namespace: String, bytes: ByteArray, overwrite: Boolean): Long {
        val (words, skipped) = wordLines(String(bytes, Charsets.UTF_8))
        return owner(owner).submit(Owner.EFFECT_LEXICON, false) { e ->
            val old = if (overwrite) emptyMap() else e.userDicts[namespace].orEmpty()
            e.userDicts[namespace] = old + words.mapValues { (w, f) -> maxOf(f, old[w] ?: 0) }
            Applied(words.size.toLong(), skipped, true)
        }
    }

    @JvmStatic fun setFuzzy(owner: Long, on: Boolean): Long = owner(owner).submit(Owner.EFFECT_SETTINGS, false) { e -> e.suppressed = on; Applied() }
    @JvmStatic fun setIncognito(owner: Long, on: Boolean): Long = owner(owner).submit(Owner.EFFECT_SETTINGS, false) { e -> e.incognito = on; Applied() }

    /** Merges (or with [overwrite] replaces) the user model with a snapshot JSON and saves it. */
    @JvmStatic fun importSnapshot(owner: Long, json: String, overwrite: Boolean): Long = owner(owner).submit(Owner.EFFECT_MODEL, true) { e ->
        val model = UserModel.parse(json)
        e.user.merge(model, overwrite)
        Applied(model.words.size.toLong(), 0, true)
    }

    @JvmStatic fun unlearn(owner: Long, words: Array<String>): Long {
        val copy = words.filter { it.isNotBlank() }
        return owner(owner).submit(Owner.EFFECT_MODEL, true) { e -> copy.forEach(e.user::unlearn); Applied(copy.size.toLong(), 0, copy.isNotEmpty()) }
    }

    @JvmStatic fun importSingleWords(owner: Long, words: Array<String>): Long {
        val copy = words.map { it.trim() }
        return owner(owner).submit(Owner.EFFECT_MODEL, true) { e ->
            val added = copy.count { it.isNotEmpty() && e.user.imported.add(it) }.toLong()
            Applied(added, copy.size - added, added > 0)
        }
    }

    /** Loads overlay [name] from text lines "word[TAB frequency]". */
    @JvmStatic fun loadOverlay(owner: Long, name: String, content: String): Long {
        val (words, skipped) = wordLines(content)
        return owner(owner).submit(Owner.EFFECT_LEXICON, false) { e -> e.overlays[name] = words; Applied(words.size.toLong(), skipped, true) }
    }

    /** Unloads overlay [name], or the user dictionary imported under the namespace [name]. */
    @JvmStatic fun unloadOverlay(owner: Long, name: String): Long = owner(owner).submit(Owner.EFFECT_LEXICON, false) { e ->
        val removed = listOfNotNull(e.overlays.remove(name), e.userDicts.remove(name))
        Applied(removed.sumOf { it.size.toLong() }, 0, removed.isNotEmpty())
    }

    // Queries.
    @JvmStatic fun query(owner: Long): Long = owner(owner).let { o -> Handles.put(QueryView(o, synchronized(o) { o.revision })) }
    @JvmStatic fun queryFree(query: Long) { freeHandle<QueryView>(query) }
    @JvmStatic fun queryViewRevision(query: Long): Long = handle<QueryView>(query).revision

    private fun <T> read(query: Long, block: (Engine) -> T): T = handle<QueryView>(query).owner.engine.let { e -> synchronized(e) { block(e) } }

    @JvmStatic fun queryComplete(query: Long, text: String, context: String?, limit: Int): String =
        read(query) { candidatesJson(it.complete(text, context(context), limit)) }
    @JvmStatic fun queryCorrect(query: Long, text: String, context: String?, limit: Int): String =
        read(query) { candidatesJson(it.correct(text, context(context), limit)) }
    @JvmStatic fun queryPredict(query: Long, context: String?, limit: Int): String =
        read(query) { candidatesJson(it.predict(context(context), limit)) }
    @JvmStatic fun querySuffixes(query: Long): String = read(query) { candidatesJson(it.suffixes()) }

    @JvmStatic fun queryZhAnalyze(query: Long, keys: String, limit: Int, offset: Int, flags: Int, segments: String?, count: Int, minConsumed: Int, token: Long): Long {
        val t = if (token == 0L) null else handle<QueryToken>(token)
        val page = read(query) { Pinyin.analyze(it, keys, limit, offset, flags, context(segments), count, minConsumed) { t?.cancelled == true } }
        return Handles.put(page)
    }

    @JvmStatic fun queryZhCompose(query: Long, keys: String, flags: Int, reserved: Int): String = read(query) { Pinyin.compose(it, keys, flags) }

    @JvmStatic fun queryZhPredictWithFlags(query: Long, context: CharArray, documentStart: Boolean, count: Int, flags: Int, token: Long): Array<String> {
        val view = handle<QueryView>(query)
        return read(query) { Pinyin.predict(it, String(context), count, view.revision) }
    }

    @JvmStatic fun pageRead(page: Long): Array<String> = handle<Page>(page).read()
    @JvmStatic fun pageFree(page: Long) { freeHandle<Page>(page) }
    @JvmStatic fun pageRowSame(a: Long, rowA: Int, b: Long, rowB: Int): Boolean {
        val x = handle<Page>(a).rows.getOrNull(rowA)
        val y = handle<Page>(b).rows.getOrNull(rowB)
        return x != null && y != null && x.w == y.w && x.n == y.n
    }

    // Host token choices: accepting one by the user learns its tokens.
    @JvmStatic fun tokenChoice(owner: Long, commit: Array<String>, context: Array<String>): Long =
        Handles.put(Choice(owner(owner), commit.toList(), context.toList()))
    @JvmStatic fun tokenChoiceFree(choice: Long) { freeHandle<Choice>(choice) }

    /** With [user] queues the learning of the choice (consuming it); without, only checks it and returns 0. */
    @JvmStatic fun acceptTokens(owner: Long, choice: Long, user: Boolean): Long {
        val c = handle<Choice>(choice)
        require(c.owner === owner(owner)) { "token choice $choice belongs to another owner" }
        if (!user) return 0L
        freeHandle<Choice>(choice)
        return c.owner.submit(Owner.EFFECT_MODEL, true) { e -> learnApplied(e, c.commit, c.context.lastOrNull()) }
    }

    private fun learnApplied(e: Engine, words: List<String>, context: String?) =
        e.learn(words, context).let { (n, skipped) -> Applied(n, skipped, n > 0) }

    // Typing traces.
    @JvmStatic fun traceNew(owner: Long, query: Long, revision: Long, keys: String, composed: Int, reset: Int, reverse: Boolean, context: String?, limit: Int, previous: Array<String>): Long {
        val o = owner(owner)
        handle<QueryView>(query)
        return Handles.put(Trace(o, keys, context(context), limit, previous.toList()))
    }
    @JvmStatic fun traceFree(trace: Long) { freeHandle<Trace>(trace) }

    /** edit: 0 APPEND adds [replacement]; 1 DELETE removes the tail [expected]; 2 REPLACE swaps it for [replacement]. */
    @JvmStatic fun traceEditTail(trace: Long, edit: Int, expected: String, replacement: String) {
        val t = handle<Trace>(trace)
        if (edit != 0) check(t.keys.endsWith(expected)) { "trace keys '${t.keys}' do not end with '$expected'" }
        t.keys = when (edit) {
            0 -> t.keys + replacement
            1 -> t.keys.dropLast(expected.length)
            2 -> t.keys.dropLast(expected.length) + replacement
            else -> throw IllegalArgumentException("unknown edit type $edit")
        }
    }

    @JvmStatic fun tracePublish(trace: Long, result: Long, execution: Long, starts: IntArray, counts: IntArray, keys: Array<String>, texts: Array<String>, delays: IntArray): Long =
        Handles.put(Publication(handle(trace), texts.toList()))
    @JvmStatic fun publicationAction(publication: Long, index: Int): Long =
        handle<Publication>(publication).let { p -> Handles.put(Action(p.trace, p.texts[index])) }
    @JvmStatic fun publicationFree(publication: Long) { freeHandle<Publication>(publication) }
    @JvmStatic fun actionSame(a: Long, b: Long): Boolean =
        handle<Action>(a).let { x -> handle<Action>(b).let { y -> x.trace === y.trace && x.text == y.text } }
    @JvmStatic fun actionFree(action: Long) { freeHandle<Action>(action) }

    @JvmStatic fun traceSelect(trace: Long, result: Long, selected: String, context: String): Long {
        val t = handle<Trace>(trace)
        return Handles.put(Selection(t, selected, context).also { t.selections += it })
    }
    @JvmStatic fun traceUndoSelect(trace: Long, selection: Long) {
        check(handle<Trace>(trace).selections.remove(handle<Selection>(selection))) { "selection $selection is not in trace $trace" }
    }
    @JvmStatic fun selectionFree(selection: Long) { freeHandle<Selection>(selection) }

    /** Fixes the keys [expected] at [position] of the trace to the text [replacement]. */
    @JvmStatic fun traceLockSyllable(trace: Long, result: Long, position: Int, expected: String, replacement: String) {
        val t = handle<Trace>(trace)
        require(t.keys.startsWith(expected, position)) { "trace keys '${t.keys}' have no '$expected' at $position" }
        t.locks[position] = replacement
    }

    /** Records syllable boundaries; false unless they rise strictly within the keys. */
    @JvmStatic fun tracePublishSyllables(trace: Long, result: Long, execution: Long, positions: IntArray): Boolean {
        val t = handle<Trace>(trace)
        val valid = positions.withIndex().all { (i, p) -> p in 1..t.keys.length && (i == 0 || p > positions[i - 1]) }
        if (valid) t.boundaries = positions.copyOf()
        return valid
    }

    /** The words the trace commits now: its selections, then [text] when not empty. */
    @JvmStatic fun traceProspective(trace: Long, trigger: Int, limit: Int, result: Long, composition: String, text: String, context: String, configuration: Int, version: Int): Long {
        val t = handle<Trace>(trace)
        return Handles.put(Prospective(t, t.selections.map { it.word } + listOf(text).filter { it.isNotEmpty() }))
    }
    @JvmStatic fun prospectiveFree(prospective: Long) { freeHandle<Prospective>(prospective) }

    /** With [commit] queues the learning of the prospective words (once); without, only checks and returns 0. */
    @JvmStatic fun acceptChoice(owner: Long, scope: Long, prospective: Long, commit: Boolean): Long {
        val p = handle<Prospective>(prospective)
        require(p.trace.owner === owner(owner)) { "prospective $prospective belongs to another owner" }
        check(!p.accepted) { "prospective $prospective already accepted" }
        if (!commit) return 0L
        p.accepted = true
        val t = p.trace
        return t.owner.submit(Owner.EFFECT_MODEL, true) { e -> learnApplied(e, t.committed + p.words, t.context.lastOrNull()) }
    }
}

object ChineseInputBridge {
    /** Opens the compiled input asset [asset] (zh_input_preview.bin) after checking its SHA-256. */
    @JvmStatic fun open(dictionary: String, asset: String, sha256: ByteArray, key: ByteArray): Long {
        val file = File(asset)
        val actual = MessageDigest.getInstance("SHA-256").digest(file.readBytes())
        check(actual.contentEquals(sha256)) { "Chinese input asset $file does not match its SHA-256" }
        return Handles.put(ChineseInput.read(file))
    }

    @JvmStatic fun fromEngine(engine: Long): Long = handle<Engine>(engine).let { e -> synchronized(e) { Handles.put(Pinyin.input(e)) } }
    @JvmStatic fun retain(input: Long): Long = Handles.put(handle<ChineseInput>(input))
    @JvmStatic fun free(input: Long) { freeHandle<ChineseInput>(input) }
    @JvmStatic fun attachToEngine(input: Long, engine: Long) = attachEngine(input, engine, null)
    @JvmStatic fun attachEngine(input: Long, engine: Long, packIdentity: String?) {
        val e = handle<Engine>(engine)
        synchronized(e) { e.input = handle(input); e.packIdentity = packIdentity }
    }
}

object ModelFileBridge {
    @JvmStatic fun execute(op: Int, lang: String, model: String, installation: String, block: String?, incognito: Boolean, casefold: Boolean, key: String?, force: Boolean): Array<String?> =
        ModelFile.execute(op, lang, File(model), File(installation), block?.let(::File), incognito, casefold, key, force)
}
