/*
 * Uploads one language's backup: it checks the language code, has CloudBackupService build the
 * JSON, gzips it and PUTs the compressed bytes to the per-language path, with their SHA-256 and
 * the device id as headers.
 */
package app.account

import app.ime.Language
import app.network.ApiClient
import okhttp3.RequestBody.Companion.toRequestBody

class BackupUploadCoroutine(
    private val language: String,
    private val backupRepository: CloudBackupService
) {

    suspend fun upload(): Int {
        val language = this.language
        val supported = Language.all.map { it.code }
        // Throws IllegalArgumentException before any work if the code is not among Language.all.
        require(language in supported) { "未知语种:$language" }

        val json = backupRepository.buildBackupJson(lang = language).toString()
        val raw = json.toByteArray(Charsets.UTF_8)
        val gz = java.io.ByteArrayOutputStream(maxOf(32, raw.size / 3))
        // use closes the gzip stream, which writes its trailer, so gz must be read only after this
        // line.
        java.util.zip.GZIPOutputStream(gz).use { it.write(raw) }
        val gzBytes = gz.toByteArray()

        val apiClient = backupRepository.apiClient
        val path = "/api/v1/backup/$language"
        val extraHeaders = mapOf(
            "X-Sha256" to CloudBackupService.sha256Hex(gzBytes),
            "X-Device-Id" to apiClient.deviceIdSource.deviceId
        )
        val httpClient = apiClient.httpClient
        val request = httpClient.buildRequest(path, true)
        for ((name, value) in extraHeaders) {
            request.header(name, value)
        }
        val mediaType = ApiClient.OCTET_STREAM_MEDIA_TYPE
        request.put(gzBytes.toRequestBody(mediaType))
        httpClient.execute(request.build())
        // Returns the count of compressed bytes, not the JSON length.
        return gzBytes.size
    }
}
