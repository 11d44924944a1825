// Stands in for the API server's cloud backups (clients app.account.CloudBackupService, BackupUploadCoroutine, RestoreBackupJob, app.ui3.DeleteBackupTask).
package stubs.server

import java.util.TreeMap
import org.json.JSONArray
import org.json.JSONObject

class BackupRoutes {
    private class Backup(val lang: String, val body: ByteArray, val sha256: String, val deviceId: String, val createdAt: String) {
        fun toJson(): JSONObject = JSONObject().put("lang", lang).put("sizeBytes", body.size).put("sha256", sha256)
            .put("deviceId", deviceId).put("createdAt", createdAt)
    }

    /** account → language → its one backup (gzip JSON as uploaded). */
    private val backups = HashMap<String, TreeMap<String, Backup>>()

    val routes = listOf(
        Route("GET", "/api/v1/backup") { call ->
            jsonReply(JSONObject().put("items", JSONArray(backups[call.account].orEmpty().values.map { it.toJson() })))
        },
        Route("PUT", "/api/v1/backup/<lang>") { call ->
            val sha256 = sha256Hex(call.bytes)
            when {
                call.bytes.isEmpty() -> errorReply(400, "the backup is empty")
                !sha256.equals(call.header("X-Sha256"), ignoreCase = true) -> errorReply(400, "X-Sha256 does not match the body")
                else -> {
                    val backup = Backup(call.param("lang"), call.bytes, sha256, call.header("X-Device-Id").orEmpty(), now())
                    backups.getOrPut(call.account) { TreeMap() }[backup.lang] = backup
                    jsonReply(backup.toJson())
                }
            }
        },
        Route("GET", "/api/v1/backup/<lang>") { call ->
            val backup = backups[call.account]?.get(call.param("lang")) ?: return@Route errorReply(404, "no backup for this language")
            bytesReply(backup.body).setHeader("X-Sha256", backup.sha256)
        },
        Route("DELETE", "/api/v1/backup/<lang>") { call ->
            backups[call.account]?.remove(call.param("lang")) ?: return@Route errorReply(404, "no backup for this language")
            jsonReply(JSONObject().put("deleted", call.param("lang")))
        },
    )
}
