/*
 * Builds, at class initialization, int tables that turn an enum constant's position into a case
 * number. keyTypeSwitchMap is sized by KeyType.values(), and slots 0 to 11 receive case numbers 1
 * to 12, mostly in order. A similar table is filled for KeyCategory, where slots 1 to 7 map to
 * themselves and slot 0 maps to 8.
 */
package ime.bar;

import cn.alsano.ime.keyboard.model.KeyType$Companion;

import model.KeyType;

public abstract class EnumMappings {
    public static final int[] keyTypeSwitchMap;

    static {
        int[] categoryMap = new int[KeyCategory.values().length];
        // Each assignment sits in its own try, so a NoSuchFieldError leaves only that slot at 0
        // and the other slots are still filled.
        try {
            categoryMap[1] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyCategoryCompanion companion = KeyCategory.Companion;
            categoryMap[2] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyCategoryCompanion companion = KeyCategory.Companion;
            categoryMap[3] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyCategoryCompanion companion = KeyCategory.Companion;
            categoryMap[4] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyCategoryCompanion companion = KeyCategory.Companion;
            categoryMap[5] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyCategoryCompanion companion = KeyCategory.Companion;
            categoryMap[6] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyCategoryCompanion companion = KeyCategory.Companion;
            categoryMap[7] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyCategoryCompanion companion = KeyCategory.Companion;
            categoryMap[0] = 8;
        } catch (NoSuchFieldError e) {
        }
        int[] keyTypeMap = new int[KeyType.values().length];
        try {
            keyTypeMap[0] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[1] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[2] = 3;
        } catch (NoSuchFieldError e) {
        }
        // The order is not plain position plus one: slot 4 gets 4 and slot 3 gets 5, and later
        // slot 11 gets 11 while slot 10 gets 12. Case numbers must therefore be read from this
        // table, not derived from position.
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[4] = 4;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[3] = 5;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[5] = 6;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[6] = 7;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[7] = 8;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[8] = 9;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[9] = 10;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[11] = 11;
        } catch (NoSuchFieldError e) {
        }
        try {
            KeyType$Companion companion = KeyType.Companion;
            keyTypeMap[10] = 12;
        } catch (NoSuchFieldError e) {
        }
        // A slot left at 0 matches none of the case numbers 1 to 12 assigned here.
        keyTypeSwitchMap = keyTypeMap;
    }
}
