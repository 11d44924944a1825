package ime.session2;

import kotlin.Pair;

import java.util.List;

/**
 * Per-language text rules. concatWith lets a language change how the next input joins the current
 * word.
 */
public interface TextUtils2 {

    /** What follows a committed word or syllable ("" when nothing does). */
    String trailingSeparator();

    /** The sentence end that a double space types. */
    String separator();

    /** The composition as it is shown and committed (transliterated where the keys map to letters). */
    String convert(String word);

    /** Whether [text] goes into the composition rather than being committed as a symbol. */
    boolean isWordChar(String text);

    /** Whether [text] ends a sentence, which drops the prediction context. */
    boolean isSentenceEnd(String text);

    boolean isEmail(String word);

    String concatWith(String currentWord, String next);

    /** How many characters before the cursor typing [text] replaces, and the text to insert. */
    Pair<Integer, String> punctuationReplacement(CharSequence before, String text);

    List<String> tokenize(CharSequence before);

    boolean isActive();

    boolean isEnabled();

    /** Whether [word] attaches to the word before it (a suffix or a syllable mark). */
    boolean isValid(String word);

    String normalize(String word);
}
