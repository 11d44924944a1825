/*
 * Forwards each primary-clip change reported by the system clipboard to the clipboard store, which
 * then rechecks the clipboard itself.
 */
package app.accessibility2;

import android.content.ClipboardManager;
import cn.alsano.ime.keyboard.panel.ClipboardStore;

public final class ClipboardChangeListener
implements ClipboardManager.OnPrimaryClipChangedListener 
{

public final ClipboardStore panel;

public ClipboardChangeListener(ClipboardStore clipboardStore) {
    this.panel = clipboardStore;
}

@Override 
public final void onPrimaryClipChanged() {
    this.panel.checkClipboard();
}

}
