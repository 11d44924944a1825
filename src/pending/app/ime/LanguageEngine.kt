package app.ime

import android.content.Context
import app.account.AccountStore
import app.account.BackupService
import app.account.BaseUrlProvider
import app.api.ApiClientHolder
import app.api.CredentialsProvider
import app.engine.session.ChineseInputSpec
import app.engine.session.EngineSpec
import app.engine.session.FavStorage
import app.engine.session.ModelFileSpec
import app.http.RequestHooks
import app.http.StringCache
import app.pack.AssetPackStore
import app.pack.LazyPrefetch
import app.pack.PackIdle
import app.pack.PackKeyStore
import app.pack.PackState
import app.compose.ui.MergeResult
import app.support.CrashReporter
import app.galretix.GalreTixRepository
import app.galretix.GalreTixStore
import cn.alsano.ime.core.ImeCore
import cn.alsano.ime.core.pack.PackManifest
import cn.alsano.ime.core.pack.PackStateStore
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import java.io.File
import java.io.FileFilter

class LanguageEngine(context: Context) {

    private val context = context
    /**
     * SupervisorJob keeps one failed child from cancelling the other tasks in this scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.Default)

    val settings = SettingsStore(context)

    private val imeCore = ImeCore(context)

    private val packStore = BaseUrlProvider(context)
    private val packDownloader = BackupService(
        packStore,
        { settings.isUserLoggedIn() },
        { settings.isOfflineMode() },
        { System.currentTimeMillis() }
    )
    private val paths = MergeResult(context.filesDir)
    /**
     * The lambda reads packManager only when called, so it must not run before packManager is
     * assigned.
     */
    private val dictLoader = FavStorage(scope) { code: String -> packManager.getManifest(code) }
    private val packManager = PackStateStore(paths) { code: String -> installLanguage(code) }
    val packInstaller = AssetPackStore(context, paths, packManager)
    val galreTixRepository: GalreTixRepository
    val accountStore: AccountStore
    val apiClientHolder: ApiClientHolder
    val credentialsProvider: CredentialsProvider
    private val packLoader: LazyPrefetch

    init {
        val repository = GalreTixRepository(
            GalreTixStore(paths.packsDir),
            StringCache({ settings.snapshot() }, { null }, { "" }, { imeCore }),
            { code: String -> packManager.getManifest(code) },
            { settings.isOfflineMode() }
        )
        // Set after construction because the repository exists only now; downloads are retried
        // unless offline.
        dictLoader.loader = { code: String ->
            repository.ensureLoaded(code, retryDownload = !settings.isOfflineMode())
        }
        galreTixRepository = repository
        accountStore = AccountStore(settings, imeCore, packDownloader) { migrateLegacyFiles() }
        val apiConfig = packDownloader.apiConfig
        apiClientHolder = ApiClientHolder(
            scope,
            { apiConfig },
            { context },
            { settings.snapshot() },
            { settings.isUserLoggedIn() },
            { settings.isOfflineMode() },
            { code: String -> packManager.getManifest(code) },
            { code: String -> awaitPack(code) }
        )
        credentialsProvider = CredentialsProvider(scope, { settings.snapshot() }) { imeCore }
        RequestHooks.handler = { settings.isUserLoggedIn() }
        // 为每个语种写入初始分包状态
        for (code in Language.all.map { it.code }) {
            // Seeds each language's state from its persisted status, paired with PackIdle.
            packManager.stateOf(code).value = PackState(packManager.readStatus(code), PackIdle)
        }
        // Empties the trash directory on startup; if listFiles returns null, nothing is deleted.
        packManager.paths.trashDir.listFiles()?.forEach { it.deleteRecursively() }
        imeCore.onCoreEvent = { settings.snapshot() }
        // Background prefetch never retries downloads, and its errors are discarded.
        packLoader = LazyPrefetch(
            scope,
            { code: String -> galreTixRepository.ensureLoaded(code, retryDownload = false) },
            { _: Throwable -> }
        )
    }

    companion object {
        @Volatile
        private var instance: LanguageEngine? = null

        /**
         * Double-checked locking on the volatile field; only the first caller's context is kept.
         */
        fun getInstance(context: Context): LanguageEngine = instance ?: synchronized(LanguageEngine::class.java) {
            instance ?: LanguageEngine(context).also { instance = it }
        }
    }

    /** 同一语种共享一个懒启动的预取任务，任务结束后从表中移除。 */
    suspend fun awaitPack(langCode: String) {
        val prefetch = packLoader
        // Under the map's lock, concurrent callers for one language share one non-cancelled
        // deferred; a cancelled one is replaced.
        val deferred = synchronized(prefetch.jobs) {
            prefetch.jobs[langCode]?.takeUnless { it.isCancelled }
                ?: prefetch.scope.async(start = CoroutineStart.LAZY) { prefetch.loader(langCode) }.also { job ->
                    prefetch.jobs[langCode] = job
                    // Removes the entry only if it still holds this job, so a replacement
                    // registered meanwhile survives.
                    job.invokeOnCompletion {
                        synchronized(prefetch.jobs) {
                            if (prefetch.jobs[langCode] === job) prefetch.jobs.remove(langCode)
                        }
                    }
                }
        }
        // The first await starts the lazy job; its failure is rethrown to every waiter.
        deferred.await()
    }

    /** 已登录且未离线时，上传队列中的崩溃报告。 */
    suspend fun migrateLegacyFiles(): Int {
        if (!settings.isUserLoggedIn() || settings.isOfflineMode()) return 0
        // A missing queue directory counts as empty; only regular files count.
        if ((CrashReporter.getQueueDir(context).listFiles(FileFilter { it.isFile })?.isNotEmpty()) != true) return 0

        val sc = StringCache({ settings.snapshot() }, { context }, { "" }, { imeCore })
        return CrashReporter.uploadQueuedReports(CrashReporter.getQueueDir(context), sc)
    }

    suspend fun installLanguage(code: String): Boolean {
        // Unknown codes report false without installing.
        val language = Language.languageForCode(code) ?: return false
        return try {
            dictLoader.install(code, { getCustomSymbolsFileName(language) }, null)
            true
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            false
        }
    }

    /** 生成语种的用户数据配置。 */
    fun getLanguageDataConfig(lang: String): ModelFileSpec {
        val language = Language.all.firstOrNull { it.code == lang } ?: throw IllegalArgumentException("未知语种:$lang")
        val userDbFile = File(paths.userModelDir, "${lang}.json")
        val deviceKeyFile = File(context.noBackupFilesDir, "learning-installation")
        // The block list is optional: null when the file does not exist.
        val blockWordsFile = File(paths.getLanguageDir(lang), "${lang}_block.tsv").takeIf { it.exists() }
        val shouldSync = !settings.isSyncDisabled()
        return ModelFileSpec(
            languageCode = lang,
            userDbFile = userDbFile,
            deviceKeyFile = deviceKeyFile,
            blockWordsFile = blockWordsFile,
            shouldSync = shouldSync,
            profile = language.engineProfile
        )
    }

    fun getCustomSymbolsFileName(language: Language): EngineSpec? {
        if (!language.supported) return null
        val code = language.code
        val manifest = packManager.getManifest(code) ?: return null
        // For zh the manifest must list exactly one preview file; zero or several make the whole
        // spec null.
        val chineseInput = if (code != "zh") null else {
            val preview = manifest.files.singleOrNull { it.name == "zh_input_preview.bin" } ?: return null
            ChineseInputSpec(File(paths.getLanguageDir(code), preview.name), preview.sha256)
        }
        return EngineSpec(
            languageCode = code,
            lexiconFile = paths.getLexiconFile(code),
            userCacheFile = File(paths.userModelDir, "$code.json"),
            blockWordsFile = File(paths.getLanguageDir(code), "${code}_block.tsv").takeIf { it.exists() },
            deviceKeyFile = File(context.noBackupFilesDir, "learning-installation"),
            profile = language.engineProfile,
            correctionEnabled = settings.autoCapitalize,
            recall = settings.recallFlags(),
            deviceKey = PackKeyStore.getDeviceKey(context),
            manifestJson = PackManifest.json.encodeToString(PackManifest.serializer(), manifest),
            chineseInput = chineseInput
        )
    }
}
