/*
 * Turns each content URI into JPEG bytes aimed at no more than 1 MiB. The file is read once, and
 * those bytes serve three reads: a bounds-only decode, a subsampled decode and the EXIF
 * orientation lookup. The bitmap is then rotated upright and re-encoded at falling quality, and it
 * is shrunk step by step if still too large. Results keep the input order, and a URI that cannot
 * be opened or decoded throws and ends the whole run.
 */
package app.ime.ui

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.net.Uri
import androidx.exifinterface.media.ExifInterface
import cn.alsano.ime.R
import cn.alsano.ime.app.MediaCaptureActivity
import java.io.ByteArrayOutputStream

class ImageCompressionTask(private val source: MediaCaptureActivity, private val uris: List<Uri>) {

    suspend fun compress(): List<ByteArray> {
        val results = ArrayList<ByteArray>(uris.size)

        for (uri in uris) {
            val inputStream = source.contentResolver.openInputStream(uri)!!
            val fileBytes = inputStream.use { it.readBytes() }

            val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
            BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.size, options)

            val width = options.outWidth
            val height = options.outHeight
            var sampleSize = 1
            // Doubles the sample size until both sides fit within 2000; for example, 4500x3000
            // goes to 2 (2250 is still too wide), then 4 (1125x750).
            while (width / sampleSize > 2000 || height / sampleSize > 2000) {
                sampleSize *= 2
            }
            val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
            var bitmap = BitmapFactory.decodeByteArray(fileBytes, 0, fileBytes.size, decodeOptions)
                ?: error(source.getString(R.string.oem_ime_image_decode_failed))

            // Unreadable or missing EXIF falls back to normal orientation, so no rotation is
            // applied.
            val orientation = try {
                val exif = ExifInterface(fileBytes.inputStream())
                exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)
            } catch (e: Throwable) {
                ExifInterface.ORIENTATION_NORMAL
            }
            val matrix = Matrix()
            when (orientation) {
                ExifInterface.ORIENTATION_ROTATE_90 -> {
                    matrix.postRotate(90f)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                }
                ExifInterface.ORIENTATION_ROTATE_180 -> {
                    matrix.postRotate(180f)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                }
                ExifInterface.ORIENTATION_ROTATE_270 -> {
                    matrix.postRotate(270f)
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
                }
            }

            var quality = 90
            var out = ByteArrayOutputStream()
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            // Quality steps 90, 80, 70, 60, 50, 40 and never goes below 40.
            while (out.size() > 1024 * 1024 && quality > 40) {
                quality -= 10
                out = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            }
            // Each pass scales both sides to three quarters and re-encodes at the last quality,
            // for example 2000x1500 to 1500x1125. It stops once under 1 MiB or once neither side
            // exceeds 640, so the output can still be larger than 1 MiB.
            while (out.size() > 1024 * 1024 && (bitmap.width > 640 || bitmap.height > 640)) {
                val scaledWidth = bitmap.width * 3 / 4
                val scaledHeight = bitmap.height * 3 / 4
                bitmap = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true)
                out = ByteArrayOutputStream()
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)
            }
            results.add(out.toByteArray())
        }
        return results
    }
}
