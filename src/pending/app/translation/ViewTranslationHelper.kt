/*
 * Connects Android view translation to virtual child views whose tasks sit in the handler's
 * translation store, keyed by Int id. buildTranslationRequests takes each task's text list, joins
 * it with "\n" and emits one request per view. onTranslationResponses, on API 31 and later, runs
 * applyTranslations on the main thread. applyTranslations passes each translated text to the
 * task's setTranslatedText action.
 */
package app.translation

import android.os.Build
import android.os.Looper
import android.util.LongSparseArray
import android.view.translation.TranslationRequestValue
import android.view.translation.TranslationResponseValue
import android.view.translation.ViewTranslationRequest
import android.view.translation.ViewTranslationResponse
import app.compat.ViewTranslationCompat
import app.license.ui.DeviceLicenseUi
import app.semantics.TextKeys
import app.semantics.TranslationAction
import app.semantics.TranslationKeys
import app.text.TextRequestValue
import java.util.function.Consumer

/**
 * Builds ViewTranslationRequests for virtual views and applies the
 * translated text from the responses.
 */
class ViewTranslationHelper {
    companion object {
        val instance = ViewTranslationHelper()

        fun applyTranslations(
            handler: LatinHandler,
            translationResponse: LongSparseArray<ViewTranslationResponse>
        ) {
            // LongSparseArray keys are sparse, so entries are walked by index and keyAt.
            for (index in 0 until translationResponse.size()) {
                val virtualChildId = translationResponse.keyAt(index)
                val response: ViewTranslationResponse? = translationResponse[virtualChildId]
                val responseValue: TranslationResponseValue? = response?.let {
                    ViewTranslationCompat.getResponseValue(
                        it
                    )
                }
                val translated = responseValue?.text?.toString()
                // Responses without text leave the view's content unchanged.
                if (translated != null) {
                    // The Long id is narrowed to Int, matching how buildTranslationRequests looks
                    // entries up.
                    val entry = handler.getTranslationStore().get(virtualChildId.toInt())
                    if (entry != null && entry.task != null) {
                        val task = entry.task
                        val onComplete =
                            task!!.data.props[TranslationKeys.setTranslatedText] as TranslationAction?
                        onComplete?.listener?.invoke(TextRequestValue(translated))
                    }
                }
            }
        }
    }

    fun buildTranslationRequests(
        handler: LatinHandler, viewIds: LongArray,
        sourceText: IntArray?,
        request: Consumer<ViewTranslationRequest?>
    ) {
        // Ids with no entry or no task produce no request.
        for (virtualChildId in viewIds) {
            val entry = handler.getTranslationStore().get(virtualChildId.toInt())
            if (entry == null || entry.task == null) continue
            val task = entry.task
            // Called for each view before its request builder is created.
            ViewTranslationCompat.prepare()
            val requestBuilder =
                ViewTranslationCompat.newRequestBuilder(
                    handler.view.autofillId,
                    task!!.virtualId
                )
            val texts = task.data.props[TextKeys.text] as List<String>?
            if (texts != null) {
                val str = DeviceLicenseUi.joinWithSeparator(
                    "\n",
                    texts
                )
                // A null join result sends no request for that view.
                if (str != null) {
                    ViewTranslationCompat.addValue(
                        requestBuilder,
                        TranslationRequestValue.forText(TextRequestValue(str))
                    )
                    request.accept(requestBuilder.build())
                }
            }
        }
    }

    fun onTranslationResponses(
        handler: LatinHandler,
        translationResponse: LongSparseArray<ViewTranslationResponse>
    ) {
        // Below API 31, responses are ignored.
        if (Build.VERSION.SDK_INT < 31) return
        // Listeners always run on the main thread: directly if already there, otherwise posted to
        // the handler's view.
        if (Looper.getMainLooper().thread == Thread.currentThread()) {
            applyTranslations(handler, translationResponse)
        } else {
            handler.view.post {
                applyTranslations(
                    handler,
                    translationResponse
                )
            }
        }
    }
}
