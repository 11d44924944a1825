/*
 * Extends the f_2 adapter with the extra-data callback, wrapping the platform node in a new e_2
 * and passing id, key and arguments to the held X_2's e method.
 */
package app.accessibility;

import B.X_2;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;

public final class g_2 extends f_2 {
    public g_2(X_2 provider) {
        super(provider);
    }

    @Override
    public final void addExtraDataToAccessibilityNodeInfo(int virtualViewId, AccessibilityNodeInfo accessibilityNodeInfo,
                                                          String extraDataKey, Bundle arguments) {
        a.e(virtualViewId, new e_2(accessibilityNodeInfo), extraDataKey, arguments);
    }

}
