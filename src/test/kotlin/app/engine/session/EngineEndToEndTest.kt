/*
 * Drives the session engine end to end on the bundled packs. Each test copies a pack out of the
 * app's assets, unseals it into a temporary folder and loads it through a LexiconRegistry, whose
 * loader builds an EngineLoader for each spec. It then checks completion, learning, Chinese
 * analysis, prediction and backup of the learning model. Engines live in the registry for the
 * whole test, and tearDown releases them before it cancels the scope they were loaded on. The
 * helpers turn a language into an EngineSpec and a ModelFileSpec, and reduce a completion query to
 * its words.
 */
package app.engine.session

import androidx.test.core.app.ApplicationProvider
import cn.alsano.ime.FreshAppRule
import android.content.Context
import app.runtime.EngineHost
import cn.alsano.ime.core.pack.PackManifest
import cn.alsano.ime.engine.NativeBridge
import cn.alsano.ime.engine.NativeOwnerBridge
import java.io.File
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The engine layer on the ime_jni stand-in and the bundled packs. */
@RunWith(RobolectricTestRunner::class)
class EngineEndToEndTest {
    @get:Rule val freshApp = FreshAppRule()

    @get:Rule val tmp = TemporaryFolder()

    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    /**
     * The loader lambda has to hand EngineLoader the registry it belongs to. So the variable is
     * declared lateinit and assigned before any load can run. The host turns learning on and
     * attaches no overlays, so completions come only from the pack and the user model.
     */
    private val registry: LexiconRegistry = run {
        lateinit var created: LexiconRegistry
        created = LexiconRegistry(scope) { spec, entry -> EngineLoader(spec, entry, created).load() }
        created.host = object : EngineHost {
            override fun isLearningEnabled() = true
            override suspend fun attachOverlays(lang: String, engine: SessionEngine) {}
        }
        created
    }

    @After
    fun tearDown() {
        // Engines are released first, while the scope that loaded them is still active; cancelling
        // the scope comes last.
        runBlocking { registry.retainOnly(emptySet()) }
        scope.cancel()
    }

    /** Unseals the bundled pack of [lang] and describes its engine files. */
    private fun spec(lang: String): EngineSpec {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // The asset is copied to a real file because nativeUnsealPack is given file paths.
        val sealed = tmp.newFile("$lang.imp")
        context.assets.open("packs/$lang.imp").use { input -> sealed.outputStream().use { input.copyTo(it) } }
        val dir = tmp.newFolder(lang)
        // A null result means the unseal failed: checkNotNull then throws with the native last
        // error, or with an empty message when there is none.
        checkNotNull(NativeBridge.INSTANCE.nativeUnsealPack("", sealed.path, dir.path, null, null)) { NativeBridge.INSTANCE.nativeLastError() ?: "" }
        val manifest = PackManifest.json.decodeFromString(PackManifest.serializer(), File(dir, "manifest.json").readText())
        // Only a manifest that lists zh_input_preview.bin yields a ChineseInputSpec, built from
        // that file and the sha256 the manifest gives for it; otherwise this is null.
        val chinese = manifest.files.singleOrNull { it.name == "zh_input_preview.bin" }?.let { ChineseInputSpec(File(dir, it.name), it.sha256) }
        // The user model and the installation file sit under the temporary root, so each test
        // starts with no learned words.
        return EngineSpec(
            lang, File(dir, "$lang.imlx"), File(tmp.root, "user/$lang.json"), null, File(tmp.root, "learning-installation"),
            lang == "latin", false, 1023, ByteArray(32), "generation-1", chinese,
        )
    }

    /**
     * Built from the same fields the engine was loaded with; openSession refuses model files that
     * differ from those of a loaded engine.
     */
    private fun modelFiles(spec: EngineSpec) = ModelFileSpec(spec.lang, spec.userModelFile, spec.installationFile, null, false, spec.keyCasefold)

    /**
     * The empty list is the fallback the engine returns when it cannot answer, as a closed engine
     * does at the end of the first test.
     */
    private suspend fun complete(engine: SessionEngine, prefix: String): List<String> =
        @Suppress("UNCHECKED_CAST")
        (engine.query(emptyList<Candidate>(), QueryLambda(prefix, emptyList<String>(), 20, 0)) as List<Candidate>).map { it.word }

    @Test
    fun loadsLatinCompletesLearnsAndUnloads() = runBlocking<Unit> {
        val spec = spec("latin")
        val engine = registry.getOrLoad("latin", { spec }, null)
        // A second getOrLoad for the same language returns the same instance instead of loading
        // again.
        assertSame(engine, registry.getOrLoad("latin", { spec }, null))
        assertSame(engine, registry.getReadyDictionary("latin"))

        val before = complete(engine, "th")
        assertEquals("the", before.first())
        // commit a lower-ranked word through a typing trace and accept it, which learns it
        val word = before[3]
        val owner = engine.nativeState
        // Each round opens a trace on a fresh snapshot, builds a prospective commit of the word on
        // space and accepts it through resolveSequence. After three rounds the word leads the
        // completions of "th".
        repeat(3) {
            // The snapshot and its guard are closed as soon as the trace is open; only the trace
            // is used after that.
            val trace = owner.snapshot(null).use { query ->
                query.guard.use { owner.openTrace(it, query.handle, "th", 5, 0, false, emptyList(), emptyList(), GuardedCondition(engine, 0)) }
            }
            trace.use {
                val prospective = ProspectiveCallAction(trace, CommitTrigger.SPACE, word, "", 0, 0).invoke(0L) as Long
                val result = owner.resolveSequence { handle -> AcceptChoiceAction(handle, 0L, 0).invoke(prospective) as Long }.await()
                assertEquals(CommitState.COMMITTED, result.outcome)
                // The prospective handle is freed by hand once its acceptance has resolved, in
                // each of the three rounds.
                NativeOwnerBridge.INSTANCE.prospectiveFree(prospective)
            }
        }
        assertEquals(word, complete(engine, "th").first())
        assertTrue(engine.containsWord(word))

        // Retaining no language unloads latin: it leaves the ready dictionaries and the engine
        // object is marked closed.
        registry.retainOnly(emptySet())
        assertNull(registry.getReadyDictionary("latin"))
        assertTrue(engine.closed)
        // a closed engine answers queries with the fallback
        assertEquals(emptyList<String>(), complete(engine, "th"))
    }

    @Test
    fun analysesPinyinAndPredicts() = runBlocking<Unit> {
        val spec = spec("zh")
        val engine = registry.getOrLoad("zh", { spec }, null)
        // The sixth argument caps the number of candidates: here at most 5 come back, and a cap of
        // 0 is refused further down.
        val analysis = SessionEngine.requestCandidates(engine, "nihao", 0, 0, null, 5, false) as ChineseAnalysis
        assertEquals("ni'hao", analysis.composition.render())
        assertEquals(listOf("ni", "hao"), analysis.syllables.map { it.text })
        assertTrue(analysis.candidates.isNotEmpty() && analysis.candidates.size <= 5)
        // The analysis records the engine version it was computed with.
        assertEquals(engine.version, analysis.modelGeneration)
        // every candidate points at its row of the native page
        analysis.candidates.forEachIndexed { index, candidate -> assertEquals(PageKey(analysis.nativePage, index), candidate.nativeRow) }
        // The native page the candidates point into is closed by hand before the next request.
        analysis.nativePage!!.close()
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { SessionEngine.requestCandidates(engine, "nihao", 0, 0, null, 0, false) }
        }

        val word = analysis.candidates.first().word
        // The prediction runs inside engine.query with a null fallback, so the result is asserted
        // non-null. ZhPredictAction yields a raw string array, which parsePrediction turns into
        // candidates with one metadata entry each.
        val prediction = engine.query(null) { query ->
            PredictionBounds.parsePrediction(ZhPredictAction(word.toCharArray(), ChinesePredictionHost(word, false), 5, 0, 0L).invoke(query) as Array<String>)
        }!!
        assertTrue(prediction.candidates.isNotEmpty())
        assertEquals(prediction.candidates.size, prediction.metadata.size)
    }

    @Test
    fun backsUpAndRestoresTheLearningModel() = runBlocking<Unit> {
        val spec = spec("latin")
        val engine = registry.getOrLoad("latin", { spec }, null)
        val version = engine.version
        // Adding a word to the lexicon raises the engine version by exactly one.
        engine.updateLexicon(listOf("zyzzyva"))
        assertEquals(version + 1, engine.version)
        // fetch returns the user model as JSON; the backup must contain the word just added.
        val backup = checkNotNull(registry.openSession(modelFiles(spec)).fetch().json)
        assertTrue(backup, "zyzzyva" in backup)

        // restore into the files while no engine is loaded, then load it again
        registry.retainOnly(emptySet())
        // With no engine loaded and the user model file deleted, fetch returns null JSON, so
        // whatever follows can only come from the backup.
        File(spec.userModelFile.path).delete()
        assertNull(registry.openSession(modelFiles(spec)).fetch().json)
        // Syncing the backup into the files is reported as confirmed, and a later fetch sees the
        // restored word.
        val mutation = registry.openSession(modelFiles(spec)).sync(backup, false)
        assertEquals(BackupStatus.CONFIRMED, mutation.durability)
        assertTrue("zyzzyva" in checkNotNull(registry.openSession(modelFiles(spec)).fetch().json))
        // The reloaded engine reads the restored file, so "zyzzyva" leads the completions of
        // "zyz".
        val reloaded = registry.getOrLoad("latin", { spec }, null)
        assertEquals("zyzzyva", complete(reloaded, "zyz").first())
        // while an engine is loaded, only its own model files are accepted
        assertThrows(IllegalArgumentException::class.java) {
            runBlocking { registry.openSession(modelFiles(spec).copy(modelFile = File(tmp.root, "other.json"))) }
        }

        // a claim taken before a later sync is refused
        val stale = registry.openSession(modelFiles(spec))
        registry.openSession(modelFiles(spec)).sync(backup, false)
        assertThrows(IllegalStateException::class.java) { runBlocking { stale.sync(backup, false) } }
    }
}
