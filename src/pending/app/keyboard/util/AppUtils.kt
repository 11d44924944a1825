package app.keyboard.util

// setupState, stateIndex, isImeEnabled, isImeSelected, openUrl, DataResetScreen (the smart-input
// page), SettingsSwitchItem and countUnconfirmedPacks of this class are built, in
// src/main/java/app/keyboard/util/AppUtils.kt; renderVerticalText with the Mongolian share page.

import B1.A_2
import C1.u_2
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import android.net.Uri
import android.os.StrictMode
import android.provider.Settings
import android.util.Log
import android.view.inputmethod.InputMethodManager
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import app.compose.Spacing
import app.compose.SwitchRow
import app.compose.ThemePalette
import app.compose.VerticalTextLayout
import app.ime.AppGraph
import app.ime.EncodingMode
import app.ime.Language
import app.ime.ToolbarFeature
import app.ime.VerticalTextMetrics
import app.ime.bar.ToolbarAction
import app.ime.bar.ToolbarButton
import app.ime.bar.ToolbarIcon
import app.offline.InstalledModel
import app.offline.ManifestEntry
import app.offline.ModelCatalog
import app.offline.OcrModelKey
import app.offline.OfflineFeature
import app.offline.OfflineManifest
import app.packs.PackState
import app.ui.dialog.ConfirmDialog
import app.ui3.DisabledState
import app.ui3.EnabledNotSelectedState
import app.ui3.PackCheckResult
import app.ui3.PackPreparingState
import app.ui3.ReadyState
import app.ui3.UiState
import app.ui3.confirmDataReset
import app.ui3.dataResetItems
import java.io.BufferedOutputStream
import java.io.ByteArrayInputStream
import java.io.Closeable
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.nio.ByteBuffer
import java.nio.MappedByteBuffer
import java.nio.channels.FileChannel
import java.security.GeneralSecurityException
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import kotlin.math.ceil
import kotlin.math.max
import kotlin.math.min
import kotlin.math.pow
import kotlin.math.sqrt
import org.json.JSONException
import org.json.JSONObject

abstract class AppUtils {

    abstract fun partialIsValidUtf8(bytes: ByteArray, index: Int, limit: Int): Int

    abstract fun decodeUtf8(bytes: ByteArray, index: Int, size: Int): String

    abstract fun encodeUtf8(input: String, out: ByteArray, offset: Int, length: Int): Int

    companion object {
        @JvmField
        var firstCachedIcon: ImageVector? = null

        @JvmField
        var secondCachedIcon: ImageVector? = null

        @JvmField
        var thirdCachedIcon: ImageVector? = null

        @JvmField
        var fourthCachedIcon: ImageVector? = null

        @JvmField
        var fifthCachedIcon: ImageVector? = null

        @JvmField
        var sixthCachedIcon: ImageVector? = null

        @JvmField
        var spaceBarIcon: ImageVector? = null

        @JvmField
        var seventhCachedIcon: ImageVector? = null

        @JvmStatic
        fun readIntLittleEndian(offset: Int, bytes: ByteArray): Int {
            val low = (bytes[offset].toInt() and 0xff) or
                ((bytes[offset + 1].toInt() and 0xff) shl 8) or
                ((bytes[offset + 2].toInt() and 0xff) shl 16)
            return (bytes[offset + 3].toInt() shl 24) or low
        }

        @JvmStatic
        fun readIntsLittleEndian(bytes: ByteArray, offset: Int, out: IntArray, outOffset: Int, count: Int) {
            var position = offset
            for (index in 0 until count) {
                out[outOffset + index] = readIntLittleEndian(position, bytes)
                position += 4
            }
        }

        @JvmStatic
        fun writeLongBigEndian(offset: Int, value: Long, bytes: ByteArray) {
            writeIntBigEndian(bytes, (value ushr 32).toInt(), offset)
            writeIntBigEndian(bytes, (value and 0xffffffffL).toInt(), offset + 4)
        }

        /** Moves the WorkManager database and its side files into the no-backup directory. */
        @JvmStatic
        fun migrateWorkDatabase(context: Context) {
            val databasePath = context.getDatabasePath("androidx.work.workdb")
            if (databasePath.exists()) {
                A_2.d().a(u_2.a, "Migrating WorkDatabase to the no-backup directory")
                val defaultPath = context.getDatabasePath("androidx.work.workdb")
                val noBackupPath = File(context.noBackupFilesDir, "androidx.work.workdb")
                val paths = u_2.b.associate { suffix ->
                    File(defaultPath.path + suffix) to File(noBackupPath.path + suffix)
                } + (defaultPath to noBackupPath)
                for ((source, destination) in paths) {
                    if (source.exists()) {
                        if (destination.exists()) {
                            A_2.d().g(u_2.a, "Over-writing contents of $destination")
                        }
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
        fun mapFile(context: Context, uri: Uri): MappedByteBuffer? {
            val contentResolver = context.contentResolver
            try {
                contentResolver.openFileDescriptor(uri, "", null).use { descriptor ->
                    if (descriptor == null) {
                        return null
                    }
                    FileInputStream(descriptor.fileDescriptor).use { stream ->
                        val channel = stream.channel
                        val size = channel.size()
                        return channel.map(FileChannel.MapMode.READ_ONLY, 0L, size)
                    }
                }
            } catch (e: IOException) {
                return null
            }
        }

        @JvmStatic
        fun roundToInt(value: Float): Int {
            if (value.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            return Math.round(value)
        }

        @JvmStatic
        fun roundToLong(value: Double): Long {
            if (value.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            return Math.round(value)
        }

        @JvmStatic
        fun formatOneDecimal(value: Float): String {
            if (value.isNaN()) {
                return ""
            }
            if (value.isInfinite()) {
                return if (value < 0.0f) "-Infinity" else "Infinity"
            }
            val decimals = max(1, 0)
            val factor = 10.0f.pow(decimals)
            val scaled = value * factor
            val truncated = scaled.toInt()
            val rounded = (if (scaled - truncated >= 0.5f) truncated + 1 else truncated) / factor
            return if (decimals > 0) rounded.toString() else rounded.toInt().toString()
        }

        /** Shifts or shrinks [target] so it stays consistent after [deleted] was removed from the text. */
        @JvmStatic
        fun updateRangeAfterDelete(target: TextRange, deleted: TextRange): TextRange {
            var start = target.start
            var end = target.end
            if (deleted.start < target.end && target.start < deleted.end) {
                if (deleted.start <= target.start && target.end <= deleted.end) {
                    start = deleted.start
                    end = start
                } else if (target.start <= deleted.start && deleted.end <= target.end) {
                    end -= deleted.length
                } else {
                    val deletedStart = deleted.start
                    if (start >= deleted.end || deletedStart > start) {
                        end = deleted.start
                    } else {
                        start = deleted.start
                        end -= deleted.length
                    }
                }
            } else if (end > deleted.start) {
                start -= deleted.length
                end -= deleted.length
            }
            return TextRange(start, end)
        }

        @JvmStatic
        fun xor(output: ByteBuffer, x: ByteBuffer, y: ByteBuffer, length: Int) {
            if (length < 0 || x.remaining() < length || y.remaining() < length || output.remaining() < length) {
                throw IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.")
            }
            for (index in 0 until length) {
                output.put((x.get().toInt() xor y.get().toInt()).toByte())
            }
        }

        @JvmStatic
        fun xor(xOffset: Int, yOffset: Int, length: Int, x: ByteArray, y: ByteArray): ByteArray {
            if (length < 0 || x.size - length < xOffset || y.size - length < yOffset) {
                throw IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.")
            }
            val result = ByteArray(length)
            for (index in 0 until length) {
                result[index] = (x[index + xOffset].toInt() xor y[index + yOffset].toInt()).toByte()
            }
            return result
        }

        @JvmStatic
        fun xor(x: ByteArray, y: ByteArray): ByteArray {
            if (x.size != y.size) {
                throw IllegalArgumentException("The lengths of x and y should match.")
            }
            return xor(0, 0, x.size, x, y)
        }

        @JvmStatic
        fun insertEntryAtIndex(keys: Array<Any?>, keyIndex: Int, key: Any?, value: Any?): Array<Any?> {
            val newKeys = arrayOfNulls<Any?>(keys.size + 2)
            keys.copyInto(newKeys, endIndex = keyIndex)
            keys.copyInto(newKeys, keyIndex + 2, keyIndex, keys.size)
            newKeys[keyIndex] = key
            newKeys[keyIndex + 1] = value
            return newKeys
        }

        @JvmStatic
        fun removeEntryAtIndex(keyIndex: Int, keys: Array<Any?>): Array<Any?> {
            val newKeys = arrayOfNulls<Any?>(keys.size - 2)
            keys.copyInto(newKeys, endIndex = keyIndex)
            keys.copyInto(newKeys, keyIndex, keyIndex + 2, keys.size)
            return newKeys
        }

        @JvmStatic
        fun removeNodeAtIndex(nodeIndex: Int, nodes: Array<Any?>): Array<Any?> {
            val newNodes = arrayOfNulls<Any?>(nodes.size - 1)
            nodes.copyInto(newNodes, endIndex = nodeIndex)
            nodes.copyInto(newNodes, nodeIndex, nodeIndex + 1, nodes.size)
            return newNodes
        }

        @JvmStatic
        fun Modifier.withAlpha(alpha: Float): Modifier {
            return if (alpha != 1.0f) graphicsLayer(alpha = alpha, clip = true) else this
        }

        @JvmStatic
        fun readIntBigEndian(offset: Int, bytes: ByteArray): Int {
            val high = (bytes[offset].toInt() shl 24) or
                ((bytes[offset + 1].toInt() and 0xff) shl 16) or
                ((bytes[offset + 2].toInt() and 0xff) shl 8)
            return (bytes[offset + 3].toInt() and 0xff) or high
        }

        @JvmStatic
        fun <E> finishSet(builder: E2.j_2<E>): Set<E> {
            val backing = builder.d
            backing.b()
            return if (backing.l <= 0) E2.j_2.e else builder
        }

        @JvmStatic
        fun closeQuietly(closeable: Closeable?) {
            if (closeable != null) {
                try {
                    closeable.close()
                } catch (e: IOException) {
                    // ignored
                }
            }
        }

        @JvmStatic
        @Throws(GeneralSecurityException::class)
        fun concat(vararg chunks: ByteArray): ByteArray {
            var length = 0
            for (chunk in chunks) {
                if (length > Int.MAX_VALUE - chunk.size) {
                    throw GeneralSecurityException("exceeded size limit")
                }
                length += chunk.size
            }
            val result = ByteArray(length)
            var position = 0
            for (chunk in chunks) {
                System.arraycopy(chunk, 0, result, position, chunk.size)
                position += chunk.size
            }
            return result
        }

        @JvmStatic
        fun copyToFile(file: File, stream: InputStream): Boolean {
            val policy = StrictMode.allowThreadDiskWrites()
            var output: FileOutputStream? = null
            try {
                output = FileOutputStream(file, false)
                val buffer = ByteArray(1024)
                while (true) {
                    val read = stream.read(buffer)
                    if (read == -1) {
                        break
                    }
                    output.write(buffer, 0, read)
                }
                return true
            } catch (e: IOException) {
                Log.e("TypefaceCompatUtil", "Error copying resource contents to temp file: " + e.message)
                return false
            } finally {
                closeQuietly(output)
                StrictMode.setThreadPolicy(policy)
            }
        }

        @JvmStatic
        fun isSameValue(first: Int, second: Int): Boolean {
            return first == second
        }

        @JvmStatic
        fun <T> getFuture(resolver: T0.j_2<T>): T0.l_2<T> {
            val completer = T0.i_2<T>()
            completer.c = T0.n_2<T>()
            val future = T0.l_2<T>(completer)
            completer.b = future
            completer.a = resolver.javaClass
            try {
                val tag = resolver.b(completer)
                if (tag != null) {
                    completer.a = tag
                }
            } catch (e: Exception) {
                future.b.i(e)
            }
            return future
        }

        @JvmStatic
        fun spaceBar(): ImageVector {
            val cached = spaceBarIcon
            if (cached != null) {
                return cached
            }
            val icon = materialIcon(name = "Outlined.SpaceBar") {
                materialPath {
                    moveTo(18.0f, 9.0f)
                    verticalLineToRelative(4.0f)
                    horizontalLineTo(6.0f)
                    verticalLineTo(9.0f)
                    horizontalLineTo(4.0f)
                    verticalLineToRelative(6.0f)
                    horizontalLineToRelative(16.0f)
                    verticalLineTo(9.0f)
                    horizontalLineToRelative(-2.0f)
                    close()
                }
            }
            spaceBarIcon = icon
            return icon
        }

        @JvmStatic
        fun indexSegment(hash: Int, shift: Int): Int {
            return hash shr shift and 0x1f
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
            val root = JSONObject(manifestJson)
            val files = root.getJSONArray("files")
            val entries = (0 until files.length()).map { index ->
                val file = files.getJSONObject(index)
                val path = file.getString("path")
                val bytes = file.getLong("bytes")
                val sha256 = file.getString("sha256")
                ManifestEntry(bytes, path, sha256)
            }
            val groups = LinkedHashMap<OcrModelKey, MutableList<ManifestEntry>>()
            for (entry in entries) {
                val parts = entry.path.split(*charArrayOf())
                require(parts.size == 4 && parts[0] == "data" && parts.none { it.isBlank() || it == ".." })
                require(parts[3].endsWith(""))
                val feature = OfflineFeature.fromId(parts[1].removeSuffix("-data"))
                requireNotNull(feature)
                val key = OcrModelKey(feature, parts[2])
                groups.getOrPut(key) { ArrayList() }.add(entry)
            }
            var manifest = OfflineManifest.load(manifestFile)
                ?: OfflineManifest(root.getString("version"), "android", emptyList(), emptyMap(), "", "")
            for ((key, group) in groups) {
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
                    digester.digest().joinToString("") { "%02x".format(it) }
                }
                val modelName = key.name
                val target = File(packageRoot, "data/ocr-data/$modelName")
                val staging = File(target.parentFile, ".$modelName-install")
                val previous = File(target.parentFile, ".$modelName-previous")
                // Restore a model left behind by an interrupted install.
                if (!target.exists() && previous.exists()) {
                    check(previous.renameTo(target))
                }
                val installedSha = manifest.models[""]?.get(modelName)?.sha256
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
                check(staging.mkdirs())
                try {
                    for (entry in group) {
                        val path = entry.path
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
                                    digester.update(buffer, 0, read)
                                }
                            }
                        }
                        check(
                            output.length() == entry.bytes &&
                                digester.digest().joinToString("") { "%02x".format(it) } == entry.sha256,
                        ) { "Bundled model integrity check failed: $path" }
                    }
                    previous.deleteRecursively()
                    if (target.exists()) {
                        check(target.renameTo(previous))
                    }
                    if (!staging.renameTo(target)) {
                        previous.renameTo(target)
                        error("Cannot install bundled model: $key")
                    }
                    val totalBytes = group.sumOf { it.bytes }
                    manifest = manifest.withModels(
                        mapOf(key to InstalledModel(totalBytes, digest)),
                        ModelCatalog.languages,
                        manifest.tag,
                        root.getString("version"),
                        root.getString("createdAt"),
                    )
                    manifest.save(manifestFile)
                    previous.deleteRecursively()
                } finally {
                    staging.deleteRecursively()
                }
            }
        }

        @JvmStatic
        fun writeIntBigEndian(bytes: ByteArray, value: Int, offset: Int) {
            bytes[offset] = (value ushr 24).toByte()
            bytes[offset + 1] = (value ushr 16).toByte()
            bytes[offset + 2] = (value ushr 8).toByte()
            bytes[offset + 3] = value.toByte()
        }

        @JvmStatic
        fun writeIntLittleEndian(bytes: ByteArray, value: Int, offset: Int) {
            bytes[offset] = value.toByte()
            bytes[offset + 1] = (value ushr 8).toByte()
            bytes[offset + 2] = (value ushr 16).toByte()
            bytes[offset + 3] = (value ushr 24).toByte()
        }
    }
}
