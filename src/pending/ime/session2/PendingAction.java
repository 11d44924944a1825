package ime.session2;

import app.ui3.EditorStateAction;
import kotlin.jvm.functions.Function0;

/**
 * Pairs an editor state action with a Function0. Equality and hash use both fields, so neither may
 * be null when they are called.
 */
public final class PendingAction {

    public final EditorStateAction key;
    public final Function0 action;

    public PendingAction(EditorStateAction key, Function0 action) {
        this.key = key;
        this.action = action;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PendingAction)) return false;
        PendingAction that = (PendingAction) other;
        if (!key.equals(that.key)) return false;
        // Function0 objects that do not override equals, such as ActionOp, compare by identity
        // here.
        if (!action.equals(that.action)) return false;
        return true;
    }

    @Override
    public int hashCode() {
        int r = key.hashCode();
        // For example, key hash 2 and action hash 5 give 2 × 31 + 5 = 67.
        r = r * 31 + action.hashCode();
        return r;
    }

    @Override
    public String toString() {
        return "Pending(ownsTarget=" + key + ", action=" + action + ")";
    }
}
