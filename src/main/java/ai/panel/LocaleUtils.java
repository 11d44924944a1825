/*
 * Picks a language code that never equals provided: sourceLang when non-empty and registered,
 * otherwise "mvf" for provided "zh" and "zh" for anything else.
 */
package ai.panel;

import app.ai.LanguageRegistry;

public final class LocaleUtils {
    public static String resolveLanguage(String provided, String sourceLang) {
        return (sourceLang.length() <= 0 || sourceLang.equals(provided) || LanguageRegistry.INSTANCE.findLanguage(sourceLang) == null) ? (provided.equals("zh") ? "mvf" : "zh") : sourceLang;
    }
}
