/*
 * Holds one pending entry guarded by a shared lock and lets a caller cancel it by id. It also
 * opens this app's settings screen with a fallback and hashes files with SHA-256. cancelPending
 * clears and completes the entry while holding lock, but runs the entry's cancel callback only
 * after leaving it.
 */
package app.support

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.provider.Settings
import app.pending.PendingEntry
import java.io.File
import java.io.FileInputStream
import java.security.MessageDigest
import kotlinx.coroutines.CompletableDeferred

object AppUtils {
	var pending: PendingEntry? = null

	@Volatile
	var activeHandle: CompletableDeferred<*>? = null

	val lock = Any()
}

fun AppUtils.cancelPending(id: String) {
	var callback: (() -> Unit)? = null
	synchronized(lock) {
		val entry = pending ?: return
		// An entry whose token id differs is left in place, so only the matching request is
		// cancelled.
		if (entry.token.id != id) return
		pending = null
		entry.deferred.complete(null)
		callback = entry.onCancel
	}
	// Invoked outside synchronized, so whatever the callback does never runs while lock is held.
	callback?.invoke()
}

fun openAppSettings(context: Context): Boolean {
    val result = runCatching {
        context.startActivity(
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", context.packageName, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }
    // Any failure to open this app's details screen falls through to the general app list; only
    // ActivityNotFoundException from that second attempt gives false.
    if (result.isSuccess) return true

    val fallback = Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS)
        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    return try {
        context.startActivity(fallback)
        true
    } catch (e: ActivityNotFoundException) {
        false
    }
}

fun File.sha256Hex(): String = FileInputStream(this).use { input ->
    MessageDigest.getInstance("SHA-256")
        .also { digest ->
            val buffer = ByteArray(1 shl 20)
            while (true) {
                val size = input.read(buffer)
                if (size < 0) break
                digest.update(buffer, 0, size)
            }
        }
        .digest().joinToString("") { "%02x".format(it) }
}
