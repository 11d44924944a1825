/*
 * Adapts the platform AccessibilityNodeProvider callbacks onto the X_2 held in field a. Node
 * creation and focus lookup each forward one call and unwrap the returned e_2 into its platform
 * node, and action handling returns X_2's boolean unchanged.
 */
package app.accessibility;

import B.X_2;

import android.os.Bundle;
import android.view.accessibility.AccessibilityNodeInfo;
import android.view.accessibility.AccessibilityNodeProvider;

import java.util.List;

public class f_2 extends AccessibilityNodeProvider {

    public final X_2 a;

    public f_2(X_2 provider) {
        this.a = provider;
    }

    @Override
    public final AccessibilityNodeInfo createAccessibilityNodeInfo(int virtualViewId) {
        e_2 nodeInfo = this.a.g(virtualViewId);
        if (nodeInfo == null) {
            // A null e_2 from X_2 passes through as null.
            return null;
        }
        return nodeInfo.a;
    }

    @Override
    public final List<AccessibilityNodeInfo> findAccessibilityNodeInfosByText(String text, int virtualViewId) {
        // Text search is not forwarded and yields null for any text and view id.
        return null;
    }

    @Override
    public final AccessibilityNodeInfo findFocus(int focusType) {
        e_2 nodeInfo = this.a.j(focusType);
        if (nodeInfo == null) {
            return null;
        }
        return nodeInfo.a;
    }

    @Override
    public final boolean performAction(int virtualViewId, int action, Bundle bundle) {
        return this.a.z(virtualViewId, action, bundle);
    }
}
