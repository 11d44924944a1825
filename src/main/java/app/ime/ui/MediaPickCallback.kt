/*
 * Routes an activity result back to MediaCaptureActivity, either handing image URIs to
 * dispatchImages or ending with finishWithResult(null).
 */
package app.ime.ui

import android.app.Activity
import android.net.Uri
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultCallback
import cn.alsano.ime.app.MediaCaptureActivity

/**
 * Handles both the camera capture result (mode 0) and the picked image list (any other mode).
 */
class MediaPickCallback(private val source: MediaCaptureActivity, private val mode: Int) : ActivityResultCallback<Any> {
    override fun onActivityResult(result: Any) {
        when (mode) {
            0 -> {
                val activityResult = result as ActivityResult
                // A camera result counts only when it is OK and the capture file exists on disk;
                // every other case falls through to the null finish.
                if (activityResult.resultCode == Activity.RESULT_OK) {
                    val file = source.captureFile
                    if (file != null && file.exists()) {
                        source.dispatchImages(listOf(Uri.fromFile(file)))
                        return
                    }
                }
                source.finishWithResult(null)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val uris = result as List<Uri>
                // An empty picked list ends the same way as a failed capture.
                if (uris.isNotEmpty()) {
                    source.dispatchImages(uris)
                } else {
                    source.finishWithResult(null)
                }
            }
        }
    }
}
