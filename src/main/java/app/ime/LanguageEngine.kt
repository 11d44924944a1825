package app.ime

import android.content.Context
import android.util.Log
import app.account.AccountStore
import app.account.BackupService
import app.account.CloudBackupService
import app.ai.AiClient
import app.ai.AiClient2
import app.offline.OfflineSdkManager
import app.offline.RoutingAiClient
import app.data.PublicKeyParams
import app.engine.session.ChineseInputSpec
import app.engine.session.EngineLoader
import app.engine.session.SessionEngine
import app.engine.session.EngineSpec
import app.engine.session.EngineSync
import app.engine.session.LexiconRegistry
import app.engine.session.ModelFileSpec
import app.network.ApiClient
import app.runtime.EngineHost
import app.pack.AssetPackStore
import app.pack.PackIdle
import app.pack.PackKeyStore
import app.pack.PackLoader
import app.pack.RetryWithBackoff
import app.pack.PackState
import app.compose.ui.MergeResult
import app.support.CrashReporter
import app.galretix.GalreTixRepository
import app.galretix.GalreTixStore
import app.sync.PhraseSyncer
import app.ui3.PhraseUpdateAction
import app.sync.SyncGates
import app.sync.SyncScheduler
import app.status.SyncStatus
import app.ui3.SettingsCallback
import app.ime.ui.ObserveFlowTask
import cn.alsano.ime.app.App
import cn.alsano.ime.core.UserPhraseStore
import cn.alsano.ime.core.pack.PackManifest
import cn.alsano.ime.core.pack.PackStateStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.sync.withLock
import java.io.File
import java.io.FileFilter

class LanguageEngine(context: Context) {

    private val context = context
    /**
     * SupervisorJob keeps one failed child from cancelling the other tasks in this scope.
     */
    val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val settings = SettingsStore(context)

    /** The user's phrases. */
    val imeCore = UserPhraseStore(context)

    val accountStore = AccountStore(context)

    /** The app's API server, at the base URL of the settings, with the signed-in session. */
    val apiClient = ApiClient(
        { settings.getApiBaseUrl() },
        { accountStore.token },
        { accountStore.invalidateSession() },
        { settings.offlineMode }
    )
    val packDownloader = BackupService(context, accountStore, apiClient)

    /**
     * The AI server (translation, writing, OCR, speech) for the keyboard and the settings app; OCR
     * is routed past the offline licence gate first. Made when first used: the licence manager is
     * built from this container.
     */
    val aiClient: AiClient by lazy { RoutingAiClient(AiClient2(context, apiClient) { accountStore.token }, OfflineSdkManager.get(context), scope) }
    private val paths = MergeResult(context.filesDir)

    /** The loaded dictionary engines, one per language. */
    internal val dictLoader: LexiconRegistry = LexiconRegistry(scope) { spec, entry -> EngineLoader(spec, entry, dictLoader).load() }
    val packManager = PackStateStore(paths) { code: String, job -> job.run(); installLanguage(code) }
    val packInstaller = AssetPackStore(context, paths, packManager)
    val galreTixRepository: GalreTixRepository
    private val syncBackend = PublicKeyParams(context, apiClient)

    /** Cloud sync of phrases, lexicons and clipboard items. */
    val phraseSyncer: PhraseSyncer

    /** Cloud backup of each language's user data. */
    val cloudBackup: CloudBackupService

    /** The realtime sync channel (`/api/v1/sync/ws`), on while signed in and online. */
    val syncChannel: SyncScheduler
    private val packLoader: PackLoader

    init {
        galreTixRepository = GalreTixRepository(
            GalreTixStore(paths.root),
            apiClient,
            { lang: String -> dictLoader.getReadyDictionary(lang) },
            { settings.hotwordsEnabled }
        )
        phraseSyncer = PhraseSyncer(
            scope,
            syncBackend,
            syncBackend,
            {
                SyncGates(
                    loggedIn = accountStore.isLoggedIn,
                    offline = settings.offlineMode,
                    clip = settings.syncClipboard,
                    phrases = settings.syncPhrases,
                    lexicon = settings.syncLexicon,
                )
            },
            { accountStore.deviceId },
            { imeCore.snapshot.value },
            SettingsCallback(this, 29),
            { lang: String -> FetchPhraseCoroutine(this, lang) }
        )
        // A phrase changed on this device is queued for upload while phrase sync is open; a later
        // change of the same phrase replaces the queued one, and the upload waits for quiet.
        imeCore.onChange = { phrase, deleted -> PhraseUpdateAction(this, 2)(phrase, deleted) }
        syncChannel = SyncScheduler(
            scope,
            {
                val token = accountStore.token
                if (token == null || settings.offlineMode) null
                else settings.getApiBaseUrl().trimEnd('/').replaceFirst("http", "ws") + "/api/v1/sync/ws?token=" + token
            },
            ActionDispatcher(this, 0),
        )
        cloudBackup = CloudBackupService(settings, imeCore, packDownloader) { lang: String -> FetchPhraseCoroutine(this, lang) }
        dictLoader.host = object : EngineHost {
            override fun isLearningEnabled(): Boolean = settings.learningEnabled

            override suspend fun attachOverlays(lang: String, engine: SessionEngine) {
                galreTixRepository.loadLanguage(lang, engine)
            }
        }
        // 为每个语种写入初始分包状态
        for (code in Language.all.map { it.code }) {
            // Seeds each language's state from its persisted status, paired with PackIdle.
            packManager.stateFor(code).value = PackState(packManager.loadState(code), PackIdle)
        }
        // Empties the trash directory on startup; if listFiles returns null, nothing is deleted.
        packManager.pathResolver.trashDir.listFiles()?.forEach { it.deleteRecursively() }
        // Background prefetch never retries downloads, and its errors are discarded.
        packLoader = PackLoader(
            scope,
            { code: String -> ensureLoaded(code, retryDownload = false) },
            { lang: String, error: Exception -> Log.w("ImeGraph", "词库解封失败:$lang", error) }
        )
    }

    /** The cloud sync's state for the home page's status card. */
    val status = SyncStatus(scope, accountStore.account, settings.settingsFlow(), phraseSyncer.syncSettings)

    companion object {
        @Volatile
        internal var instance: LanguageEngine? = null

        /**
         * The one engine of the process, built on the application context by [ServiceLocator].
         */
        fun getInstance(context: Context): LanguageEngine = ServiceLocator.getInstance(context)
    }

    /**
     * Installs the bundled pack of [lang] when it is missing or outdated, then loads its engine.
     * With [retryDownload] a failed install is retried with backoff until it succeeds.
     */
    suspend fun ensureLoaded(lang: String, retryDownload: Boolean) {
        if (retryDownload) return RetryWithBackoff(packLoader, lang)()
        LoadLexiconCoroutine(this, lang)
        if (packManager.isLoaded(lang)) installLanguage(lang)
    }

    /** Loads the pack of the current language in the background; failures are dropped. */
    suspend fun warmUp() {
        scope.preloadPack(this, settings.getCurrentLanguage().code)
    }

    /** Loads the pack of each language the user switches to. */
    suspend fun watchLanguage() {
        settings.settingsFlow().map { it.currentLanguage }.distinctUntilChanged().drop(1)
            .collect { language -> scope.preloadPack(this, language.code) }
    }

    /** Keeps background sync scheduled while an account is signed in. */
    suspend fun observe(app: App) {
        ObserveFlowTask(this, app).run()
    }

    /** 同一语种共享一个懒启动的预取任务，任务结束后从表中移除。 */
    suspend fun awaitPack(langCode: String) {
        val prefetch = packLoader
        // Under the map's lock, concurrent callers for one language share one non-cancelled
        // deferred; a cancelled one is replaced.
        val deferred = synchronized(prefetch.pending) {
            prefetch.pending[langCode]?.takeUnless { it.isCancelled }
                ?: prefetch.scope.async(start = CoroutineStart.LAZY) { prefetch.installer(langCode) }.also { job ->
                    prefetch.pending[langCode] = job
                    // Removes the entry only if it still holds this job, so a replacement
                    // registered meanwhile survives.
                    job.invokeOnCompletion {
                        synchronized(prefetch.pending) {
                            if (prefetch.pending[langCode] === job) prefetch.pending.remove(langCode)
                        }
                    }
                }
        }
        // The first await starts the lazy job; its failure is rethrown to every waiter.
        deferred.await()
    }

    /**
     * Removes the installed pack of [lang] after unloading its engine. The pack lock is taken
     * before the language's, in the order installs take them.
     */
    suspend fun removePack(lang: String) {
        packManager.mutex.withLock { dictLoader.removeLanguage(lang) { packManager.remove(lang) } }
    }

    /** The languages the keyboard offers: switched on in the settings and with their pack installed. */
    fun keyboardLanguages(): List<Language> =
        settings.snapshot().enabledLanguages.filter { packManager.isLoaded(it.code) }

    /** Stores the candidate bar's text size; the keyboard applies it on the change. */
    fun setCandidateTextScale(scale: CandidateTextScale) =
        settings.prefs.edit().putString("candidate_text_scale", scale.name).apply()

    /** Turns the daily cloud backup off ([disabled]) or on again, as the backup page's switch does. */
    fun setBackupDisabled(disabled: Boolean) {
        settings.autoBackup = !disabled
        app.bridge.AppUiHelpers.scheduleAutoBackup(context, !disabled)
    }

    /** 已登录且未离线时，上传队列中的崩溃报告。 */
    suspend fun uploadCrashReports(): Int {
        if (!accountStore.isLoggedIn || settings.offlineMode) return 0
        // A missing queue directory counts as empty; only regular files count.
        if ((CrashReporter.getQueueDir(context).listFiles(FileFilter { it.isFile })?.isNotEmpty()) != true) return 0

        return CrashReporter.uploadQueuedReports(CrashReporter.getQueueDir(context), apiClient)
    }

    suspend fun installLanguage(code: String): Boolean {
        // Unknown codes report false without installing.
        val language = Language.findLanguageByCode(code) ?: return false
        return try {
            dictLoader.getOrLoad(code, { engineSpecFor(language) }, null)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }

    /** 生成语种的用户数据配置。 */
    internal fun getLanguageDataConfig(lang: String): ModelFileSpec {
        val language = Language.all.firstOrNull { it.code == lang } ?: throw IllegalArgumentException("未知语种:$lang")
        val userDbFile = File(paths.userModelDir, "${lang}.json")
        val deviceKeyFile = File(context.noBackupFilesDir, "learning-installation")
        // The block list is optional: null when the file does not exist.
        val blockWordsFile = File(paths.dirOf(lang), "${lang}_block.tsv").takeIf { it.exists() }
        val shouldSync = settings.learningEnabled
        return ModelFileSpec(
            lang = lang,
            modelFile = userDbFile,
            installationFile = deviceKeyFile,
            blockTsv = blockWordsFile,
            incognito = !shouldSync,
            keyCasefold = language.caseInsensitive
        )
    }

    fun engineSpecFor(language: Language): EngineSpec? {
        val code = language.code
        val manifest = packManager.getManifest(code) ?: return null
        // For zh the manifest must list exactly one preview file; zero or several make the whole
        // spec null.
        val chineseInput = if (code != "zh") null else {
            val preview = manifest.files.singleOrNull { it.name == "zh_input_preview.bin" } ?: return null
            ChineseInputSpec(File(paths.dirOf(code), preview.name), preview.sha256)
        }
        return EngineSpec(
            lang = code,
            imlxFile = paths.archiveOf(code),
            userModelFile = File(paths.userModelDir, "$code.json"),
            userBlockTsv = File(paths.dirOf(code), "${code}_block.tsv").takeIf { it.exists() },
            installationFile = File(context.noBackupFilesDir, "learning-installation"),
            keyCasefold = language.caseInsensitive,
            phraseInComplete = settings.phraseInComplete,
            recallFlags = settings.getFuzzyFlags(),
            assetKey = PackKeyStore.getDeviceKey(context),
            packIdentity = PackManifest.json.encodeToString(PackManifest.serializer(), manifest),
            chineseInput = chineseInput
        )
    }
}
