/*
 * Joins typed text onto the current word like its ChineseWordBreaker base, except for the
 * single-letter word start handled in concatWith. INSTANCE is the shared instance.
 */
package ime.session2;

import app.ime.Language;

import java.util.Set;

public final class ArabicLetterJoiner extends ChineseWordBreaker {

    public static final ArabicLetterJoiner INSTANCE = new ArabicLetterJoiner();

    static {
        Language.Companion companion = Language.Companion;
    }

    public static final Set<Character> joiningLetters =
            new java.util.HashSet<>(java.util.Arrays.asList('\u0627', '\u06d5', '\u06d0', '\u0649', '\u0648', '\u06c7', '\u06c6', '\u06c8'));
    /**
     * Volatile, so a change made on another thread is seen by later concatWith calls; when false,
     * concatWith always returns plain concatenation.
     */
    public static volatile boolean simplifyForMixedLanguage = true;

    @Override
    public String concatWith(String currentWord, String next) {
        // A single joining letter starting a word gets a leading yeh with hamza.
        if (simplifyForMixedLanguage &&
            currentWord.length() == 0 && next.length() == 1 && joiningLetters.contains(next.charAt(0))) {
            return "\u0626" + next;
        }
        return currentWord + next;
    }

}
