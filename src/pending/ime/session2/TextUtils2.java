package ime.session2;

import kotlin.Pair;

import java.util.List;

/**
 * Per-language text rules. concatWith lets a language change how the next input joins the current
 * word.
 */
public interface TextUtils2 {

    String locale();

    String separator();

    String stripAccents(String word);

    boolean isBlank(String word);

    boolean isNumeric(String word);

    boolean isEmail(String word);

    String concatWith(String currentWord, String next);

    Pair splitAt(CharSequence word, String separator);

    List tokenize(CharSequence word);

    boolean isActive();

    boolean isEnabled();

    boolean isValid(String word);

    String normalize(String word);

    /**
     * Shared instance exposed through the interface.
     */
    Companion Companion = ime.session2.Companion.INSTANCE;

}
