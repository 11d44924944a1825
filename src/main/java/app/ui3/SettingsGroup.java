/*
 * Holds a settings section as a title resource id plus its list of entries, and compares two
 * sections by both values.
 */
package app.ui3;

import java.util.List;

public final class SettingsGroup {
    public final int titleRes;
    public final List entries;

    public SettingsGroup(int i, List list) {
        this.titleRes = i;
        this.entries = list;
    }

    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof SettingsGroup)) {
            return false;
        }
        SettingsGroup settingsGroup = (SettingsGroup) obj;
        // Expects entries to be non-null; equality of the lists is delegated to the list's own
        // equals.
        return this.titleRes == settingsGroup.titleRes && this.entries.equals(settingsGroup.entries);
    }

    public final int hashCode() {
        // Computes 31 * titleRes plus the entries hash. For example, titleRes 2 with an entries
        // hash of 10 gives 72.
        return this.entries.hashCode() + (Integer.hashCode(this.titleRes) * 31);
    }

    public final String toString() {
        return "SettingsGroup(titleRes=" + this.titleRes + ", entries=" + this.entries + ")";
    }
}
