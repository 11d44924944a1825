package app.support

import android.content.Context

/** Whether the keyboard window is shown; the service reports each change. */
object KeyboardVisibility {
    @Volatile
    var visible = false
        private set

    fun update(context: Context, visible: Boolean) {
        this.visible = visible
    }
}
