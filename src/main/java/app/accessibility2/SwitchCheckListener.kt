/*
 * Copies a switch's state into the clipboard panel's emptyForSearch flag. When the panel has a
 * listener, it also writes the state to the clipboardEnabled setting, and this cast requires that
 * listener to be an ImeController.
 */
package app.accessibility2

import android.widget.CompoundButton
import ime.session.ImeController

internal class SwitchCheckListener(private val owner: ClipboardPanelView) :
    CompoundButton.OnCheckedChangeListener {
    override fun onCheckedChanged(button: CompoundButton, checked: Boolean) {
        owner.emptyForSearch = checked
        owner.listener?.let { (it as ImeController).graph.settings.clipboardEnabled = checked }
    }
}
