/*
 * Processes captures on the IO dispatcher and hands the output to the activity, or shows a toast
 * and hands it null when processing fails.
 */
package app.ime.ui

import android.widget.Toast
import cn.alsano.ime.R
import cn.alsano.ime.app.MediaCaptureActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import java.util.concurrent.CancellationException

/**
 * 在 IO 线程处理拍摄结果列表，并把结果交给 [MediaCaptureActivity]；
 * 处理失败时提示用户，并以空结果结束。
 */
class MediaCaptureLoader(
    private val activity: MediaCaptureActivity,
    private val captures: List<*>,
) {
    suspend fun load() {
        try {
            val output = withContext(Dispatchers.IO) {
                processCaptures(activity, captures)
            }
            activity.finishWithResult(output)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Toast.makeText(activity, activity.getString(R.string.media_pipeline_failed), Toast.LENGTH_LONG).show()
            activity.finishWithResult(null)
        }
    }
}
