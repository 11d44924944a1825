/*
 * IOException for licence server failures that carries a status code, a server error key and a
 * message. PURCHASE_KEYS groups the keys that mean buying or credits are needed.
 */
package app.offline;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public final class LicenseException extends IOException {

    /** Error keys that mean the licence has to be bought, or paid for with credits. */
    public static final Set<String> PURCHASE_KEYS = Collections.unmodifiableSet(new HashSet<>(Arrays.asList(
        "purchase_required", "usage_credits_required", "trial_used", "device_trial_exhausted")));

    public final int statusCode;

    /**
     * Callers can test this key against PURCHASE_KEYS. That set is unmodifiable, so a new key has
     * to be added in its declaration.
     */
    public final String errorKey;

    public final String message;

    public LicenseException(String errorKey, int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
        this.errorKey = errorKey;
        this.message = message;
    }

    @Override
    public final String getMessage() {
        return this.message;
    }
}
