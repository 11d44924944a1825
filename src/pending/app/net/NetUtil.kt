/*
 * Holds standalone helpers: checks a scrolling main-axis constraint against 0x7fffffff, tests a
 * point against a rectangle, parses IPv6 text, encodes possibly null values with
 * kotlinx.serialization, parses media types, and drives scroll and coroutine steps. canonicalHost
 * calls parseIpv6Address on a range of the host string. It then writes the 16 bytes back as text,
 * with the longest zero run shown as "::". None of these functions share state.
 */
package app.net

import kotlinx.serialization.encoding.Encoder
import java.net.IDN
import java.net.InetAddress
import java.util.Locale
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED

/**
 * The Vertical case checks the value from P0.a_2.g, and every other orientation checks the value
 * from P0.a_2.h. check throws IllegalStateException with the message when that value equals
 * 0x7fffffff (Int.MAX_VALUE).
 */
fun verifyInfiniteConstraints(mainAxisConstraint: Long, orientation: p.Z_2) {
    if (orientation == p.Z_2.Vertical) {
        val constraint = P0.a_2.g(mainAxisConstraint)

        check(constraint != 0x7fffffff) {
            "Vertically scrollable component was measured with an infinity maximum height " +
                "constraints, which is disallowed. One of the common reasons is nesting layouts " +
                "like LazyColumn and Column(Modifier.verticalScroll()). " +
                "If you want to add a header before the list of items please add a header as a " +
                "separate item() before the main items() inside the LazyColumn scope. " +
                "There are could be other reasons for this to happen: your ComposeView " +
                "was added into a LinearLayout with some weight, you applied " +
                "Modifier.wrapContentSize(unbounded = true) or wrote a custom layout. " +
                "Please try to remove the source of infinite constraints in the hierarchy " +
                "above the scrolling container."
        }
    } else {
        val constraint = P0.a_2.h(mainAxisConstraint)

        check(constraint != 0x7fffffff) {
            "Horizontally scrollable component was measured with an infinity maximum width " +
                "constraints, which is disallowed. One of the common reasons is nesting layouts " +
                "like LazyRow and Row(Modifier.horizontalScroll()). " +
                "If you want to add a header before the list of items please add a header as a " +
                "separate item() before the main items() inside the LazyRow scope. " +
                "There are could be other reasons for this to happen: your ComposeView " +
                "was added into a LinearLayout with some weight, you applied " +
                "Modifier.wrapContentSize(unbounded = true) or wrote a custom layout. " +
                "Please try to remove the source of infinite constraints in the hierarchy " +
                "above the scrolling container."
        }
    }
}

/**
 * All four bounds are inclusive: x must lie in a_3..c and y in b..d. With a_3 = b = 0 and c = d =
 * 10, the point (10, 10) is inside.
 */
fun rectContains(rect: c0.d_2, x: Float, y: Float) =

    (x >= rect.a_3 && x <= rect.c && y <= rect.d && rect.b <= y)

fun parseIpv6Address(pos: Int, limit: Int, input: String): InetAddress? {
    var pos = pos
    // Read hexadecimal segments, each of which contains a 16-bit value.
    val address = ByteArray(16)
    // b is the next byte to write in address and advances by two per group.
    var b = 0

    // compress holds the byte offset just after the slot taken by "::", or -1 if none was seen.
    // groupOffset holds the input index where the last group began.
    var compress: Int = -1
    var groupOffset = -1

    while (pos < limit) {
        if (b == address.size) return null // Too many groups.

        // Read a delimiter.
        if (pos + 2 <= limit && input.startsWith("::", startIndex = pos)) {
            // Compression "::" delimiter, which is anywhere in the input, including its prefix.
            if (compress != -1) return null // Multiple "::" delimiters.
            // The two bytes skipped here stand for one zero group; later groups are written after
            // them and shifted right at the end.
            b += 2
            pos += 2
            compress = b
            if (pos == limit) break

        } else if (b != 0) {
            // Group separator ":".
            if (input.startsWith(":", startIndex = pos)) {
                pos++
            } else if (input.startsWith(".", startIndex = pos)) {
                // Group separator "." which indicates this is an IPv4-mapped IPv6 address.
                // Re-read the previous group as four dotted decimal octets.
                val ipv4Start = b - 2
                var ipv4Offset = ipv4Start
                var ipv4Pos = groupOffset
                while (ipv4Pos < limit) {
                    if (ipv4Offset == address.size) return null // Too many octets.
                    if (ipv4Offset != ipv4Start) {
                        if (input[ipv4Pos] != '.') return null // Wrong delimiter.
                        ipv4Pos++
                    }
                    var octet = 0
                    val octetStart = ipv4Pos
                    while (ipv4Pos < limit) {
                        val c = input[ipv4Pos]
                        if (c < '0' || c > '9') break
                        // A zero followed by more digits is rejected, so "01" fails while "0"
                        // alone is accepted.
                        if (octet == 0 && octetStart != ipv4Pos) return null // Leading zero.
                        octet = octet * 10 + (c - '0')
                        if (octet > 255) return null // Octet too large.
                        ipv4Pos++
                    }
                    if (ipv4Pos - octetStart == 0) return null // No digits.
                    address[ipv4Offset++] = octet.toByte()
                }
                if (ipv4Offset != b + 2) return null // Not exactly four octets.
                b += 2
                break
            } else {
                return null // Wrong delimiter.
            }
        }

        // Read a group, one to four hexadecimal digits.
        var value = 0
        groupOffset = pos
        // Each character for which s3.b_2.s gives something other than -1 adds four more low bits;
        // -1 ends the group.
        while (pos < limit) {
            val hexDigit = s3.b_2.s(input[pos])
            if (hexDigit == -1) break
            value = (value shl 4) + hexDigit
            pos++
        }
        val groupLength = pos - groupOffset
        // The length is checked only after reading, so "12345" is rejected even though its value
        // was accumulated.
        if (groupLength == 0 || groupLength > 4) return null // Group is the wrong size.

        // We've successfully read a group. Assign its value to our byte array.
        address[b++] = (value.ushr(8) and 0xff).and(0xff).toByte()
        address[b++] = (value and 0xff).and(0xff).toByte()
    }

    // All done. If compression happened, we need to move bytes to the right place in the address.
    if (b != address.size) {
        if (compress == -1) return null // Address didn't have compression or enough groups.
        val a = compress
        // Bytes written after "::" move to the end of the array and the gap is zeroed. For "::1",
        // b is 4 and compress is 2, so bytes 2..3 move to 14..15 and bytes 2..13 are cleared.
        System.arraycopy(address, a, address, address.size - (b - a), b - a)
        address.fill(0, compress, compress + (address.size - b))
    }

    // For IPv4-mapped bytes, InetAddress.getByAddress returns a four-byte Inet4Address, which
    // canonicalHost handles separately.
    return InetAddress.getByAddress(address)
}

fun encodeNullableValue(encoder: Encoder, serializer: l3.e_2<Any>, data: Any?) {
    // A nullable descriptor means the serializer writes null itself. Otherwise the encoder writes
    // encodeNull for null, or a not-null mark followed by the value.
    if (serializer.descriptor.isNullable) {
        @Suppress("UNCHECKED_CAST")
        encoder.encodeSerializableValue(serializer as l3.e_2<Any?>, data)
    } else {
        if (data == null) encoder.encodeNull() else {
            encoder.encodeNotNullMark()
            encoder.encodeSerializableValue(serializer, data)
        }
    }
}

fun parseMediaType(str: String): r3.p_2 {
    val typeSubtypeMatcher = r3.p_2.c.matcher(str)
    if (!typeSubtypeMatcher.lookingAt()) {
        throw IllegalArgumentException("No subtype found for: \"$str\"")
    }
    // Type and subtype are lowercased with Locale.US so the result does not depend on the default
    // locale; parameter names and values keep their case.
    val type = typeSubtypeMatcher.group(1).lowercase(Locale.US)
    val subtype = typeSubtypeMatcher.group(2).lowercase(Locale.US)

    val parameterNamesAndValues: MutableList<String> = ArrayList()
    val parameterMatcher = r3.p_2.d.matcher(str)
    var s = typeSubtypeMatcher.end()
    // region plus lookingAt anchors each parameter match exactly at s, so any text the pattern
    // cannot match there throws.
    while (s < str.length) {
        parameterMatcher.region(s, str.length)
        if (!parameterMatcher.lookingAt()) {
            throw IllegalArgumentException(
                "Parameter is not formatted correctly: \"" + str.substring(s).toString() +
                    "\" for: \"" + str + "\""
            )
        }

        val name = parameterMatcher.group(1)
        // A match without a name only moves s forward and adds nothing.
        if (name == null) {
            s = parameterMatcher.end()
            continue
        }

        // The value comes from group 2, or from group 3 when group 2 is absent. A group-2 value in
        // single quotes loses them only when longer than two characters, so '' stays as it is.
        var token = parameterMatcher.group(2)
        if (token == null) {
            token = parameterMatcher.group(3)
        } else if (token.startsWith("'") && token.endsWith("'") && token.length > 2) {
            token = token.substring(1, token.length - 1) // Single-quoted string.
        }
        // Names and values are stored alternately, so the array reads name, value, name, value.
        parameterNamesAndValues.add(name)
        parameterNamesAndValues.add(token)
        s = parameterMatcher.end()
    }

    return r3.p_2(
        str,
        parameterNamesAndValues.toTypedArray(),
    )
}

suspend fun scrollToItem(node: u0.m_2, rect: c0.d_2) {
    // Nothing happens unless node.d.p_3 is true. A null result from u0.f_2.j falls back to
    // u.i_2(node) as the scroller.
    if ((node as W.p_2).d.p_3) {
        val coordinates = u0.f_2.u(node)
        val scroller = when {
            !node.d.p_3 -> null

            else -> u0.f_2.j(node, u.h_2.s) as u.a_2? ?: u.i_2(node)
        }

        scroller?.C(coordinates, B.e0_2(rect, 11, coordinates))
    }
}

fun runSuspendingBlock(
    receiver: h3.r_2,
    parent: h3.r_2,
    block: (h3.r_2, h3.r_2) -> Any?,
): Any? {
    // block gets parent first and receiver second. Anything it throws is wrapped as c3.p_2(e,
    // false), so it passes through receiver.W like a normal result.
    val result = try {
        block(parent, receiver)
    } catch (e: Throwable) {
        c3.p_2(e, false)
    }

    return when {
        result == COROUTINE_SUSPENDED -> {
            result
        }

        else -> {
            // A c3.x_2.e state maps to COROUTINE_SUSPENDED, and a c3.p_2 state rethrows its stored
            // throwable a. Any other state goes through c3.x_2.B.
            when (val state = receiver.W(result)) {
                c3.x_2.e -> COROUTINE_SUSPENDED

                is c3.p_2 -> {
                    throw state.a
                }

                else -> {
                    c3.x_2.B(state)
                }
            }
        }
    }
}

fun canonicalHost(host: String): String? {
    if (host.contains(":")) {
        // If the input is encoded as an IPv6 address, we need extra normalization.
        val inetAddress = when {
            // Brackets are left out by parsing only indices 1 until length - 1, and a failed parse
            // rejects the whole host.
            host.startsWith("[") && host.endsWith("]") -> {
                parseIpv6Address(1, host.length - 1, host)
            }

            else -> {
                parseIpv6Address(0, host.length, host)
            }
        } ?: return null
        val address: ByteArray = inetAddress.address
        if (address.size == 16) {
            // Find the longest run of at least two zero groups, which is written as "::".
            var longestRunOffset = -1
            var longestRunLength = 0
            var i = 0
            // Runs are measured in bytes, two at a time. A run must cover at least two groups and
            // be strictly longer to replace an earlier one, so the first of equal runs wins. For
            // ::1 the run starts at 0 with length 14.
            while (i < address.size) {
                val runOffset = i
                while (i < 16 && address[i].toInt() == 0 && address[i + 1].toInt() == 0) {
                    i += 2
                }
                val runLength = i - runOffset
                if (runLength > longestRunLength && runLength >= 4) {
                    longestRunOffset = runOffset
                    longestRunLength = runLength
                }
                i += 2
            }

            val result = F3.h_2()
            i = 0
            // At the run offset, one ':' goes to G and the run is skipped, with a second ':' when
            // the run reaches the end. Every later group is preceded by ':'. For ::1 the calls are
            // G(':'), G(':'), H(1).
            while (i < address.size) {
                if (i == longestRunOffset) {
                    result.G(':'.code)
                    i += longestRunLength
                    if (i == 16) result.G(':'.code)
                } else {
                    if (i > 0) result.G(':'.code)
                    val group = (address[i].toInt() and 0xff) shl 8 or (address[i + 1].toInt() and 0xff)
                    result.H(group.toLong())
                    i += 2
                }
            }
            return result.q()
        }
        // Four bytes come from IPv4-mapped input, which hostAddress renders in dotted decimal
        // form.
        if (address.size == 4) return inetAddress.hostAddress

        throw AssertionError("Invalid IPv6 address: '$host'")
    }

    return try {
        // If the input is encoded as UTF-8, we need extra punycoding.
        val result = IDN.toASCII(host).lowercase(Locale.US)

        when {
            result.isEmpty() -> {
                null
            }

            // Hosts with any character at or below 0x1f or at or above 0x7f are rejected.
            result.any {
                it <= '\u001f' || it >= '\u007f' || "".indexOf(it) != -1
            } -> {
                // Reject hosts that contain control or non-ASCII characters.
                null
            }

            else -> {
                // Success!
                result
            }
        }
    } catch (_: IllegalArgumentException) {
        null // Invalid IPA or U-label.
    }
}
