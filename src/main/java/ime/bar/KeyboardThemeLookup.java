/*
 * Maps a style id to the first KeyboardStyle entry whose getId() equals it, falling back to PAPER
 * when none matches.
 */
package ime.bar;

public final class KeyboardThemeLookup {
    public static KeyboardStyle fromId(String id) {
        java.util.Iterator<KeyboardStyle> it = KeyboardStyle.getEntries().iterator();
        Object obj;
        while (true) {
            if (it.hasNext()) {
                obj = it.next();
                // A null id never equals an entry's id, so it also yields PAPER.
                if (((KeyboardStyle) obj).getId().equals(id)) {
                    break;
                }
            } else {
                obj = null;
                break;
            }
        }
        KeyboardStyle style = (KeyboardStyle) obj;
        return style == null ? KeyboardStyle.PAPER : style;
    }
}
