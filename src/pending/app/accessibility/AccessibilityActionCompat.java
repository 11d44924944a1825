/*
 * Wraps a platform AccessibilityNodeInfo.AccessibilityAction together with an integer action id,
 * building the platform object from id and label when none is supplied. The static initializer
 * creates one wrapper per listed action id at class load and keeps eight of them in static fields.
 * Actions newer than the running SDK are passed as null and so are rebuilt from their resource id.
 * Equality and hashing depend only on the wrapped action, and toString prefers a readable name for
 * the id, falling back to the action's label.
 */
package app.accessibility;

import android.os.Build;
import android.view.accessibility.AccessibilityNodeInfo;

public final class AccessibilityActionCompat {
    /**
     * Set once in the static block: c and d hold ids 64 and 128, e and f hold 4096 and 8192, and g
     * to j hold the four scroll-direction actions.
     */
    public static final AccessibilityActionCompat c;
    public static final AccessibilityActionCompat d;
    public static final AccessibilityActionCompat e;
    public static final AccessibilityActionCompat f;
    public static final AccessibilityActionCompat g;
    public static final AccessibilityActionCompat h;
    public static final AccessibilityActionCompat i;
    public static final AccessibilityActionCompat j;
    /**
     * Integer action id; toString looks up its name, but equals and hashCode ignore it.
     */
    public final int b;
    /**
     * Wrapped platform action, typed Object; neither constructor leaves it null, and toString
     * casts it to AccessibilityNodeInfo.AccessibilityAction.
     */
    public final Object a;

    static {
        // Wrappers not kept in a field are still built here, each creating its platform action
        // from the id with a null label.
        new AccessibilityActionCompat(1, (String) null);
        new AccessibilityActionCompat(2, (String) null);
        new AccessibilityActionCompat(4, (String) null);
        new AccessibilityActionCompat(8, (String) null);
        new AccessibilityActionCompat(16, (String) null);
        new AccessibilityActionCompat(32, (String) null);
        c = new AccessibilityActionCompat(64, (String) null);
        d = new AccessibilityActionCompat(128, (String) null);
        new AccessibilityActionCompat(null, 256, null, h_2.class);
        new AccessibilityActionCompat(null, 512, null, h_2.class);
        new AccessibilityActionCompat(null, 1024, null, i_2.class);
        new AccessibilityActionCompat(null, 2048, null, i_2.class);
        e = new AccessibilityActionCompat(4096, (String) null);
        f = new AccessibilityActionCompat(8192, (String) null);
        new AccessibilityActionCompat(16384, (String) null);
        new AccessibilityActionCompat(32768, (String) null);
        new AccessibilityActionCompat(65536, (String) null);
        new AccessibilityActionCompat(null, 131072, null, m_2.class);
        new AccessibilityActionCompat(262144, (String) null);
        new AccessibilityActionCompat(524288, (String) null);
        new AccessibilityActionCompat(1048576, (String) null);
        new AccessibilityActionCompat(null, 2097152, null, n_2.class);
        // The SDK level is read once; each later ternary passes the platform constant only when
        // the device meets that level.
        int sdkInt = Build.VERSION.SDK_INT;
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_ON_SCREEN, android.R.id.accessibilityActionShowOnScreen, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_TO_POSITION, android.R.id.accessibilityActionScrollToPosition, null, k_2.class);
        g = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_UP, android.R.id.accessibilityActionScrollUp, null, null);
        h = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_LEFT, android.R.id.accessibilityActionScrollLeft, null, null);
        i = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_DOWN, android.R.id.accessibilityActionScrollDown, null, null);
        j = new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SCROLL_RIGHT, android.R.id.accessibilityActionScrollRight, null, null);
        // Example: on SDK 28 this passes null, so the constructor creates new
        // AccessibilityAction(android.R.id.accessibilityActionPageUp, null); on 29 and above the
        // platform ACTION_PAGE_UP object is wrapped instead.
        new AccessibilityActionCompat((sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_UP : null), android.R.id.accessibilityActionPageUp, null, null);
        new AccessibilityActionCompat((sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_DOWN : null), android.R.id.accessibilityActionPageDown, null, null);
        new AccessibilityActionCompat((sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_LEFT : null), android.R.id.accessibilityActionPageLeft, null, null);
        new AccessibilityActionCompat((sdkInt >= 29 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PAGE_RIGHT : null), android.R.id.accessibilityActionPageRight, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_CONTEXT_CLICK, android.R.id.accessibilityActionContextClick, null, null);
        new AccessibilityActionCompat(AccessibilityNodeInfo.AccessibilityAction.ACTION_SET_PROGRESS, android.R.id.accessibilityActionSetProgress, null, l_2.class);
        new AccessibilityActionCompat((sdkInt >= 26 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_MOVE_WINDOW : null), android.R.id.accessibilityActionMoveWindow, null, j_2.class);
        new AccessibilityActionCompat((sdkInt >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TOOLTIP : null), android.R.id.accessibilityActionShowTooltip, null, null);
        new AccessibilityActionCompat((sdkInt >= 28 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_HIDE_TOOLTIP : null), android.R.id.accessibilityActionHideTooltip, null, null);
        new AccessibilityActionCompat((sdkInt >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_PRESS_AND_HOLD : null), android.R.id.accessibilityActionPressAndHold, null, null);
        new AccessibilityActionCompat((sdkInt >= 30 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_IME_ENTER : null), android.R.id.accessibilityActionImeEnter, null, null);
        new AccessibilityActionCompat((sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_START : null), android.R.id.accessibilityActionDragStart, null, null);
        new AccessibilityActionCompat((sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_DROP : null), android.R.id.accessibilityActionDragDrop, null, null);
        new AccessibilityActionCompat((sdkInt >= 32 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_DRAG_CANCEL : null), android.R.id.accessibilityActionDragCancel, null, null);
        new AccessibilityActionCompat((sdkInt >= 33 ? AccessibilityNodeInfo.AccessibilityAction.ACTION_SHOW_TEXT_SUGGESTIONS : null), android.R.id.accessibilityActionShowTextSuggestions, null, null);
        // On SDK 34 and above the action comes from d_2.a(); below that it is rebuilt from the
        // scroll-in-direction resource id.
        new AccessibilityActionCompat((sdkInt >= 34 ? d_2.a() : null), android.R.id.accessibilityActionScrollInDirection, null, null);
    }


    /**
     * With no prebuilt action the delegate always creates the platform action from actionId and
     * label.
     */
    public AccessibilityActionCompat(int actionId, String label) {
        this((Object) null, actionId, label, null);
    }

    /**
     * A null action means build one from actionId and label; a non-null action is kept as given,
     * and actionId is recorded either way without being checked against it.
     */
    public AccessibilityActionCompat(Object action, int actionId, String label, Class argumentsClass) {
        this.b = actionId;
        if (action == null) {
            action = new AccessibilityNodeInfo.AccessibilityAction(actionId, label);
        }
        this.a = action;
    }

    /**
     * Equality rests only on the wrapped actions, compared with their own equals; null and other
     * types are unequal.
     */
    public boolean equals(Object object) {
        if (object == null) {
            return false;
        }
        if (!(object instanceof AccessibilityActionCompat)) {
            return false;
        }
        Object otherAction = ((AccessibilityActionCompat) object).a;
        object = this.a;
        if (object == null) {
            if (otherAction != null) {
                return false;
            }
        } else if (!object.equals(otherAction)) {
            return false;
        }
        return true;
    }

    /**
     * Hashes only the wrapped action, with 0 for null, matching equals so equal wrappers hash
     * alike.
     */
    public int hashCode() {
        Object object = this.a;
        int hash = object != null ? object.hashCode() : 0;
        return hash;
    }

    public String toString() {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("AccessibilityActionCompat: ");
        String charSequence = e_2.d(this.b);
        // The cast runs only when the looked-up name is ACTION_UNKNOWN, because && stops first
        // otherwise; a non-AccessibilityAction in a would then throw ClassCastException.
        if (charSequence.equals("ACTION_UNKNOWN") && ((AccessibilityNodeInfo.AccessibilityAction) this.a).getLabel() != null) {
            charSequence = ((AccessibilityNodeInfo.AccessibilityAction) this.a).getLabel().toString();
        }
        stringBuilder.append(charSequence);
        return stringBuilder.toString();
    }
}
