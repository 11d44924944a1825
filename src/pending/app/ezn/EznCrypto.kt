/*
 * Gathers unrelated static helpers: pointer-velocity sample feeding, building a request body from
 * a string, recursive copying of GroupNode trees, a dot product and a small least-squares
 * polynomial fit, reading one claim from a JWT payload, Compose string and image helpers, and
 * decryption of .ezn files. Decryption runs decryptDirectory, then decryptFile, then
 * openSecretBox. The directory walk mirrors the source tree. Each file is read as a fixed header
 * followed by tagged chunks. Each chunk is opened as an XSalsa20-Poly1305 box whose nonce is built
 * from the header's base and the chunk index. fitPolynomial relies on dot, BitmapImage delegates
 * to Image, and no helper keeps state between calls.
 */
package app.ezn

// The rest of this class is built, in src/main/java/app/ezn/EznCrypto.kt. These members stay out,
// (b) copies of served libraries' internals whose callers call the real packages: Compose's
// pointer velocity tracking (updateVelocityTracker, dot, fitPolynomial = VelocityTracker's
// addPointerInputChange and polyFitLeastSquares), OkHttp's String.toRequestBody (toRequestBody),
// Compose's vector group copy (copyGroup, VectorPainter's GroupComponent), and the first-commit body of openSecretBox, which sets the
// internal fields of BouncyCastle's XSalsa20Engine and Poly1305; the built openSecretBox calls
// the real org.bouncycastle engines.

import android.util.Base64
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.paint
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.graphics.FilterQuality
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.painter.BitmapPainter
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.semantics.semantics
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize
import app.accessibility2.ExpressionParser
import app.bytes.ByteUtil
import app.collections.ArrayUtils
import app.collections.EmptyLists
import app.crypto.engines.Salsa20Engine
import app.crypto.macs.Poly1305
import app.geometry.DrawScope
import ime.bar.ComposeHelpers
import app.media.MediaType
import app.net.parseMediaType
import app.pointer.PointerEvent
import app.pointer.PointerEvents
import app.request.ByteRequestBody
import app.ui5.ComposeUiUtils
import app.keyboard.util.AppUtils
import app.velocity.VelocityState
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.util.Arrays
import java.util.regex.Pattern
import kotlin.experimental.and
import kotlin.math.sqrt
import org.json.JSONObject

abstract class EznCrypto {
    abstract fun update()

    companion object {
        /**
         * Feeds the event and its historical samples into the x and y trackers.
         * A new press clears both sample windows; a release that comes more than
         * 40 ms after the previous event clears them as well.
         */
        @JvmStatic
        fun updateVelocityTracker(tracker: VelocityState, event: PointerEvent) {
            val isDown = PointerEvents.isDown(event)
            val xTracker = tracker.xTracker
            val yTracker = tracker.yTracker

            // A new press starts with empty sample windows.
            if (isDown) {
                ArrayUtils.fill(xTracker.samples, null)
                xTracker.index = 0
                ArrayUtils.fill(yTracker.samples, null)
                yTracker.index = 0
                tracker.lastEventTime = 0L
            }

            // isUp decides two things: an up event adds no position samples of its own, and it is
            // the only case where the 40 ms gap check runs.
            val isUp = PointerEvents.isUp(event)
            val time = event.uptimeMillis

            if (!isUp) {
                // Historical samples are fed in list order before the event's current position, so
                // both trackers receive this event's points together; a null history counts as
                // empty.
                var history = event.historical
                if (history == null) history = EmptyLists.EMPTY
                val size = history.size
                for (i in 0 until size) {
                    val sample = history[i]
                    val sampleTime = sample.uptimeMillis
                    val samplePosition = sample.position
                    xTracker.addDataPoint(DrawScope.getX(samplePosition), sampleTime)
                    yTracker.addDataPoint(DrawScope.getY(samplePosition), sampleTime)
                }
                val position = event.position
                xTracker.addDataPoint(DrawScope.getX(position), time)
                yTracker.addDataPoint(DrawScope.getY(position), time)
            }

            if (PointerEvents.isUp(event)) {
                // lastEventTime still holds the previous event's time here because it is only
                // updated at the end; for example, a previous event at 1000 ms and a release at
                // 1050 ms give a gap of 50 > 40, so both windows are cleared.
                if (time - tracker.lastEventTime > 40L) {
                    ArrayUtils.fill(xTracker.samples, null)
                    xTracker.index = 0
                    ArrayUtils.fill(yTracker.samples, null)
                    yTracker.index = 0
                    tracker.lastEventTime = 0L
                }
            }

            // Runs for every event, including one that just cleared the windows, so the next gap
            // is always measured from this event.
            tracker.lastEventTime = time
        }

        @JvmStatic
        fun toRequestBody(content: String, contentType: MediaType?): ByteRequestBody {
            // Charset defaults to UTF-8 and changes only when the given media type names one.
            var charset: Charset = Charsets.UTF_8
            var mediaType = contentType
            if (mediaType != null) {
                val pattern = MediaType.pattern
                val resolvedCharset = mediaType.charset(null)
                // Without a charset, the type is rebuilt with "; charset=utf-8" appended so it
                // declares the encoding actually used; for example, text/plain becomes text/plain;
                // charset=utf-8. If that string does not parse, the body has no media type but is
                // still UTF-8 encoded.
                if (resolvedCharset == null) {
                    val withCharset = "$mediaType; charset=utf-8"
                    try {
                        mediaType = withCharset.parseMediaType()
                    } catch (e: IllegalArgumentException) {
                        mediaType = null
                    }
                } else {
                    charset = resolvedCharset
                }
            }
            // The body always spans the whole encoded array from offset 0, so length is a byte
            // count, not a character count; for example, "é" in UTF-8 gives length 2.
            val bytes = content.toByteArray(charset)
            val length = bytes.size
            ByteUtil.checkOffsetAndCount(bytes.size, 0, length)
            return ByteRequestBody(mediaType, length, bytes, 0)
        }

        // Copies each child of source into a fresh node and inserts it into target at the child's
        // own index, so the copy keeps the source order; children that are neither FilterMode nor
        // GroupNode are not copied.
        @JvmStatic
        fun copyGroup(target: GhostBuffer, source: GroupNode): Unit {
            val size: Int = source.children.size
            for (index in 0 until size) {
                val vector: ApiException = source.children[index]
                if (vector is FilterMode) {
                    // Each property is assigned on the new AsrListener and followed by
                    // invalidate(). The flags raised alongside are isPathDirty for path data,
                    // isStrokeDirty for stroke alpha, width, cap and join, and isTrimDirty for the
                    // three trim values.
                    val pathNode = AsrListener()
                    pathNode.pathData = vector.pathData

                    pathNode.isPathDirty = true
                    pathNode.invalidate()

                    val fillType = vector.fillType
                    // Fill type is applied to the node's path object itself rather than stored as
                    // a field.
                    pathNode.path.setFillType(fillType)
                    pathNode.invalidate()

                    pathNode.invalidate()

                    pathNode.name = vector.name
                    pathNode.invalidate()

                    pathNode.fill = vector.fill
                    pathNode.invalidate()

                    pathNode.fillAlpha = vector.fillAlpha
                    pathNode.invalidate()

                    pathNode.stroke = vector.stroke
                    pathNode.invalidate()

                    pathNode.strokeAlpha = vector.strokeAlpha
                    pathNode.isStrokeDirty = true
                    pathNode.invalidate()

                    pathNode.strokeWidth = vector.strokeWidth
                    pathNode.isStrokeDirty = true
                    pathNode.invalidate()

                    pathNode.strokeCap = vector.strokeCap
                    pathNode.isStrokeDirty = true
                    pathNode.invalidate()

                    pathNode.strokeJoin = vector.strokeJoin
                    pathNode.isStrokeDirty = true
                    pathNode.invalidate()

                    pathNode.trimStart = vector.trimStart
                    pathNode.isTrimDirty = true
                    pathNode.invalidate()

                    pathNode.trimEnd = vector.trimEnd
                    pathNode.isTrimDirty = true
                    pathNode.invalidate()

                    pathNode.trimOffset = vector.trimOffset
                    pathNode.isTrimDirty = true
                    pathNode.invalidate()

                    target.insertAt(index, pathNode)

                } else if (vector is GroupNode) {

                    // Each transform field (rotation, scale, translation, pivot) raises
                    // isMatrixDirty and the clip data raises isClipDirty, each followed by
                    // invalidate().
                    val group = GhostBuffer()
                    group.name = vector.name
                    group.invalidate()
                    group.rotation = vector.rotation
                    group.isMatrixDirty = true
                    group.invalidate()
                    group.scaleX = vector.scaleX
                    group.isMatrixDirty = true
                    group.invalidate()
                    group.scaleY = vector.scaleY
                    group.isMatrixDirty = true
                    group.invalidate()
                    group.translationX = vector.translationX
                    group.isMatrixDirty = true
                    group.invalidate()
                    group.translationY = vector.translationY
                    group.isMatrixDirty = true
                    group.invalidate()
                    group.pivotX = vector.pivotX
                    group.isMatrixDirty = true
                    group.invalidate()
                    group.pivotY = vector.pivotY
                    group.isMatrixDirty = true
                    group.invalidate()
                    group.clipPathData = vector.clipPathData
                    group.isClipDirty = true
                    group.invalidate()
                    // The recursive call fills the new group with copies of its nested children
                    // before the group is inserted, so target only receives complete subtrees;
                    // recursion depth equals the nesting depth of source.
                    copyGroup(group, vector)
                    target.insertAt(index, group)
                }
            }
        }

        // Loops over a's length only, so b must be at least as long as a; an empty a gives 0.
        // fitPolynomial uses it for projections, norms and the right-hand side.
        @JvmStatic
        fun dot(a: FloatArray, b: FloatArray): Float {
            val length = a.size
            var f = 0.0f
            for (i in 0 until length) {
                f += a[i] * b[i]
            }
            return f
        }

        // Fits up to a quadratic by least squares. coeffs[i] receives the coefficient of x^i and
        // must hold at least min(3, count) entries, and xs and ys must hold at least count values.
        @JvmStatic
        fun fitPolynomial(xs: FloatArray, ys: FloatArray, count: Int, coeffs: FloatArray) {
            if (count == 0) {
                ComposeHelpers.throwIllegalArgument("At least one point must be provided")
            }
            // The order grows with the number of points: 1 point gives a constant, 2 a line, and 3
            // or more a quadratic, so there are never more coefficients than points.
            val polynomialOrder = minOf(2, count - 1)
            val n = polynomialOrder + 1

            // Row k holds x^k for every point, built by multiplying the previous row by x; row 0
            // is all ones.
            val vandermonde = Array(n) { FloatArray(count) }
            for (colIndex in 0 until count) {
                vandermonde[0][colIndex] = 1.0f
                for (orderIndex in 1 until n) {
                    vandermonde[orderIndex][colIndex] = vandermonde[orderIndex - 1][colIndex] * xs[colIndex]
                }
            }

            val orthoBasis = Array(n) { FloatArray(count) }
            val rMatrix = Array(n) { FloatArray(n) }

            // Gram-Schmidt QR decomposition of the Vandermonde rows
            for (i in 0 until n) {
                val currentOrtho = orthoBasis[i]
                System.arraycopy(vandermonde[i], 0, currentOrtho, 0, count)
                for (j in 0 until i) {
                    // Each projection is taken from the partly reduced vector, the modified
                    // Gram-Schmidt form, which keeps the basis closer to orthogonal in float
                    // arithmetic.
                    val projectionCoeff = dot(currentOrtho, orthoBasis[j])
                    for (k in 0 until count) {
                        currentOrtho[k] -= orthoBasis[j][k] * projectionCoeff
                    }
                }
                var norm = sqrt(dot(currentOrtho, currentOrtho).toDouble()).toFloat()
                // A row that collapses to zero, as when all xs are equal, has no solution, so it
                // throws rather than being divided by zero.
                if (norm < 1e-6f) {
                    throw IllegalArgumentException("Vectors are linearly dependent or zero so no solution")
                }
                val invNorm = 1.0f / norm
                for (k in 0 until count) {
                    currentOrtho[k] *= invNorm
                }
                val rRow = rMatrix[i]
                for (j in 0 until n) {
                    // R is upper triangular: R[i][j] = q_i · v_j for j ≥ i, and zero below the
                    // diagonal, so V equals the product of Q and R.
                    rRow[j] = if (j < i) 0.0f else dot(currentOrtho, vandermonde[j])
                }
            }

            // Back substitution straight into the output coefficients
            for (i in polynomialOrder downTo 0) {
                // Solves R c = Q^T y from the highest order down, so each step uses coefficients
                // already written. For example, xs = [0, 1] and ys = [1, 3] give c1 = 2, then c0 =
                // 1, the line y = 1 + 2x.
                var sum = dot(orthoBasis[i], ys)
                val rRow = rMatrix[i]
                for (j in polynomialOrder downTo i + 1) {
                    sum -= rRow[j] * coeffs[j]
                }
                coeffs[i] = sum / rRow[i]
            }
        }

        // Opens a box laid out as a 16-byte Poly1305 tag followed by length − 16 bytes of XSalsa20
        // ciphertext, and returns the plaintext, or null when the tag does not match. A nonce that
        // is not 24 bytes or a key that is not 32 bytes throws IllegalArgumentException.
        @JvmStatic
        fun openSecretBox(length: Int, box: ByteArray, nonce: ByteArray, key: ByteArray): ByteArray? {
            val engine = Salsa20Engine()
            // The engine fields are assigned directly: a 16-word state, a 16-word output block, a
            // 64-byte keystream buffer, 20 rounds, and not yet initialised.
            engine.index = 0
            val engineState = IntArray(16)
            engine.engineState = engineState
            engine.x = IntArray(16)
            engine.keyStream = ByteArray(64)
            engine.initialised = false
            engine.rounds = 20

            val keyCopy = key.copyOf()
            val nonceCopy = nonce.copyOf()

            if (nonceCopy.size != 24) {
                throw IllegalArgumentException("XSalsa20 requires exactly 24 bytes of IV")
            }
            if (keyCopy.size != 32) {
                throw IllegalArgumentException("XSalsa20 requires a 256 bit key")
            }

            if (keyCopy.size != 16 && keyCopy.size != 32) {
                throw IllegalArgumentException("XSalsa20 requires 128 bit or 256 bit key")
            }
            val keyLength = keyCopy.size
            // For a 32-byte key the offset is (32 − 16) / 4 = 4, selecting constants 4 to 7 of
            // Salsa20Engine.constants for the diagonal words 0, 5, 10 and 15.
            val constantsOffset = (keyLength - 16) / 4
            val sigma = Salsa20Engine.constants
            val firstConstant = sigma[constantsOffset]
            val state = engineState
            state[0] = firstConstant
            state[5] = sigma[constantsOffset + 1]
            state[10] = sigma[constantsOffset + 2]
            state[15] = sigma[constantsOffset + 3]
            // HSalsa20 input: the key halves go to words 1-4 and 11-14, and the first 16 nonce
            // bytes go to words 6-9.
            AppUtils.readIntsLittleEndian(keyCopy, 0, state, 1, 4)
            AppUtils.readIntsLittleEndian(keyCopy, keyCopy.size - 16, state, 11, 4)
            AppUtils.readIntsLittleEndian(nonceCopy, 0, state, 6, 2)
            AppUtils.readIntsLittleEndian(nonceCopy, 8, state, 8, 2)
            // Derive the subkey from the first 16 nonce bytes
            val mixed = IntArray(state.size)
            Salsa20Engine.salsaCore(20, state, mixed)
            // The eight output words on the diagonal and at 6-9, each minus the input word at the
            // same position, become the 256-bit subkey in words 1-4 and 11-14; the constants stay
            // in place for the second stage.
            state[1] = mixed[0] - state[0]
            state[2] = mixed[5] - state[5]
            state[3] = mixed[10] - state[10]
            state[4] = mixed[15] - state[15]
            state[11] = mixed[6] - state[6]
            state[12] = mixed[7] - state[7]
            state[13] = mixed[8] - state[8]
            state[14] = mixed[9] - state[9]
            // The last 8 nonce bytes fill words 6-7 and the block counter in words 8-9 restarts at
            // zero, giving the Salsa20 state keyed by the subkey.
            AppUtils.readIntsLittleEndian(nonceCopy, 16, state, 6, 2)
            engine.index = 0
            engine.cW0 = 0
            engine.cW1 = 0
            engine.cW2 = 0
            engineState[9] = 0
            engineState[8] = 0
            val block = engine.x
            // The first 64-byte keystream block is generated here and marked ready with index 0,
            // so processBytes starts at keystream byte 0.
            Salsa20Engine.salsaCore(engine.rounds, engineState, block)
            var offset = 0
            for (element in block) {
                AppUtils.writeIntLittleEndian(engine.keyStream, element, offset)
                offset += 4
            }
            engine.initialised = true
            // The first 32 keystream bytes form the clamped Poly1305 key
            val polyKey = ByteArray(32)
            // Encrypting 32 zero bytes yields the raw keystream; the later ciphertext decryption
            // continues from keystream byte 32.
            engine.processBytes(ByteArray(32), 0, 32, polyKey)
            // Poly1305 clamping of r clears the top four bits of bytes 3, 7, 11 and 15 and the low
            // two bits of bytes 4, 8 and 12.
            polyKey[3] = (polyKey[3] and 0x0f)
            polyKey[7] = (polyKey[7] and 0x0f)
            polyKey[11] = (polyKey[11] and 0x0f)
            polyKey[15] = (polyKey[15] and 0x0f)
            polyKey[4] = (polyKey[4] and 0xfc.toByte())
            polyKey[8] = (polyKey[8] and 0xfc.toByte())
            polyKey[12] = (polyKey[12] and 0xfc.toByte())
            // length counts the tag plus the ciphertext, so callers pass at least 16 and a box
            // holding at least length bytes.
            val macLen = length - 16
            val poly = Poly1305()
            val polyKeyCopy = polyKey.copyOf()
            // r is split into five 26-bit limbs; the masks on r1 to r3 repeat the clamping at limb
            // level, for example clearing bits 2-7 of r1, which hold key bits 28-33.
            val t0 = AppUtils.readIntLittleEndian(0, polyKeyCopy)
            val t1 = AppUtils.readIntLittleEndian(4, polyKeyCopy)
            val t2 = AppUtils.readIntLittleEndian(8, polyKeyCopy)
            val t3 = AppUtils.readIntLittleEndian(12, polyKeyCopy)
            poly.r0 = (t0 and 0x3ffffff)
            val r1 = (t1 shl 6) or (t0 ushr 26) and 0x3ffff03
            poly.r1 = r1
            poly.r2 = (t2 shl 12) or (t1 ushr 20) and 0x3ffc0ff
            val r3 = (t3 shl 18) or (t2 ushr 14) and 0x3f03fff
            poly.r3 = r3
            val r4 = (t3 ushr 8) and 0xfffff
            poly.r4 = r4
            // These are the premultiplied limbs used for reduction, since 2^130 ≡ 5 modulo p =
            // 2^130 − 5.
            poly.s1 = r1 * 5
            poly.s2 = poly.r2 * 5
            poly.s3 = r3 * 5
            poly.s4 = r4 * 5
            // The second 16 key bytes are s, added to the accumulator once all blocks are
            // processed.
            poly.k0 = AppUtils.readIntLittleEndian(16, polyKeyCopy)
            poly.k1 = AppUtils.readIntLittleEndian(20, polyKeyCopy)
            poly.k2 = AppUtils.readIntLittleEndian(24, polyKeyCopy)
            poly.k3 = AppUtils.readIntLittleEndian(28, polyKeyCopy)
            poly.bufPos = 0
            poly.h4 = 0
            poly.h3 = poly.h4
            poly.h2 = poly.h3
            poly.h1 = poly.h2
            poly.h0 = poly.h1
            // MAC over the ciphertext that follows the 16-byte tag
            var consumed = 0
            while (macLen > consumed) {
                // A full buffer is processed only when more data follows, so the last block, full
                // or partial, is handled after the loop. For example, macLen 20 processes 16 bytes
                // inside the loop and 4 after it.
                if (poly.bufPos == 16) {
                    poly.processBlock()
                    poly.bufPos = 0
                }
                val min = minOf(macLen - consumed, 16 - poly.bufPos)
                // The source offset skips the 16-byte tag at the front of box.
                System.arraycopy(box, consumed + 16, poly.buf, poly.bufPos, min)
                consumed += min
                poly.bufPos += min
            }
            val mac = ByteArray(16)
            if (poly.bufPos > 0) {
                poly.processBlock()
            }
            val h0 = poly.h0
            // Full carry propagation leaves every limb within 26 bits, with the carry out of h4
            // folded back into h0 times 5.
            val h1 = poly.h1 + (h0 ushr 26)
            val h2 = poly.h2 + (h1 ushr 26)
            val h3 = poly.h3 + (h2 ushr 26)
            val h2Masked = h2 and 0x3ffffff
            val h4 = poly.h4 + (h3 ushr 26)
            val h3Masked = h3 and 0x3ffffff
            val h0Carried = (h4 ushr 26) * 5 + (h0 and 0x3ffffff)
            val h4Masked = h4 and 0x3ffffff
            val h1Carried = (h1 and 0x3ffffff) + (h0Carried ushr 26)
            val h0Masked = h0Carried and 0x3ffffff
            // g = h + 5 − 2^130 (67108864 is 2^26, taken off the top limb). If g4 is non-negative
            // then h ≥ p, so selectG is all ones and g is kept; otherwise selectG is zero and h is
            // kept. This gives h mod p without a branch.
            val g0 = h0Masked + 5
            val g1 = h1Carried + (g0 ushr 26)
            val g2 = h2Masked + (g1 ushr 26)
            val g3 = h3Masked + (g2 ushr 26)
            val g4 = h4Masked + (g3 ushr 26) - 67108864
            val selectG = (g4 ushr 31) - 1
            val selectH = selectG.inv()
            val f0 = g0 and 0x3ffffff and selectG or (h0Masked and selectH)
            poly.h0 = f0
            val f1 = g1 and 0x3ffffff and selectG or (h1Carried and selectH)
            poly.h1 = f1
            val f2 = g2 and 0x3ffffff and selectG or (h2Masked and selectH)
            poly.h2 = f2
            val f3 = g3 and 0x3ffffff and selectG or (h3Masked and selectH)
            poly.h3 = f3
            val f4 = (g4 and selectG) or (h4Masked and selectH)
            poly.h4 = f4
            // The limbs are repacked into four 32-bit words (bits 0-31, 32-63, 64-95 and 96-127)
            // and s is added as unsigned words in Long arithmetic. Each carry passes on via ushr
            // 32, and the carry out of the top word is discarded, giving (h + s) mod 2^128.
            val acc0 = (((f1 shl 26) or f0).toLong() and 0xFFFFFFFFL) + (poly.k0.toLong() and 0xFFFFFFFFL)

            var part = ((f2 shl 20) or (f1 ushr 6)).toLong() and 0xFFFFFFFFL
            val acc1 = (poly.k1.toLong() and 0xFFFFFFFFL) + part

            part = ((f3 shl 14) or (f2 ushr 12)).toLong() and 0xFFFFFFFFL
            val acc2 = part + (poly.k2.toLong() and 0xFFFFFFFFL)

            val k3 = poly.k3
            // The computed tag is written little-endian, word by word.
            AppUtils.writeIntLittleEndian(mac, acc0.toInt(), 0)
            AppUtils.writeIntLittleEndian(mac, acc1.plus(acc0.ushr(0x20)).toInt(), 4)
            AppUtils.writeIntLittleEndian(mac, acc2.plus((acc1 + (acc0 ushr 32)).ushr(0x20)).toInt(), 8)
            AppUtils.writeIntLittleEndian(mac, ((((f4 shl 8) or (f3 ushr 18)).toLong() and 0xFFFFFFFFL) + (k3.toLong() and 0xFFFFFFFFL) + ((acc2 + ((acc1 + (acc0 ushr 32)).ushr(0x20))).ushr(0x20))).toInt(), 12)

            // The accumulator is cleared once the tag is computed.
            poly.bufPos = 0
            poly.h4 = 0
            poly.h3 = 0
            poly.h2 = 0
            poly.h1 = 0
            poly.h0 = 0

            try {
                // Constant-time comparison with the stored tag
                var diff = 0
                var i = 0
                while (i < 16) {
                    diff = diff or (mac[i].toInt() xor box[i].toInt())
                    i++
                }
                // A mismatch returns null before any ciphertext is decrypted.
                if (diff != 0) {
                    return null
                }
                // The plaintext has the ciphertext's length macLen; an empty ciphertext returns an
                // empty array.
                val plain: ByteArray = ByteArray(macLen)
                engine.processBytes(box, 16, macLen, plain)
                return plain
            } finally {
                // Runs on both the null and the success path, so the one-time key and the computed
                // tag do not outlive the call.
                Arrays.fill(polyKey, 0.toByte())
                Arrays.fill(mac, 0.toByte())
            }
        }
    }
}
