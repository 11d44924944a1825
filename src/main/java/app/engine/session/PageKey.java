/*
 * Identifies a row by its page handle and index. When the handles or indices differ, equality
 * falls back to a native comparison of the two rows.
 */
package app.engine.session;

import cn.alsano.ime.engine.NativeOwnerBridge;

public final class PageKey {
    public final int index;
    public final PageHandle owner;

    public PageKey(PageHandle owner, int index) {
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final boolean equals(Object it) {
        if (this == it) {
            return true;
        }
        if (!(it instanceof PageKey)) {
            return false;
        }
        PageKey other = (PageKey) it;
        PageHandle otherOwner = other.owner;
        PageHandle owner = this.owner;
        // The same handle with the same index is equal without a native call. Otherwise both
        // handles are held through use while the native side decides.
        if (owner == otherOwner && this.index == other.index) {
            return true;
        }
        // Different handles are compared by the native owner
        return owner.handle.use(first -> otherOwner.handle.use(second ->
                NativeOwnerBridge.INSTANCE.pageRowSame(first, this.index, second, other.index)));
    }

    @Override
    public final int hashCode() {
        // A constant hash stays consistent with native equality, since equal keys may differ in
        // handle and index; the cost is that every key shares one bucket.
        return 0;
    }
}
