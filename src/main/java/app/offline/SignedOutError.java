/*
 * Block reason asking the user to sign in before using local AI, with code -1103. Its text
 * "SignedOut" matches the SignedOut UI state, so logs alone do not tell them apart.
 */
package app.offline;

public final class SignedOutError extends BlockReason {

    public static final SignedOutError INSTANCE = new SignedOutError("请先登录以使用本地 AI", -1103);

    public SignedOutError(String s, int i) {
        super(s, i);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof SignedOutError) ? false : true;
    }

    public final int hashCode() {
        return 1583751049;
    }

    public final String toString() {
        return "SignedOut";
    }
}
