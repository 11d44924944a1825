import com.ibm.icu.lang.UCharacter;
import com.ibm.icu.lang.UProperty;

/**
 * Prints the grapheme property table that backspace reads (ime.session2 propertyRanges): packed
 * (first, last, flags) ranges of the code points with any flag, in code point order. Flags: 1
 * Extend, 2 ZWJ, 4 SpacingMark, 8 Prepend, 16 Regional_Indicator, 32 Extended_Pictographic.
 * Run: java -cp icu4j.jar tools/GraphemeTable.java
 */
public class GraphemeTable {
    static int flags(int cp) {
        int f = 0;
        switch (UCharacter.getIntPropertyValue(cp, UProperty.GRAPHEME_CLUSTER_BREAK)) {
            case UCharacter.GraphemeClusterBreak.EXTEND: f |= 1; break;
            case UCharacter.GraphemeClusterBreak.ZWJ: f |= 2; break;
            case UCharacter.GraphemeClusterBreak.SPACING_MARK: f |= 4; break;
            case UCharacter.GraphemeClusterBreak.PREPEND: f |= 8; break;
            case UCharacter.GraphemeClusterBreak.REGIONAL_INDICATOR: f |= 16; break;
            default: break;
        }
        if (UCharacter.hasBinaryProperty(cp, UProperty.EXTENDED_PICTOGRAPHIC)) f |= 32;
        return f;
    }

    public static void main(String[] args) {
        StringBuilder out = new StringBuilder();
        int ranges = 0;
        int cp = 0;
        while (cp <= 0x10FFFF) {
            int f = flags(cp);
            if (f == 0) { cp++; continue; }
            int last = cp;
            while (last + 1 <= 0x10FFFF && flags(last + 1) == f) last++;
            if (ranges % 4 == 0) out.append("\n   ");
            out.append(String.format(" 0x%04X, 0x%04X, %d,", cp, last, f));
            ranges++;
            cp = last + 1;
        }
        System.out.println("// " + ranges + " ranges, Unicode " + UCharacter.getUnicodeVersion());
        System.out.println(out);
    }
}
