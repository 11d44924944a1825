/*
 * Supplies parsers for HTTP status lines and dates, a cursor column lookup with fallbacks, a size
 * inset, and Compose wrappers that draw a holder's packed value in a box or provide a saveable
 * registry to content. parseHttpDate splits its input into tokens with indexOfInvalidChar.
 * renderWrapped draws its slot and then renderState in the same box. The other helpers stand
 * alone.
 */
package app.ocr

// isAlignedElf, the one app helper of this file, is built, in src/main/java/app/ocr/MiscUtils.kt.

import android.database.Cursor
import android.os.Build
import android.util.Log
import androidx.compose.foundation.BorderModifierNodeElement
import androidx.compose.foundation.layout.Box
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.Saver
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.Dp
import B1.takeFirst32Bits
import java.io.BufferedInputStream
import java.io.DataInputStream
import java.io.IOException
import java.io.InputStream
import java.net.ProtocolException
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.Locale
import o.ChatTask
import o.HolderPointerHandler
import o.PackedState
import o.PackedValue
import o.PointerInputKey
import o.ValueHolder
import o0.w_2

/**
 * Returns the first index in [startIndex, endIndex) whose delimiter status equals validOnly, or
 * endIndex if there is none. A delimiter is any printable ASCII character or tab other than a
 * letter, digit or colon. In "Sun, 06", a false scan from 0 finds the token start at 0, and a true
 * scan from 1 finds the comma at 3.
 */
fun indexOfInvalidChar(
    startIndex: Int,
    endIndex: Int,
    input: String,
    validOnly: Boolean,
): Int {
    for (i in startIndex until endIndex) {
        val c = input[i]
        val isValid =
            (c >= ' ' || c == '\t') &&
                c < '\u007F' &&
                !(c in '0'..'9') &&
                !(c in 'a'..'z') &&
                !(c in 'A'..'Z') &&
                c != ':'

        if (isValid == validOnly) return i
    }
    return endIndex
}

/**
 * Looks up the exact name first, then the backtick-quoted name. On API 25 and below only, it then
 * looks for a column ending in .name or .name`, such as t.id for id. Otherwise it throws
 * IllegalArgumentException listing the available columns.
 */
fun getColumnIndexOrThrow(
    c: Cursor,
    name: String,
): Int {
    val index = c.getColumnIndex(name)
    if (index >= 0) return index
    val backtickIndex = c.getColumnIndex("`$name`")
    if (backtickIndex >= 0) return backtickIndex

    // Look for a column whose name ends with ".name" or ".name`".
    val columnNames =
        if (name.isNotEmpty() && Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            val suffix1 = ".$name"
            val suffix2 = ".$name`"
            var aliasedIndex = -1
            for ((i, columnName) in c.columnNames.withIndex()) {
                val len = columnName.length
                if (len >= name.length + 2) {
                    if (columnName.endsWith(suffix1) || (columnName[0] == '`' && columnName.endsWith(suffix2))) {
                        aliasedIndex = i
                        break
                    }
                }
            }
            aliasedIndex
        } else {
            -1
        }
    if (columnNames >= 0) return columnNames
    val suffixed =
        try {
            c.columnNames.joinToString { it }
        } catch (e: Exception) {
            Log.d("RoomCursorUtil", "Cannot collect column names for debug purposes", e)
            "unknown"
        }

    throw IllegalArgumentException("column '$name' does not exist. Available columns: $suffixed")
}

/**
 * Accepts "HTTP/1.0 " or "HTTP/1.1 " followed by three status digits, or "ICY " followed by three,
 * each optionally followed by a space and a message. For example, "HTTP/1.1 200 OK" gives
 * HTTP_1_1, 200 and "OK", and "ICY 200" gives an empty message. Any other shape throws
 * ProtocolException.
 */
@Throws(ProtocolException::class)
fun parseStatusLine(statusLine: String): B.l_2 {
    val protocol: r3.s_2
    val statusCode: Int
    var message: String

    if (statusLine.startsWith("HTTP/1.")) {
        val min = 9
        if (statusLine.length < min || statusLine[8] != ' ') {
            throw ProtocolException("Unexpected status line: $statusLine")
        }
        // The minor version is the digit at index 7, and anything other than 0 or 1, such as
        // "HTTP/1.2", is rejected.
        val httpMinorVersion = statusLine[7] - '0'
        protocol =
            when (httpMinorVersion) {
                0 -> r3.s_2.HTTP_1_0
                1 -> r3.s_2.HTTP_1_1
                else -> throw ProtocolException("Unexpected status line: $statusLine")
            }
        val start = min
        val end = start + 3
        if (statusLine.length < end) throw ProtocolException("Unexpected status line: $statusLine")
        statusCode =
            try {
                statusLine.substring(start, end).toInt()
            } catch (e: NumberFormatException) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
        message =
            if (statusLine.length > end) {
                if (statusLine[end] != ' ') throw ProtocolException("Unexpected status line: $statusLine")
                statusLine.substring(start + 4)
            } else {
                ""
            }
    } else if (statusLine.startsWith("ICY ")) {
        // ICY status lines are treated as HTTP/1.0.
        protocol = r3.s_2.HTTP_1_0
        val start = 4
        val end = start + 3
        if (statusLine.length < end) throw ProtocolException("Unexpected status line: $statusLine")
        statusCode =
            try {
                statusLine.substring(start, end).toInt()
            } catch (e: NumberFormatException) {
                throw ProtocolException("Unexpected status line: $statusLine")
            }
        message =
            if (statusLine.length > end) {
                if (statusLine[end] != ' ') throw ProtocolException("Unexpected status line: $statusLine")
                statusLine.substring(start + 4)
            } else {
                ""
            }
    } else {
        throw ProtocolException("Unexpected status line: $statusLine")
    }

    return B.l_2(protocol, statusCode, message)
}

/**
 * Fills each date field from the first token that matches its pattern and then converts the fields
 * to epoch milliseconds. A missing or out-of-range field throws IllegalArgumentException from
 * require.
 */
fun parseHttpDate(
    end: Int,
    value: String,
): Long {
    val TOKEN_UNINITIALIZED = -1
    var year = TOKEN_UNINITIALIZED
    var month = TOKEN_UNINITIALIZED
    var dayOfMonth = TOKEN_UNINITIALIZED
    var hour = TOKEN_UNINITIALIZED
    var minute = TOKEN_UNINITIALIZED
    var second = TOKEN_UNINITIALIZED
    val matcher = r3.j_2.m.matcher(value)
    var position = 0

    position = indexOfInvalidChar(position, end, value, false)
    // Each token is tried as a time, a day of month, a month and a year, in that order.
    while (position < end) {
        val tokenStart = position
        position = indexOfInvalidChar(position + 1, end, value, true)
        matcher.region(tokenStart, position)
        if (hour == TOKEN_UNINITIALIZED && matcher.usePattern(r3.j_2.m).matches()) {
            hour = matcher.group(1).toInt()
            minute = matcher.group(2).toInt()
            second = matcher.group(3).toInt()
        } else if (dayOfMonth == TOKEN_UNINITIALIZED &&
            matcher.usePattern(r3.j_2.l).matches()
        ) {
            dayOfMonth = matcher.group(1).toInt()
        } else if (month == TOKEN_UNINITIALIZED && matcher.usePattern(r3.j_2.k).matches()) {
            // The month number is the index of the lowercased match within the source text of
            // r3.j_2.k, divided by four.
            month = r3.j_2.k.pattern().indexOf(matcher.group(1).lowercase(Locale.US)) / 4
        } else if (year == TOKEN_UNINITIALIZED && matcher.usePattern(r3.j_2.j).matches()) {
            year = matcher.group(1).toInt()
        }
        position = indexOfInvalidChar(position + 1, end, value, false)
    }
    // Two-digit years are widened, so 94 becomes 1994 and 5 becomes 2005. A missing year stays -1
    // and fails the check below.
    if (year in 70..99) year += 1900
    if (year in 0..69) year += 2000
    require(year >= 1601)
    require(month != TOKEN_UNINITIALIZED)
    require(dayOfMonth in 1..31)
    require(hour in 0..23)
    require(minute in 0..59)
    require(second in 0..59)
    val calendar = GregorianCalendar(s3.b_2.f)
    // With lenient mode off, an impossible date such as day 31 of a 30-day month throws when
    // timeInMillis is read, instead of rolling over.
    calendar.setLenient(false)
    calendar.set(Calendar.YEAR, year)
    calendar.set(Calendar.MONTH, month - 1)
    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth)
    calendar.set(Calendar.HOUR_OF_DAY, hour)
    calendar.set(Calendar.MINUTE, minute)
    calendar.set(Calendar.SECOND, second)
    calendar.set(Calendar.MILLISECOND, 0)
    return calendar.timeInMillis
}

/**
 * Reduces each of the two floats read from size by insetPadding, clamping at zero, and passes them
 * to R1.f_2.a. For example, 10 with padding 4 gives 6, while 3 gives 0 rather than -1.
 */
fun insetSize(
    insetPadding: Float,
    size: Long,
): Long {
    val width = maxOf(0f, c0.a_2.b(size) - insetPadding)
    val height = maxOf(0f, c0.a_2.c(size) - insetPadding)
    return R1.f_2.a(width, height)
}

fun Modifier.border(
    width: Dp,
    color: Color,
    shape: Shape,
) = then(BorderModifierNodeElement(width, SolidColor(color), shape))

/**
 * Draws nothing unless the holder's current value is a PackedValue. The PackedState is remembered
 * with that value as its key, so it is rebuilt only when the value changes.
 */
@Composable
fun renderState(
    holder: ValueHolder,
    action: () -> Unit,
    modifier: Modifier,
    content: B.x_2,
) {
    val value = holder.state.value
    if (value !is PackedValue) return
    ChatTask.render(
        remember(
            value,
        ) { PackedState(value.packedState.takeFirst32Bits()) },
        action,
        Modifier,
        content,
    )
}

/**
 * @param wrapWithBox Whether the pointer input handler for [holder] is attached to the box
 * @param slot The composable content drawn inside the box
 */
@Composable
fun renderWrapped(
    holder: ValueHolder,
    action: () -> Unit,
    content: B.x_2,
    modifier: Modifier,
    wrapWithBox: Boolean,
    slot: @Composable () -> Unit,
) {
    // The modifier is passed through w_2.a with the holder's HolderPointerHandler only when
    // wrapWithBox is true; otherwise it is used unchanged.
    val finalStrategy =
        if (wrapWithBox) {
            w_2.a(modifier, PointerInputKey, HolderPointerHandler(holder, null))
        } else {
            modifier
        }

    // propagateMinConstraints passes the box's minimum size to its children. Because slot is
    // emitted first, the rendered state is drawn above it.
    Box(
        modifier = finalStrategy,
        contentAlignment = W.b_2.d,
        propagateMinConstraints = true,
    ) {
        slot()
        renderState(
            holder,
            action,
            Modifier,
            content,
        )
    }
}

/**
 * Reads the registry currently provided by T.l_2.a and keeps a registry across recomposition and
 * saved-state restore, recreating it when the parent changes. It then provides that registry to
 * content.
 */
@Composable
fun provideLocalContent(content: S.a_2) {
    val parentRegistry = T.l_2.a.current
    val registry =
        rememberSaveable(
            parentRegistry,
            saver = Saver(t.H_2.e, t.G_2(parentRegistry, 1)),
            init = s0.U_2(1, parentRegistry) as () -> t.I_2,
        )
    CompositionLocalProvider(
        T.l_2.a provides registry,
        content = H.c_2(registry, 11, content) as @Composable () -> Unit,
    )
}
