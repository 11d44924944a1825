/*
 * Queries the pack downloader's status with a timeout and acts on the result. A failed query shows
 * an error toast; "SUCCESS" clears the stored selection, counts an attempt, refreshes and starts
 * an offline sync; "PENDING" only shows a toast; any other status clears the selection and shows a
 * toast. loadingState is cleared once the query ends, whatever its outcome.
 */
package app.ui3

import android.content.Context
import androidx.compose.runtime.MutableState
import app.ime.LanguageEngine
import app.offline.OfflineSdkManager
import app.translate.ui.TranslateScreens
import ime.ui.compose.ImeUiHelpers
import kotlinx.coroutines.CoroutineScope

class TranslateTask(
    private val repository: LanguageEngine,
    private val timeoutMs: Long,
    private val loadingState: MutableState<Boolean>,
    private val appContext: Context,
    private val sourceLang: MutableState<Long>,
    private val targetLang: MutableState<String>,
    private val autoDetect: MutableState<String>,
    private val attemptCount: MutableState<Int>,
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val k = appContext
        val result3 = runCatching {
            repository.packDownloader.queryStatus(timeoutMs)
        }
        val loadingState = this.loadingState
        // Cleared before the result is examined, so every branch below, the error return included,
        // leaves loading off.
        loadingState.value = false
        val s1 = result3.getOrElse { e ->
            ImeUiHelpers.showToast(k, TranslateScreens.getErrorMessage(null, e))
            return
        }
        val status1 = "SUCCESS" == s1
        val sourceLang2 = this.sourceLang
        val targetLang2 = this.targetLang
        val autoDetect2 = this.autoDetect
        if (status1) {
            sourceLang2.value = 0L
            targetLang2.value = ""
            autoDetect2.value = ""
            attemptCount.value = attemptCount.value + 1
            // A failed refresh does not stop the sync below
            runCatching {
                repository.packDownloader.refresh()
            }
            OfflineSdkManager.getInstance(k).launchSync()
            val msg2 = k.getString(2131427911)
            ImeUiHelpers.showToast(k, msg2)
            return
        }
        // PENDING leaves the three states and attemptCount untouched.
        val status2 = "PENDING" == s1
        if (status2) {
            val msg3 = k.getString(2131427909)
            ImeUiHelpers.showToast(k, msg3)
            return
        }
        // Unlike SUCCESS, this path does not increment attemptCount.
        sourceLang2.value = 0L
        targetLang2.value = ""
        autoDetect2.value = ""
        val msg4 = k.getString(2131427905)
        ImeUiHelpers.showToast(k, msg4)
    }
}
