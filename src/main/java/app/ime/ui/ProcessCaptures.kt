package app.ime.ui

import android.net.Uri
import cn.alsano.ime.app.MediaCaptureActivity

/** The images at [captures] (content or file URIs), each decoded, turned upright and compressed to JPEG. */
suspend fun processCaptures(activity: MediaCaptureActivity, captures: List<*>): List<ByteArray> =
    ImageCompressionTask(activity, captures.map { it as Uri }).compress()
