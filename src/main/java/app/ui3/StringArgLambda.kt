/*
 * One callback class whose kind decides what happens with the fixed text. Kinds 0 and 1 set the
 * semantics content description or text and return Unit. Kinds 2 and 3 pass a Long handle and the
 * text to the native bridge and return its result. Any other kind returns whether an Entry's text
 * equals the text.
 */
package app.ui3

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.SemanticsPropertyReceiver
import androidx.compose.ui.semantics.contentDescription
import androidx.compose.ui.text.AnnotatedString
import cn.alsano.ime.engine.NativeOwnerBridge
import cn.alsano.ime.keyboard.panel.ClipboardStore.Entry

class StringArgLambda(

    val text: String,

    val kind: Int
) : (Any?) -> Any? {

    override operator fun invoke(arg: Any?): Any? {
        // Each branch casts the argument, so passing the wrong type for the chosen kind throws
        // ClassCastException.
        return when (kind) {
            0 -> {
                val p = arg as SemanticsPropertyReceiver
                p.contentDescription = text
                Unit
            }
            1 -> {
                val p = arg as SemanticsPropertyReceiver
                p[SemanticsProperties.Text] = listOf(AnnotatedString(text))
                Unit
            }
            2 -> {
                val handle = arg as Long
                NativeOwnerBridge.INSTANCE.unloadOverlay(handle, text)
            }
            3 -> {
                val state = arg as Long
                NativeOwnerBridge.INSTANCE.importSnapshot(
                    state, text, true
                )
            }
            else -> {
                val p = arg as Entry
                // For example, an entry whose text is "abc" gives true only when text is also
                // "abc".
                p.text == text
            }
        }
    }
}
