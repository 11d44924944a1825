/*
 * A vertical scroll view whose only child is a vertical LinearLayout padded 12 dp on every side.
 * Callers add rows to container and use the exposed layouts loader and onSelected callback.
 */
package app.accessibility2

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView
import app.ime.BackupItem
import cn.alsano.ime.keyboard.model.KeyboardLayoutLoader

internal class KeyboardScrollView(context: Context) : ScrollView(context) {
    private val density = resources.displayMetrics.density
    val layouts: KeyboardLayoutLoader = KeyboardLayoutLoader(context)
    val container: LinearLayout = LinearLayout(context).apply {
        orientation = LinearLayout.VERTICAL
        setPadding(
            (12f * density).toInt(),
            (12f * density).toInt(),
            (12f * density).toInt(),
            (12f * density).toInt(),
        )
    }
    var onSelected: ((BackupItem) -> Unit)? = null

    init {
        // Fill-viewport stretches the container to at least the viewport height when its content
        // is short.
        isFillViewport = true
        addView(container, FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
    }
}
