package cn.alsano.ime.keyboard

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.exifinterface.media.ExifInterface
import app.account.AccountStore
import cn.alsano.ime.app.MediaCaptureActivity
import cn.alsano.ime.app.PermissionActivity
import java.io.File
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowLooper

/**
 * The system's part in a photo import, for the tests and the start program: the activities the
 * keyboard starts, the document picker, the camera app and the permission dialog.
 */
object PhotoHost {
    private val app get() = RuntimeEnvironment.getApplication()

    /** Signs the app in with [token], as the account page stores it after a login. */
    fun signIn(token: String) {
        app.getSharedPreferences("ime_account", Context.MODE_PRIVATE).edit().putString("token", token).commit()
        // The account store moves a plain token into its encrypted store when it is made.
        AccountStore(app)
    }

    /** A JPEG picture of [width]×[height] with a dark band at its top, EXIF [orientation], in the cache. */
    fun jpeg(name: String, width: Int, height: Int, orientation: Int = ExifInterface.ORIENTATION_NORMAL): File {
        val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        Canvas(bitmap).apply {
            drawColor(Color.WHITE)
            drawRect(0f, 0f, width.toFloat(), height / 4f, Paint().apply { color = Color.BLACK })
        }
        val file = File(app.cacheDir, name)
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.JPEG, 95, it) }
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface(file).apply { setAttribute(ExifInterface.TAG_ORIENTATION, orientation.toString()); saveAttributes() }
        }
        return file
    }

    /** Opens the next started activity of class [cls], as the system would (other starts are passed over). */
    fun <T : Activity> started(cls: Class<T>): ActivityController<T> {
        val intent = generateSequence { shadowOf(app).nextStartedActivity }
            .firstOrNull { it.component?.className == cls.name } ?: error("${cls.name} was not started")
        return Robolectric.buildActivity(cls, intent).setup()
    }

    /** The document picker opened by [activity] returns [file]. */
    fun pick(activity: MediaCaptureActivity, file: File) {
        val request = shadowOf(activity).nextStartedActivityForResult
        check(request.intent.action == Intent.ACTION_OPEN_DOCUMENT) { "the picker was not opened: ${request.intent}" }
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    }

    /** The camera app opened by [activity] saves [picture] where it was told to and returns. */
    fun shoot(activity: MediaCaptureActivity, picture: File) {
        val request = shadowOf(activity).nextStartedActivityForResult
        check(request.intent.action == android.provider.MediaStore.ACTION_IMAGE_CAPTURE) { "the camera was not opened: ${request.intent}" }
        picture.copyTo(activity.captureFile!!, overwrite = true)
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, null)
    }

    /** The user answers the permission dialog that [activity] shows. */
    fun answer(activity: PermissionActivity, grant: Boolean) {
        val request = shadowOf(activity).lastRequestedPermission
        if (grant) shadowOf(app).grantPermissions(*request.requestedPermissions)
        val results = IntArray(request.requestedPermissions.size) {
            if (grant) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED
        }
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results)
    }

    /** Runs the main looper until [done] holds (at most 10 s). */
    fun await(done: () -> Boolean) {
        repeat(400) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(25)
        }
        error("timed out")
    }

    /** Taps the view that shows [label] in [root] (the nearest clickable one around it). */
    fun click(root: View, label: String) {
        var view: View? = find(root) { (it is TextView && it.text.toString() == label || it.contentDescription == label) && visible(it, root) }
            ?: error("no \"$label\" in ${texts(root)}")
        while (view != null && !view.isClickable) view = view.parent as? View
        checkNotNull(view) { "\"$label\" is not clickable" }.performClick()
    }

    /** The texts [root] shows (a tile's label as its description). */
    fun texts(root: View, view: View = root): List<String> = when {
        !visible(view, root) -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view.contentDescription != null -> listOf(view.contentDescription.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(root, view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Whether [view] and every view around it up to [root] are visible (the panel is in no window here). */
    private fun visible(view: View, root: View): Boolean =
        view.visibility == View.VISIBLE && (view === root || (view.parent as? View)?.let { visible(it, root) } ?: true)

    private fun find(view: View, test: (View) -> Boolean): View? = when {
        test(view) -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), test) }
        else -> null
    }
}
