/*
 * Builds a vertical ScrollView whose single child is a padded LinearLayout. A ScrollView takes
 * only one direct child, so entries are meant to go into layout and never into the ScrollView
 * itself.
 */
package app.accessibility2

import android.content.Context
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.ScrollView

class ScrollContainer(
    context: Context,
    mode: Int,
) : ScrollView(context) {
    /** Gets the value of the tapped entry: an ActionType or a MongolianEncodingMode. */
    var listener: ((Any) -> Unit)? = null
    val density = resources.displayMetrics.density
    val layout = LinearLayout(context).apply { orientation = LinearLayout.VERTICAL }

    /**
     * Padding is given in dp and scaled by density. Mode 1 uses 12, 10, 12, 12 and any other mode
     * 10, 8, 10, 12, so mode 1 at density 2.0 gives 24, 20, 24, 24 px.
     */
    init {
        when (mode) {
            1 -> {
                layout.setPadding(
                    (12f * density).toInt(),
                    (10f * density).toInt(),
                    (12f * density).toInt(),
                    (12f * density).toInt(),
                )
            }

            else -> {
                layout.setPadding(
                    (10f * density).toInt(),
                    (8f * density).toInt(),
                    (10f * density).toInt(),
                    (12f * density).toInt(),
                )
            }
        }
        // When the content is shorter than the viewport, the layout still stretches to the
        // viewport's full height.
        isFillViewport = true
        addView(layout, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
    }
}
