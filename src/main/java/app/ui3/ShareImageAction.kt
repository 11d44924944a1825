/*
 * Renders the text held in the state as a vertical-text PNG, saves it in the app cache and opens
 * the system share chooser for it, or shows a short toast if any step fails. The text is read from
 * the state only when the action is invoked, so it always reflects the current input. The image
 * reaches other apps through a FileProvider URI that carries read permission.
 */
package app.ui3

import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Typeface
import android.net.Uri
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.core.content.FileProvider
import app.compose.ThemePalette
import app.keyboard.util.AppUtils
import cn.alsano.ime.R
import java.io.File
import java.io.FileOutputStream

class ShareImageAction(

    val context: Context,

    val typeface: Typeface,

    val textSize: Float,

    val palette: ThemePalette,

    val textState: MutableState<String>
) : () -> Unit {

    override operator fun invoke() {
        val text = textState.value
        val context = context
        val typeface = typeface
        val palette = palette
        // A null bitmap means nothing was rendered, and that case goes straight to the toast.
        val result = AppUtils.renderVerticalText(
            text,
            typeface,
            textSize,
            palette,
            4096
        )
        val success: Boolean
        if (result != null) {
            val dir: File = File(context.cacheDir, "share")
            dir.mkdirs()
            // The file name is fixed, so each share overwrites the image from the previous one.
            val file: File = File(dir, "mongol_share.png")
            // Only a failure to write counts; the result of compress itself is not checked.
            val saved = runCatching {
                FileOutputStream(file).use { stream ->
                    result.compress(Bitmap.CompressFormat.PNG, 100, stream)
                }
            }.exceptionOrNull() == null
            if (saved) {
                // The authority is the package name plus ".fileprovider", so it has to match a
                // FileProvider declared with that authority or this call throws.
                val uri: Uri = FileProvider.getUriForFile(
                    context, "${context.packageName}.fileprovider", file
                )
                val shareIntent: Intent = Intent(Intent.ACTION_SEND).apply {
                    type = "image/png"
                    putExtra(Intent.EXTRA_STREAM, uri)
                    addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                }
                val chooser: Intent = Intent.createChooser(shareIntent, null)
                // NEW_TASK is needed because the context may not be an Activity.
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                // A failure to launch the chooser is caught and counted as a failure, so the user
                // sees the toast instead of a crash.
                success = runCatching {
                    context.startActivity(chooser)
                    true
                }.getOrDefault(false)
            } else {
                success = false
            }

        } else {
            success = false
        }

        if (!success) {
            val message: String = context.getString(R.string.ime_action_share)
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
        }

    }
}
