package app.account

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey
import org.json.JSONObject
import java.util.UUID
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * 账号本地存储与"设备 ID"持有。
 *
 * - profile(账号摘要,非秘)用普通 SharedPreferences。
 * - **会话令牌加密**:只存于 EncryptedSharedPreferences(Android Keystore 保护)。若加密库初始化失败,
 *   不降级为明文存储,本机不保存登录态(视为未登录),并清掉历史明文 token 与 profile。
 * - 加密存储可用时做一次性迁移:把历史明文 token 搬进加密存储并删除明文副本。
 */
class AccountStore(context: Context) {
    private val app = context.applicationContext
    private val prefs: SharedPreferences = app.getSharedPreferences("ime_account", Context.MODE_PRIVATE)

    /**
     * 加密存储;null 表示加密库不可用。MasterKey 构造与 EncryptedSharedPreferences 创建
     * 都可能抛出,故一并用 runCatching 兜住,不让异常逃出构造。
     */
    private val securePrefs: SharedPreferences? = runCatching {
        val masterKey = MasterKey.Builder(app)
            .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
            .build()
        EncryptedSharedPreferences.create(
            app,
            "ime_account_secure",
            masterKey,
            EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
            EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM,
        )
    }.onFailure {
        // 加密存储不可用:本机不保存登录态(视为未登录),不改用明文。
        Log.w("AccountStore", "加密存储不可用,本机不保存登录态(视为未登录)", it)
    }.getOrNull()

    init {
        if (securePrefs == null) {
            // 无法安全持久化 → 清掉可能的历史明文凭证与账号摘要。
            if (prefs.contains("token") || prefs.contains("profile")) {
                // The profile is removed too, so no account summary outlives the missing login.
                prefs.edit().remove("token").remove("profile").apply()
            }
        } else {
            // 一次性迁移:把历史明文 token 搬进加密存储并删除明文副本。
            prefs.getString("token", null)?.takeIf(String::isNotBlank)?.let { legacy ->
                securePrefs.edit().putString("token", legacy).apply()
                // Runs on every construction; with no plaintext token left it does nothing.
                prefs.edit().remove("token").apply()
            }
        }
    }

    /** 本机稳定设备 ID。 */
    val deviceId: String
        get() {
            val existing = prefs.getString("device_id", null)
            if (!existing.isNullOrBlank()) return existing
            // 固定前缀 + UUID 去横杠的前 15 位 = 16 字符。
            val id = "d" + UUID.randomUUID().toString().replace("-", "").take(15)
            // Persisted so later reads return this same ID.
            prefs.edit().putString("device_id", id).apply()
            return id
        }

    /**
     * Depends only on the encrypted token, never on profile.
     */
    val isLoggedIn: Boolean
        get() = !token.isNullOrBlank()

    /** 仅当加密存储可用时才可能读到 token;加密库不可用即视为未登录。 */
    val token: String?
        get() = securePrefs?.getString("token", null)?.takeIf(String::isNotBlank)

    private val accountState = MutableStateFlow(profile)

    /** The signed-in account, null when signed out; follows [profile] and [invalidateSession]. */
    val account: StateFlow<Account?> = accountState

    /**
     * Keeps a new sign-in: the token in the encrypted store, then the account summary. Without the
     * encrypted store nothing is kept and this returns false.
     */
    fun saveSession(token: String, account: Account): Boolean {
        val secure = securePrefs ?: return false
        if (!secure.edit().putString("token", token).commit()) return false
        profile = account
        return true
    }

    /** Signs out: drops the session token and the account summary. */
    fun invalidateSession() {
        securePrefs?.edit()?.remove("token")?.apply()
        profile = null
    }

    /** 账号摘要(非加密存储)。 */
    var profile: Account?
        get() = prefs.getString("profile", null)?.takeIf { it.isNotBlank() }
            ?.let { runCatching { AccountParser.parse(JSONObject(it)) }.getOrNull() }
        set(value) {
            // Setting null stores an empty string, which the getter treats as no profile.
            prefs.edit().putString(
                "profile",
                value?.let {
                    // Mirrors the shape AccountParser reads, including the nested plan object; a
                    // null expiry is stored as JSON null, which parse reads back as "null" and
                    // then drops.
                    JSONObject()
                        .put("id", it.id)
                        .put("phoneMasked", it.phoneMasked)
                        .put("nickname", it.nickname)
                        .put("avatarUrl", it.avatarUrl)
                        .put("planExpiry", it.planExpiry ?: JSONObject.NULL)
                        .put("inviteCode", it.inviteCode)
                        .put("plan", JSONObject().put("code", it.planCode).put("name", it.planName))
                        .toString()
                }.orEmpty(),
            ).apply()
            accountState.value = value
        }
}
