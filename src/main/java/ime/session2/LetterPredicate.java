/*
 * Tests true only for lowercase, uppercase or titlecase code points; digits and uncased letters
 * test false.
 */
package ime.session2;

import java.util.function.IntPredicate;

public final class LetterPredicate implements IntPredicate {

    @Override
    public boolean test(int codePoint) {
        return Character.isLowerCase(codePoint) ||
               Character.isUpperCase(codePoint) ||
               Character.isTitleCase(codePoint);
    }

}
