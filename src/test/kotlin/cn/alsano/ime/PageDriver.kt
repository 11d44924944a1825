package cn.alsano.ime

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import java.util.concurrent.TimeUnit
import org.robolectric.shadows.ShadowLooper

/**
 * Presses and types on the Compose pages under [root] through their semantics, on the main
 * looper as the app runs them (coroutines resume there), moving its clock on so frames come.
 */
class PageDriver(private val root: View) {
    @OptIn(ExperimentalComposeUiApi::class)
    private fun nodes(view: View = root): List<SemanticsNode> = when (view) {
        is RootForTest -> descendants(view.also { it.measureAndLayoutForTest() }.semanticsOwner.unmergedRootSemanticsNode)
        is ViewGroup -> (0 until view.childCount).flatMap { nodes(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun descendants(node: SemanticsNode): List<SemanticsNode> = listOf(node) + node.children.flatMap { descendants(it) }

    private fun texts(node: SemanticsNode) = node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text }

    /** The texts shown now, in order. */
    fun texts(): List<String> = nodes().flatMap { texts(it) }

    /** Clicks the nearest clickable node holding [label], scrolling the page down to it when needed; false when there is none. */
    fun press(label: String): Boolean {
        for (i in 0 until 10) {
            val target = nodes().filter { label in texts(it) }
                .firstNotNullOfOrNull { node -> generateSequence(node) { it.parent }.firstOrNull { SemanticsActions.OnClick in it.config } }
            if (target != null) {
                target.config[SemanticsActions.OnClick].action?.invoke()
                idle()
                return true
            }
            nodes().filter { SemanticsActions.ScrollBy in it.config }.forEach { it.config[SemanticsActions.ScrollBy].action?.invoke(0f, 600f) }
            idle()
        }
        return false
    }

    /** Types [text] into the text field labelled [label]; false when there is none. */
    fun type(label: String, text: String): Boolean {
        val field = nodes().firstOrNull { SemanticsActions.SetText in it.config && descendants(it).any { d -> label in texts(d) } }
            ?: return false
        field.config[SemanticsActions.SetText].action?.invoke(AnnotatedString(text))
        idle()
        return true
    }

    /** Waits up to five seconds for a text containing [text] to show; false when none does. */
    fun await(text: String): Boolean {
        for (i in 0 until 100) {
            idle()
            if (texts().any { it.contains(text) }) return true
            Thread.sleep(50)
        }
        return false
    }

    private fun idle() = ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS)
}
