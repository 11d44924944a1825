/*
 * Shared instance of ChineseWordBreaker with no overrides; the static block only reads
 * Language.Companion.
 */
package ime.session2;

import app.ime.Language;

public final class DefaultSingleton extends ChineseWordBreaker {

    public static final DefaultSingleton INSTANCE = new DefaultSingleton();

    static {
        Language.Companion companion = Language.Companion;
    }

}
