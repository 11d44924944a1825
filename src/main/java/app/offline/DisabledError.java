/*
 * Block reason for local AI being switched off on this device, with code -1104. Equality depends
 * only on the class, so every instance matches and shares one fixed hash.
 */
package app.offline;

public final class DisabledError extends BlockReason {

    public static final DisabledError INSTANCE = new DisabledError("当前设备的本地 AI 已关闭", -1104);

    public DisabledError(String s, int i) {
        super(s, i);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof DisabledError) ? false : true;
    }

    public final int hashCode() {
        return -821083483;
    }

    public final String toString() {
        return "Disabled";
    }
}
