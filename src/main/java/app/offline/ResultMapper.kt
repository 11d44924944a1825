/*
 * Maps one value according to an integer kind fixed at construction. Each invoke casts its
 * argument to the type that kind expects, then either returns a derived value or sets properties
 * on a receiver and returns Unit. An argument of the wrong type throws ClassCastException.
 */
package app.offline

import androidx.compose.ui.graphics.GraphicsLayerScope
import androidx.compose.ui.semantics.Role
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.heading
import androidx.compose.ui.semantics.role
import app.ime.ImeEntry
import app.ime.Language
import app.ime.ui.ActionKind
import app.ui3.SettingsGridEntry
import kotlinx.serialization.json.JsonBuilder

/**
 * 按 [kind] 选择要执行的单参数转换。
 */
internal class ResultMapper(private val kind: Int) : (Any?) -> Any? {
    /**
     * Kinds with no branch of their own, such as 29, reach the else branch. It renders a Throwable
     * as its class name, followed by at most 48 stack frames, one per line.
     */
    override fun invoke(item: Any?): Any? = when (kind) {
        0 -> (item as Asset).sha256
        // Formats a byte as two lowercase hex digits. A negative byte is printed as unsigned, so
        // 10 gives "0a" and -1 gives "ff".
        1, 23, 24 -> "%02x".format(item as Byte)
        // Strips selectors the same way as RoutingAiClient.translate, and a match with no
        // Mongolian letter comes back unchanged.
        2 -> (item as MatchResult).value.let {
            if (it.any { ch -> ch.code in 0x1820..0x18AA }) it.filter { ch -> ch.code.let { c -> c !in 0x180B..0x180D && c != 0x180F && c != 0x200C && c != 0x200D } } else it
        }
        3 -> item as ActionKind
        4 -> (item as Language).code
        5 -> ((item as List<*>).first() as SettingsGridEntry).destination.name
        // Integer division truncates toward zero, so 7 gives 2 and -7 gives -2.
        6 -> (item as Int) / 3
        7 -> Unit
        8, 9, 10, 11, 14, 16, 20 -> { (item as SemanticsPropertyReceiver).role = Role.Button; Unit }
        12 -> Unit
        13, 15 -> { (item as SemanticsPropertyReceiver).heading(); Unit }
        17 -> { (item as GraphicsLayerScope).rotationZ = 90f; Unit }
        18 -> (item as MatchResult).value
        19 -> Unit
        21 -> (item as JsonBuilder).let { it.ignoreUnknownKeys = true; it.prettyPrint = false }
        22 -> (item as ImeEntry).key
        25 -> (item as JsonBuilder).let { it.ignoreUnknownKeys = true; it.prettyPrint = true }
        26, 27 -> (item as JsonBuilder).let { it.ignoreUnknownKeys = true }
        28 -> (item as Throwable).cause
        else -> (item as Throwable).let { "${it.javaClass.name}\n" + it.stackTrace.take(48).joinToString("\n") }
    }
}
