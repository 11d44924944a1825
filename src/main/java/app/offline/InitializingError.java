/*
 * Block reason shown while local AI is still initializing, with code -1102 and a prompt to retry
 * shortly. All instances compare equal and hash to one constant.
 */
package app.offline;

public final class InitializingError extends BlockReason {

    public static final InitializingError INSTANCE = new InitializingError("正在初始化本地 AI，请稍后重试", -1102);

    public InitializingError(String s, int i) {
        super(s, i);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof InitializingError) ? false : true;
    }

    public final int hashCode() {
        return 2106462198;
    }

    public final String toString() {
        return "Initializing";
    }
}
