/*
 * Holds helpers of several kinds: a binary search over entries ordered by their a value, a padded
 * log line, ExtractedText for input methods, a loop that repeats the Final call, a mapping from
 * protocol names to OkHttp Protocol, a nanosecond duration formatter and a night-mode test.
 * applyPathNodes replays path nodes onto a wrapped Android Path. While doing so it tracks the
 * current point, the subpath start and the last control point. For arc nodes it calls
 * addArcToPath, which approximates the elliptical arc with cubic Bézier segments on the same Path.
 */
package app.ezn

// The licence checks of this file (readLicenseFile, verifyInstalledLicense, verifyActivationToken,
// verifyDeviceCertificate, verifyMeteredOcrClaims) are in src/main/java/app/ezn/LicenseUtils.kt.

import D0.J_2
import Z2.u0
import android.content.Context
import android.content.res.Configuration
import android.graphics.Path
import android.util.Base64
import android.view.inputmethod.ExtractedText
import androidx.compose.ui.platform.AndroidCompositionLocals_androidKt
import app.accessibility2.ExpressionParser
import app.license.ui.TrustedKeys
import app.ezn.h_2
import app.ezn.i_2
import app.ezn.j_2
import app.ezn.k_2
import app.ezn.l_2
import app.ezn.m_2
import app.ezn.n_2
import app.ezn.o_2
import app.ezn.p_2
import app.ezn.q_2
import app.ezn.r_2
import app.ezn.s_2
import app.ezn.t_2
import app.ezn.u_2
import app.ezn.v_2
import okhttp3.Protocol
import p.Y_2
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.Locale
import kotlin.coroutines.coroutineContext
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.atan2
import kotlin.math.ceil
import kotlin.math.cos
import kotlin.math.max
import kotlin.math.sin
import kotlin.math.sqrt
import kotlin.math.tan
import org.json.JSONException
import org.json.JSONObject

/**
 * Searches positions 0 to f-1 of d by each entry's a value. With values [0, 10, 20], index 15
 * returns 1 and index 25 returns 2, but index -5 returns 0 even though that entry's value is above
 * it. When f is 0 the loop is skipped and the result is 0.
 */
fun findIndexAtOrBefore(index: Int, intervals: M.d_2<*>): Int {
    var low = 0
    var high = intervals.f - 1
    while (low < high) {
        // mid is always below high, so the read of mid + 1 stays within 0 to f-1.
        val mid: Int = (high - low) / 2 + low
        val mVal: Int = (intervals.d[mid] as t.h_2<*>).a
        if (mVal == index || mVal < index && index < (intervals.d[mid + 1] as t.h_2<*>).a) {
            low = mid
            break
        } else if (mVal < index) {
            low = mid + 1
        } else {
            high = mid - 1
        }
    }
    return low
}

fun logMessage(
    task: u3.a_2,
    loc: u3.c_2,
    msg: String
) {
    // The message is padded to 22 characters so that the following colon lines up across log
    // lines.
    u3.d_2.i.fine(loc.b + " ${msg.padEnd(22)}: ${task.a}")
}

/** Builds Android's extracted text from the given text and selection. */
fun toExtractedText(value: J0.y_2): ExtractedText =
    ExtractedText().apply {
        text = value.a.a
        startOffset = 0
        // A partialStartOffset of -1 tells the input method that text holds the whole content
        // rather than a changed range.
        partialStartOffset = -1
        partialEndOffset = value.a.a.length
        selectionStart = J_2.e(value.b)
        selectionEnd = J_2.d(value.b)
        flags = if (value.a.a.u0('\n').not()) {
            ExtractedText.FLAG_SINGLE_LINE
        } else {
            0
        }
    }

/**
 * Suspends until the list returned by the Final call has no entry with d set, and can loop without
 * end if that never happens.
 */
suspend fun dispatchFinalState(d: o0.A_2) {
    var changes = d.h.v.a
    while (changes.any { it.d }) {
        changes = d.a(o0.j_2.Final).a
    }
}

suspend fun runInContext(
    c: o0.C,
    block: R2.e_2<*, *, *>
) {
    val context = coroutineContext
    app.functions.G0(Y_2(context, block, null))
}

@Throws(IOException::class)
fun get(name: String): Protocol = when (name) {
    "http/1.0" -> Protocol.HTTP_1_0
    "http/1.1" -> Protocol.HTTP_1_1
    "h2_prior_knowledge" -> Protocol.H2_PRIOR_KNOWLEDGE
    "h2" -> Protocol.HTTP_2
    "spdy/3.1" -> Protocol.SPDY_3
    "quic" -> Protocol.QUIC
    else -> throw IOException("Unexpected protocol: $name")
}


/**
 * Draws an elliptical arc between two points with the given radii and rotation in degrees,
 * starting from the path's current point, as consecutive cubic curves of at most 45 degrees each.
 */
fun addArcToPath(
    path: app.config.H_2,
    startX: Double, startY: Double,
    endX: Double, endY: Double,
    rx: Double, ry: Double,
    angleD: Double
) {
    val angleR = angleD / 180 * PI
    val c: Double = cos(angleR)
    val s: Double = sin(angleR)

    // The endpoints are rotated by minus the angle and divided by the radii, so the ellipse
    // becomes a unit circle.
    val x1: Double = (startY * s + startX * c) / rx
    val y1: Double = (startY * c + -startX * s) / ry
    val x2: Double = (endY * s + endX * c) / rx
    val y2: Double = (endY * c + -endX * s) / ry

    val dx: Double = x1 - x2
    val dy: Double = y1 - y2
    val midX: Double = (x1 + x2) / 2
    val midY: Double = (y1 + y2) / 2
    // sp is the squared chord length in unit space, and zero means the endpoints coincide, so
    // nothing is drawn.
    val sp: Double = dy * dy + dx * dx
    if (sp == 0.0) return
    // s1 is the squared distance from the chord midpoint to the circle centre, measured in chord
    // lengths. It is negative when the chord is longer than 2, the unit diameter.
    val s1 = 1.0 / sp - 0.25
    if (s1 < 0.0) {
        // Radii too small for the endpoints: scale them up and retry
        val adjust = (sqrt(sp) / 1.99999).toFloat().toDouble()
        addArcToPath(path, startX, startY, endX, endY, rx * adjust, ry * adjust, angleD)
        return
    }
    val sq = sqrt(s1)
    val ax: Double = midX - sq * dy
    val ay: Double = midY + dx * sq
    var t1: Double = atan2(y1 - ay, x1 - ax)
    var t2: Double = atan2(y2 - ay, x2 - ax) - t1
    // A negative sweep gets 2π added, so -π/2 becomes 3π/2.
    if (!(t2 >= 0)) {
        if (t2 > 0) {
            t2 -= (PI * 2)
        } else {
            t2 += (PI * 2)
        }
    }

    // The centre is scaled back by the radii and rotated by the angle into the caller's
    // coordinates.
    val sx = ax * rx
    val sy = ay * ry

    val centerX = sx * c - sy * s
    val centerY = sy * c + sx * s

    // Each segment spans at most π/4, so a sweep of 3π/2 gives 6 segments.
    val segments: Int = ceil(abs(t2 * 4 / PI)).toInt()
    val cP1 = cos(angleR)
    val sP1 = sin(angleR)
    val cAngleStart = cos(t1)
    val sAngleStart = sin(t1)
    val negRx = -rx
    val negRxCos = negRx * cP1
    val rySin = ry * sP1
    val negRxSin = negRx * sP1
    val ryCos = ry * cP1
    val step: Double = t2 / segments
    // prevDx and prevDy are the ellipse's derivative at the start angle and give the first control
    // point's direction.
    var prevDy = cAngleStart * ryCos + sAngleStart * negRxSin
    var prevDx = negRxCos * sAngleStart - rySin * cAngleStart
    var curX = startX
    var curY = startY
    for (i in 0 until segments) {
        val eta = t1 + step
        val sinEta = sin(eta)
        val cosEta = cos(eta)

        val nextX = rx * cP1 * cosEta + centerX - rySin * sinEta
        val nextY = ryCos * sinEta + (rx * sP1 * cosEta + centerY)
        val nextDx = negRxCos * sinEta - rySin * cosEta
        val nextDy = cosEta * ryCos + sinEta * negRxSin

        val delta = eta - t1
        val tanHalf: Double = tan(delta / 2)
        // For a segment of π/4, tan(π/8)² ≈ 0.1716, so alpha = (√4.5147 − 1) × 0.7071 / 3 ≈
        // 0.2651, the fraction of each tangent used for the control points.
        val alpha = (sqrt(3.0 * tanHalf * tanHalf + 4) - 1) * sin(delta) / 3
        (path as d0.i_2).a.cubicTo(
            (prevDx * alpha + curX).toFloat(),
            (prevDy * alpha + curY).toFloat(),
            (nextX - alpha * nextDx).toFloat(),
            (nextY - alpha * nextDy).toFloat(),
            nextX.toFloat(),
            nextY.toFloat()
        )
        // The next segment starts at this end point and reuses its end tangent, so the curves join
        // smoothly.
        curX = nextX
        curY = nextY
        t1 = eta
        prevDy = nextDy
        prevDx = nextDx
    }
}

/**
 * Takes nanoseconds and rounds half away from zero into s, ms or µs, right-aligned in six
 * characters, with a trailing space after s so that every unit takes two characters. For example,
 * 999_499 gives 999 µs, 999_500 gives 1 ms, and -1_500 gives -2 µs, because the division truncates
 * toward zero.
 */
fun formatDuration(l: Long): String = "%6s".format(
    when {
        l <= -999_500_000L -> "${(l - 500_000_000L) / 1_000_000_000L} s "
        l <= -999_500L -> "${(l - 500_000L) / 1_000_000L} ms"
        l <= 0L -> "${(l - 500L) / 1_000L} \u00B5s"
        l < 999_500L -> "${(l + 500L) / 1_000L} \u00B5s"
        l < 999_500_000L -> "${(l + 500_000L) / 1_000_000L} ms"
        else -> "${(l + 500_000_000L) / 1_000_000_000L} s "
    }
)

/**
 * Compares only the night bits of uiMode on the Configuration that composer.k returns.
 */
fun isNightMode(composer: K.p_2): Boolean =
    ((composer.k(AndroidCompositionLocals_androidKt.a) as Configuration).uiMode and
        Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES

/**
 * 逐节点把 path 指令重放到 [helper] 的 Path 上。
 */
fun applyPathNodes(nodes: List<v_2>, helper: app.config.H_2) {
    // The even-odd fill type is read before rewind and passed to pw.f afterwards.
    val pw = helper as d0.i_2
    val oddEven = if (pw.a.fillType == Path.FillType.EVEN_ODD) 1 else 0
    pw.a.rewind()
    pw.f(oddEven)
    // xPos and yPos are the current point, prevCx and prevCy the last control point used by the
    // smooth-curve nodes, and segStartX and segStartY the subpath start that close returns to.
    var xPos = 0f; var yPos = 0f; var prevCx = 0f; var prevCy = 0f
    var segStartX = 0f; var segStartY = 0f
    // last holds the previous node, and its a flag decides whether the smooth-curve nodes reflect
    // the previous control point. It starts as the first node, or h_2.b for an empty list.
    var last: v_2 = nodes.firstOrNull() ?: h_2.b
    for (n in nodes) {
        when (n) {
            is h_2 -> { pw.a.close(); xPos = segStartX; prevCx = xPos; yPos = segStartY; prevCy = yPos }
            is r_2 -> { pw.a.rMoveTo(n.b, n.c); xPos += n.b; yPos += n.c; segStartX = xPos; segStartY = yPos }
            is l_2 -> { pw.a.moveTo(n.b, n.c); xPos = n.b; yPos = n.c; segStartX = xPos; segStartY = yPos }
            is q_2 -> { pw.a.rLineTo(n.b, n.c); xPos += n.b; yPos += n.c }
            is k_2 -> { pw.a.lineTo(n.b, n.c); xPos = n.b; yPos = n.c }
            is p_2 -> { pw.a.rLineTo(n.b, 0f); xPos += n.b }
            is j_2 -> { pw.a.lineTo(n.b, yPos); xPos = n.b }
            is t_2 -> { pw.a.rLineTo(0f, n.b); yPos += n.b }
            is u_2 -> { pw.a.lineTo(xPos, n.b); yPos = n.b }
            is o_2 -> { pw.a.rCubicTo(n.b, n.c, n.d, n.e, n.f, n.g); prevCx = xPos + n.d; prevCy = yPos + n.e; xPos += n.f; yPos += n.g }
            is i_2 -> { pw.a.cubicTo(n.b, n.c, n.d, n.e, n.f, n.g); prevCx = n.d; prevCy = n.e; xPos = n.f; yPos = n.g }
            is s_2 -> {
                // The reflection is relative to the current point: current (10,10) with control
                // (8,6) gives (2,4). When last.a is false, the first control point is the current
                // point itself.
                val relX = if (last.a) xPos - prevCx else 0f
                val relY = if (last.a) yPos - prevCy else 0f
                pw.a.rCubicTo(relX, relY, n.b, n.c, n.d, n.e)
                prevCx = xPos + n.b; prevCy = yPos + n.c; xPos += n.d; yPos += n.e
            }
            is m_2 -> {
                // The reflection is absolute: 2 × (10,10) − (8,6) gives (12,14). When last.a is
                // false, the current point is used unchanged.
                if (last.a) { xPos *= 2; yPos *= 2; xPos -= prevCx; yPos -= prevCy }
                pw.a.cubicTo(xPos, yPos, n.b, n.c, n.d, n.e)
                prevCx = n.b; prevCy = n.c; xPos = n.d; yPos = n.e
            }
            is n_2 -> {
                val nextX = xPos + n.b; val nextY = 0f + yPos
                // The arc goes horizontally by n.b with both radii at 1.5 and no rotation. When
                // |n.b| exceeds 3, addArcToPath scales the radii up to span the chord.
                addArcToPath(pw, xPos.toDouble(), yPos.toDouble(), nextX.toDouble(), nextY.toDouble(), 1.5, 1.5, 0.0)
                xPos = nextX; prevCx = xPos; yPos = nextY; prevCy = yPos
            }
        }
        // Updated after every node, so each node sees the one just before it.
        last = n
    }
}
