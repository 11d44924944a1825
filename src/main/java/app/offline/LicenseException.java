package app.offline;

import java.io.IOException;

/**
 * IOException that carries a server error key and an HTTP-style status code.
 */
public final class LicenseException extends IOException {

    public final int statusCode;

    public final String errorKey;

    public final String message;

    static {
        kotlin.collections.SetsKt.setOf(new String[]{"purchase_required", "usage_credits_required", "trial_used", "device_trial_exhausted"});
    }

    /**
     * Arguments go key, status, message; message also goes to super.
     */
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
