/*
 * Adapts a bound function reference into a one-argument function whose body is picked by an
 * integer fixed at construction. Each call casts the argument, and often the inherited receiver,
 * to the types its branch expects, then runs one call: sending speech audio over a socket, opening
 * an asset, measuring text, building sync records from JSON, cancelling a continuation, releasing
 * or reading native handles, or asking native code for a mixed-language input plan. Branches run
 * only for their side effect return Unit, and the others return the call's result.
 */
package app.ai

import android.content.res.AssetManager
import android.graphics.Paint
import app.account.AccountState
import app.account.BackupService
import app.ime.ui.ActionKind
import app.ime.ui.AppNavigator
import ime.session2.EmojiLexicon
import app.sync.LexiconManifestEntry
import app.sync.RemoteClip
import app.sync.SyncDevice
import app.sync.SyncedPhrase
import app.accessibility2.EmojiUtils
import cn.alsano.ime.engine.NativeBridge
import cn.alsano.ime.engine.NativeChineseInputBridge
import cn.alsano.ime.engine.NativeOwnerBridge
import cn.alsano.ime.engine.Sentinel
import cn.alsano.ime.engine.ZhInlineMix
import kotlinx.coroutines.CancellableContinuation
import kotlinx.serialization.json.Json
import okio.ByteString.Companion.toByteString
import org.json.JSONObject
import java.util.logging.Logger
import kotlin.jvm.internal.FunctionReferenceImpl

/** Bound function reference whose body is chosen by [selector]. */
class BridgeFunction(
    arity: Int,
    receiver: Any?,
    owner: Class<*>,
    name: String,
    signature: String,
    flags: Int,
    private val selector: Int,
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags), (Any?) -> Any? {

    /**
     * A selector paired with a receiver or argument of another type fails with ClassCastException.
     * Numbers outside 0 to 28 fall through to the text-measuring else branch.
     */
    override fun invoke(value: Any?): Any? = when (selector) {
        0 -> {
            val rawMessage = value as ByteArray
            val target = receiver as AsrSession
            // The audio bytes travel as base64 text because the message is sent as a text frame,
            // not a binary one.
            val content = rawMessage.toByteString().base64()

            // The message has the shape {"service":"asr","data":{"status":1,"audio":"<base64>"}}.
            val payload = JSONObject()
                .put("service", "asr")
                .put(
                    "data", JSONObject()
                        .put("status", 1)
                        .put("audio", content)
                )

            // The result is true only if the session is not closing and send returns true. A closing
            // session or a null webSocket gives false without sending.
            !target.closing.get() && target.webSocket?.send(payload.toString()) == true
        }

        1 -> {
            // AssetManager.open throws IOException for a missing asset, and the returned stream is
            // the caller's to close.
            val filename = value as String
            (receiver as AssetManager).open(filename)
        }

        2 -> {
            val value = value as AccountState
            val target = receiver as BackupService

            // The test is identity (===), not equality, so a value that is no longer the current
            // state object causes no reload.
            if (target.state.value === value) {
                target.reload()
            }
            Unit
        }

        3 -> {
            // Each entry must be a Number holding an ActionKind ordinal, and any other element
            // type throws.
            val entries = value as List<*>
            val safeEntries = entries
                .mapNotNull { entry ->
                    val ordinal = (entry as Number).toInt()
                    // getOrNull drops out-of-range ordinals instead of throwing, so [0, -1] keeps
                    // only the kind at ordinal 0.
                    ActionKind.entries.getOrNull(ordinal)
                }
                .ifEmpty { listOf(ActionKind.HOME) }
            AppNavigator(safeEntries)
        }

        4 -> {
            val value = value as ActionKind
            (receiver as AppNavigator).navigate(value)
            Unit
        }

        5 -> {
            val value = value as ActionKind
            (receiver as AppNavigator).navigate(value)
            Unit
        }

        6 -> {
            // measureText returns the Float width of the string at the paint's current text size
            // and typeface.
            val value = value as String
            (receiver as Paint).measureText(value)
        }

        7 -> {
            val value = value as String
            (receiver as Paint).measureText(value)
        }

        8 -> {
            val value = value as String
            (receiver as Paint).measureText(value)
        }

        9 -> {
            val json = value as JSONObject
            // opt getters turn missing keys into "" or false, so a partial record still builds
            // instead of throwing.
            SyncDevice(
                deviceId = json.optString("device_id"),
                platform = json.optString("platform"),
                name = json.optString("name"),
                model = json.optString("model"),
                lastSeenAt = json.optString("last_seen_at"),
                current = json.optBoolean("current"),
                revoked = json.optBoolean("revoked"),
            )
        }

        10 -> {
            val json = value as JSONObject
            // A missing sort_order becomes 0 and a missing rev becomes 0L, which the caller cannot
            // tell apart from real zeros.
            SyncedPhrase(
                id = json.optString("id"),
                text = json.optString("text"),
                shortcut = json.optString("shortcut"),
                sortOrder = json.optInt("sort_order"),
                pinned = json.optBoolean("pinned"),
                rev = json.optLong("rev"),
                deleted = json.optBoolean("deleted"),
            )
        }

        11 -> {
            val json = value as JSONObject
            // The sha256 text is copied as given, and nothing here checks its length or format.
            LexiconManifestEntry(
                rev = json.optLong("rev"),
                size = json.optLong("size"),
                lang = json.optString("lang"),
                sha256 = json.optString("sha256"),
            )
        }

        12 -> {
            val json = value as JSONObject
            RemoteClip(
                id = json.optLong("id"),
                deviceId = json.optString("device_id"),
                content = json.optString("content"),
                createdAt = json.optString("created_at"),
            )
        }

        13 -> {
            // The throwable becomes the cancellation cause, and cancel's Boolean result is dropped
            // in favour of Unit.
            val value = value as Throwable
            (receiver as CancellableContinuation<*>).cancel(value)
            Unit
        }

        14 -> {
            // Native handles may arrive as any Number and are widened with toLong, so Int 7
            // becomes 7L. Branches 14 to 25 all follow this pattern.
            val value = (value as Number).toLong()
            (receiver as NativeOwnerBridge).actionFree(value)
            Unit
        }

        15 -> {
            val value = (value as Number).toLong()
            (receiver as NativeOwnerBridge).publicationFree(value)
            Unit
        }

        16 -> {
            val value = (value as Number).toLong()
            (receiver as NativeOwnerBridge).selectionFree(value)
            Unit
        }

        17 -> {
            val value = (value as Number).toLong()
            (receiver as NativeOwnerBridge).prospectiveFree(value)
            Unit
        }

        18 -> {
            val value = (value as Number).toLong()
            (receiver as NativeOwnerBridge).traceFree(value)
            Unit
        }

        19 -> {
            val value = (value as Number).toLong()
            (receiver as NativeChineseInputBridge).free(value)
            Unit
        }

        20 -> {
            // Unlike the neighbouring release branches, this one returns pageRead's result to the
            // caller.
            val value = (value as Number).toLong()
            (receiver as NativeOwnerBridge).pageRead(value)
        }

        21 -> {
            val value = (value as Number).toLong()
            (receiver as NativeOwnerBridge).pageFree(value)
            Unit
        }

        22 -> {
            val value = (value as Number).toLong()
            (receiver as NativeBridge).nativeQueryTokenCancel(value)
            Unit
        }

        23 -> {
            val value = (value as Number).toLong()
            (receiver as NativeBridge).nativeQueryTokenFree(value)
            Unit
        }

        24 -> {
            val value = (value as Number).toLong()
            (receiver as NativeOwnerBridge).snapshot(value)
        }

        25 -> {
            val value = (value as Number).toLong()
            (receiver as NativeOwnerBridge).queryFree(value)
            Unit
        }

        26 -> {
            val value = value as String
            // The call is static, so the receiver is not used here.
            EmojiLexicon.lookupEmojis(value)
        }

        27 -> {
            val value = value as ZhInlineMix.Request
            val json = Json.Default
            // The request is encoded with the default Json configuration into a string for the
            // native call, and the reply comes back as a JSON string.
            val rawPlan = NativeBridge.INSTANCE.nativeZhInlineMix(
                json.encodeToString(
                    ZhInlineMix.Request.serializer(),
                    value
                )
            )
            // A null reply logs a warning that includes nativeLastError, or an empty string if
            // that is null, and the branch then yields null instead of a Plan.
            if (rawPlan == null) {
                Logger.getLogger(Sentinel::class.java.name).warning(
                    "中英混输请求被拒: ${NativeBridge.INSTANCE.nativeLastError().orEmpty()}"
                )
                null
            } else {
                // A reply that is not valid Plan JSON makes decodeFromString throw a
                // SerializationException.
                json.decodeFromString(ZhInlineMix.Plan.serializer(), rawPlan)
            }
        }

        28 -> {
            val value = value as String
            EmojiUtils.hasGlyph(value)
        }

        else -> {
            val value = value as String
            (receiver as Paint).measureText(value)
        }
    }
}
