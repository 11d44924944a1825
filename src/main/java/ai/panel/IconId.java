/*
 * Shared character sets and a code-point list for scanning text: marks that end a sentence, a
 * wider punctuation set, and zero-digit code points.
 */
package ai.panel;

import java.util.List;
import java.util.Set;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;

public abstract class IconId {
    /**
     * ASCII '.', '!' and '?' plus non-ASCII marks given as escapes. The set holds boxed Character
     * values, so contains must be called with a char or Character; an Integer code point never
     * matches.
     */
    public static final Set<Character> sentenceEnders = ArraysKt.toSet(new Character[]{Character.valueOf('.'), Character.valueOf('\u3002'), Character.valueOf('!'), Character.valueOf('?'), Character.valueOf('\uff01'), Character.valueOf('\uff1f'), Character.valueOf('\u0f0d'), Character.valueOf('\u0f0e'), Character.valueOf('\u1803'), Character.valueOf('\u061f'), Character.valueOf('\u06d4')});
    /**
     * Superset of sentenceEnders: each of its eleven characters appears here too, alongside
     * commas, semicolons, colons, quotes, parentheses and further escaped marks. Checking a
     * character against this set therefore also catches every sentence end, so callers that need
     * to tell the two apart must test sentenceEnders first.
     */
    public static final Set<Character> punctuation = ArraysKt.toSet(new Character[]{Character.valueOf(','), Character.valueOf('.'), Character.valueOf('!'), Character.valueOf('?'), Character.valueOf(';'), Character.valueOf(':'), Character.valueOf('\u3001'), Character.valueOf('\uff0c'), Character.valueOf('\u3002'), Character.valueOf('\uff01'), Character.valueOf('\uff1f'), Character.valueOf('\uff1b'), Character.valueOf('\uff1a'), Character.valueOf('\"'), Character.valueOf('\''), Character.valueOf('\u201c'), Character.valueOf('\u201d'), Character.valueOf('\u2018'), Character.valueOf('\u2019'), Character.valueOf('('), Character.valueOf(')'), Character.valueOf('\uff08'), Character.valueOf('\uff09'), Character.valueOf('\u300a'), Character.valueOf('\u300b'), Character.valueOf('\u300c'), Character.valueOf('\u300d'), Character.valueOf('\u2026'), Character.valueOf('\u2014'), Character.valueOf('\uff0d'), Character.valueOf('\u00b7'), Character.valueOf('\u00ab'), Character.valueOf('\u00bb'), Character.valueOf('\u0f0d'), Character.valueOf('\u0f0e'), Character.valueOf('\u1802'), Character.valueOf('\u1803'), Character.valueOf('\u1804'), Character.valueOf('\u1805'), Character.valueOf('\u060c'), Character.valueOf('\u061b'), Character.valueOf('\u061f'), Character.valueOf('\u06d4')});
    // Code points of the digit zero in several scripts
    public static final List<Integer> digitCodePoints = CollectionsKt.listOf(new Integer[]{Integer.valueOf(3872), Integer.valueOf(6160), Integer.valueOf(1632), Integer.valueOf(1776), Integer.valueOf(65296)});
}
