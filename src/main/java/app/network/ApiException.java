/*
 * Checked I/O error carrying an HTTP status code and a message; getMessage returns the stored
 * message field.
 */
package app.network;

import java.io.IOException;

/** 网络/接口错误,携带 HTTP 状态码与错误信息。 */
public final class ApiException extends IOException {
    public final int code;
    public final String message;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    @Override public final String getMessage() { return message; }
}
