package app.offline

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import android.util.Log
import app.account.AccessToken
import app.account.Account
import app.ezn.readLicenseFile
import app.ezn.verifyInstalledLicense
import app.ime.SettingsStore
import app.license.ui.DeviceLicenseUi
import java.io.File
import app.ocr.BallerRuntime
import app.ocr.LicenseGate
import app.ocr.OcrPaths
import app.ocr.LicenseInfo
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.OkHttpClient
import org.json.JSONObject

/**
 * The offline OCR licence hub, one per process (made by [ManagerFactory]). It keeps what the
 * licence server said ([sessionState]) and the state the licence page shows ([uiState]), and runs
 * the licence sync of [OfflineStartupTask]: server config, heartbeat, status, licence and device
 * activation. Everything it asks for belongs to the signed-in account; signed out it asks nothing.
 * A licence counts only once the installed licence file passes the checks of app.ezn.LicenseUtils.
 * The OCR model install and recognition come with the offline engine (src/pending/app/offline).
 */
class OfflineSdkManager internal constructor(
    context: Context,
    val settings: SettingsStore,
    baseUrl: () -> String,
    http: OkHttpClient,
    /** The signed-in account, null when signed out. */
    val sessions: StateFlow<Account?>,
    private val tokens: () -> String?,
    private val deviceIds: () -> String,
    /** Hears of a session token the licence server refused (401). */
    val notifier: (String) -> Unit,
    val clientVersion: String,
    val scope: CoroutineScope,
) {
    val appContext: Context = context.applicationContext

    /** Where and how the licence requests go. */
    internal class Client(val baseUrl: () -> String, val http: OkHttpClient)

    internal val client = Client(baseUrl, http)

    /** The manager's own preferences: the account the licence on this device belongs to (`account_id`). */
    val preferences: SharedPreferences = appContext.getSharedPreferences("offline_sdk", Context.MODE_PRIVATE)

    /** Serialises the sync steps: heartbeat, status, licence and activation. */
    val syncLock = Mutex()

    private val info = MutableStateFlow(OfflineInfo())

    /** What the licence server last said, with this device's id. */
    val sessionState: StateFlow<OfflineInfo> = info

    private val ui = MutableStateFlow<DeviceLicenseUi>(SignedOut.INSTANCE)

    /** The licence state the licence page shows; [publishState] brings it up to date. */
    val uiState: StateFlow<DeviceLicenseUi> = ui

    /** Set once the local state is cleared for this process (managerInit). */
    @Volatile
    var isReady = false
        private set

    /** Cleared when something it was computed from changes; [publishState] recomputes it then. */
    @Volatile
    var cachedState: DeviceLicenseUi? = null

    /** The last refusal or failure of the licence server, shown until a request succeeds. */
    @Volatile
    private var lastError: LicenseException? = null

    /** OCR packs unlocked on this device; the model install fills it. */
    val installedPacks: MutableSet<OcrModelKey> = java.util.concurrent.ConcurrentHashMap.newKeySet()

    private var syncJob: Job? = null

    /** The clock of the offline state cache ([StateInvoker]). */
    internal val clock: () -> Long = System::currentTimeMillis

    /** The session token as the offline state reader sees it. */
    internal val accessTokens = AccessTokens(tokens)

    /** The offline state per token and feature: valid until (ms), and the state. */
    internal val stateCache = java.util.concurrent.ConcurrentHashMap<Pair<AccessToken, String>, Pair<Long, FilterMode>>()

    /** This device's key for the licence checks (its id), null where none can be had. */
    internal val deviceKey: String?
        get() = runCatching { ensureDeviceId() }.getOrNull()

    /** Set once the credential recovery has been launched for this process. */
    @Volatile
    internal var credentialRecoveryStarted = false

    /** The offline OCR engine; its files are under files/ocr. */
    internal val ocrRuntime = BallerRuntime(appContext, OcrPaths(File(appContext.filesDir, "ocr")))

    /** The engine's files (files/ocr) and cache. */
    internal val storage = ModelStorage(File(appContext.filesDir, "ocr"), File(appContext.cacheDir, "ocr-engine"))

    /** True while the bundled models are being installed. */
    internal val refreshing = MutableStateFlow(false)

    /** How the last bundled model install ended, when it failed. */
    @Volatile
    internal var cachedStatus: DeviceLicenseUi? = null

    /** Set once the bundled models are in place for this process. */
    @Volatile
    internal var initialized = false

    /** Keeps a reset of the local OCR state from running into a model install. */
    internal val licenseLock = Mutex()

    /** Which session the local OCR state belongs to; [OfflineStateCollector] hears of each change. */
    internal val requester = SessionRequester(tokens)

    /**
     * Forgets the unlocked packs and the cached offline states and signs the engine out;
     * [wipeFiles] also deletes the engine's files, [clearStore] the manager's own preferences.
     */
    internal suspend fun resetStorage(wipeFiles: Boolean = true, clearStore: Boolean = false) {
        licenseLock.withLock {
            ocrRuntime.logout()
            installedPacks.clear()
            stateCache.clear()
            if (wipeFiles) LicenseGate.wipeDirectory(storage.rootDir)
            if (clearStore) preferences.edit().clear().apply()
            cachedState = null
        }
        refreshInstalledPacks()
    }

    /** Why the offline engine cannot run here (its native libraries), or null while nothing is known against it. */
    val supportReason: LicenseInfo?
        get() = LicenseGate.cachedLicense

    /** This device's id as the licence server knows it. */
    val currentDeviceId: String?
        get() = info.value.deviceId

    /**
     * Starts the licence sync in the background unless one is running. Signed out there is
     * nothing to sync, and the page shows that.
     */
    fun launchSync() {
        synchronized(this) {
            if (syncJob?.isActive == true) return
            syncJob = scope.launch {
                try {
                    if (!isReady) managerInit(this@OfflineSdkManager)
                    if (tokens() == null) {
                        clearLocalState(this@OfflineSdkManager)
                        publishState()
                    } else {
                        OfflineStartupTask(this@OfflineSdkManager).run()
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    Log.w("OfflineSdkManager", "离线授权同步失败", e)
                }
            }
        }
    }

    /**
     * The foreground heartbeat: with a licence on this device, tells the server the device is
     * still in use, proving it with the device key. Without one there is nothing to keep alive.
     * A [trusted] caller sends it even when the licence's heartbeat interval has not passed.
     */
    suspend fun sendHeartbeat(trusted: Boolean) {
        val token = tokens() ?: return
        val license = info.value.license ?: return
        if (readLicenseFile(appContext) == null) return
        val now = System.currentTimeMillis()
        if (!trusted && now - info.value.lastHeartbeatAtMillis < license.heartbeatHours * 3_600_000L) return
        val body = proofBody("verify").put("licenseKey", license.licenseKey)
        call(token) { DeviceVerifyRequest(body).send(it) }
        info.update { it.copy(lastHeartbeatAtMillis = now) }
    }

    /**
     * Asks the licence server for this account's offline status on this device: the server's
     * config, the licence, the membership or trial behind it, and what can be bought.
     */
    suspend fun refreshStatus(userInitiated: Boolean) {
        val token = tokens() ?: return
        val status = call(token) { OfflineStatusRequest(this).requestStatus(it) }
        info.update {
            it.copy(
                serverConfig = OfflineServerConfig.parse(status.optJSONObject("config")) ?: it.serverConfig,
                license = OfflineLicense.parse(status.optJSONObject("license"), "server"),
                statusFetched = true,
                entitlement = status.optJSONObject("entitlement")?.let { e -> Entitlement.fromJson(e) },
                packs = OfflinePack.parse(status.optJSONArray("packs")),
                payMethods = app.translate.ui.jsonToStringList(status.optJSONArray("payMethods")),
                pendingOrders = status.optInt("pendingOrders"),
            )
        }
        if (userInitiated) Log.i("OfflineSdkManager", "授权状态已刷新")
    }

    /** Builds the page's state again from what is known now and publishes it. */
    fun publishState() {
        val state = if (tokens() == null) SignedOut.INSTANCE else cachedState ?: computeState().also { cachedState = it }
        ui.value = state
    }

    /**
     * The page's state: signed out; the engine unsupported here; the server's last refusal
     * (a purchase the server asks for, or an error over the state before it); else how far the
     * licence has come: none issued, issued to the account, expired, this device activated (the
     * installed licence passes the checks), ready with OCR packs.
     */
    fun computeState(): DeviceLicenseUi {
        if (tokens() == null) return SignedOut.INSTANCE
        supportReason?.let { return Unsupported(it) }
        val installed = readLicenseFile(appContext) != null && verifyInstalledLicense(appContext).isSuccess
        val license = info.value.license
        val base: DeviceLicenseUi = when {
            installed && installedPacks.isNotEmpty() -> Ready2.INSTANCE
            installed -> Activated.INSTANCE
            license == null -> NotIssued.INSTANCE
            license.expired -> Expired(IconView.LICENSE)
            else -> Issued.INSTANCE
        }
        val error = lastError ?: return base
        if (error.errorKey in LicenseException.PURCHASE_KEYS) return NeedsPurchase(error.message)
        return ErrorStatus(error.message, error.errorKey, base)
    }

    /** Keeps only the packs still unlocked and publishes them with the state. */
    fun refreshInstalledPacks() {
        info.update { it.copy(unlockedModels = installedPacks.map { key -> key.sdkLang }.toSet()) }
    }

    /**
     * Activates this device for the account's licence now (the page's button), then publishes the
     * state with the server's answer.
     */
    suspend fun activate() {
        syncLock.withLock {
            try {
                activateDevice(requireActivation = true)
            } finally {
                cachedState = null
                publishState()
            }
        }
    }

    /** Refreshes the status on the user's request (the page's button) and publishes it. */
    suspend fun reload() {
        syncLock.withLock {
            try {
                refreshStatus(userInitiated = true)
            } finally {
                cachedState = null
                publishState()
            }
        }
    }

    /** A failed request leaves its error to show and the state to compute again. */
    internal fun onRequestFailed(session: String) {
        cachedState = null
    }

    private suspend fun <T> call(token: String, block: suspend (LicenseApi) -> T): T {
        val result = try {
            retryRequest(this, token, block)
        } catch (e: LicenseException) {
            lastError = e
            throw e
        }
        lastError = null
        cachedState = null
        return result
    }

    /** The device fields of an activation or heartbeat, with a proof signed by the device key for [purpose]. */
    private fun proofBody(purpose: String): JSONObject {
        val deviceId = ensureDeviceId()
        val deviceName = Build.MODEL.orEmpty()
        val proof = LicenseGate.buildProof(purpose, deviceId, deviceName, clientVersion)
        return JSONObject()
            .put("deviceId", deviceId)
            .put("name", deviceName)
            .put("platform", "android")
            .put("appVersion", clientVersion)
            .put("devicePublicKey", proof.devicePublicKey)
            .put("deviceProofPublicKey", proof.deviceProofPublicKey)
            .put("deviceProof", proof.deviceProof)
            .put("deviceProofTimestamp", proof.deviceProofTimestamp)
            .put("keyThumbprint", proof.keyThumbprint)
    }

    /** This device's id, recorded in the state on first use. */
    fun ensureDeviceId(): String {
        val id = currentDeviceId ?: deviceIds()
        if (info.value.deviceId == null) info.update { it.copy(deviceId = id) }
        return id
    }

    /**
     * Sends the device activation when no licence file is installed (or when [requireActivation]),
     * and installs the activation token the server returns as the licence file.
     */
    private suspend fun activateDevice(requireActivation: Boolean) {
        if (!requireActivation && readLicenseFile(appContext) != null) return
        val token = tokens() ?: return
        val body = proofBody("activate")
        info.value.license?.let { body.put("licenseKey", it.licenseKey) }
        val reply = call(token) { activateDevice(it, body) }
        val activationToken = reply.optString("activationToken")
        if (activationToken.isNotBlank()) LicenseGate.saveLicense(appContext, activationToken)
    }

    companion object {
        @Volatile
        internal var instance: OfflineSdkManager? = null

        /** The application context keeps the singleton from holding an Activity. */
        fun get(context: Context): OfflineSdkManager = ManagerFactory().getInstance(context)

        fun getInstance(context: Context): OfflineSdkManager = get(context)

        /**
         * Reads the licence server's offline config (not tied to an account); the sync goes on
         * when this fails.
         */
        suspend fun refreshServerConfig(manager: OfflineSdkManager) {
            val api = LicenseApi(manager.client.baseUrl, { null }, manager.client.http)
            val config = OfflineServerConfig.parse(api.getJson("/api/v1/offline/config", false)) ?: return
            manager.info.update { it.copy(serverConfig = config) }
        }

        /** Asks the server to issue the account's licence to this device and keeps what it issues. */
        suspend fun fetchLicense(manager: OfflineSdkManager) {
            val token = manager.tokens() ?: return
            val reply = manager.call(token) { LicenseIssueRequest(manager.ensureDeviceId()).send(it) }
            val license = OfflineLicense.parse(reply.optJSONObject("license") ?: reply, "issue") ?: return
            manager.info.update { it.copy(license = license) }
        }

        /**
         * Whether the OCR pack for [key] may run locally. Local AI switched off blocks it at once;
         * otherwise the device's licence is asked for, and the server's refusal is the reason. No
         * key in TrustedKeys verifies an issued licence, so the result is never Ready.
         */
        suspend fun resolveOcrPack(m: OfflineSdkManager, key: String?): FilterMode {
            if (!m.settings.offlineAiEnabled) return Blocked(DisabledError.INSTANCE)
            return try {
                LicenseIssueRequest(m.currentDeviceId).send(LicenseApi(m.client.baseUrl, m.tokens, m.client.http))
                Blocked(BlockReason("离线授权无法在本机验证", -1))
            } catch (e: LicenseException) {
                Blocked(BlockReason(e.message, e.statusCode))
            }
        }

        /** Activates this device when no licence file is installed yet. */
        suspend fun activateIfNeeded(manager: OfflineSdkManager) {
            manager.activateDevice(requireActivation = false)
        }

        /** Forgets what this process knew: the server's answers, the last error and the computed state. */
        fun clearLocalState(manager: OfflineSdkManager) {
            manager.info.value = OfflineInfo(deviceId = manager.deviceIds())
            manager.lastError = null
            manager.cachedState = null
            manager.isReady = true
        }
    }
}
