package app.models

import java.io.File
import java.io.InputStream
import java.security.MessageDigest
import org.json.JSONObject

/**
 * Copies the OCR models that the APK bundles into [ocrDir]: every entry of [modelsJson]'s
 * `files` (`path`, `bytes`, `sha256`) is read from the asset `ocr/<path>` into [tmpDir], checked
 * for its size and SHA-256, then moved to `<ocrDir>/<path>`.
 */
fun installBundledModels(
    modelsJson: String,
    ocrDir: File,
    tmpDir: File,
    openAsset: (String) -> InputStream,
) {
    val files = JSONObject(modelsJson).getJSONArray("files")
    for (i in 0 until files.length()) {
        val file = files.getJSONObject(i)
        val path = file.getString("path")
        require(path.split('/').none { it.isBlank() || it == ".." }) { "bad model path: $path" }
        tmpDir.mkdirs()
        val staged = File(tmpDir, path.substringAfterLast('/'))
        val digester = MessageDigest.getInstance("SHA-256")
        openAsset("ocr/$path").use { input ->
            staged.outputStream().use { output ->
                val buffer = ByteArray(8192)
                while (true) {
                    val read = input.read(buffer)
                    if (read < 0) break
                    output.write(buffer, 0, read)
                    digester.update(buffer, 0, read)
                }
            }
        }
        val sha256 = digester.digest().joinToString("") { "%02x".format(it) }
        if (staged.length() != file.getLong("bytes") || sha256 != file.getString("sha256")) {
            staged.delete()
            throw IllegalStateException("bundled model $path is damaged")
        }
        val target = File(ocrDir, path)
        target.parentFile?.mkdirs()
        target.delete()
        check(staged.renameTo(target)) { "cannot install $path" }
    }
}
