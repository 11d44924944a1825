/*
 * Groups unrelated helpers in one object: a content renderer that folds per-parameter change flags
 * into a bitmask, a trace-tag check, a Poly1305 one-time authenticator, accessibility
 * collection-item info derived from semantics nodes, TLS protocol name parsing, and small string
 * and modifier helpers. The only shared mutable state is the reflected Method and tag fields,
 * which isTraceTagEnabled fills lazily on pre-Q devices and reuses afterwards. poly1305Mac relies
 * on readUInt32LE and writeUInt32LE for all byte-to-limb conversion. applyCollectionItemInfo calls
 * isLinearArrangement to decide whether its position count becomes a row or a column index.
 */
package ime.bar

import android.os.Build
import android.os.Trace
import android.util.Log
import android.view.accessibility.AccessibilityNodeInfo
import kotlinx.serialization.encoding.Encoder
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import kotlin.math.abs

object ComposeHelpers2 {

    fun RenderContent(h: s.h_2, content2: Any, index: Int, resetKey: Any, composer: K.p_2, changed: Int) {
        composer.S(1439843069)
        // Each parameter owns a 3-bit slot in changed: mask 6 for h, 0x30 for content2, 0x180 for
        // index, 0xc00 for resetKey. When a slot is zero the composer is asked, and the slot gets
        // 4 shifted (composer.f or composer.d returned true) or 2 shifted (false). A nonzero slot
        // from the caller is kept as is.
        var dirty = if ((changed and 6) == 0) (if (composer.f(h)) 4 else 2) or changed else changed
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.f(content2)) 32 else 16)
        }
        if ((changed and 0x180) == 0) {
            dirty = dirty or (if (composer.d(index)) 256 else 128)
        }
        if ((changed and 0xc00) == 0) {
            dirty = dirty or (if (composer.f(resetKey)) 2048 else 1024)
        }
        // 0x493 selects bit 0 plus the low two bits of each slot. 1170 (0x492) means bit 0 is
        // clear and every slot holds the 2 pattern, so only then, and if composer.x() is true,
        // composer.L() runs instead of the content call.
        if ((dirty and 0x493) == 1170 && composer.x()) {
            composer.L()
        } else {
            (content2 as T.c_2).c(resetKey, S.f_2.b(980966366, H.o2_2(index, resetKey, h), composer), composer, 48)
        }
        // When composer.r() returns a scope, its d is set to a t.s_2 built from the same four
        // arguments and the original changed value, not dirty.
        val scope = composer.r()
        if (scope != null) {
            scope.d = t.s_2(h, content2, index, resetKey, changed)
        }
    }

    var beginSectionMethod: Method? = null
    var endSectionMethod: Method? = null
    /**
     * Filled only by isTraceTagEnabled on the reflective path; appTraceTag stays 0 until
     * TRACE_TAG_APP has been read.
     */
    var isTagEnabledMethod: Method? = null
    var appTraceTag: Long = 0L

    fun isTraceTagEnabled(): Boolean {
        // On Q and later the check is delegated to z1.a_2.c() and no reflection happens.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return z1.a_2.c()
        }

        try {
            // The lookup runs once. If getMethod throws after the tag was read, isTagEnabledMethod
            // stays null and the next call repeats the lookup.
            if (isTagEnabledMethod == null) {
                val traceClass = Trace::class.java
                val traceTagAppField = traceClass.getField("TRACE_TAG_APP")
                appTraceTag = traceTagAppField.getLong(null)
                isTagEnabledMethod = traceClass.getMethod("isTagEnabled", java.lang.Long.TYPE)
            }
            return isTagEnabledMethod!!.invoke(null, appTraceTag) as Boolean

        } catch (exception: Exception) {
            // Lookup failures such as a missing field or method end here and make the check report
            // false; only an exception thrown inside isTagEnabled itself escapes, via
            // logReflectionError.
            logReflectionError("isTagEnabled", exception)
            return false
        }
    }

    fun logReflectionError(methodName: String, error: Exception) {
        // An InvocationTargetException is not logged: its cause is rethrown directly if it is a
        // RuntimeException and wrapped otherwise, so the caller's return false is not reached in
        // that case.
        if (error is InvocationTargetException) {
            when (val cause = error.cause) {
                is RuntimeException -> throw cause
                else -> throw RuntimeException(cause)
            }
        }
        Log.v("Trace", "Unable to call $methodName via reflection", error)
    }

    fun readUInt32LE(offset: Int, src: ByteArray): Long {
        val i0 = src[offset + 0].toInt() and 0xFF
        val i1 = src[offset + 1].toInt() and 0xFF
        val i2 = src[offset + 2].toInt() and 0xFF
        val i3 = src[offset + 3].toInt() and 0xFF
        // Bytes are assembled least significant first, so 01 02 03 04 gives 0x04030201. When byte
        // 3 has its top bit set the Int is negative, and the mask after toLong removes the sign
        // extension so the result stays in 0..2^32-1. src must hold offset+3.
        return ((i3 shl 24) or (i2 shl 16) or (i1 shl 8) or i0).toLong() and 0xFFFFFFFFL
    }

    fun isLinearArrangement(nodes: java.util.ArrayList<B0.o_2>): Boolean {
        // With fewer than two nodes there is no pair to compare and the arrangement counts as
        // linear; otherwise reduce always gets at least one element.
        if (nodes.size < 2) return true
        val distances = nodes.map { node ->
            val bounds = node.e()
            val offset = bounds.b()
            offset
        }.zipWithNext().map { (first, second) ->
            val horizontal = abs(c0.c_2.d(first) - c0.c_2.d(second))
            val vertical = abs(c0.c_2.e(first) - c0.c_2.e(second))
            a.a_2.j(horizontal, vertical)
        }
        val reduce = distances.reduce { acc, packed ->
            c0.c_2.h(acc, packed)
        }
        return c0.c_2.e(reduce) < c0.c_2.d(reduce)
    }

    fun writeUInt32LE(offset: Int, value: Long, dst: ByteArray) {
        var left = value
        for (i in 0..3) {
            // Writes the low four bytes least significant first and discards bits above 32;
            // 0x04030201 becomes 01 02 03 04.
            dst[offset + i] = (left and 0xFF).toByte()
            left = left shr 8
        }
    }

    /**
     * Values are held as five 26-bit limbs in Longs so products fit. Each limb stays near 2^26 and
     * each r or s term below 5*2^26, so a sum of five products stays far below 2^63. The key must
     * be exactly 32 bytes: the first 16 give r, the last 16 give s. An empty message skips the
     * loop, so the MAC equals s.
     */
    fun poly1305Mac(key: ByteArray, message: ByteArray): ByteArray {
        require(key.size == 32) { "The key length in bytes must be 32." }

        //
        // r[3], r[7], r[11], and r[15] are required to have their top four bits
        // clear (be smaller than 16), and r[4], r[8], and r[12] are required to
        // have their bottom two bits clear (be divisible by 4).  In other words,
        // the clamped value r is an element of the following set:
        //
        // r = 0x0ffffffc0ffffffc0ffffffc0fffffff
        //

        // Clamp key as defined above
        val r0: Long = (readUInt32LE(offset = 0, key) and 0x03FF_FFFFL)
        // Each 4-byte read starts at byte offset 3k and is shifted by 2k bits, so it begins at bit
        // 26*k; the mask then yields limb k of r with the clamp applied.
        val r1: Long = ((readUInt32LE(offset = 3, key) shr 2) and 0x03FF_FF03L)
        val r2: Long = ((readUInt32LE(offset = 6, key) shr 4) and 0x03FF_C0FFL)
        val r3: Long = ((readUInt32LE(offset = 9, key) shr 6) and 0x03F0_3FFFL)
        val r4: Long = ((readUInt32LE(offset = 12, key) shr 8) and 0x000F_FFFFL)

        // With p = 2^130 - 5, 2^130 is congruent to 5 mod p, so a product term landing on limb 5
        // or above wraps to a lower limb times 5. Precomputing s1..s4 saves that multiply in every
        // block.
        val s1: Long = r1 * 5L
        val s2: Long = r2 * 5L
        val s3: Long = r3 * 5L
        val s4: Long = r4 * 5L

        var h0: Long = 0L
        var h1: Long = 0L
        var h2: Long = 0L
        var h3: Long = 0L
        var h4: Long = 0L

        //
        // (1) Set h = 0.
        //
        // (2) For each chunk of up to 16 bytes (which is likely to be the
        // final chunk):
        //
        //    (a) Add the chunk to h -- as a little-endian number with one
        //        more 1 bit added just after the most significant bits of
        //        the chunk, i.e., as a ((8*len(n))+1)-bit number where len(n)
        //        is the number of bytes in the chunk (which is 1, 2, ... ,
        //        16).
        //
        //        h += c
        //
        //    (b) Multiply h by r and take the result mod 2^130+5.
        //
        //        h *= r mod 2^130+5
        //
        // (3) When all chunks are processed, add s, and the output is the
        // last 16 bytes of h.
        //

        val block = ByteArray(17)
        var messageOffset = 0
        while (messageOffset < message.size) {
            val remaining = message.size - messageOffset
            val length = minOf(16, remaining)
            message.copyInto(block, 0, messageOffset, messageOffset + length)

            // The 0x01 byte right after the chunk is the extra high bit of step (2a). The rest of
            // the 17-byte block is zeroed so a short last chunk carries no bytes from the previous
            // one. For a full chunk block[16] is 1, and shl 24 puts it at bit 128 of h, which is
            // bit 24 of limb 4.
            block[length] = 0x01

            if (length != 16) {
                block.fill(0, length + 1, block.size)
            }

            // (2a) h += c
            h0 += (readUInt32LE(0, block) and 0x3FF_FFFF)
            h1 += ((readUInt32LE(3, block) shr 2) and 0x03FF_FFFF)
            h2 += ((readUInt32LE(6, block) shr 4) and 0x03FF_FFFF)
            h3 += ((readUInt32LE(9, block) shr 6) and 0x03FF_FFFF)
            h4 += (((readUInt32LE(12, block) shr 8) and 0x3FF_FFFF) or (block[16].toInt() shl 24).toLong())

            // (2b) h *= r
            val hr0 = h0 * r0 + h1 * s4 + h2 * s3 + h3 * s2 + h4 * s1
            var hr1 = h0 * r1 + h1 * r0 + h2 * s4 + h3 * s3 + h4 * s2
            var hr2 = h0 * r2 + h1 * r1 + h2 * r0 + h3 * s4 + h4 * s3
            var hr3 = h0 * r3 + h1 * r2 + h2 * r1 + h3 * r0 + h4 * s4
            var hr4 = h0 * r4 + h1 * r3 + h2 * r2 + h3 * r1 + h4 * r0

            // h %= p
            var c: Long
            // One carry pass: each limb keeps 26 bits and passes the rest up. The carry out of
            // limb 4 is multiplied by 5 and added to h0, and a second carry from h0 into h1 keeps
            // h0 within 26 bits; h1 may slightly exceed 26 bits until the next block or
            // finalization.
            c = hr0 shr 26
            h0 = hr0 and 0x03FF_FFFF
            hr1 += c
            c = hr1 shr 26
            h1 = hr1 and 0x03FF_FFFF
            hr2 += c
            c = hr2 shr 26
            h2 = hr2 and 0x03FF_FFFF
            hr3 += c
            c = hr3 shr 26
            h3 = hr3 and 0x03FF_FFFF
            hr4 += c
            c = hr4 shr 26
            h4 = hr4 and 0x03FF_FFFF
            h0 += c * 5L

            c = h0 shr 26
            h0 = h0 and 0x03FF_FFFF
            h1 += c

            messageOffset += 16
        }

        // finalize h
        var f0: Long
        var f1: Long
        var f2: Long
        var f3: Long
        var f4: Long

        var c: Long
        // Carries limbs 1 through 4, wraps the top carry times 5 into h0, then carries h0 once
        // more, so the limbs are reduced to about 26 bits each before h is compared with p.
        c = h1 shr 26
        h1 = h1 and 0x03FF_FFFF
        h2 += c
        c = h2 shr 26
        h2 = h2 and 0x03FF_FFFF
        h3 += c
        c = h3 shr 26
        h3 = h3 and 0x03FF_FFFF
        h4 += c
        c = h4 shr 26
        h4 = h4 and 0x03FF_FFFF
        h0 += c * 5L

        c = h0 shr 26
        h0 = h0 and 0x03FF_FFFF
        h1 += c

        // f = h + 5 - 2^130, computed limb by limb; subtracting 1 shl 26 from limb 4 removes
        // 2^130. f4 is negative exactly when h < p, which the mask below uses to choose h or h - p
        // without a branch.
        f0 = h0 + 5L
        c = f0 shr 26
        f0 = f0 and 0x03FF_FFFF
        f1 = h1 + c
        c = f1 shr 26
        f1 = f1 and 0x03FF_FFFF
        f2 = h2 + c
        c = f2 shr 26
        f2 = f2 and 0x03FF_FFFF
        f3 = h3 + c
        c = f3 shr 26
        f3 = f3 and 0x03FF_FFFF
        f4 = h4 + c - (1L shl 26)

        // minus1 is all ones when f4 is negative (keep h), zero otherwise (take f = h - p).
        val minus1 = f4 shr 63
        val invMinus1 = minus1.inv()

        var g0: Long
        var g1: Long
        var g2: Long
        var g3: Long
        var g4: Long
        g0 = (h0 and minus1) or (f0 and invMinus1)
        g1 = (h1 and minus1) or (f1 and invMinus1)
        g2 = (h2 and minus1) or (f2 and invMinus1)
        g3 = (h3 and minus1) or (f3 and invMinus1)
        g4 = (h4 and minus1) or (f4 and invMinus1)

        // h %= 2^128
        h0 = ((g0 shr 0) or (g1 shl 26)) and 0xffff_ffffL
        h1 = ((g1 shr 6) or (g2 shl 20)) and 0xffff_ffffL
        h2 = ((g2 shr 12) or (g3 shl 14)) and 0xffff_ffffL
        h3 = ((g3 shr 18) or (g4 shl 8)) and 0xffff_ffffL

        // s is the second half of the key
        // mac = (h + s) % (2^128)
        f0 = h0 + readUInt32LE(16, key)
        // Each sum adds the carry (bit 32 and above) from the previous word; the carry out of f3
        // is discarded, giving the sum modulo 2^128.
        f1 = h1 + readUInt32LE(20, key) + (f0 shr 32)
        f2 = h2 + readUInt32LE(24, key) + (f1 shr 32)
        f3 = h3 + readUInt32LE(28, key) + (f2 shr 32)

        h0 = f0 and 0xffff_ffffL
        h1 = f1 and 0xffff_ffffL
        h2 = f2 and 0xffff_ffffL
        h3 = f3 and 0xffff_ffffL

        val mac = ByteArray(16)
        writeUInt32LE(0, h0, mac)
        writeUInt32LE(4, h1, mac)
        writeUInt32LE(8, h2, mac)
        writeUInt32LE(12, h3, mac)

        return mac
    }

    fun rememberTextSemantics(composer: K.p_2): n.B0_2 {
        val inputs = arrayOfNulls<Any>(0)
        val saver = n.B0_2.i
        // When composer.d(0) is true or composer.G() returns the K.l_2.a sentinel, a new n.w0(0)
        // is created and stored with composer.a0; otherwise the stored value is reused. It then
        // goes to C1.x_2.G with an empty input array and saver n.B0_2.i.
        val changed = composer.d(0)
        var init = composer.G()
        if (changed || init === K.l_2.a) {
            init = n.w0(0)
            composer.a0(init)
        }
        return C1.x_2.G(inputs, saver, null, init as R2.a_2, composer, 0, 4) as n.B0_2
    }

    fun l3.c_2.encodeBaseClass(encoder: Encoder, value: Any): Nothing {
        encoder.serializersModule
        // No base class is available here, so the lookup always fails.
        throw NullPointerException("baseClass")
    }

    fun l3.c_2.decodeBaseClass(decoder: o3.c_2, className: String?): Nothing {
        decoder.serializersModule
        // No base class is available here, so the lookup always fails.
        throw NullPointerException("baseClass")
    }

    /**
     * Accepts only these exact Java protocol names; any other spelling or case throws
     * IllegalArgumentException.
     */
    fun parseTlsVersion(javaNameString: String): r3.x_2 = when (javaNameString) {
        "SSLv3" -> r3.x_2.SSL_3_0
        "TLSv1" -> r3.x_2.TLS_1_0
        "TLSv1.1" -> r3.x_2.TLS_1_1
        "TLSv1.2" -> r3.x_2.TLS_1_2
        "TLSv1.3" -> r3.x_2.TLS_1_3
        else -> throw IllegalArgumentException("Unexpected TLS version: $javaNameString")
    }

    fun d2.a_2.dref(): String {
        return g ?: a
    }

    fun applyCollectionItemInfo(info: e1.e_2, semanticsNode: B0.o_2) {
        if (semanticsNode.i().d[B0.r_2.g] != null) throw ClassCastException()
        // Returns without setting anything when the node has no parent from j(), the parent lacks
        // key e, the parent's f range has a negative component, or the node lacks key A.
        val container = semanticsNode.j() ?: return

        val found1 = container.i().d[B0.r_2.e]
        if (found1 == null) return
        val range = container.i().d[B0.r_2.f] as B0.b_2?
        if (range != null && (range.a < 0 || range.b < 0)) return

        val found2 = semanticsNode.i().d.containsKey(B0.r_2.A)
        if (!found2) return

        val zOrderedElements = java.util.ArrayList<B0.o_2>()
        var currentDepth = 0

        // Among the container's h(...) results that carry key A, counts those whose c.t() is
        // smaller than this node's; with three such entries the count is 3.
        B0.o_2.h(container, true, 4).forEach {
            val found3 = it.i().d.containsKey(B0.r_2.A)

            if (found3) {
                zOrderedElements.add(it)
                if (it.c.t() < semanticsNode.c.t()) {
                    currentDepth++
                }
            }
        }
        if (zOrderedElements.isNotEmpty()) {
            val isLinear = isLinearArrangement(zOrderedElements)

            // A linear arrangement puts the count in the column index with row 0; otherwise it
            // becomes the row index with column 0. Both spans are 1.
            val rowIndex = if (isLinear) 0 else currentDepth
            val columnIndex = if (isLinear) currentDepth else 0

            // Key A is known to be present here, but its value can still be null, in which case
            // false is passed as the selected flag.
            val found4 = semanticsNode.i().d[B0.r_2.A]

            val itemInfo = AccessibilityNodeInfo.CollectionItemInfo
                .obtain(
                    rowIndex, 1,
                    columnIndex, 1,
                    false, (found4 ?: false) as Boolean
                )

            info.a.setCollectionItemInfo(itemInfo)
        }
    }

    @Suppress("Deprecation")
    fun truncateLabel(str: String): String {
        // Keeps at most 127 UTF-16 units: a 200-char label becomes its first 127 chars, and a
        // 127-char label is returned unchanged.
        val maxLength = 127
        return if (str.length <= maxLength) str
        else str.substring(0, maxLength)
    }

    @Suppress("Deprecation")
    fun withSemanticsModifier(parent: W.q_2, semanticsModifiers: n.B0_2): W.q_2 {
        return W.a_2.b(
            parent,
            androidx.compose.foundation.g_2(semanticsModifiers, false, null, true)
        )
    }
}
