/*
 * Gathers stateless helpers for Compose borders and pointer input, TLS handshake capture, autofill
 * ids and OCR text assembly, and leaves an abstract handleInput/computeOutput pair to subclasses.
 * No helper calls another, so they can be used in any order. The shared type is Line, which
 * parseTextPieces builds from JSON entries and sorts into reading order.
 */
package app.ocr

import android.os.Build
import android.view.View
import androidx.compose.foundation.BorderStroke
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.input.pointer.AwaitPointerEventScope
import androidx.compose.ui.input.pointer.PointerEvent
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.isSecondaryPressed
import androidx.core.view.autofill.AutofillIdCompat
import okhttp3.CipherSuite
import okhttp3.Handshake
import okhttp3.TlsVersion
import okhttp3.internal.immutableListOf
import org.json.JSONObject
import java.io.IOException
import java.security.cert.Certificate
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession

abstract class OcrUtils {
    abstract fun handleInput(input: OcrInput): Boolean

    abstract fun computeOutput(input: OcrInput): Any

    companion object {
        fun createBorderStroke(
            width: Dp,
            color: Color,
        ): BorderStroke = BorderStroke(width, SolidColor(color))

        /**
         * Loops without limit. It returns only when an event with the secondary button pressed
         * carries changes that all pass the check below, and then returns the first change.
         */
        suspend fun AwaitPointerEventScope.awaitFirstReadyResult(): Any {
            var current =
                awaitPointerEvent(
                    PointerEventPass.Main,
                )
            while (true) {
                current as PointerEvent
                // Events without the secondary button held are skipped, and the loop waits for the
                // next one.
                if (current.buttons.isSecondaryPressed) {
                    val items = current.changes
                    var isReady = true
                    for (i in items.indices) {
                        val item = items[i]
                        // An item passes only when it is pressed, was not pressed before and is not consumed.
                        if (!item.isConsumed && !item.previousPressed && item.pressed) continue
                        isReady = false
                        break
                    }
                    if (isReady) {
                        return items[0]
                    }
                }
                current =
                    awaitPointerEvent(
                        PointerEventPass.Main,
                    )
            }
        }

        /**
         * Returns true when current equals expected, or when one pair of parentheses spans the
         * whole of current and its trimmed inside equals expected. For example, "( abc )" matches
         * "abc", but "((abc))" does not, since only one layer is removed.
         */
        fun matchesWrapped(
            current: String,
            expected: String?,
        ): Boolean {
            if (current == expected) return true
            if (current.isEmpty()) return false

            var depth = 0
            for (i in current.indices) {
                val char = current[i]
                val isFirst = i == 0
                if (isFirst && char != '(') return false

                if (char == '(') {
                    depth++
                } else if (char == ')') {
                    // If the depth returns to zero before the last character, the outer pair does
                    // not span the string, as in "(a)(b)".
                    depth--
                    if (depth == 0 && i != current.length - 1) return false
                }
            }
            // A nonzero depth means unbalanced input such as "((a)", which fails. A null expected
            // never matches here.
            return depth == 0 && current.substring(1, current.length - 1).trim() == expected
        }

        /**
         * Builds an OkHttp Handshake from a session. A null cipher suite or protocol raises
         * IllegalStateException, while the NULL cipher suites and the protocol NONE raise
         * IOException.
         */
        @Throws(IOException::class)
        fun handshakeFromSession(session: SSLSession): Handshake {
            val emptyCerts = emptyList<Certificate>()
            val cipherString = session.cipherSuite ?: error("cipherSuite == null")
            if (cipherString == "TLS_NULL_WITH_NULL_NULL" || cipherString == "SSL_NULL_WITH_NULL_NULL") {
                throw IOException("cipherSuite == $cipherString")
            }
            val cipherSuite = CipherSuite.forJavaName(cipherString)

            val tlsVersion = session.protocol ?: error("tlsVersion == null")
            if ("NONE" == tlsVersion) throw IOException("tlsVersion == NONE")

            val x =
                TlsVersion
                    .forJavaName(
                        tlsVersion,
                    )
            // An unverified peer yields an empty peer list instead of failing, and a null local
            // chain also becomes empty.
            val peerCerts =
                try {
                    session.peerCertificates?.let { immutableListOf(*it) } ?: emptyCerts
                } catch (e: SSLPeerUnverifiedException) {
                    emptyCerts
                }
            val localCerts = session.localCertificates
            val finalLocal = localCerts?.let { immutableListOf(*it) } ?: emptyCerts

            return Handshake.get(
                x,
                cipherSuite,
                peerCerts,
                finalLocal,
            )
        }

        fun getAutofillId(view: View): AutofillIdCompat? {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val id = view.autofillId
                return AutofillIdCompat.toAutofillIdCompat(id)
            }
            return null
        }

        /**
         * Merges OCR pieces into one string. Positioned lines from JSON pieces come first, sorted
         * by y and then x, followed by plain-text lines in input order, all joined with newlines
         * and trimmed.
         */
        fun parseTextPieces(pieces: ArrayList<String>): String {
            val items = ArrayList<Line>()
            val fallback = ArrayList<String>()
            for (p in pieces) {
                val item = p.trim()
                val parsed =
                    if (item.startsWith("{")) {
                        runCatching { JSONObject(item) }.getOrNull()
                    } else {
                        null
                    }

                // A JSON piece without a content array also falls back, but a piece whose array
                // yields no usable entries adds nothing at all.
                val result = parsed?.optJSONArray("content")
                val parsedItems =
                    if (result != null) {
                        val pList = ArrayList<Line>(result.length())
                        for (i in 0 until result.length()) {
                            val entry =
                                result
                                    .optJSONObject(
                                        i,
                                    ) ?: continue
                            // Non-object entries and entries with a missing or empty txt are
                            // skipped, and a missing y or x defaults to 0.
                            val t =
                                entry.optString("txt", "")
                                    .takeIf({ it.isNotEmpty() })
                                    ?: continue
                            pList.add(
                                Line(
                                    y = entry.optInt("y", 0),
                                    x = entry.optInt("x", 0),
                                    text = t,
                                ),
                            )
                        }
                        pList
                    } else {
                        null
                    }

                if (parsedItems != null) {
                    items.addAll(parsedItems)
                } else {
                    // The untrimmed piece is split on newlines and blank lines are dropped, so the
                    // kept lines retain their own spacing.
                    fallback += p.split('\n').filter({ it.isNotBlank() })
                }
            }

            // sortedWith is stable, so equal positions keep their input order. For example,
            // entries A at y 10, x 5 and B at y 10, x 1, plus a piece "foo\n\nbar", give
            // "B\nA\nfoo\nbar".
            val navText = items.sortedWith(compareBy<Line> { it.y }.thenBy { it.x }).map({ it.text }) + fallback
            return navText.joinToString("\n").trim()
        }
    }
}
