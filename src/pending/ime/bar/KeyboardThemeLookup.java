package ime.bar;

import core.EntriesIterator;
import enums.EnumEntryList;

public final class KeyboardThemeLookup {
    /**
     * Returns the first style whose id equals id. When none matches, PAPER is returned.
     */
    public static KeyboardStyle fromId(String id) {
        EnumEntryList entries = KeyboardStyle.entries;
        EntriesIterator it = new EntriesIterator(4, entries);
        Object obj;
        while (true) {
            if (it.hasNext()) {
                obj = it.next();
                if (((KeyboardStyle) obj).id.equals(id)) {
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
