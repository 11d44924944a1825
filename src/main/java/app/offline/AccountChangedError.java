/*
 * Singleton block reason for an account that changed during a run, with code -1112 and a prompt to
 * restart the recognition.
 */
package app.offline;

public final class AccountChangedError extends BlockReason {

    public static final AccountChangedError INSTANCE = new AccountChangedError("账号已变更，请重新开始本次识别", -1112);

    public AccountChangedError(String s, int i) {
        super(s, i);
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return !(obj instanceof AccountChangedError) ? false : true;
    }

    /**
     * Fixed hash, so every instance hashes alike, which matches equals ignoring the message and
     * code.
     */
    public final int hashCode() {
        return 767072560;
    }

    public final String toString() {
        return "AccountChanged";
    }
}
