/*
 * Block reason used when offline AI is not yet activated on this device, with code -1107 and a
 * prompt to activate first. All instances compare equal and share one fixed hash.
 */
package app.offline;

public final class ActivationMissingError extends BlockReason {

    public static final ActivationMissingError INSTANCE = new ActivationMissingError("本机尚未激活离线 AI，请先完成设备激活", -1107);

    public ActivationMissingError(String s, int i) {
        super(s, i);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof ActivationMissingError) ? false : true;
    }

    public final int hashCode() {
        return -1652135577;
    }

    public final String toString() {
        return "ActivationMissing";
    }
}
