package app.offline

import android.util.Log
import app.ai.AiClient
import app.ai.AiResult
import app.ai.AsrEngine
import app.ai.AsrListener
import cn.alsano.ime.engine.NativeBridge
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.MutableStateFlow

/**
 * 按离线包状态在本地引擎与云端 [AiClient] 之间路由的客户端。
 *
 * - [decode]：OCR 离线包就绪时先走本地识别，失败则回落云端
 * - [translate]：转换 MVF 私用区字符并清理匹配文本后交给云端；source 为 "auto" 时先检测语言
 * - [complete] / [startRequest]：始终走云端
 */
class RoutingAiClient(
    private val cloud: AiClient,
    private val manager: OfflineSdkManager,
    scope: CoroutineScope,
) : AiClient {

    /** 最近一次调用所用的引擎。 */
    val lastOcrEngine = MutableStateFlow(ClickListener.CLOUD)

    override suspend fun decode(image: ByteArray, lang: String): AiResult {
        // The local engine is tried only when the OCR pack resolves to Ready. Any other state goes
        // straight to the cloud.
        val packReady = OfflineSdkManager.resolveOcrPack(manager, lang) is Ready
        if (packReady) {
            // The local recognition (OcrContext, OcrRecognizeTask with BallerRuntime) is still in
            // src/pending, so a ready pack falls through to the cloud as a local failure does.
            Log.i("RoutingAiClient", "本地识字未接入,回落云端")
        }
        lastOcrEngine.value = ClickListener.CLOUD
        return cloud.decode(image, lang)
    }

    override suspend fun translate(text: String, source: String, target: String): AiResult {
        // Checks U+E234..U+E34F. If the native conversion returns null, the original text is kept.
        val cleaned = if (text.any { it.code in 0xE234 until 0xE350 }) {
            // 含 MVF 私用区字符时先转换为 Unicode
            NativeBridge.INSTANCE.nativeMvfToUnicode(text) ?: text
        } else text
        // Each invisible-character match has its selectors stripped, but only when it holds a
        // Mongolian letter (U+1820..U+18AA): U+180B..U+180D, U+180F, ZWNJ and ZWJ are removed.
        val finalText = InvisibleCharPattern.invisibleCharsPattern.replace(cleaned) { match ->
            match.value.let {
                if (it.any { ch -> ch.code in 0x1820..0x18AA }) it.filter { ch -> ch.code.let { c -> c !in 0x180B..0x180D && c != 0x180F && c != 0x200C && c != 0x200D } } else it
            }
        }
        // If detection returns null, "auto" is sent to the cloud instead.
        val detected = if (source == "auto") ScriptDetector.detectLanguage(finalText) else source
        lastOcrEngine.value = ClickListener.CLOUD
        return cloud.translate(finalText, detected ?: "auto", target)
    }

    override suspend fun complete(system: String, user: String): AiResult {
        lastOcrEngine.value = ClickListener.CLOUD
        return cloud.complete(system, user)
    }

    override fun startRequest(lang: String, listener: AsrListener): AsrEngine {
        lastOcrEngine.value = ClickListener.CLOUD
        return cloud.startRequest(lang, listener)
    }
}
