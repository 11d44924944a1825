package app.pack

import android.content.Context
import java.io.File
import java.security.SecureRandom

/** This device's 32-byte key for the engine's compiled assets, made once and kept out of backups. */
object PackKeyStore {
    @Synchronized
    fun getDeviceKey(context: Context): ByteArray {
        val file = File(context.noBackupFilesDir, "asset.key")
        if (file.length() == 32L) return file.readBytes()
        return ByteArray(32).also { SecureRandom().nextBytes(it); file.writeBytes(it) }
    }
}
