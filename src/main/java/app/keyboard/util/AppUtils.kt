/*
 * Collects the settings app's static helpers in a companion object, so Java callers reach them
 * through @JvmStatic and @JvmField. Byte helpers pack and unpack ints and longs in both byte
 * orders, xor and join arrays, and rebuild arrays with a pair or a single slot inserted or
 * removed; the rebuilding helpers return new arrays and leave their inputs alone. Each of the two
 * icon builders fills a nullable companion field on its first call and returns that same vector
 * afterwards. The setup checks read the system's input-method state; setupState folds three flags
 * into one of four states, and stateIndex numbers those states in the same order. The reset page
 * keeps its dialog and progress flags in Compose state, while countUnconfirmedPacks sends an empty
 * model for every language and tallies failures and unconfirmed results.
 */
package app.keyboard.util

import android.content.ComponentName
import android.content.Context
import android.provider.Settings
import android.view.inputmethod.InputMethodManager
import android.content.Intent
import android.net.Uri
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.material.icons.materialIcon
import androidx.compose.material.icons.materialPath
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import app.compose.Dimens
import app.compose.toggleSetting
import app.engine.session.BackupStatus
import app.ime.FetchPhraseCoroutine
import app.ime.Language
import app.ime.LanguageEngine
import app.ui.dialog.ConfirmDialog
import app.ui3.LearningClearResult
import app.ui3.confirmDataReset
import app.ui3.dataResetItems
import app.ui3.DisabledState
import app.ui3.EnabledNotSelectedState
import app.ui3.PackPreparingState
import app.ui3.ReadyState
import app.ui3.UiState
import kotlinx.coroutines.CancellationException
import org.json.JSONObject
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Typeface
import app.compose.ThemePalette
import app.compose.VerticalTextLayout
import app.ime.TextLayoutUtils
import kotlin.math.ceil
import kotlin.math.min
import kotlin.math.sqrt
import android.os.StrictMode
import android.util.Log
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextRange
import app.offline.ManifestEntry
import app.offline.OcrModelKey
import app.offline.OfflineFeature
import app.offline.OfflineManifest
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
import kotlin.math.max
import kotlin.math.pow
import org.json.JSONException

/**
 * Helpers of the settings app: the keyboard's setup checks, links, the smart-input page with its
 * learning reset, and the picture of vertical text, with byte, file and icon helpers.
 */
abstract class AppUtils {

    /**
     * The three abstract members are left to subclasses; none of the companion's helpers below
     * call them or need an instance.
     */
    abstract fun partialIsValidUtf8(bytes: ByteArray, index: Int, limit: Int): Int

    abstract fun decodeUtf8(bytes: ByteArray, index: Int, size: Int): String

    abstract fun encodeUtf8(input: String, out: ByteArray, offset: Int, length: Int): Int

    companion object {
        /**
         * The icon fields are nullable caches that start out null; of these, only spaceBarIcon and
         * photoCameraIcon are assigned here, each by its own builder.
         */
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

        /**
         * Reads four bytes from offset, lowest first. The lower three bytes are masked to 0..255
         * so sign extension cannot spill into higher bits. The top byte needs no mask because shl
         * 24 pushes its extended bits out. Example: bytes 01 00 00 80 give 0x80000001, a negative
         * Int. offset + 3 must be inside the array.
         */
        @JvmStatic
        fun readIntLittleEndian(offset: Int, bytes: ByteArray): Int {
            val low = (bytes[offset].toInt() and 0xff) or
                ((bytes[offset + 1].toInt() and 0xff) shl 8) or
                ((bytes[offset + 2].toInt() and 0xff) shl 16)
            return (bytes[offset + 3].toInt() shl 24) or low
        }

        /**
         * Decodes count consecutive values into out from outOffset, consuming 4 * count bytes from
         * offset; a count of zero writes nothing.
         */
        @JvmStatic
        fun readIntsLittleEndian(bytes: ByteArray, offset: Int, out: IntArray, outOffset: Int, count: Int) {
            var position = offset
            for (index in 0 until count) {
                out[outOffset + index] = readIntLittleEndian(position, bytes)
                position += 4
            }
        }

        /**
         * Writes 8 bytes with the high word first, so the most significant byte lands at offset.
         * ushr keeps the upper word free of sign bits before it is narrowed to Int. Example:
         * 0x0102030405060708 is written as 01 02 03 04 05 06 07 08.
         */
        @JvmStatic
        fun writeLongBigEndian(offset: Int, value: Long, bytes: ByteArray) {
            writeIntBigEndian(bytes, (value ushr 32).toInt(), offset)
            writeIntBigEndian(bytes, (value and 0xffffffffL).toInt(), offset + 4)
        }

        /**
         * Opens the uri read-only through the content resolver and maps its whole length into
         * memory. The descriptor and the stream are both closed on return, but a mapping does not
         * depend on its channel, so the returned buffer stays readable. It returns null when the
         * resolver gives no descriptor or any IOException occurs, including FileNotFoundException.
         * Other exceptions, such as SecurityException, propagate.
         */
        @JvmStatic
        fun mapFile(context: Context, uri: Uri): MappedByteBuffer? {
            val contentResolver = context.contentResolver
            try {
                contentResolver.openFileDescriptor(uri, "r", null).use { descriptor ->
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

        /**
         * Math.round rounds half up, so 2.5f gives 3 and -2.5f gives -2. Values beyond Int range
         * saturate at Int.MIN_VALUE or Int.MAX_VALUE. NaN is rejected here instead of silently
         * becoming 0.
         */
        @JvmStatic
        fun roundToInt(value: Float): Int {
            if (value.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            return Math.round(value)
        }

        /**
         * Double counterpart of roundToInt: half up, saturating at the Long bounds, and throwing
         * on NaN instead of returning 0.
         */
        @JvmStatic
        fun roundToLong(value: Double): Long {
            if (value.isNaN()) {
                throw IllegalArgumentException("Cannot round NaN value.")
            }
            return Math.round(value)
        }

        /**
         * NaN yields an empty string and infinities yield their signed names. For finite input,
         * decimals evaluates to 1, so factor is 10. The value is scaled, truncated toward zero,
         * and bumped up by one when the remaining fraction is at least 0.5. Example: 2.46f scales
         * to 24.6, truncates to 24, the fraction 0.6 bumps it to 25, and 25 / 10 prints as "2.5".
         */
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
            // The ranges are half-open, so this is true only when they share at least one
            // position. A range that merely touches the deletion's edge falls through to the shift
            // branch.
            if (deleted.start < target.end && target.start < deleted.end) {
                // The target lies wholly inside the deleted text, so it collapses to an empty
                // range at the deletion point. Example: target 4..6 with deleted 3..7 becomes
                // 3..3.
                if (deleted.start <= target.start && target.end <= deleted.end) {
                    start = deleted.start
                    end = start
                } else if (target.start <= deleted.start && deleted.end <= target.end) {
                    end -= deleted.length
                } else {
                    val deletedStart = deleted.start
                    // Partial overlap. When the deletion starts after the target, it ate the
                    // target's tail, so the end clamps to the deletion start: target 5..10 with
                    // deleted 8..12 gives 5..8. Otherwise it ate the head: the start moves to the
                    // deletion start and the end shifts left, so target 5..10 with deleted 3..7
                    // gives 3..6.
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

        /**
         * Consumes length bytes from x and y at their current positions and writes each pair's xor
         * to output, advancing all three positions by length. The check runs before any byte
         * moves, so a rejected call leaves every buffer untouched. A length of 0 passes and
         * changes nothing.
         */
        @JvmStatic
        fun xor(output: ByteBuffer, x: ByteBuffer, y: ByteBuffer, length: Int) {
            if (length < 0 || x.remaining() < length || y.remaining() < length || output.remaining() < length) {
                throw IllegalArgumentException("That combination of buffers, offsets and length to xor result in out-of-bond accesses.")
            }
            for (index in 0 until length) {
                output.put((x.get().toInt() xor y.get().toInt()).toByte())
            }
        }

        /**
         * The bound is checked as size - length < offset, so offset + length is never computed and
         * cannot wrap. It returns a fresh array of length bytes and leaves both inputs unchanged.
         * Example: 0x0F xor 0xFF gives 0xF0.
         */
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

        /**
         * Whole-array form: the sizes must match, and then every byte is xored from index 0.
         */
        @JvmStatic
        fun xor(x: ByteArray, y: ByteArray): ByteArray {
            if (x.size != y.size) {
                throw IllegalArgumentException("The lengths of x and y should match.")
            }
            return xor(0, 0, x.size, x, y)
        }

        /**
         * The new key goes into slot keyIndex and its value into the slot right after it.
         * Everything from keyIndex onward shifts right by two, and the caller's array is left
         * unchanged. Example: [k0, v0, k1, v1] with keyIndex 2 becomes [k0, v0, key, value, k1,
         * v1].
         */
        @JvmStatic
        fun insertEntryAtIndex(keys: Array<Any?>, keyIndex: Int, key: Any?, value: Any?): Array<Any?> {
            val newKeys = arrayOfNulls<Any?>(keys.size + 2)
            keys.copyInto(newKeys, endIndex = keyIndex)
            keys.copyInto(newKeys, keyIndex + 2, keyIndex, keys.size)
            newKeys[keyIndex] = key
            newKeys[keyIndex + 1] = value
            return newKeys
        }

        /**
         * Inverse of insertEntryAtIndex: it drops the two slots at keyIndex and keyIndex + 1 and
         * closes the gap. Example: [k0, v0, k1, v1] with keyIndex 0 becomes [k1, v1]. keyIndex + 2
         * must not exceed the size.
         */
        @JvmStatic
        fun removeEntryAtIndex(keyIndex: Int, keys: Array<Any?>): Array<Any?> {
            val newKeys = arrayOfNulls<Any?>(keys.size - 2)
            keys.copyInto(newKeys, endIndex = keyIndex)
            keys.copyInto(newKeys, keyIndex, keyIndex + 2, keys.size)
            return newKeys
        }

        /**
         * Drops the single slot at nodeIndex into a new array one shorter, shifting later slots
         * left by one.
         */
        @JvmStatic
        fun removeNodeAtIndex(nodeIndex: Int, nodes: Array<Any?>): Array<Any?> {
            val newNodes = arrayOfNulls<Any?>(nodes.size - 1)
            nodes.copyInto(newNodes, endIndex = nodeIndex)
            nodes.copyInto(newNodes, nodeIndex, nodeIndex + 1, nodes.size)
            return newNodes
        }

        /**
         * An alpha of exactly 1 returns the modifier unchanged, which avoids adding a graphics
         * layer. Any other value adds a layer with that alpha that also clips its content to the
         * bounds.
         */
        @JvmStatic
        fun Modifier.withAlpha(alpha: Float): Modifier {
            return if (alpha != 1.0f) graphicsLayer(alpha = alpha, clip = true) else this
        }

        /**
         * Big-endian counterpart of readIntLittleEndian: the first byte is the most significant
         * and is shifted without a mask, because shl 24 discards its sign bits. Example: bytes 80
         * 00 00 01 give 0x80000001.
         */
        @JvmStatic
        fun readIntBigEndian(offset: Int, bytes: ByteArray): Int {
            val high = (bytes[offset].toInt() shl 24) or
                ((bytes[offset + 1].toInt() and 0xff) shl 16) or
                ((bytes[offset + 2].toInt() and 0xff) shl 8)
            return (bytes[offset + 3].toInt() and 0xff) or high
        }

        /**
         * A null argument does nothing. Only IOException from close is swallowed; runtime
         * exceptions still reach the caller.
         */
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

        /**
         * Sizes are summed first, and each step checks against Int.MAX_VALUE minus the chunk size,
         * so the running total itself never wraps. The chunks are then copied in argument order
         * into one array. Calling with no chunks returns an empty array.
         */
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

        /**
         * Truncates the file and copies the rest of the stream into it in 1024-byte reads until
         * read returns -1. StrictMode disk writes are allowed for the calling thread only during
         * the copy, and the previous policy is restored in finally even on failure. The input
         * stream is not closed here. An IOException is logged and reported as false.
         */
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

        /**
         * Builds the outlined space-bar vector on the first call and stores it in spaceBarIcon;
         * later calls return that same instance without rebuilding the path.
         */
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

        /**
         * Returns the 5-bit group of hash that starts at bit shift, always in 0..31. Named infix
         * calls evaluate left to right, so this is (hash shr shift) and 0x1f. Example: hash 0x2A5
         * with shift 5 gives 677 shr 5 = 21, and masking keeps 21.
         */
        @JvmStatic
        fun indexSegment(hash: Int, shift: Int): Int {
            return hash shr shift and 0x1f
        }

        /**
         * toByte keeps only the low 8 bits, so each shifted copy contributes one byte. Example:
         * 0x01020304 is written as 01 02 03 04 from offset.
         */
        @JvmStatic
        fun writeIntBigEndian(bytes: ByteArray, value: Int, offset: Int) {
            bytes[offset] = (value ushr 24).toByte()
            bytes[offset + 1] = (value ushr 16).toByte()
            bytes[offset + 2] = (value ushr 8).toByte()
            bytes[offset + 3] = value.toByte()
        }

        /**
         * Mirror of writeIntBigEndian: 0x01020304 is written as 04 03 02 01. It is the inverse of
         * readIntLittleEndian for the same offset.
         */
        @JvmStatic
        fun writeIntLittleEndian(bytes: ByteArray, value: Int, offset: Int) {
            bytes[offset] = value.toByte()
            bytes[offset + 1] = (value ushr 8).toByte()
            bytes[offset + 2] = (value ushr 16).toByte()
            bytes[offset + 3] = (value ushr 24).toByte()
        }

        /**
         * Null until photoCamera() builds the camera icon, and then reused by every later call.
         */
        @JvmField
        var photoCameraIcon: ImageVector? = null

        /**
         * Builds the outlined camera vector once: an outer body path and a lens drawn as two
         * concentric rings. It caches the result in photoCameraIcon.
         */
        @JvmStatic
        fun photoCamera(): ImageVector {
            val cached = photoCameraIcon
            if (cached != null) {
                return cached
            }
            val icon = materialIcon(name = "Outlined.PhotoCamera") {
                materialPath {
                    moveTo(14.12f, 4.0f)
                    lineToRelative(1.83f, 2.0f)
                    lineTo(20.0f, 6.0f)
                    verticalLineToRelative(12.0f)
                    lineTo(4.0f, 18.0f)
                    lineTo(4.0f, 6.0f)
                    horizontalLineToRelative(4.05f)
                    lineToRelative(1.83f, -2.0f)
                    horizontalLineToRelative(4.24f)
                    moveTo(15.0f, 2.0f)
                    lineTo(9.0f, 2.0f)
                    lineTo(7.17f, 4.0f)
                    lineTo(4.0f, 4.0f)
                    curveToRelative(-1.1f, 0.0f, -2.0f, 0.9f, -2.0f, 2.0f)
                    verticalLineToRelative(12.0f)
                    curveToRelative(0.0f, 1.1f, 0.9f, 2.0f, 2.0f, 2.0f)
                    horizontalLineToRelative(16.0f)
                    curveToRelative(1.1f, 0.0f, 2.0f, -0.9f, 2.0f, -2.0f)
                    lineTo(22.0f, 6.0f)
                    curveToRelative(0.0f, -1.1f, -0.9f, -2.0f, -2.0f, -2.0f)
                    horizontalLineToRelative(-3.17f)
                    lineTo(15.0f, 2.0f)
                    close()
                    moveTo(12.0f, 9.0f)
                    curveToRelative(1.65f, 0.0f, 3.0f, 1.35f, 3.0f, 3.0f)
                    reflectiveCurveToRelative(-1.35f, 3.0f, -3.0f, 3.0f)
                    reflectiveCurveToRelative(-3.0f, -1.35f, -3.0f, -3.0f)
                    reflectiveCurveToRelative(1.35f, -3.0f, 3.0f, -3.0f)
                    moveToRelative(0.0f, -2.0f)
                    curveToRelative(-2.76f, 0.0f, -5.0f, 2.24f, -5.0f, 5.0f)
                    reflectiveCurveToRelative(2.24f, 5.0f, 5.0f, 5.0f)
                    reflectiveCurveToRelative(5.0f, -2.24f, 5.0f, -5.0f)
                    reflectiveCurveToRelative(-2.24f, -5.0f, -5.0f, -5.0f)
                    close()
                }
            }
            photoCameraIcon = icon
            return icon
        }

        /**
         * The flags are tested in a fixed order, enabled then selected then pack ready, and the
         * first one that fails picks the state. So a disabled keyboard reports DisabledState even
         * when the other two flags are true. Example: enabled, not selected, pack ready gives
         * EnabledNotSelectedState. Every state carries currentLanguage.
         */
        @JvmStatic
        fun setupState(
            isEnabled: Boolean,
            isSelected: Boolean,
            isPackReady: Boolean,
            currentLanguage: Language,
        ): UiState {
            return if (!isEnabled) {
                DisabledState(currentLanguage)
            } else if (!isSelected) {
                EnabledNotSelectedState(currentLanguage)
            } else if (!isPackReady) {
                PackPreparingState(currentLanguage)
            } else {
                ReadyState(currentLanguage)
            }
        }

        /**
         * Numbers the states 0..3 in the order setupState tests them. The when has no else branch,
         * so it compiles only while these four cases cover UiState, and a new subtype forces a new
         * branch here.
         */
        @JvmStatic
        fun stateIndex(state: UiState): Int {
            return when (state) {
                is DisabledState -> 0
                is EnabledNotSelectedState -> 1
                is PackPreparingState -> 2
                is ReadyState -> 3
            }
        }

        /**
         * Looks up the input method service by its system name and counts the keyboard as enabled
         * when any enabled input method belongs to this app's package.
         */
        @JvmStatic
        fun isImeEnabled(context: Context): Boolean {
            val inputMethodManager = context.getSystemService("input_method") as InputMethodManager
            val enabledInputMethods = inputMethodManager.enabledInputMethodList
            return enabledInputMethods.any { it.packageName == context.packageName }
        }

        /**
         * The secure setting holds the current default input method as a flattened component name,
         * such as package/class. A missing setting or an unparsable value yields false. Otherwise
         * only its package is compared with this app's.
         */
        @JvmStatic
        fun isImeSelected(context: Context): Boolean {
            val defaultInputMethod = Settings.Secure.getString(context.contentResolver, "default_input_method")
                ?: return false
            val name = ComponentName.unflattenFromString(defaultInputMethod)
            return name?.packageName == context.packageName
        }

        /** Draws the text as rotated columns that fit into a square of [maxSize] pixels. */
        @JvmStatic
        fun renderVerticalText(
            text: String,
            typeface: Typeface,
            fontSize: Float,
            palette: ThemePalette,
            maxSize: Int,
        ): Bitmap? {
            // Text that is empty after trimming yields no bitmap.
            val trimmed = text.trim()
            if (trimmed.length == 0) {
                return null
            }
            val paint = Paint(1)
            paint.typeface = typeface
            paint.textSize = 100.0f
            paint.color = palette.textColor
            paint.textAlign = Paint.Align.LEFT
            // Width of a string in units of the font size.
            val measure: (String) -> Float = { paint.measureText(it) / 100.0f }
            // Sums the widths of all lines in font-size units, with the newlines dropped, as the
            // measure of how much text must be laid into columns.
            var total = 0.0
            for (part in trimmed.split('\n')) {
                total += measure(part).toDouble()
            }
            val totalWidth = total.toFloat()
            // Lines become columns 1.5 font sizes apart, so a line length w gives about total / w
            // columns and a span of total * 1.5 / w across. Taking w = sqrt(total * 1.5 /
            // 1.3333334) makes that span about 1.3333334 times w, before padding. Example: a total
            // of 96 gives sqrt(108), about 10.4. A total of 24 gives about 5.2, which is raised to
            // the floor of 6.
            var maxLineWidth = 6.0f
            if (!(totalWidth <= 0.0f)) {
                maxLineWidth = sqrt(totalWidth * 1.5f / 1.3333334f).coerceAtLeast(6.0f)
            }
            val lines: List<String>
            if (maxLineWidth <= 0.0f) {
                lines = listOf(trimmed)
            } else {
                val wrapped = ArrayList<String>()
                // Each paragraph is wrapped greedily. Empty paragraphs, from consecutive newlines,
                // add no column.
                for (paragraph in trimmed.split('\n')) {
                    if (paragraph.length == 0) {
                        continue
                    }
                    var builder = StringBuilder()
                    // Tokens come from VerticalTextLayout.tokenRegex. When it matches nothing, the
                    // whole paragraph is treated as one token.
                    var tokens = VerticalTextLayout.tokenRegex.findAll(paragraph).map { it.value }.toList()
                    if (tokens.isEmpty()) {
                        tokens = listOf(paragraph)
                    }
                    for (token in tokens) {
                        // When adding the token would overflow a non-empty line, the line is
                        // flushed first. A token is never split merely because the current line is
                        // full.
                        if (builder.length > 0 && measure("$builder$token") > maxLineWidth) {
                            wrapped.add(builder.toString())
                            builder = StringBuilder()
                        }
                        // A token wider than the limit on its own is split character by character
                        // after flushing the pending line. A single character wider than the limit
                        // still gets a line to itself, because the builder is empty when it is
                        // appended.
                        if (measure(token) > maxLineWidth) {
                            if (builder.length > 0) {
                                wrapped.add(builder.toString())
                                builder = StringBuilder()
                            }
                            // Break an over-long token character by character.
                            for (ch in token) {
                                if (builder.length > 0 && measure("" + builder + ch) > maxLineWidth) {
                                    wrapped.add(builder.toString())
                                    builder = StringBuilder()
                                }
                                builder.append(ch)
                            }
                            // The tail of the split token stays in builder, so the following
                            // tokens continue on that same line.
                            continue
                        }
                        builder.append(token)
                    }
                    if (builder.length > 0) {
                        wrapped.add(builder.toString())
                    }
                }
                // Falls back to the trimmed text as a single column when wrapping produced no
                // lines.
                lines = if (wrapped.isEmpty()) listOf(trimmed) else wrapped
            }
            if (lines.isEmpty()) {
                return null
            }
            // The widest line, in font-size units, sets the length of the columns.
            val widest = lines.maxOf { measure(it) }
            var size = fontSize
            val lineCount = lines.size
            if (lineCount > 0) {
                val available = (maxSize - 2.0f).coerceAtLeast(1.0f)
                // Shrinks the font until both directions fit in maxSize minus 2 pixels: across,
                // lines * 1.5 plus 1.8 for padding; along, widest plus 1.8. The result never
                // exceeds fontSize and never drops below 0.5. Example: maxSize 202, 3 lines,
                // widest 8, fontSize 48: 200 / 6.3 = 31.7 and 200 / 9.8 = 20.4, so the size is
                // 20.4.
                size = min(size, min(available / (lineCount * 1.5f + 1.8f), available / (1.8f + widest)))
                    .coerceAtLeast(0.5f)
            }
            val padding = 0.9f * size
            val lineHeight = size * 1.5f
            val doublePadding = 2 * padding
            // Width runs across the columns and height along them, because the text is rotated. In
            // the 20.4 example that gives a width of ceil(91.8 + 36.7) = 129 and a height of about
            // 200.
            val width = ceil(lines.size * lineHeight + doublePadding).toInt().coerceAtLeast(1)
            val height = ceil(widest * size + doublePadding).toInt().coerceAtLeast(1)
            paint.textSize = size
            val bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            val canvas = Canvas(bitmap)
            canvas.drawColor(palette.backgroundColor)
            val fontMetrics = paint.fontMetrics
            // Each line gets its own column. The canvas moves to an x from the TextLayoutUtils
            // helpers, which use the font's ascent and descent, and to a y of padding. It then
            // rotates 90 degrees clockwise so the baseline runs downward. The restore resets the
            // canvas so the next column starts from an unrotated state.
            lines.forEachIndexed { index, line ->
                val columnStart = TextLayoutUtils.columnCenter(padding, index, lineHeight)
                canvas.save()
                canvas.translate(
                    TextLayoutUtils.centerOf(columnStart, fontMetrics.ascent, fontMetrics.descent),
                    padding,
                )
                canvas.rotate(90.0f)
                canvas.drawText(line, 0.0f, 0.0f, paint)
                canvas.restore()
            }
            return bitmap
        }

        /**
         * Sends a VIEW intent for the parsed URL. runCatching discards any failure, for example no
         * activity able to handle it, so this never throws.
         */
        @JvmStatic
        fun openUrl(context: Context, url: String) {
            runCatching {
                context.startActivity(Intent("android.intent.action.VIEW", Uri.parse(url)))
            }
        }

        /**
         * The smart-input page (ActionKind.SMART_INPUT): its sections, and the confirmation that
         * clears the learned words of every language.
         */
        @Composable
        @JvmStatic
        fun DataResetScreen(graph: LanguageEngine) {
            val context = LocalContext.current
            val settings = graph.settings
            // Keying remember on settings builds the flow once per settings object instead of on
            // every recomposition. The snapshot gives collectAsState real values for the first
            // frame.
            val settingsFlow = remember(settings) { settings.settingsFlow() }
            val settingsState = settingsFlow.collectAsState(settings.snapshot())
            // The dialog flag survives recreation through rememberSaveable. working uses plain
            // remember, so it starts false again on a recreated screen.
            val showConfirm = rememberSaveable { mutableStateOf(false) }
            val working = remember { mutableStateOf(false) }
            // The messages are resolved here, during composition, because stringResource is
            // composable and cannot be called from the dialog's click callback.
            val successMessage = stringResource(2131427998)
            val failureMessage = stringResource(2131427994)
            val secondaryMessage = stringResource(2131427692)
            val primaryMessage = stringResource(2131427691)
            if (showConfirm.value) {
                val title = stringResource(2131427995)
                val message = stringResource(2131427996)
                // While working is true, the confirm label switches and the button is disabled.
                // The dismiss callback above also does nothing then, so the dialog cannot be
                // closed mid-reset.
                val confirmText = stringResource(if (working.value) 2131427999 else 2131427528)
                val confirmEnabled = !working.value
                val dismissText = stringResource(2131427527)
                ConfirmDialog(
                    title,
                    { if (!working.value) showConfirm.value = false },
                    confirmText,
                    {
                        confirmDataReset(
                            graph,
                            working,
                            context,
                            primaryMessage,
                            failureMessage,
                            secondaryMessage,
                            successMessage,
                            showConfirm,
                        )
                    },
                    message = message,
                    dismissText = dismissText,
                    confirmEnabled = confirmEnabled,
                )
            }
            val padding = Dimens.screenPadding
            LazyColumn(
                modifier = Modifier.fillMaxSize(),
                contentPadding = PaddingValues(padding, padding, padding, padding),
                verticalArrangement = Arrangement.spacedBy(Dimens.itemSpacing),
            ) {
                // The list content comes from dataResetItems, which shares showConfirm with the
                // dialog above.
                dataResetItems(settingsState, showConfirm, graph)
            }
        }

        /**
         * Resolves the title and, if given, the summary resource, then hands off to toggleSetting.
         * A null summaryRes passes a null subtitle.
         */
        @Composable
        @JvmStatic
        fun SettingsSwitchItem(
            titleRes: Int,
            icon: ImageVector,
            checked: Boolean,
            summaryRes: Int? = null,
            onCheckedChange: (Boolean) -> Unit,
        ) {
            val title = stringResource(titleRes)
            val summary = if (summaryRes == null) null else stringResource(summaryRes)
            toggleSetting(title, checked, icon = icon, subtitle = summary, onChange = onCheckedChange)
        }

        /**
         * Clears the learned words of every language: each language's user model is replaced by
         * an empty one. Returns how many languages failed and how many are written but not yet
         * confirmed on disk.
         */
        @JvmStatic
        suspend fun countUnconfirmedPacks(graph: LanguageEngine): LearningClearResult {
            var failed = 0
            var unconfirmed = 0
            // Languages are processed one at a time. A failure is counted and the loop moves on,
            // so one bad language does not stop the others.
            for (language in Language.all) {
                try {
                    // The payload is a JSON object holding only the language code under "lang",
                    // with no learned entries.
                    val empty = JSONObject().put("lang", language.code).toString()
                    val status = FetchPhraseCoroutine(graph, language.code).sync(empty, false)
                    if (status.durability == BackupStatus.UNCONFIRMED) {
                        unconfirmed++
                    }
                } catch (e: CancellationException) {
                    throw e
                } catch (e: Exception) {
                    failed++
                }
            }
            // Both counts at zero means no language threw and none reported UNCONFIRMED
            // durability.
            return LearningClearResult(failed, unconfirmed)
        }
    }
}
