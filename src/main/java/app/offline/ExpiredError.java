/*
 * Block reason for expired offline access, with code -1106. Two errors are equal when their
 * sources are the same reference, and the hash follows the source.
 */
package app.offline;

public final class ExpiredError extends BlockReason {

    public final IconView source;

    public ExpiredError(IconView source) {
        // IconView.LICENSE selects the "licence expired, renew" message. Any other source selects
        // the "credential expired, go online to refresh" message.
        super(source == IconView.LICENSE ? "离线授权已到期，请续期后重试" : "本机离线凭证已到期，请联网刷新授权后重试", -1106);
        this.source = source;
    }

    public final boolean equals(Object obj) {
        if (this != obj) {
            return (obj instanceof ExpiredError) && this.source == ((ExpiredError) obj).source;
        }
        return true;
    }

    public final int hashCode() {
        return this.source.hashCode();
    }

    public final String toString() {
        return "Expired(source=" + this.source + ")";
    }
}
