package app.offline;

import kotlin.text.Regex;

/**
 * The trailing plus means one or more characters, so a match is always a whole run.
 */
public abstract class InvisibleCharPattern {

    /** Matches runs of Mongolian script characters and zero-width (non-)joiners. */
    public static final Regex invisibleCharsPattern = new Regex("[\\u1800-\\u18AF\\u200C\\u200D]+");
}
