/*
 * Immutable pair of counts with value equality. Two instances are equal only when both failed and
 * unconfirmed match, and hashCode and toString are built from the same two fields, so they stay
 * consistent with equals.
 */
package app.ui3;

public final class LearningClearResult {
    public final int failed;
    public final int unconfirmed;

    public LearningClearResult(int n, int n2) {
        this.failed = n;
        this.unconfirmed = n2;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof LearningClearResult)) {
            return false;
        }
        LearningClearResult learningClearResult = (LearningClearResult)object;
        int n2 = learningClearResult.failed;
        if (this.failed != n2) {
            return false;
        }
        int n3 = this.unconfirmed;
        int n4 = learningClearResult.unconfirmed;
        if (n3 != n4) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Integer.hashCode returns the int itself, so the hash is 31 * failed + unconfirmed. For
        // example, failed 2 and unconfirmed 5 give 62 + 5 = 67. Large values wrap around on
        // overflow.
        int n = Integer.hashCode(this.failed);
        int n2 = 31 * n;
        int n3 = Integer.hashCode(this.unconfirmed);
        return n2 + n3;
    }

    @Override
    public final String toString() {
        // For failed 2 and unconfirmed 5 this yields LearningClearResult(failed=2, unconfirmed=5).
        StringBuilder stringBuilder = new StringBuilder("LearningClearResult(failed=");
        int n = this.failed;
        stringBuilder.append(n);
        stringBuilder.append(", unconfirmed=");
        int n2 = this.unconfirmed;
        stringBuilder.append(n2);
        stringBuilder.append(")");
        String string2 = stringBuilder.toString();
        return string2;
    }
}
