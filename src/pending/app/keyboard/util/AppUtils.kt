/*
 * Companion helpers that move WorkManager's database files into the no-backup directory, finish a
 * set builder, create a future from a resolver, and install bundled OCR models. The model
 * installer parses the JSON file list and groups entries per model. For each model it compares a
 * digest of the group's listing with the one the saved manifest records. When they differ it
 * copies the files into a staging directory, verifying size and SHA-256, then swaps staging in for
 * the live directory, keeping the old copy as a backup. The manifest is saved after each model is
 * installed.
 */
package app.keyboard.util

// The rest of this class is built, in src/main/java/app/keyboard/util/AppUtils.kt. These members stay
// out: migrateWorkDatabase, finishSet and getFuture copy internals of WorkManager
// (WorkDatabasePathHelper.migrateDatabase), kotlin.collections.builders.SetBuilder and
// concurrent-futures (CallbackToFutureAdapter.getFuture); installBundledModels is written against
// another form of the offline manifest (entries with a path, OfflineManifest.load/withModels,
// InstalledModel, ModelCatalog) than the built app.offline.OfflineManifest; the other imports
// are those of the members built.

import B1.A_2
import C1.u_2
import app.compose.Spacing
import app.compose.SwitchRow
import app.ime.AppGraph
import app.ime.EncodingMode
import app.ime.ToolbarFeature
import app.ime.VerticalTextMetrics
import app.ime.bar.ToolbarAction
import app.ime.bar.ToolbarButton
import app.ime.bar.ToolbarIcon
import app.offline.InstalledModel
import app.offline.ModelCatalog
import app.packs.PackState
import app.ui3.PackCheckResult
import android.content.Context
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import org.json.JSONException
import org.json.JSONObject
import app.offline.ManifestEntry
import app.offline.OcrModelKey
import app.offline.OfflineFeature
import app.offline.OfflineManifest

abstract class AppUtils {
    companion object {
        /** Moves the WorkManager database and its side files into the no-backup directory. */
        @JvmStatic
        fun migrateWorkDatabase(context: Context) {
            // Only the default database path is checked, so once the main file has moved, later
            // calls do nothing.
            val databasePath = context.getDatabasePath("androidx.work.workdb")
            if (databasePath.exists()) {
                A_2.d().a(u_2.a, "Migrating WorkDatabase to the no-backup directory")
                val defaultPath = context.getDatabasePath("androidx.work.workdb")
                val noBackupPath = File(context.noBackupFilesDir, "androidx.work.workdb")
                // Each suffix in u_2.b is appended to both paths, pairing every side file with its
                // destination; the main database pair is added after them.
                val paths = u_2.b.associate { suffix ->
                    File(defaultPath.path + suffix) to File(noBackupPath.path + suffix)
                } + (defaultPath to noBackupPath)
                for ((source, destination) in paths) {
                    if (source.exists()) {
                        // An existing destination is only logged, not removed first; the outcome
                        // of renameTo decides which message follows.
                        if (destination.exists()) {
                            A_2.d().g(u_2.a, "Over-writing contents of $destination")
                        }
                        // A failed rename is logged and the loop goes on to the next pair, leaving
                        // that source file in place.
                        val message = if (source.renameTo(destination)) {
                            "Migrated " + source + "" + destination
                        } else {
                            "Renaming " + source + "" + destination + " failed"
                        }
                        A_2.d().a(u_2.a, message)
                    }
                }
            }
        }

        @JvmStatic
        fun <E> finishSet(builder: E2.j_2<E>): Set<E> {
            val backing = builder.d
            backing.b()
            // When l of the backing is zero or less, the shared E2.j_2.e is returned, so callers
            // may get a different object from the builder they passed in.
            return if (backing.l <= 0) E2.j_2.e else builder
        }

        @JvmStatic
        fun <T> getFuture(resolver: T0.j_2<T>): T0.l_2<T> {
            val completer = T0.i_2<T>()
            completer.c = T0.n_2<T>()
            val future = T0.l_2<T>(completer)
            // The completer is linked to the future before resolver.b runs, so the resolver
            // already sees a completer tied to the returned future.
            completer.b = future
            // The resolver's class is the default for a and is replaced only when b returns a
            // non-null value.
            completer.a = resolver.javaClass
            try {
                val tag = resolver.b(completer)
                if (tag != null) {
                    completer.a = tag
                }
            } catch (e: Exception) {
                // An exception from the resolver is not rethrown; it is handed to future.b.i and
                // the future is still returned.
                future.b.i(e)
            }
            return future
        }

        /**
         * Copies the bundled OCR models listed in [manifestJson] below [packageRoot], verifies their
         * sizes and SHA-256 hashes, and records them in [manifestFile].
         */
        @JvmStatic
        @Throws(IOException::class, NoSuchAlgorithmException::class, JSONException::class)
        fun installBundledModels(
            manifestJson: String,
            packageRoot: File,
            manifestFile: File,
            openAsset: (String) -> InputStream,
        ) {
            // A missing key or a wrong type in the JSON throws JSONException before any file is
            // touched.
            val root = JSONObject(manifestJson)
            val files = root.getJSONArray("files")
            val entries = (0 until files.length()).map { index ->
                val file = files.getJSONObject(index)
                val path = file.getString("path")
                val bytes = file.getLong("bytes")
                val sha256 = file.getString("sha256")
                ManifestEntry(bytes, path, sha256)
            }
            // LinkedHashMap keeps models in the order they first appear in the list, so they
            // install in that order.
            val groups = LinkedHashMap<OcrModelKey, MutableList<ManifestEntry>>()
            for (entry in entries) {
                val parts = entry.path.split(*charArrayOf())
                // Accepted paths have four segments, start with "data" and contain no blank or
                // ".." segment; anything else throws IllegalArgumentException.
                require(parts.size == 4 && parts[0] == "data" && parts.none { it.isBlank() || it == ".." })
                require(parts[3].endsWith(""))
                // The second segment minus "-data" names the feature, so "ocr-data" gives "ocr";
                // requireNotNull throws when no feature matches.
                val feature = OfflineFeature.fromId(parts[1].removeSuffix("-data"))
                requireNotNull(feature)
                val key = OcrModelKey(feature, parts[2])
                groups.getOrPut(key) { ArrayList() }.add(entry)
            }
            var manifest = OfflineManifest.load(manifestFile)
                ?: OfflineManifest(root.getString("version"), "android", emptyList(), emptyMap(), "", "")
            for ((key, group) in groups) {
                // Sorting by path makes the digest independent of list order, with one
                // "path:bytes:sha256" line per file.
                val fingerprint = group.sortedBy { it.path }
                    .joinToString("\n") { "${it.path}:${it.bytes}:${it.sha256}" }
                    .toByteArray(Charsets.UTF_8)
                val digest = ByteArrayInputStream(fingerprint).use { stream ->
                    val digester = MessageDigest.getInstance("SHA-256")
                    val buffer = ByteArray(8192)
                    while (true) {
                        val read = stream.read(buffer)
                        if (read < 0) {
                            break
                        }
                        digester.update(buffer, 0, read)
                    }
                    // Each byte becomes two lowercase hex digits, so the 32-byte digest gives 64
                    // characters.
                    digester.digest().joinToString("") { "%02x".format(it) }
                }
                val modelName = key.name
                val target = File(packageRoot, "data/ocr-data/$modelName")
                val staging = File(target.parentFile, ".$modelName-install")
                val previous = File(target.parentFile, ".$modelName-previous")
                // Restore a model left behind by an interrupted install.
                if (!target.exists() && previous.exists()) {
                    // A failed restore throws IllegalStateException and stops the whole install.
                    check(previous.renameTo(target))
                }
                val installedSha = manifest.models[""]?.get(modelName)?.sha256
                // This check compares only the recorded digest and each file's size; file contents
                // are not rehashed before the model is skipped.
                if (installedSha == digest && group.all {
                        val installed = File(packageRoot, it.path)
                        installed.isFile && installed.length() == it.bytes
                    }
                ) {
                    staging.deleteRecursively()
                    previous.deleteRecursively()
                    continue
                }
                staging.deleteRecursively()
                // mkdirs returning false throws here, before anything is copied.
                check(staging.mkdirs())
                try {
                    for (entry in group) {
                        val path = entry.path
                        // Only the last path segment is kept, so all files of a group sit side by
                        // side in staging.
                        val output = File(staging, path.substringAfterLast('/', path))
                        val digester = MessageDigest.getInstance("SHA-256")
                        openAsset("" + path).use { input ->
                            BufferedOutputStream(FileOutputStream(output), 8192).use { stream ->
                                val buffer = ByteArray(1048576)
                                while (true) {
                                    val read = input.read(buffer)
                                    if (read < 0) {
                                        break
                                    }
                                    stream.write(buffer, 0, read)
                                    // Bytes are hashed in the same pass that writes them, so the
                                    // hash covers exactly what was written.
                                    digester.update(buffer, 0, read)
                                }
                            }
                        }
                        // This runs after both streams are closed, so length() counts fully
                        // flushed output.
                        check(
                            output.length() == entry.bytes &&
                                digester.digest().joinToString("") { "%02x".format(it) } == entry.sha256,
                        ) { "Bundled model integrity check failed: $path" }
                    }
                    // The live directory moves to previous before staging is renamed into place;
                    // if that rename fails, the old copy is moved back and an error is thrown.
                    previous.deleteRecursively()
                    if (target.exists()) {
                        check(target.renameTo(previous))
                    }
                    if (!staging.renameTo(target)) {
                        previous.renameTo(target)
                        error("Cannot install bundled model: $key")
                    }
                    // The recorded size is the sum of the listed sizes, stored with the group
                    // digest.
                    val totalBytes = group.sumOf { it.bytes }
                    manifest = manifest.withModels(
                        mapOf(key to InstalledModel(totalBytes, digest)),
                        ModelCatalog.languages,
                        manifest.tag,
                        root.getString("version"),
                        root.getString("createdAt"),
                    )
                    // Saving after each model keeps earlier models recorded if a later one fails.
                    manifest.save(manifestFile)
                    // The backup is dropped only after the manifest is saved.
                    previous.deleteRecursively()
                } finally {
                    // Staging is removed whether the model was installed or an exception is
                    // propagating.
                    staging.deleteRecursively()
                }
            }
        }
    }
}
