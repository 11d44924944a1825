/*
 * Runs one local OCR recognition. It resolves the OCR pack for key and returns an Err built from
 * the block reason when the pack is blocked. Otherwise it updates the first resolved model and
 * runs the OCR runtime on the image bytes with that model's language and model directory. It
 * returns Ok with the text converted from MVF to Unicode, with the Inner Mongolian flag taken from
 * the model's language. Errors become Err values instead of propagating; only cancellation is
 * rethrown.
 */
package app.offline

import android.util.Log
import app.ai.Err
import app.ai.Ok
import app.ocr.SdkException
import java.util.concurrent.CancellationException

/**
 * 本地识字任务。
 */
internal class OcrRecognizeTask(
    private val context: OcrContext,
    private val key: String,
    private val imageBytes: ByteArray
) {
    suspend fun run(): Any {
        val context = context
        val manager = context.manager
        return when (val resolution = OfflineSdkManager.resolveOcrPack(manager, key)) {
            is OcrPackResolution.Blocked -> {
                Err(
                    label = resolution.reason.label,
                    counter = resolution.reason.counter,
                    accountType = resolution.reason.accountType
                )
            }
            is OcrPackResolution.Ready -> {
                // Only the first model of the resolved list is used.
                val model = resolution.value.first()
                try {
                    manager.updatePack(model)
                    val text = manager.ocrRuntime.recognize(
                        languageCode = model.sdkLang,
                        modelDir = manager.storage.modelDir(model.sdkLang),
                        imageBytes = imageBytes
                    )
                    Ok(
                        LanguageCodes.convertMvfToUnicode(text, LanguageCodes.isInnerMongolian(model.sdkLang))
                    )
                } catch (error: CancellationException) {
                    // Rethrown so coroutine cancellation is not turned into an Err by the generic
                    // Exception branch below.
                    throw error
                } catch (error: LocalAiException) {
                    // LocalAiException already carries label, counter and account type, so they
                    // pass through unchanged.
                    Err(
                        label = error.error.label,
                        counter = error.error.counter,
                        accountType = error.error.accountType
                    )
                } catch (error: SdkException) {
                    Log.w("LocalOcrClient", "本地识字失败 ${error.code}")
                    // A zero SDK code is replaced by -1001; for example, code 0 yields Err code
                    // -1001, category 4, while code 7 stays 7.
                    Err(
                        code = if (error.code != 0) error.code else -1001,
                        category = 4,
                        message = error.message ?: "识别失败"
                    )
                } catch (error: Exception) {
                    Log.w("LocalOcrClient", "本地识字异常", error)
                    Err(
                        code = -1001,
                        category = 4,
                        message = error.message ?: "识别失败"
                    )
                }
            }
        }

    }
}
