/*
 * Character helpers for ASCII word checks and for mapping full-width digits and the listed symbols
 * to their ASCII forms.
 */
package ime.session2;

public final class AsciiCharsKt {

    public static final boolean isWordChar(char ch) {
        // Accepts only ASCII 'a'–'z', 'A'–'Z', '0'–'9' and underscore.
        return (97 <= ch && ch < 123) || (65 <= ch && ch < 91) || (48 <= ch && ch < 58) || ch == '_';
    }

    public static final char toHalfWidth(char ch) {
        // For example 65296 maps to 65296 − 65248 = 48, which is '0', and 65305 maps to 57, which
        // is '9'.
        if (65296 <= ch && ch < 65306) {
            return (char) (ch - 65248);
        }
        if (ch == 65291) {
            return '+';
        }
        if (ch == 65293) {
            return '-';
        }
        if (ch == 65290) {
            return '*';
        }
        if (ch == 65295) {
            return '/';
        }
        if (ch == 65294) {
            return '.';
        }
        if (ch == 65288) {
            return '(';
        }
        if (ch == 65289) {
            return ')';
        }
        if (ch == 65285) {
            return '%';
        }
        if (ch == 65309) {
            return '=';
        }
        // Unlisted characters pass through unchanged.
        return ch;
    }

}
