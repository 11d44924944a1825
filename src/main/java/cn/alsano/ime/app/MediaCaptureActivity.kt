/*
 * Runs a single image pick for one media request: the "source" extra chooses the document picker
 * or a camera app. The selected URIs go to MediaCaptureLoader through dispatchImages.
 * finishWithResult completes AppUtils.pending only if its token ID equals this activity's request
 * ID, then closes without animation. After recreation, onCreate starts no new picker; it restores
 * the photo file and sends saved URIs to the loader again.
 */
package cn.alsano.ime.app

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import app.ime.LocaleUtils
import app.ime.ui.MediaCaptureLoader
import app.support.AppUtils
import app.support.cancelPending
import kotlinx.coroutines.launch
import java.io.File

/**
 * 相册/相机选择代理 Activity。
 *
 * 选择或拍摄完成后，将图片结果交给与媒体请求 ID 匹配的挂起请求，然后立即 finish()。
 * [onSaveInstanceState] 暂存拍照文件、请求 ID 与待处理的图片，重建后恢复。
 */
class MediaCaptureActivity : ComponentActivity() {

    /**
     * Set before the camera starts and restored from the bundle, so the camera callback can still
     * find the file after recreation.
     */
    var captureFile: File? = null
    private var pendingImageUris: List<Uri>? = null
    private var mediaRequestId: String? = null

    /**
     * Registered as a property initialiser, before the activity starts, as the result API
     * requires. An OK result whose file is missing gives a null result.
     */
    private val cameraLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult(),
    ) { result ->
        val file = captureFile
        if (result.resultCode == Activity.RESULT_OK && file != null && file.exists()) {
            dispatchImages(listOf(Uri.fromFile(file)))
        } else {
            finishWithResult(null)
        }
    }

    /**
     * The picker returns an empty list when the user cancels, which becomes a null result.
     */
    private val galleryLauncher = registerForActivityResult(
        ActivityResultContracts.OpenMultipleDocuments(),
    ) { uris ->
        if (uris.isEmpty()) finishWithResult(null) else dispatchImages(uris)
    }

    /**
     * The preference is read straight from SharedPreferences because this runs before onCreate.
     */
    override fun attachBaseContext(newBase: Context) {
        val code = newBase.getSharedPreferences("ime_settings", Context.MODE_PRIVATE)
            .getString("ui_language", "system") ?: "system"
        super.attachBaseContext(LocaleUtils.wrapContext(newBase, code))
    }

    /**
     * The URIs are stored before loading because the lifecycleScope job is cancelled on destroy;
     * onSaveInstanceState keeps them so a recreated activity can start the load again.
     */
    fun dispatchImages(images: List<Uri>) {
        pendingImageUris = images
        lifecycleScope.launch { MediaCaptureLoader(this@MediaCaptureActivity, images).load() }
    }

    fun finishWithResult(list: List<ByteArray>?) {
        pendingImageUris = null // 清理暂存的数据，防止重建后再次处理
        val requestId = mediaRequestId
        if (requestId != null) {
            // The check and the completion happen under one lock, so a request with a different ID
            // is never completed with these images; a null list reports no images.
            synchronized(AppUtils.lock) {
                val pending = AppUtils.pending
                if (pending != null && pending.token.id == requestId) {
                    pending.deferred.complete(list)
                }
            }
        }
        finish()
        // 关闭过渡动画。
        overridePendingTransition(0, 0)
    }

    /**
     * 读取媒体请求 ID 和来源，决定启动 gallery 或 camera。
     *
     * @param savedInstanceState 重建时恢复数据；为 null 则说明是全新启动。
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val requestId = if (savedInstanceState == null) {
            // 新启动：从 intent 获取媒体请求 ID。
            intent.getStringExtra("media_request_id")
        } else {
            // 重建：从暂存的 Bundle 读取。
            savedInstanceState.getString("media_request_id")
        }
        mediaRequestId = requestId
        // Without an ID there is no request to answer, so the activity closes immediately.
        if (requestId == null) { finish(); return }

        // A recreated activity does not relaunch a picker; results still pending reach the
        // launchers registered again.
        if (savedInstanceState != null) {
            captureFile = savedInstanceState.getString("camera_file")?.let { File(it) }
            savedInstanceState.getStringArrayList("pending_image_uris")?.let { strings ->
                dispatchImages(strings.map { Uri.parse(it) })
            }
            return
        }

        val source = intent.getStringExtra("source")
        when (source) {
            "gallery" -> {
                galleryLauncher.launch(arrayOf("image/*"))
            }
            "camera" -> {
                // Photos are written under cacheDir/ocr with a timestamped name, and mkdirs makes
                // sure the folder exists.
                val file = File(cacheDir, "ocr")
                file.mkdirs()
                file.apply {
                    captureFile = File(this, "cap_${System.currentTimeMillis()}.jpg")
                    val uri = FileProvider.getUriForFile(
                        this@MediaCaptureActivity,
                        "$packageName.fileprovider",
                        captureFile!!,
                    )
                    // The write-permission flag lets the camera app write to the FileProvider URI.
                    val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                        .putExtra(MediaStore.EXTRA_OUTPUT, uri)
                        .addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION)
                    // A device without a camera app throws here, and the request is answered with
                    // null.
                    try {
                        cameraLauncher.launch(intent)
                    } catch (e: ActivityNotFoundException) {
                        finishWithResult(null)
                    }
                }
            }
            else -> finishWithResult(null)
        }
    }

    /**
     * 仅当 Activity 真正结束（isFinishing=true）时，才取消对应的挂起媒体请求；
     * 配置变更时不取消。
     */
    override fun onDestroy() {
        super.onDestroy()
        // A configuration change does not cancel the request; the recreated activity continues it.
        if (isFinishing) {
            mediaRequestId?.let { AppUtils.cancelPending(it) }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        // Path only, since File is rebuilt from it in onCreate.
        captureFile?.let { outState.putString("camera_file", it.absolutePath) }
        outState.putString("media_request_id", mediaRequestId)
        pendingImageUris?.let { list ->
            outState.putStringArrayList("pending_image_uris", ArrayList(list.map { it.toString() }))
        }
        super.onSaveInstanceState(outState)
    }

    companion object

}
